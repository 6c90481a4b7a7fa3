package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StripSize

internal abstract class StrSLoadImpl(materialType: Int, s: String, strS: StripSize?) : LoadImpl(materialType, s) {

    protected var strS: StripSize? = strS
}
