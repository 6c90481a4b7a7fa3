package com.dorvitec.business

import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.locating.Settings
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class ServerLocatorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun regionServersComeFromTheHostAndTheDebugServerWins() {
        Settings.setServerRegion(app, Region.EU.region)
        assertEquals("eu.server.test", ServerLocator.serverAddress)
        assertEquals("eu.cdn.test", ServerLocator.CDNServerAddress)
        // no custom server; unread, it would be read from the preferences file and key that Settings's region
        // uses too (both hidden, ""), and the ClassCastException makes DavinciHelper fall back on the region's server
        SharePreUtils.getInstance().putString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, "")
        wwkk.account().davinci!!.domain = "https://account.test"
        assertEquals("account.test", DavinciHelper.getDomain())
        SharePreUtils.getInstance().putString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, "http://10.0.2.2:8080")
        assertEquals("10.0.2.2", DavinciHelper.getDomain())
        assertEquals(8080, DavinciHelper.getServerPort(true))
    }

    @Test
    fun theStoredRegionIsChosen() {
        for (region in Region.values()) {
            Settings.setServerRegion(app, region.region)
            assertEquals(region, ServerLocator.getServerRegion(true))
        }
    }
}
