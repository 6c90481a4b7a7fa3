/*
 * Drives the local debug activity through its dialogs: picking a region, setting a custom server
 * and editing the token. The activity is a ListView whose first two rows show the server and the
 * token. The open helper waits for SDK init to succeed before creating the activity. The click
 * helpers drain the main looper after each press so the work a handler posts has run before the
 * next dialog is read. The activity is destroyed after every test.
 */
package com.dorvitec.business.func.debug

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.dorvitec.business.R
import com.dorvitec.business.TestApp
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.Settings
import com.dorvitec.business.wwkk
import com.gardavio.android.armada.sdk.policy.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class WKBLocalActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val controller = Robolectric.buildActivity(WKBLocalActivity::class.java)

    private fun open(): ListView {
        TestHost.await { wwkk.initStatus() == wwkk.WKBaseInitStatus.SUCCESS }
        // The first child of the content view is taken to be the ListView; the cast throws if it
        // is anything else.
        return controller.setup().get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ListView
    }

    /**
     * Rows are the adapter's items read as strings, for example Server: us.server.test.
     */
    private fun ListView.row(i: Int) = adapter.getItem(i) as String

    /**
     * Returns the newest AlertDialog, so each call made after a click gets the dialog that the
     * click opened.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()

    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        // Idling the main looper runs whatever the click posted before the caller looks for the
        // next dialog.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the dialog's custom view as an EditText, enters the text and confirms with the
     * positive button; any other view type makes the cast throw.
     */
    private fun AlertDialog.edit(text: String) {
        (shadowOf(this).view as EditText).setText(text)
        click(DialogInterface.BUTTON_POSITIVE)
    }

    @After
    fun close() {
        controller.destroy()
    }

    @Test
    fun listsTheServerAndTokenAndSwitchesTheRegionOrACustomServer() {
        val list = open()
        // With no custom server, the row shows the address that TestBConfig builds for the US
        // region TestApp stores: us.server.test. The token row matches the stored token.
        assertEquals(listOf("Server: us.server.test", "Token: " + TokenProvider.getToken(app)), listOf(list.row(0), list.row(1)))
        shadowOf(list).performItemClick(0)
        val regions = dialog()
        // The region dialog lists every Region by name, in enum order.
        assertEquals(Region.values().map { it.name }, (0 until regions.listView.count).map { regions.listView.adapter.getItem(it) })
        // Choosing item 1 and confirming is expected to store Region.values()[1].region; the 0
        // passed to getServerRegion is only the default.
        shadowOf(regions).clickOnItem(1)
        regions.click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Region.values()[1].region, Settings.getServerRegion(app, 0))
        // After the switch, a dialog with the exit message is shown.
        assertEquals(app.getString(R.string.wkb_local_exit_message), shadowOf(dialog()).message)

        val old = TokenProvider.getToken(app)
        shadowOf(list).performItemClick(0)
        // The neutral button of the region dialog opens the editor for a custom server address.
        dialog().click(DialogInterface.BUTTON_NEUTRAL)
        dialog().edit("http://127.0.0.1:9")
        // Setting a server is expected to produce a new token asynchronously, so the test waits
        // for the token row to change before checking.
        TestHost.await { list.row(1) != "Token: $old" }
        assertEquals(listOf("Server: 127.0.0.1", "Token: " + TokenProvider.getToken(app)), listOf(list.row(0), list.row(1)))
        assertEquals(false, TokenProvider.getToken(app).isNullOrEmpty())
    }

    @Test
    fun editingTheTokenStoresIt() {
        val list = open()
        shadowOf(list).performItemClick(1)
        dialog().edit("edited-token")
        // The edited token must be both stored and shown in the refreshed row.
        assertEquals("edited-token", TokenProvider.getToken(app))
        assertEquals("Token: edited-token", list.row(1))
    }
}
