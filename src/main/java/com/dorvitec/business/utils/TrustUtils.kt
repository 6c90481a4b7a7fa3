package com.dorvitec.business.utils

import com.cloud.basic.utils.SecurityUtils
import com.dorvitec.business.wwkk

/**
 * The certificate that the account's trust settings name for the HTTP client.
 */
internal object TrustUtils {
    /** Null when the account names no certificate, or turns it off for a debug build. */
    val metaFromAccount: SecurityUtils.CertificateMeta?
        get() {
            val trust = wwkk.account().trust ?: return null
            if (trust.filePath.isEmpty() || (trust.disableForDebug && wwkk.isDebug())) {
                return null
            }
            return SecurityUtils.CertificateMeta(wwkk.app(), trust.filePath, trust.password, trust.pathType)
        }
}
