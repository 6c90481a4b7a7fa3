package com.dorvitec.business

import com.dorvitec.business.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DataPointTest {
    @Test
    fun recordsReachDPRecorderWithTypeAndPath() {
        val dp = wwkk.dp()
        dp.record("k1", mapOf("a" to 1))
        dp.recordNoFireBase("k2", 5)
        dp.recordByType("t3", "p3", mapOf("b" to "x"))
        dp.recordForR("k4", mutableMapOf("c" to 2))
        dp.recordForFirebase("k5", mutableMapOf("d" to 3))
        dp.recordADClick(7, "pb")
        val recorded = logs("DPRecorder")
        assertTrue(recorded.toString(), "business|k1|{a=1}" in recorded)
        assertTrue("business|k2|{value=5}" in recorded)
        assertTrue("t3|p3|{b=x}" in recorded)
        assertTrue("r_data|k4|{c=2}" in recorded)
        assertTrue(recorded.any { it.startsWith("business|ad_click|") && "id=7" in it && "pb=pb" in it })
        assertFalse(recorded.any { "|k5|" in it })
        val firebase = logs("FirebaseAnalytics")
        assertTrue(firebase.any { "{a=1}" in it })
        assertTrue(firebase.any { "{d=3}" in it })
        assertFalse(firebase.any { "value=5" in it })
    }

    @Test
    fun activeRecordsOnceADay() {
        val dp = wwkk.dp()
        dp.openActiveRecord()
        dp.openActiveRecord()
        dp.openRdauActiveRecord("A")
        dp.openRdauActiveRecord("A")
        dp.openRdauActiveRecord("B")
        assertEquals(1, logs("DPRecorder").count { "|open_active|" in it })
        assertEquals(2, logs("DPRecorder").count { "|open_rdau_active|" in it })
        SharePreUtils.getInstance().putString("dp_last_open_active_day", "20000101")
        dp.openActiveRecord()
        assertEquals(2, logs("DPRecorder").count { "|open_active|" in it })
    }
}
