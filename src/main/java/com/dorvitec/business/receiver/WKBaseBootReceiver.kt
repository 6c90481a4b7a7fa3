/*
 * Receiver that, on any broadcast it gets, asks wwkk to fetch its init state and reinitialise,
 * printing and swallowing any Exception.
 */
package com.dorvitec.business.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dorvitec.business.wwkk

class WKBaseBootReceiver: BroadcastReceiver()
{
    override fun onReceive(context: Context, intent: Intent)
    {
        try
        {
            // The intent and its action are not inspected.
            wwkk.fetchWKBaseInitStateAndReInit(null)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

}
