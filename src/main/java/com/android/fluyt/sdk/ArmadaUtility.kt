/*
 * Exposes host configuration to the armada library by implementing IUtility over an IFluytAssist,
 * with most getters passing the assist's value through unchanged. The server, DVC and CDN URLs get
 * a decrypted prefix joined in front, and the version code is turned into a string. The
 * notification channel is returned only on API 26 and later. forcePersonalizedMaterial is the one
 * method with its own logic, combining a feature switch from Fluyt.armadaManager with the device's
 * country region.
 */
package com.android.fluyt.sdk

import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import com.android.fluyt.api.IFluytAssist
import com.gardavio.android.armada.api.IConfigAssist
import com.gardavio.android.armada.api.IUtility
import com.policy.components.info.util.Utils
import com.yz.fortune.runner.StringFog

class ArmadaUtility(private val mAssist: IFluytAssist) : IUtility {

    override fun getEditorPackageName(): String {
        return mAssist.editorPackageName
    }

    override fun getAppId(): String {
        return mAssist.appId
    }

    override fun getVersionCode(): String {
        return mAssist.version.toString()
    }

    override fun getInputType(): String {
        return mAssist.inputType
    }

    override fun getServerRegion(): String {
        return mAssist.serverRegion
    }

    /**
     * The result is the StringFog.decrypt prefix concatenated with the assist's serverUrl;
     * getDVCServerUrl and getCDNServerUrl build their values the same way.
     */
    override fun getServerUrl(): String {
        return StringFog.decrypt("") + mAssist.serverUrl
    }

    override fun getToken(): String {
        return mAssist.token
    }

    override fun getForegroundApp(): String {
        return mAssist.foregroundApp
    }

    override fun foregroundAppSense(): Boolean {
        return mAssist.foregroundAppSense()
    }

    override fun tkOn(): Boolean {
        return mAssist.tkOn()
    }

    override fun getChannelCode(): String {
        return mAssist.channelCode
    }

    override fun getRecommendChannelCode(): String {
        return mAssist.recommendChannelCode
    }

    /**
     * Returns a fixed decrypted string rather than a value read from the assist.
     */
    override fun getFluytVersionCode(): String {
        return StringFog.decrypt("")
    }

    /**
     * Returns false whenever isFunctionEnabled reports PERSONAL_AD_TU as off, with false passed as
     * its second argument. When the function is on, the result is true for every country region
     * except the one matching the decrypted string, compared ignoring case.
     */
    override fun forcePersonalizedMaterial(context: Context): Boolean {
        if (Fluyt.armadaManager.isFunctionEnabled(Fluyt.PERSONAL_AD_TU, false)){
            val countryRegion = Utils.getCountryRegion(context)
            return !StringFog.decrypt("").equals(countryRegion, ignoreCase = true)
        }else{
            return false
        }
    }

    override fun getNotificationChannel(): NotificationChannel? {
        // NotificationChannel exists only from API 26, so older devices get null without the
        // assist being consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return mAssist.notificationChannel
        }
        return null
    }

    override fun getDVCServerUrl(): String {
        return StringFog.decrypt("") + mAssist.dvcServerUrl
    }

    override fun getCertificateFilePath(): String? {
        return mAssist.certificateFilePath
    }

    override fun getCertificatePassword(): String? {
        return mAssist.certificatePassword
    }

    override fun getCertificatePathType(): String? {
        return mAssist.certificatePathType
    }

    override fun ignoreSSLCertificate(): Boolean {
        return mAssist.ignoreSSLCertificate()
    }

    override fun getCDNServerUrl(): String {
        return StringFog.decrypt("") + mAssist.cdnServerUrl
    }

    override fun getConfigAssist(): IConfigAssist? {
        return mAssist.configAssist
    }

    override fun optionalUsageEnabled(): Boolean {
        return mAssist.optionalUsageEnabled()
    }
}
