package com.gardavio.android.armada.sdk

import com.gardavio.android.armada.api.TestAutoCacheConfig
import com.gardavio.android.armada.http.MaterialConfig

/**
 * What the auto cache needs of a space's config, from the server's config or a test build's one.
 */
class ConfigWrapper private constructor(val cacheable: Boolean) {
    constructor(config: MaterialConfig) : this(config.cacheable())

    constructor(config: TestAutoCacheConfig) : this(!config.supportAutoCacheTypes.isNullOrEmpty())
}
