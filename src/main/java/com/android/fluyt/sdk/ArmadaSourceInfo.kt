package com.android.fluyt.sdk

import com.gardavio.android.armada.api.StripSize

/**
 * A source created before armada has started: sourceType 1 embedded, 2 popup, 3 strip, 4 incentive.
 */
internal class ArmadaSourceInfo {
    var space: Int = 0
    var sourceType: Int = 0
    var count: Int = 0
    var size: StripSize? = null
    var internal: Boolean = false
}
