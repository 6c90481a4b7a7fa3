/*
 * Applies a region picked from a list. It drops any custom server address and stores the region at
 * the selected index. It then starts activation on a background thread and shows the exit dialog.
 */
package com.dorvitec.business.func.debug

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.cloud.sdk.activate.ActivateClient
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.Settings
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.SharePreUtils
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

/**
 * checkedItem is a shared mutable holder read at click time, so the index comes from it rather
 * than from the which argument.
 */
internal class ServerRegionClickListener(
    private val context: Context,
    private val serverRegionArray: Array<Region>,
    private val checkedItem: Ref.IntRef
) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, which: Int) {
        val prefs = SharePreUtils.getInstance()
        prefs.putString(DavinciHelper.WKBASE_DEBUG_CUSTOM_SERVER, "")
        Settings.setServerRegion(context, serverRegionArray[checkedItem.element].region)
        // Activation runs off the main thread, and the exit dialog below is shown without waiting
        // for it to finish.
        thread {
            // Activate fresh when there is no token yet, otherwise re-activate with the existing one
            if (TextUtils.isEmpty(ActivateClient.getInstance().token)) {
                ActivateClient.getInstance().activate(context.applicationContext, 0)
            } else {
                ActivateClient.getInstance().activate(context.applicationContext, 1)
            }
        }
        WKBLocalActivity.showExitDialog(context)
        di.dismiss()
    }
}
