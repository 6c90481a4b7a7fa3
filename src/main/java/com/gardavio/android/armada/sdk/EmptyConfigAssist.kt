package com.gardavio.android.armada.sdk

import android.content.Context
import com.gardavio.android.armada.api.IConfigAssist

/**
 * The config assist of a host that gives no platform config: every platform then stays as armada has it.
 */
class EmptyConfigAssist : IConfigAssist {
    override fun readConfig(context: Context): String? = null
}
