package com.dorvitec.business.locating

/**
 * A region's server and CDN addresses, as the host's IBConfig gives them.
 */
interface IServerAddress {
    val serverAddress: String
        get() = ""

    val cdnServerAddress: String
        get() = ""

    val httpPort: Int
        get() = Constants.HTTP_PORT

    val httpsPort: Int
        get() = Constants.HTTPS_PORT
}
