/*
 * Receiver registered at runtime that, when the active network reports itself available, logs the
 * intent action and asks TokenProvider to check the token for this context. register() builds a
 * new receiver and filter on each call, so calling it twice registers two receivers; failures in
 * registration or handling are printed and swallowed.
 */
package com.dorvitec.business.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.dorvitec.business.func.record.activate.TokenProvider
import com.dorvitec.business.wwkk
import com.yz.fortune.runner.StringFog

class WKBaseNetworkConnectChangedReceiver: BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        try
        {
            val conMgr = context.getSystemService(StringFog.decrypt("")) as ConnectivityManager
            conMgr?.let { mgr ->
                mgr.activeNetworkInfo?.let {  info ->
                    if(info.isAvailable)
                    {
                        wwkk.loge(StringFog.decrypt("") + intent.action)
                        // Check the token once a network is available
                        val tokenExist = TokenProvider.checkToken(context)
                        wwkk.loge(StringFog.decrypt("") + tokenExist)
                    }
                }
            }
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    companion object {
        fun register(context: Context)
        {
            val receiver = WKBaseNetworkConnectChangedReceiver()
            val intentFilter = IntentFilter()
            intentFilter.addAction(StringFog.decrypt(""))
            try {
                context.registerReceiver(receiver, intentFilter)
                wwkk.loge(StringFog.decrypt(""))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
