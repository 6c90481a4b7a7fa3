/*
 * Holds the single exit popup material, with its config bean read lazily from the account's
 * material section.
 */
package com.dorvitec.business.func.material.exit

import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk

/**
 * The popup material shown as the app is left.
 */
class ExitMaterial private constructor() : AbstractWKBaseMaterial() {

    companion object {
        /**
         * The lazy delegate creates the instance on first access, under its default lock.
         */
        val instance: ExitMaterial by lazy { ExitMaterial() }
    }

    override var material: AccountConfig.MaterialBean? = null
        get() {
            // The exit bean is cached once it is found. While it is null, each read asks the
            // account again, so a later config can still fill it.
            if (field == null) {
                field = wwkk.account().material?.exit
            }
            return field
        }
}
