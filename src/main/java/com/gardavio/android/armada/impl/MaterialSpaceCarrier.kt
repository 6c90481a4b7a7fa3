package com.gardavio.android.armada.impl

/**
 * The extra of a popup activity's intent that carries the material's space.
 */
object MaterialSpaceCarrier {
    const val materialSpaceId = "armada_material_space"
}
