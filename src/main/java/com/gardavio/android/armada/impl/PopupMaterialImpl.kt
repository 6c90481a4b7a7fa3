package com.gardavio.android.armada.impl

/**
 * A platform's full-screen material.
 */
abstract class PopupMaterialImpl : MaterialImpl() {
    /** True when the material is shown. */
    abstract fun showAsPopup(showType: Int, categoryId: Long, originId: Long): Boolean
}
