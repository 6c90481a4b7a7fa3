/*
 * Adapts IUtility to IServer, answering the server address and auth token from its serverUrl and
 * token properties.
 */
package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.IUtility
import com.gardavio.android.sampling.api.IServer

internal class ArmadaServer(private val utility: IUtility) : IServer {
    override fun getServerAddress(): String? {
        return utility.serverUrl
    }

    override fun getAuthToken(): String? {
        return utility.token
    }

}
