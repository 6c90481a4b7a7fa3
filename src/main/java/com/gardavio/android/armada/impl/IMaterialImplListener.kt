/*
 * Receives a material's click, close and shown events.
 */
package com.gardavio.android.armada.impl

interface IMaterialImplListener {
    fun onClick()
    fun onClose()
    fun onSSPShown()
}
