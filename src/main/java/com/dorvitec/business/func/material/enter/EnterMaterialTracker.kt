/*
 * Single tracker object for enter material, with its data path set once when the object
 * initializes.
 */
package com.dorvitec.business.func.material.enter

import com.gardavio.android.armada.api.MaterialTracker
import com.yz.fortune.runner.StringFog

object EnterMaterialTracker : MaterialTracker() {
    init {
        setDataPath(StringFog.decrypt(""))
    }
}
