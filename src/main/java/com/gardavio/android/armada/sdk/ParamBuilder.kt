/*
 * Joins key/value pairs into one string, writing a separator before each key and between key and
 * value; build() replaces the first character with another string.
 */
package com.gardavio.android.armada.sdk

import com.yz.fortune.runner.StringFog

internal class ParamBuilder {

    private val builder = StringBuilder()

    fun appendParam(key: String, value: Any?) {
        // A null value skips the pair entirely, key included.
        if (value != null) {
            builder.append(StringFog.decrypt(""))
            builder.append(key)
            builder.append(StringFog.decrypt(""))
            builder.append(value)
        }
    }

    fun build(): String {
        if (builder.isNotEmpty()) {
            builder.replace(0, 1, StringFog.decrypt(""))
        }
        return builder.toString()
    }
}
