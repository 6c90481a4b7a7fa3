package com.gardavio.android.armada.core

/**
 * Where a material is bound: the host's placement name it flows from.
 */
class ImpressionContext(val flowFrom: String)
