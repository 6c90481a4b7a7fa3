package com.android.fluyt.sdk

import android.content.Context

import com.android.fluyt.api.IFluytAssist

internal class FluytAssistWrapper(private val mBase: IFluytAssist) : IFluytAssist {

    override val serverRegion get() = mBase.serverRegion

    override val serverUrl get() = mBase.serverUrl

    override val dvcServerUrl get() = mBase.dvcServerUrl

    override val cdnServerUrl get() = mBase.cdnServerUrl

    override val isPremium get() = mBase.isPremium

    override val token get() = mBase.token

    override val appId get() = mBase.appId

    override val version get() = mBase.version

    override val channelCode get() = mBase.channelCode

    override val recommendChannelCode get() = mBase.recommendChannelCode

    override val appLabelRes get() = mBase.appLabelRes

    override val inputType get() = mBase.inputType

    override val editorPackageName get() = mBase.editorPackageName

    override val foregroundApp get() = mBase.foregroundApp

    override fun debugMode() = mBase.debugMode()

    override fun canUploadInfo() = mBase.canUploadInfo()

    override val defaultSwitches get() = mBase.defaultSwitches

    override val userSwitches get() = mBase.userSwitches

    override val backupMaterialConfigs get() = mBase.backupMaterialConfigs

    override val backupFunctionConfigs get() = mBase.backupFunctionConfigs

    override val notificationChannel get() = mBase.notificationChannel

    override fun tkOn() = mBase.tkOn()

    override fun foregroundAppSense() = mBase.foregroundAppSense()

    override fun initializeDP(context: Context) {
        mBase.initializeDP(context)
    }

    private var mHourlyDP: HourlyDP? = null

    fun setHourDP(dp: HourlyDP) {
        mHourlyDP = dp
    }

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
