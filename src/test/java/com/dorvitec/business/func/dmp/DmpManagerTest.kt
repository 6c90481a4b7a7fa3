/*
 * Checks that gender and birthday go through wwkk.dmp() into storage and come back unchanged, and
 * that each recording adds one log line under the DPRecorder tag. A stored birthday with a part
 * that is not a number must read back as null.
 */
package com.dorvitec.business.func.dmp

import com.dorvitec.business.TestApp
import com.dorvitec.business.func.dmp.InfoData.Birthday
import com.dorvitec.business.func.dmp.InfoData.Gender
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.wwkk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class DmpManagerTest {

    /**
     * Counts every DPRecorder log line, so the test compares counts before and after rather than
     * contents.
     */
    private fun records() = ShadowLog.getLogsForTag("DPRecorder").size

    @Test
    fun genderAndAgeAreRecordedStoredAndReadBack() {
        val dmp = wwkk.dmp()
        val before = records()
        dmp.recordGender(Gender.FEMALE)
        assertEquals(Gender.FEMALE, dmp.getGender())
        // Birthday(1990, 4, 5) must equal what is read back, so year, month and day keep their
        // order through storage.
        dmp.recordAge(1990, 4, 5)
        assertEquals(Birthday(1990, 4, 5), dmp.getBirthday())
        assertEquals(before + 2, records())
    }

    @Test
    fun aBadStoredBirthdayGivesNull() {
        // Reads the private static SF_KEY_BIRTHDAY by reflection so the test writes to the key
        // that getBirthday is expected to read.
        val key = DmpManagerImpl::class.java.getDeclaredField("SF_KEY_BIRTHDAY").apply { isAccessible = true }.get(null) as String
        // In 1990-x-5 the middle part is not a number; getBirthday must return null rather than
        // throw.
        SharePreUtils.getInstance().putString(key, "1990-x-5")
        assertNull(wwkk.dmp().getBirthday())
    }
}
