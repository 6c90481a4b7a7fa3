package com.dorvitec.business.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.iid.FirebaseInstanceId
import com.dorvitec.business.wwkk
import com.dorvitec.business.func.firebase.push.FPushUtil
import com.dorvitec.business.func.firebase.push.Handleable
import com.dorvitec.business.func.opa.WKBaseOpaHandler
import com.dorvitec.business.utils.SharePreUtils
import com.yz.fortune.runner.StringFog

import java.util.ArrayList

open class WKBaseActivity : AppCompatActivity() {

    companion object {
        private var mLauncherActivityList: ArrayList<String>? = null
    }

    open fun handleIntent(intent: Intent): Boolean {
        return false
    }

    open fun handleIntentIfLauncher(): Boolean {
        return true
    }

    open fun shouldFinish() {
    }

    private fun isLauncherActivity(): Boolean {
        if (mLauncherActivityList == null) {
            mLauncherActivityList = ArrayList()
            val queryIntent = Intent(StringFog.decrypt(""))
            queryIntent.addCategory(StringFog.decrypt(""))
            queryIntent.setPackage(packageName)
            for (info in packageManager.queryIntentActivities(queryIntent, 0)) {
                mLauncherActivityList?.add(info.activityInfo.name)
            }
            queryIntent.removeCategory(StringFog.decrypt(""))

            //Same logic as launcher
            queryIntent.addCategory(StringFog.decrypt(""))
            for (info in packageManager.queryIntentActivities(queryIntent, 0)) {
                mLauncherActivityList?.add(info.activityInfo.name)
            }
        }
        return mLauncherActivityList?.contains(componentName.className) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(intent, true)
        } else if (this is Handleable) {
            dispatchIntent(intent, true)
        }
        super.onCreate(savedInstanceState)
        logFirebaseToken()

        wwkk.appsflyer().loyalUserRecordReal()

        wwkk.appsflyer().loyalUserRecordRealIn30Days()
    }

    private fun logFirebaseToken() {
        var pushToken: String = SharePreUtils.getInstance().getStringValue(FPushUtil.SHARE_PFS_KEY, "") ?: ""
        if (TextUtils.isEmpty(pushToken)) {
            FirebaseInstanceId.getInstance().token?.let {
                pushToken = it;
                SharePreUtils.getInstance().putString(FPushUtil.SHARE_PFS_KEY, it)
            }
        }
        if (!TextUtils.isEmpty(pushToken)) {
            wwkk.logw(StringFog.decrypt("") + pushToken);
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (handleIntentIfLauncher() && isLauncherActivity()) {
            dispatchIntent(intent, false)
        } else if (this is Handleable) {
            dispatchIntent(intent, false)
        }
    }

    private fun dispatchIntent(intent: Intent, isLaunched: Boolean) {
        var isHandled = FPushUtil.handleIntent(this, intent)

        if (wwkk.account().init?.isOpa == true) {
            if (WKBaseOpaHandler.processIntent(this, intent)) {
                isHandled = true
            }
        }

        if (handleIntent(intent)) {
            isHandled = true
        }

        if (isHandled && isLaunched) {
            shouldFinish()
        }

        if (wwkk.account().init?.isOpa == true) {
            wwkk.opa().processFCMMixData(intent)
        }
    }

    open fun getAdditionalPageInfo(): Map<String, Any>? {
        return null
    }
}
