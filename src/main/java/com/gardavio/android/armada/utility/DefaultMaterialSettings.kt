package com.gardavio.android.armada.utility

import android.content.Context
import android.content.SharedPreferences
import com.gardavio.android.armada.api.IMaterialSettings

/**
 * The IMaterialSettings kept in SharedPreferences. The configs of the spaces and their timestamps sit in a file
 * of their own, which clearArmadaConfig empties.
 */
class DefaultMaterialSettings(context: Context) : IMaterialSettings {
    private val prefs: SharedPreferences = context.getSharedPreferences("armada_settings", Context.MODE_PRIVATE)
    private val configs: SharedPreferences = context.getSharedPreferences("armada_config", Context.MODE_PRIVATE)

    private fun SharedPreferences.put(key: String, value: Any) {
        val editor = edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    override fun getSwitch(space: Int) = prefs.getInt("switch_$space", 0)

    override fun setSwitch(space: Int, value: Int) = prefs.put("switch_$space", value)

    override fun getSwitchConfigErrorCode() = prefs.getInt("switch_error_code", 0)

    override fun setSwitchConfigErrorCode(code: Int) = prefs.put("switch_error_code", code)

    override fun getSwitchConfigVersionTimestamp() = prefs.getLong("switch_version_time", 0L)

    override fun setSwitchConfigVersionTimestamp(timestamp: Long) = prefs.put("switch_version_time", timestamp)

    override fun getSwitchConfigConfigTimestamp() = prefs.getLong("switch_config_time", 0L)

    override fun setSwitchConfigConfigTimestamp(timestamp: Long) = prefs.put("switch_config_time", timestamp)

    override fun getLastSwitchConfigUpdateTime() = prefs.getLong("switch_update_time", 0L)

    override fun setLastSwitchConfigUpdateTime(time: Long) = prefs.put("switch_update_time", time)

    override fun getSwitchConfigLastRequestTime() = prefs.getLong("switch_request_time", 0L)

    override fun setSwitchConfigLastRequestTime(time: Long) = prefs.put("switch_request_time", time)

    override fun getSwitchConfigRequestTimes() = prefs.getInt("switch_request_times", 0)

    override fun setSwitchConfigRequestTimes(times: Int) = prefs.put("switch_request_times", times)

    override fun getCurrentVersionCode(): String? = prefs.getString("version_code", null)

    override fun setCurrentVersionCode(versionCode: String?) = prefs.edit().putString("version_code", versionCode).apply()

    override fun setLastVersionCode(versionCode: String?) = prefs.edit().putString("last_version_code", versionCode).apply()

    /** The armada version that the last start wrote, before this start writes its own. */
    override fun getLastArmadaVersionCode() = prefs.getInt("armada_version", 0)

    override fun setArmadaVersionCode(versionCode: Int) = prefs.put("armada_version", versionCode)

    override fun clearArmadaConfig() = configs.edit().clear().apply()

    override fun getMaterialConfig(space: Int): String? = configs.getString("material_$space", null)

    override fun setMaterialConfig(space: Int, config: String) {
        configs.edit().putString("material_$space", config)
            .putLong("material_config_time_$space", System.currentTimeMillis()).apply()
    }

    override fun getMaterialConfigVersionTimestamp(space: Int) = configs.getLong("material_version_time_$space", 0L)

    override fun setMaterialConfigVersionTimestamp(space: Int, timestamp: Long) =
        configs.put("material_version_time_$space", timestamp)

    override fun getMaterialConfigConfigTimestamp(space: Int) = configs.getLong("material_config_time_$space", 0L)

    override fun getBackupMaterialConfig(space: Int): String? = prefs.getString("backup_material_$space", null)

    override fun setBackupMaterialConfig(space: Int, config: String) = prefs.put("backup_material_$space", config)

    override fun getFunctionConfig(space: Int): String? = configs.getString("function_$space", null)

    override fun setFunctionConfig(space: Int, config: String) {
        configs.edit().putString("function_$space", config)
            .putLong("function_config_time_$space", System.currentTimeMillis()).apply()
    }

    override fun getFunctionConfigVersionTimestamp(space: Int) = configs.getLong("function_version_time_$space", 0L)

    override fun setFunctionConfigVersionTimestamp(space: Int, timestamp: Long) =
        configs.put("function_version_time_$space", timestamp)

    override fun getFunctionConfigConfigTimestamp(space: Int) = configs.getLong("function_config_time_$space", 0L)

    override fun getBackupFunctionConfig(space: Int): String? = prefs.getString("backup_function_$space", null)

    override fun setBackupFunctionConfig(space: Int, config: String) = prefs.put("backup_function_$space", config)

    override fun getAutoCacheRecord(id: Int): String? = prefs.getString("auto_cache_$id", null)

    override fun setAutoCacheRecord(id: Int, record: String) = prefs.put("auto_cache_$id", record)

    override fun getPolicy(): String? = prefs.getString("policy", null)

    override fun setPolicy(policy: String) = prefs.put("policy", policy)
}
