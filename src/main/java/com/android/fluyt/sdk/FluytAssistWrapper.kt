/*
 * Wraps another IFluytAssist and forwards every configuration, switch and certificate query to it
 * unchanged. The recordData and recordRData overloads also copy each event to an optional HourlyDP
 * once setHourDP has supplied one, so events go to the wrapped instance first and then to the
 * hourly recorder. Before that call, or for recordFirebase at any time, the wrapper forwards
 * events only to the wrapped instance.
 */
package com.android.fluyt.sdk

import android.content.Context

import com.android.fluyt.api.IFluytAssist

/**
 * Each getter that has no parameters returns the wrapped instance's value directly, so values
 * always reflect mBase at call time; nothing is cached here.
 */
internal class FluytAssistWrapper(private val mBase: IFluytAssist) : IFluytAssist {

    override fun getServerRegion() = mBase.serverRegion

    override fun getServerUrl() = mBase.serverUrl

    override fun getDVCServerUrl() = mBase.dvcServerUrl

    override fun getCDNServerUrl() = mBase.cdnServerUrl

    override fun isPremium() = mBase.isPremium

    override fun getToken() = mBase.token

    override fun getAppId() = mBase.appId

    override fun getVersion() = mBase.version

    override fun getChannelCode() = mBase.channelCode

    override fun getRecommendChannelCode() = mBase.recommendChannelCode

    override fun getAppLabelRes() = mBase.appLabelRes

    override fun getInputType() = mBase.inputType

    override fun getEditorPackageName() = mBase.editorPackageName

    override fun getForegroundApp() = mBase.foregroundApp

    override fun debugMode() = mBase.debugMode()

    override fun canUploadInfo() = mBase.canUploadInfo()

    override fun getDefaultSwitches() = mBase.defaultSwitches

    override fun getUserSwitches() = mBase.userSwitches

    override fun getBackupMaterialConfigs() = mBase.backupMaterialConfigs

    override fun getBackupFunctionConfigs() = mBase.backupFunctionConfigs

    override fun getNotificationChannel() = mBase.notificationChannel

    override fun tkOn() = mBase.tkOn()

    override fun foregroundAppSense() = mBase.foregroundAppSense()

    override fun initializeDP(context: Context) {
        mBase.initializeDP(context)
    }

    /**
     * Stays null until setHourDP is called; while null, the safe calls below skip the hourly copy
     * and only mBase receives events.
     */
    private var mHourlyDP: HourlyDP? = null

    /**
     * Can be called again to swap in another recorder; there is no way to clear it back to null.
     */
    fun setHourDP(dp: HourlyDP) {
        mHourlyDP = dp
    }

    /**
     * Order matters: if mBase.recordData throws, the hourly copy of this event is never made.
     */
    override fun recordData(type: String, value: String) {
        mBase.recordData(type, value)
        mHourlyDP?.recordData(type, value)
    }

    override fun recordData(type: String, value: Int) {
        mBase.recordData(type, value)
        mHourlyDP?.recordData(type, value)
    }

    override fun recordData(type: String, value: Boolean) {
        mBase.recordData(type, value)
        mHourlyDP?.recordData(type, value)
    }

    override fun recordData(type: String, map: Map<String, Any>) {
        mBase.recordData(type, map)
        mHourlyDP?.recordData(type, map)
    }

    override fun recordRData(type: String, map: Map<String, Any>?) {
        mBase.recordRData(type, map)
        mHourlyDP?.recordRData(type, map)
    }

    /**
     * Firebase events are not mirrored to the hourly recorder, unlike the recordData and
     * recordRData overloads.
     */
    override fun recordFirebase(eventName: String, param: Map<String, Any>?) {
        mBase.recordFirebase(eventName, param)
    }

    override fun getCertificateFilePath() = mBase.getCertificateFilePath()

    override fun getCertificatePassword() = mBase.getCertificatePassword()

    override fun getCertificatePathType() = mBase.getCertificatePathType()

    override fun ignoreSSLCertificate() = mBase.ignoreSSLCertificate()

    override fun getConfigAssist() = mBase.getConfigAssist()

    override fun optionalUsageEnabled() = mBase.optionalUsageEnabled()
}
