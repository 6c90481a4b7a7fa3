package com.android.fluyt.sdk

import com.gardavio.android.armada.api.MaterialViewElement

/**
 * The clickable views of a space, set before armada has started.
 */
internal class ArmadaClickInfo {
    var adSpace: Int = 0
    var loaderType: String? = null
    var elements: List<MaterialViewElement> = emptyList()
    var canClickWholeView: Boolean = false
}
