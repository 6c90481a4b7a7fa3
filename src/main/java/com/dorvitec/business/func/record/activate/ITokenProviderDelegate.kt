/*
 * A host-supplied source of the token, asked with a Context for the token itself and for whether
 * the token holds.
 */
package com.dorvitec.business.func.record.activate

import android.content.Context

/**
 * 宿主自行提供 token 时设置给 [TokenProvider]
 */
interface ITokenProviderDelegate {
    fun getToken(context: Context): String?

    fun checkToken(context: Context): Boolean
}
