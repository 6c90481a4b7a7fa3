/*
 * An activity without a layout of its own. It records DL_OPEN_HANDLER, asks Firebase Dynamic Links
 * to resolve the link in its launching intent, and finishes once an answer arrives. On success it
 * hands the resolved Uri to a new DeepLinkHandler, but only when DynamicLinkManagerImpl has been
 * registered; otherwise it records DL_OPEN_FAILED. A failure is logged only in debug mode before
 * the activity finishes.
 */
package com.dorvitec.business.func.firebase.dynamiclink

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.dorvitec.business.func.record.dp.DPConst
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class IntentUriHandler : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wwkk.dp().record(DPConst.DL_OPEN_HANDLER)
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this, object : OnSuccessListener<PendingDynamicLinkData> {
                override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                    val manager = DynamicLinkManagerImpl.sInstance
                    if (manager == null) {
                        wwkk.dp().record(DPConst.DL_OPEN_FAILED,
                            UsageUtils.getUsageMap(UsageUtils.FAIL_REASON, StringFog.decrypt("")).toMutableMap()
                        )
                        finish()
                        return
                    }
                    var deepLink: Uri? = null
                    if (pendingDynamicLinkData != null) {
                        deepLink = pendingDynamicLinkData.link
                    }
                    // A null result, or one without a link, finishes the activity without opening
                    // anything.
                    if (deepLink != null) {
                        val deepLinkHandler = DeepLinkHandler()
                        deepLinkHandler.handleDeepLink(this@IntentUriHandler, deepLink)
                    }
                    finish()
                }
            })
            .addOnFailureListener(
                this,
                object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        if (wwkk.isDebug()) {
                            Log.w(DeepLinkHandler.TAG, StringFog.decrypt(""), e)
                        }
                        finish()
                    }
                })
    }
}
