/*
 * Gives the Fluyt SDK, through IFluytAssist, the host app's values: config text, server region,
 * domain, stat and CDN addresses, VIP state, token, package name, version code and channel codes,
 * read from wwkk, ConfigManager, ServerLocator, DavinciHelper and Utils. The recordData overloads
 * and the R and Firebase record calls all forward events to wwkk.dp(). Backup material configs
 * merge a config entry keyed by the account's enter material with the backups from ibc(). The
 * certificate methods read the account's trust entry. Several hooks return fixed values such as
 * null, false or 0.
 */
package com.dorvitec.business.func.fluyt

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.android.fluyt.api.IDefaultSwitches
import com.android.fluyt.api.IFluytAssist
import com.android.fluyt.api.IUserSwitches
import com.gardavio.android.armada.api.IConfigAssist
import com.dorvitec.business.wwkk
import com.dorvitec.business.config.ConfigManager
import com.dorvitec.business.locating.Region
import com.dorvitec.business.locating.ServerLocator
import com.dorvitec.business.utils.DavinciHelper
import com.dorvitec.business.utils.Utils
import com.yz.fortune.runner.StringFog

class WKBaseFluytAssist : IFluytAssist {

    /**
     * Built once in init and returned by getConfigAssist; its readConfig ignores the Context and
     * reads ConfigManager with one fixed key.
     */
    private val configAssistImpl: IConfigAssist

    init {
        configAssistImpl = object : IConfigAssist {
            override fun readConfig(context: Context): String? {
                return ConfigManager.getConfig(StringFog.decrypt(""))
            }

        }
    }

    override fun getConfigAssist(): IConfigAssist {
        return configAssistImpl
    }

    override fun debugMode(): Boolean {
        return wwkk.isDebug()
    }

    override fun getServerRegion(): String {

        // The true argument is passed on to ServerLocator; EU and AP each map to their own string,
        // and every other region takes the else branch.
        return when (ServerLocator.getServerRegion(true)) {
            Region.EU -> StringFog.decrypt("")
            Region.AP -> StringFog.decrypt("")
            else -> StringFog.decrypt("")
        }
    }

    override fun getServerUrl(): String {
        // A null domain becomes an empty string, so callers get a non-null URL.
        return DavinciHelper.getDomain() ?: ""
    }

    override fun getDVCServerUrl(): String {
        return DavinciHelper.getSspstatUrl()
    }

    override fun getCDNServerUrl(): String {
        return ServerLocator.CDNServerAddress
    }

    override fun isPremium(): Boolean {
        return wwkk.ibc().isVip()
    }

    override fun getToken(): String {
        return wwkk.getToken()
    }

    override fun getAppId(): String {
        return wwkk.app().packageName
    }

    override fun getVersion(): Int {
        return  Utils.getVersionCode(wwkk.app().applicationContext)
    }

    override fun getChannelCode(): String {
        return wwkk.getChannelCode()
    }

    override fun getRecommendChannelCode(): String {
        return wwkk.getRecommendChannelCode()
    }

    override fun getAppLabelRes(): Int {
      return 0
    }

    override fun initializeDP(context: Context) {
        wwkk.dp().init()
    }

    override fun recordData(key: String, value: String) {
        wwkk.dp().recordNoFireBase(key,value)
    }

    override fun recordData(key: String, value: Int) {
        wwkk.dp().recordNoFireBase(key,value)
    }

    override fun recordData(key: String, value: Boolean) {
        wwkk.dp().recordNoFireBase(key,value)
    }

    /**
     * toMutableMap hands recordNoFireBase a new mutable copy rather than the caller's map.
     */
    override fun recordData(key: String, map: Map<String, Any>) {
        wwkk.dp().recordNoFireBase(key,map.toMutableMap())
    }

    /**
     * A null map is dropped with no call to recordForR; recordFirebase below treats null the same
     * way.
     */
    override fun recordRData(key: String, map: Map<String, Any>?) {
         map?.apply {
             wwkk.dp().recordForR(key,this.toMutableMap())
         }
    }

    override fun recordFirebase(key: String, map: Map<String, Any>?) {
        map?.apply {
            wwkk.dp().recordForFirebase(key,this.toMutableMap())
        }
    }

    override fun getForegroundApp(): String? {
        return null
    }

    override fun foregroundAppSense(): Boolean {
        return false
    }

    override fun optionalUsageEnabled(): Boolean {
        return false
    }

    override fun getInputType(): String? {
        return null
    }

    override fun getEditorPackageName(): String? {
        return null
    }

    override fun getUserSwitches(): IUserSwitches? {
        return wwkk.fluyt().userSwitches
    }

    override fun getDefaultSwitches(): IDefaultSwitches? {
        return null
    }

    override fun tkOn(): Boolean {
        return false
    }

    override fun getNotificationChannel(): NotificationChannel? {
        // NotificationChannel exists only from API 26 (O), so older devices get null instead of
        // touching the class.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(StringFog.decrypt(""), StringFog.decrypt(""), NotificationManager.IMPORTANCE_HIGH)
        } else {
            null
        }
    }

    override fun getBackupMaterialConfigs(): HashMap<Int, String> {
        val map = HashMap<Int,String>()
        // Example: if the config string exists and the account's material has an enter entry with
        // davinciId 5, map[5] holds that string; a missing material or enter only logs an error
        // and leaves the map empty here.
        ConfigManager.getConfig(StringFog.decrypt(""))?.apply {
           wwkk.account().material?.let { material ->
               material.enter?.let {
                   map[it.davinciId]  = this
               } ?: wwkk.loge(StringFog.decrypt(""))
           } ?: wwkk.loge(StringFog.decrypt(""))
        }

        // 配置文件的后备
        wwkk.ibc().getBackupMaterialConfigs()?.apply {
            // putAll runs after the config entry, so a backup from ibc() with the same id replaces
            // it.
            map.putAll(this)
            wwkk.log(StringFog.decrypt("")+this)
        } ?: wwkk.logw(StringFog.decrypt(""))
        wwkk.log(StringFog.decrypt("")+map)
        return map
    }

    override fun getBackupFunctionConfigs(): HashMap<Int, String> {
        // A null result becomes a new empty HashMap; otherwise ibc() is queried a second time and
        // that result is returned.
        return  if(wwkk.ibc().getBackupFunctionConfigs() == null)  HashMap() else wwkk.ibc().getBackupFunctionConfigs()!!
    }

    override fun getCertificateFilePath(): String {
        // Without a trust entry the path and path type come back as empty strings, while the
        // password below stays null.
        return wwkk.account().trust?.filePath?:""
    }

    override fun getCertificatePassword(): String? {
        return wwkk.account().trust?.password
    }

    override fun getCertificatePathType(): String {
        return wwkk.account().trust?.pathType?:""
    }

    override fun ignoreSSLCertificate(): Boolean {
       // Only a debug build with a trust entry returns disableForDebug; release builds and a
       // missing trust entry both give false. The return inside run exits the whole method.
       return  wwkk.account().trust?.run {
           if(wwkk.isDebug())  return   disableForDebug
           else false
        }?: false
    }

    /**
     * 控制是否可以上报相关信息
     */
    override fun canUploadInfo(): Boolean {
        return  true
    }
}
