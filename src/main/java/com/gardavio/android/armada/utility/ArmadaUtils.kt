package com.gardavio.android.armada.utility

import android.content.Context
import com.gardavio.android.armada.sdk.ArmadaManager

object ArmadaUtils {
    /** Armada can load only with a network. */
    fun isAvailable(context: Context?): Boolean = ConfigStore.isNetworkAvailable(context)

    /** Switches are updated when there are switch spaces (the internal ones) and a network. */
    fun isEnabled(context: Context): Boolean = ArmadaManager.instance.switchIds.isNotEmpty() && isAvailable(context)

    /** The current search id of the space, or "" before its first request. */
    fun getSearchId(space: Int): String = SearchIdUtils.searchIds[space] ?: ""
}
