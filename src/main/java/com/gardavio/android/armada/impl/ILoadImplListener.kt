/*
 * BaseLoader implements it. Success carries one or many MaterialImpls; failure carries a
 * throwable, a message, a code or both; an eCPM update may drop a material.
 */
package com.gardavio.android.armada.impl

/**
 * Hears how a LoadImpl's request ended.
 */
interface ILoadImplListener {
    fun onLoadSucceed(materialImpl: MaterialImpl)
    fun onLoadSucceed(implList: List<MaterialImpl>)
    fun onLoadFailed(throwable: Throwable)
    fun onLoadFailed(message: String?)
    fun onLoadFailed(code: Int)
    fun onLoadFailed(code: Int, message: String?)
    fun onEcpmUpdated(ecpm: Double)
    fun onEcpmUpdateFailed()
    fun recordErrorCode(message: String, code: Int)
}
