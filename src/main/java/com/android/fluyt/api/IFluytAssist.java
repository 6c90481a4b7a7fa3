/*
 * Declares what the host supplies to Fluyt. Fluyt.initialize wraps the given assist in a
 * FluytAssistWrapper and works only through that wrapper. It calls initializeDP with the host
 * context, passes debugMode to armada and the hourly data points, and copies each backup material
 * and function config into armada's manager. appendRExtras reads getVersion.
 */
package com.android.fluyt.api;

import android.app.NotificationChannel;
import android.content.Context;

import com.gardavio.android.armada.api.IConfigAssist;

import java.util.Map;

/**
 * What the host app gives Fluyt: its settings for armada and the sink of its data points.
 */
public interface IFluytAssist {
    String getServerRegion();

    String getServerUrl();

    String getDVCServerUrl();

    String getCDNServerUrl();

    boolean isPremium();

    String getToken();

    String getAppId();

    int getVersion();

    String getChannelCode();

    String getRecommendChannelCode();

    int getAppLabelRes();

    String getInputType();

    String getEditorPackageName();

    String getForegroundApp();

    boolean debugMode();

    boolean canUploadInfo();

    IDefaultSwitches getDefaultSwitches();

    IUserSwitches getUserSwitches();

    Map<Integer, String> getBackupMaterialConfigs();

    Map<Integer, String> getBackupFunctionConfigs();

    NotificationChannel getNotificationChannel();

    boolean tkOn();

    boolean foregroundAppSense();

    /**
     * Called by Fluyt.initialize through the wrapper, before armada is created.
     */
    void initializeDP(Context context);

    void recordData(String key, String value);

    void recordData(String key, int value);

    void recordData(String key, boolean value);

    void recordData(String key, Map<String, Object> map);

    void recordRData(String key, Map<String, Object> map);

    void recordFirebase(String key, Map<String, Object> map);

    String getCertificateFilePath();

    String getCertificatePassword();

    String getCertificatePathType();

    boolean ignoreSSLCertificate();

    IConfigAssist getConfigAssist();

    boolean optionalUsageEnabled();
}
