package com.gardavio.android.armada.api;

/**
 * The store of armada's settings: remote switches, configs of the spaces, version codes and policy.
 * A switch is 0 while unknown, 2 when off and 3 when on.
 */
public interface IMaterialSettings {
    int getSwitch(int space);

    void setSwitch(int space, int value);

    int getSwitchConfigErrorCode();

    void setSwitchConfigErrorCode(int code);

    long getSwitchConfigVersionTimestamp();

    void setSwitchConfigVersionTimestamp(long timestamp);

    long getSwitchConfigConfigTimestamp();

    void setSwitchConfigConfigTimestamp(long timestamp);

    long getLastSwitchConfigUpdateTime();

    void setLastSwitchConfigUpdateTime(long time);

    long getSwitchConfigLastRequestTime();

    void setSwitchConfigLastRequestTime(long time);

    int getSwitchConfigRequestTimes();

    void setSwitchConfigRequestTimes(int times);

    String getCurrentVersionCode();

    void setCurrentVersionCode(String versionCode);

    void setLastVersionCode(String versionCode);

    int getLastArmadaVersionCode();

    void setArmadaVersionCode(int versionCode);

    /** Drops the stored material and function configs with their timestamps. */
    void clearArmadaConfig();

    String getMaterialConfig(int space);

    /** Stores the config and stamps its config timestamp with the current time. */
    void setMaterialConfig(int space, String config);

    long getMaterialConfigVersionTimestamp(int space);

    void setMaterialConfigVersionTimestamp(int space, long timestamp);

    long getMaterialConfigConfigTimestamp(int space);

    String getBackupMaterialConfig(int space);

    void setBackupMaterialConfig(int space, String config);

    String getFunctionConfig(int space);

    /** Stores the config and stamps its config timestamp with the current time. */
    void setFunctionConfig(int space, String config);

    long getFunctionConfigVersionTimestamp(int space);

    void setFunctionConfigVersionTimestamp(int space, long timestamp);

    long getFunctionConfigConfigTimestamp(int space);

    String getBackupFunctionConfig(int space);

    void setBackupFunctionConfig(int space, String config);

    String getAutoCacheRecord(int id);

    void setAutoCacheRecord(int id, String record);

    String getPolicy();

    void setPolicy(String policy);
}
