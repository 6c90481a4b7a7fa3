package com.gardavio.android.armada.sdk.policy

import android.content.Context
import android.net.Uri
import com.gardavio.android.armada.sdk.impression.ImpClkContentProvider

/**
 * The events that the policies count, each kept in its own table of [ImpClkContentProvider].
 */
enum class PolicyEvent {
    FastClick, Impression, Click, Request;

    fun getUri(context: Context): Uri = when (this) {
        FastClick -> ImpClkContentProvider.cacheUri(context)
        Impression -> ImpClkContentProvider.impressionUri(context)
        Click -> ImpClkContentProvider.clickUri(context)
        Request -> ImpClkContentProvider.rootUri(context)
    }
}
