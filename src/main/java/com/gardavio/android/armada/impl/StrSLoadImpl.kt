package com.gardavio.android.armada.impl

import com.gardavio.android.armada.api.StrS

internal abstract class StrSLoadImpl(materialType: Int, s: String, strS: StrS?) : LoadImpl(materialType, s) {

    protected var strS: StrS? = strS
}
