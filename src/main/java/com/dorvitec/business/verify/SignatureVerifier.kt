/*
 * Checks at runtime that the installed package is signed by one of the configured keys and, if it
 * is not, reports the certificate details and then crashes the app. checkSignatureValid drives the
 * flow. isSignatureMatch compares each configured key with a value VerifyHelper derives from the
 * package certificate, then falls back to an issuer hash check. On a mismatch, collectInfo reports
 * the details before throwCrash runs.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dorvitec.business.wwkk
import com.dorvitec.business.utils.SharePreUtils
import com.dorvitec.business.utils.Utils
import com.yz.fortune.runner.StringFog
import java.util.HashMap

/**
 * 确认签名是否合法
 */
object SignatureVerifier {

    private var SIGNATURE_VERIFIER_EXCEPTION_TAG = StringFog.decrypt("")

    // 是否需要做签名检查
    private fun isNeedCheckSignature(): Boolean {
        return wwkk.ibc().validPublicKey != null
    }

    /**
     * 获取配置的合法公钥列表
     */
    private val validPublicKey: ArrayList<String>?
        get() = wwkk.ibc().validPublicKey

    /**
     * 确认是否是合法签名打出的包
     */
    fun checkSignatureValid(context: Context) {
        // When wwkk.ibc() supplies no key list, every check is skipped, so a null list turns
        // verification off.
        if (isNeedCheckSignature() && !isSignatureMatch(context)) {
            collectInfo(context)
            val handler = Handler(Looper.getMainLooper())
            // The exception is thrown from a main-thread message rather than inside this call, so
            // the caller's own try blocks cannot catch it.
            handler.postDelayed({ throwCrash() }, 3)
        }
    }

    private fun throwCrash() {
        throw IllegalStateException(SIGNATURE_VERIFIER_EXCEPTION_TAG)
    }

    private fun isSignatureMatch(context: Context): Boolean {
        // A null list counts as a match, while an empty list counts as a mismatch.
        val validPublicKey = validPublicKey ?: return true
        if (validPublicKey.isEmpty()) {
            return false
        }
        for (validKey in validPublicKey) {
            try {
                // A key matches only when the 40-character value built by getModulusValue equals
                // it exactly; a failure here is logged and the next key is tried.
                val modulus = VerifyHelper.getModulusValue(context, validKey)
                if (TextUtils.equals(modulus, validKey)) {
                    return true
                }
            } catch (e: Exception) {
                // 出现异常时，记录异常并继续比对下一个公钥
                FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), validKey)
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        val issuer = VerifyHelper.getIssuer(context)
        val stringMD5 = Utils.getStringMD5(issuer ?: "")
        // As a fallback, an issuer whose MD5 equals the decrypted constant is accepted even when
        // no key matched.
        if (StringFog.decrypt("") == stringMD5) {
            // The preference flag makes the issuer and public-key report happen only the first
            // time, while the flag is still unset.
            if (!SharePreUtils.getInstance().getBoolean(StringFog.decrypt(""), false)) {
                SharePreUtils.getInstance().putBoolean(StringFog.decrypt(""), true)
                val publicKey = VerifyHelper.getPublicKey(VerifyHelper.getSignature(context)?.get(0)?.toByteArray())
                val params = HashMap<String, Any>()
                params[StringFog.decrypt("")] = issuer ?: ""
                params[StringFog.decrypt("")] = publicKey ?: ""
                wwkk.dp().record(StringFog.decrypt(""), params)
            }
            return true
        }
        return false
    }

    /**
     * Sets the issuer and public key as Crashlytics custom keys so the coming crash carries them,
     * and also records and sends them as an event.
     */
    private fun collectInfo(context: Context) {
        val issuer = VerifyHelper.getIssuer(context)
        val publicKey = VerifyHelper.getPublicKey(VerifyHelper.getSignature(context)?.get(0)?.toByteArray())
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), issuer ?: "")
        FirebaseCrashlytics.getInstance().setCustomKey(StringFog.decrypt(""), publicKey ?: "")
        val params = HashMap<String, Any>()
        params[StringFog.decrypt("")] = issuer ?: ""
        params[StringFog.decrypt("")] = publicKey ?: ""
        wwkk.dp().record(StringFog.decrypt(""), params)
        wwkk.dp().send()
    }
}
