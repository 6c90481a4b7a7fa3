/*
 * Holds an error code, a rank and a total, each zero by default, and toString joins them with
 * decrypted labels.
 */
package com.dorvitec.business.net.okhttp

import com.yz.fortune.runner.StringFog

class RankResponse {

    internal var error_code: Int = 0
    internal var rank: Int = 0
    internal var total: Int = 0


    override fun toString(): String {
        return StringFog.decrypt("") + error_code +
            StringFog.decrypt("") + rank +
            StringFog.decrypt("") + total +
            StringFog.decrypt("")
    }
}
