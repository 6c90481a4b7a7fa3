/*
 * Debug screen with a two-row list: the current server domain and the current token. Tapping the
 * first row opens a single-choice region dialog with a custom-server option, and any other row
 * opens an editable token dialog. The activity keeps a token listener registered with Activator
 * for its lifetime. It also stores itself weakly in the companion, so updateList can rebuild the
 * rows from any thread while an instance exists.
 */
package com.dorvitec.business.func.debug

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.dorvitec.business.R
import com.dorvitec.business.func.record.activate.Activator
import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * 调试页：显示当前服务器并切换服务器区域（或自定义服务器），显示并编辑 token
 */
class WKBLocalActivity : Activity() {

    /**
     * One instance is kept so that onDestroy unregisters exactly the listener that onCreate
     * registered.
     */
    private val tokenListener = TokenAvailableListener()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout's root view must be a ListView, or this cast throws.
        val list = layoutInflater.inflate(R.layout.activity_wkb_local, null) as ListView
        setContentView(list)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) showRegionDialog() else showTokenDialog()
        }
        // A weak reference lets the activity be collected even though the companion still points
        // at it.
        sCurrent = WeakReference(this)
        Activator.getInstance(this).registerActivateListener(tokenListener)
        refresh()
    }

    override fun onDestroy() {
        Activator.getInstance(this).unregisterActivateListener(tokenListener)
        super.onDestroy()
    }

    private fun refresh() {
        // Row order is fixed: the click handler treats position 0 as the server row and every
        // other position as the token row.
        adapter.clear()
        adapter.add(getString(R.string.wkb_local_server, DavinciHelper.getDomain()))
        // A missing token shows as an empty value.
        adapter.add(getString(R.string.wkb_local_token, TokenProvider.getToken(this).orEmpty()))
    }

    private fun showRegionDialog() {
        val regions = Region.values()
        // The IntRef is shared by the choice callback and the OK listener, so OK receives the last
        // tapped index rather than the initial one.
        val checkedItem = Ref.IntRef()
        // indexOf gives -1 when the current region is not in Region.values(); coerceAtLeast turns
        // that into 0, which preselects the first region.
        checkedItem.element = regions.indexOf(ServerLocator.getServerRegion(true)).coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setTitle(R.string.wkb_local_region_title)
            .setSingleChoiceItems(regions.map { it.name }.toTypedArray(), checkedItem.element) { _, which ->
                checkedItem.element = which
            }
            .setPositiveButton(android.R.string.ok, ServerRegionClickListener(this, regions, checkedItem))
            .setNeutralButton(R.string.wkb_local_custom_server, ServerCustomClickListener(this))
            .show()
    }

    private fun showTokenDialog() {
        val editText = AppCompatEditText(this)
        editText.setText(TokenProvider.getToken(this))
        AlertDialog.Builder(this)
            .setTitle(R.string.wkb_local_token_title)
            .setView(editText)
            .setPositiveButton(android.R.string.ok, TokenEditClickListener(editText))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        private var sCurrent: WeakReference<WKBLocalActivity>? = null

        /**
         * 切换服务器后提示重启应用
         */
        @JvmStatic
        fun showExitDialog(context: Context) {
            // The dialog is not cancelable, so back and outside taps do nothing; its only button
            // kills the current process.
            AlertDialog.Builder(context)
                .setMessage(R.string.wkb_local_exit_message)
                .setCancelable(false)
                .setPositiveButton(R.string.wkb_local_exit) { _, _ -> Process.killProcess(Process.myPid()) }
                .show()
        }

        /**
         * 刷新调试页的列表（可在任意线程调用）
         */
        @JvmStatic
        fun updateList() {
            // Nothing happens when no instance was stored or it has been collected. The refresh is
            // posted to the UI thread because the adapter must be changed there.
            val activity = sCurrent?.get() ?: return
            activity.runOnUiThread { activity.refresh() }
        }
    }
}
