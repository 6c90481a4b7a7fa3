package com.gardavio.android.armada.sdk.function

import com.gardavio.android.armada.api.IFunctionConfig

/**
 * The function config of a space: the JSON the server (or the host's backup) gives for it, null when there is none.
 */
class FunctionConfig(val content: String? = null) : IFunctionConfig
