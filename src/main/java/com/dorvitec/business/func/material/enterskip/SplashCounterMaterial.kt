/*
 * Holds the single enter-skip popup material, with its config bean read lazily from the account's
 * material section.
 */
package com.dorvitec.business.func.material.enterskip

import com.dorvitec.business.base.AccountConfig
import com.dorvitec.business.func.material.AbstractWKBaseMaterial
import com.dorvitec.business.wwkk

/**
 * The popup material of the splash screen that the user may skip.
 */
class SplashCounterMaterial private constructor() : AbstractWKBaseMaterial() {

    companion object {
        /**
         * JvmField lets Java read INSTANCE as a plain static field. The instance is created when
         * the class loads.
         */
        @JvmField
        val INSTANCE = SplashCounterMaterial()
    }

    override var material: AccountConfig.MaterialBean? = null
        get() {
            // The bean is read on first access and then cached. While the account has no enterskip
            // bean, the lookup runs again on every read. A value assigned from outside is kept as
            // it is.
            if (field == null) {
                field = wwkk.account().material?.enterskip
            }
            return field
        }
}
