/*
 * Reads the running app's signing certificate through PackageManager and turns it into strings for
 * comparison: the issuer name, the public key's text, a 40-character slice of that text, and a
 * separated hex digest. Apart from getModulusValue, each method catches its failures and returns
 * null instead. getApkSignatureInfo works on an APK file instead. It checks that every compared
 * entry carries the same certificates, and loadCertificates reads each entry to its end first.
 */
package com.dorvitec.business.verify

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import com.yz.fortune.runner.StringFog
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.jar.JarEntry
import java.util.jar.JarFile

internal object VerifyHelper {

    private var PREFIX_META_INFO = StringFog.decrypt("")
    private var BUFFER_SIZE = 8192

    /**
     * 返回应用的签名数组
     */
    fun getSignature(context: Context?): Array<Signature>? {
        return if (null == context) {
            null
        } else {
            val pm = context.packageManager
            val packageName = context.packageName
            try {
                // GET_SIGNATURES fills signatures, and any lookup failure, such as an unknown
                // package name, yields null.
                val packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
                packageInfo.signatures
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * 返回发行者
     */
    fun getIssuer(context: Context): String? {
        var issuer: String? = null
        val signature = getSignature(context)
        if (signature != null && signature.size > 0) {
            try {
                val cf = CertificateFactory.getInstance(StringFog.decrypt(""))
                // Only the first signature is parsed, and its issuer DN text is the result; any
                // parse failure leaves null.
                val c = cf.generateCertificate(ByteArrayInputStream(signature[0].toByteArray())) as X509Certificate
                issuer = c.issuerDN.toString()
            } catch (e: CertificateException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return issuer
    }

    /**
     * 根据signature的bytes数组得到Certificate的X509生成的publicKey字符串
     */
    fun getPublicKey(signature: ByteArray?): String? {
        if (signature == null) {
            return null
        }
        var publicKey: String? = null
        try {
            val cf = CertificateFactory.getInstance(StringFog.decrypt(""))
            val c = cf.generateCertificate(ByteArrayInputStream(signature)) as X509Certificate
            val key = c.publicKey
            // The result is the key object's toString text, which getModulusValue searches by
            // substring.
            publicKey = key.toString()
        } catch (ex: CertificateException) {
            ex.printStackTrace()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return publicKey
    }

    /**
     * 从包的公钥中截取片段，拼成与配置公钥比对的值
     */
    fun getModulusValue(context: Context?, validKey: String): String? {
        // A null context or an empty key gives an empty string, while the other failure paths give
        // null.
        if (context == null || TextUtils.isEmpty(validKey)) {
            return ""
        }
        var validKey = validKey
        var modulus: String? = null
        val signature = getSignature(context)
        if (signature != null && signature.size > 0) {
            val publicKey = getPublicKey(signature[0].toByteArray())
            if (publicKey != null && validKey.length >= 16) {
                // The last 16 characters of the configured key act as an anchor, which is located
                // inside the public key text.
                validKey = validKey.substring(validKey.length - 16)
                val start = publicKey.indexOf(validKey)
                // A 256-character window must fit after the anchor. For example, an anchor at
                // index 500 needs text of length at least 756, and key becomes characters 500 to
                // 755.
                if (start >= 0 && start + 128 * 2 <= publicKey.length) {
                    val key = publicKey.substring(start, start + 128 * 2)
                    if (key.length == 128 * 2) {
                        val mod2 = key.substring(120, 128)
                        val mod3 = key.substring(0, 16)
                        // The result is key[240,256) + key[120,128) + key[0,16), that is 16 + 8 +
                        // 16 = 40 characters. It ends with the anchor itself, so only a
                        // 40-character configured key can equal it.
                        modulus = key.substring(240, 256) + mod2 + mod3
                    }
                }
            }
        }
        return modulus
    }

    /**
     * Returns the first certificate's public key text only when every compared entry carries the
     * same certificate set; any entry that differs makes the result null.
     */
    fun getApkSignatureInfo(filename: String): String? {
        val readBuffer = ByteArray(BUFFER_SIZE)
        var certs: Array<Certificate?>? = null
        return try {
            val jarfile = JarFile(filename)
            val entries = jarfile.entries()
            while (entries.hasMoreElements()) {
                val je = entries.nextElement()
                if (je.isDirectory) {
                    continue
                }
                // Entries whose name starts with PREFIX_META_INFO take no part in the comparison.
                if (je.name.startsWith(PREFIX_META_INFO)) {
                    continue
                }
                val tmpCerts = loadCertificates(jarfile, je, readBuffer)
                // The first compared entry's certificates become the reference set for all later
                // entries.
                if (certs == null) {
                    certs = tmpCerts
                    continue
                }
                var i = 0
                val cc = certs.size
                while (i < cc) {
                    var found = false
                    var j = 0
                    val cc2 = tmpCerts?.size ?: 0
                    while (j < cc2) {
                        if (null != certs[i] && tmpCerts != null && certs[i] == tmpCerts[j]) {
                            found = true
                            break
                        }
                        ++j
                    }
                    // Each reference certificate must appear in the entry's set, and both sets
                    // must be the same size; otherwise the jar is closed and null is returned.
                    if (!found || certs.size != tmpCerts?.size) {
                        jarfile.close()
                        return null
                    }
                    i++
                }
            }
            jarfile.close()
            certs?.get(0)?.publicKey.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getPackageSignatureSHA256(context: Context, packageName: String): String? {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val signs = packageInfo.signatures
            // Only signatures[0] is hashed; a missing array or a failed lookup throws, is caught,
            // and gives null.
            val signatureBytes = signs!![0].toByteArray()
            val messageDigest = MessageDigest.getInstance(StringFog.decrypt(""))
            val digest = messageDigest.digest(signatureBytes)
            val sb = StringBuilder()
            var i = 0
            val size = digest.size
            while (i < size) {
                // Masking with 255 maps the signed byte into 0..255, so byte -1 prints as ff
                // rather than as a negative value.
                val hex = Integer.toHexString(digest[i].toInt() and 255)
                // Single-digit hex values get the decrypted pad string in front of them.
                if (hex.length == 1) {
                    sb.append(StringFog.decrypt(""))
                }
                sb.append(hex)
                // A separator goes between bytes but not after the last one.
                if (i != digest.size - 1) {
                    sb.append(StringFog.decrypt(""))
                }
                ++i
            }
            val sha256: String = sb.toString()
            // Uppercasing with Locale.US keeps the hex letters independent of the device locale.
            sha256.uppercase(Locale.US)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A JarEntry's certificates are only available after its whole stream has been read. The loop
     * therefore drains the entry into the shared buffer and discards the data.
     */
    private fun loadCertificates(jarFile: JarFile, je: JarEntry, readBuffer: ByteArray): Array<Certificate?>? {
        return try {
            val `is` = jarFile.getInputStream(je)
            while (`is`.read(readBuffer, 0, readBuffer.size) != -1) {
            }
            `is`.close()
            je.certificates
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } catch (e: RuntimeException) {
            e.printStackTrace()
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

}
