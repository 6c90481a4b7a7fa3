/*
 * Checks three helpers. launchApp is expected to fail for a package that is not installed.
 * diffDaysWithSymbol is expected to count one day across a daylight saving change, and
 * getTimeZoneDisplay is expected to keep the minutes of a half-hour offset. Any zone the tests
 * change is restored in a finally block.
 */
package com.dorvitec.business.utils

import android.os.Bundle
import com.dorvitec.business.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class UtilsTest {
    @Test
    fun launchingAPackageThatIsNotInstalledFails() {
        assertFalse(Utils.launchApp(RuntimeEnvironment.getApplication(), "com.not.installed", "", "", "", Bundle()))
    }

    @Test
    fun consecutiveDaysAcrossADaylightSavingChangeAreOneDayApart() {
        // Utils keeps its two calendars in the zone the device had when it started: move them to one with daylight saving
        val zone = TimeZone.getTimeZone("America/New_York")
        // The calendars are private fields of the Utils object, read by reflection so their zone
        // can be swapped and later restored.
        val calendars = listOf("startCalendar", "endCalendar")
            .map { Utils::class.java.getDeclaredField(it).apply { isAccessible = true }.get(Utils) as Calendar }
        val before = calendars[0].timeZone
        calendars.forEach { it.timeZone = zone }
        try {
            val noon = Calendar.getInstance(zone).apply { clear(); set(2024, Calendar.MARCH, 10, 12, 0) }.timeInMillis
            // The span is exactly 24 hours of milliseconds. When the span crosses a skipped hour
            // it ends at 13:00 local time the next day, so the count must go by calendar date
            // rather than elapsed hours.
            assertEquals(1, Utils.diffDaysWithSymbol(noon, noon + 24 * 3600 * 1000L))
        } finally {
            calendars.forEach { it.timeZone = before }
        }
    }

    @Test
    fun aZoneOffsetOfHalfAnHourKeepsItsMinutes() {
        val before = TimeZone.getDefault()
        // The JVM-wide default zone is set to Asia/Kolkata, whose offset is five and a half hours,
        // so the display must end in ":30" rather than drop the minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
        try {
            assertTrue(TimeUtils.getTimeZoneDisplay().endsWith(":30"))
        } finally {
            TimeZone.setDefault(before)
        }
    }
}
