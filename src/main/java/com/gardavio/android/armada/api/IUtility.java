/*
 * Host settings that armada reads: app ids and version codes, server, CDN and DVC URLs, token,
 * channel codes, notification channel and certificate options.
 */
package com.gardavio.android.armada.api;

import android.app.NotificationChannel;
import android.content.Context;

/**
 * The host's settings that armada reads: its ids, servers, token and options.
 */
public interface IUtility {
    String getEditorPackageName();

    String getAppId();

    String getVersionCode();

    String getInputType();

    String getServerRegion();

    String getServerUrl();

    String getToken();

    String getForegroundApp();

    boolean foregroundAppSense();

    boolean tkOn();

    String getChannelCode();

    String getRecommendChannelCode();

    String getFluytVersionCode();

    boolean forcePersonalizedMaterial(Context context);

    NotificationChannel getNotificationChannel();

    String getDVCServerUrl();

    String getCertificateFilePath();

    /**
     * The certificate file path, its password and path type, and ignoreSSLCertificate together
     * govern TLS setup.
     */
    String getCertificatePassword();

    String getCertificatePathType();

    boolean ignoreSSLCertificate();

    String getCDNServerUrl();

    /**
     * Returns the reader of the host's JSON platform config.
     */
    IConfigAssist getConfigAssist();

    boolean optionalUsageEnabled();
}
