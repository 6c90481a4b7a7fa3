package com.dorvitec.business.func.fluyt

/**
 * An armada layout in which an ArmadaViewCompat shows an embedded material.
 */
interface ITemplate {
    /** What ArmadaViewCompat.setMaterial takes as the placement of the material. */
    fun getPlacement(): String
}
