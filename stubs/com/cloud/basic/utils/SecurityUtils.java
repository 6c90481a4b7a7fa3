// Stand-in for the maker's security helpers (com.cloud.basic.utils.SecurityUtils), which no registry serves.
// It builds the TLS trust of one certificate file: a PKCS12 key store when a password is given, else one X.509 certificate,
// read from the app's assets (path type "assets") or from a file.
package com.cloud.basic.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class SecurityUtils {
    public static final String PATH_TYPE_ASSETS = "assets";

    private static final Map<String, TrustManager> TRUST_MANAGERS = new HashMap<>();

    private SecurityUtils() {
    }

    /** Where a trusted certificate is and how to open it. */
    public static final class CertificateMeta {
        final Context context;
        final String filePath;
        final String password;
        final String pathType;

        public CertificateMeta(Context context, String filePath, String password, String pathType) {
            this.context = context;
            this.filePath = filePath;
            this.password = password;
            this.pathType = pathType;
        }
    }

    public static SSLSocketFactory getSSLSocketFactory(CertificateMeta meta, boolean useCache) throws SSLException {
        if (!useCache) {
            TRUST_MANAGERS.remove(meta.filePath);
        }
        TrustManager trustManager = getTrustManagerFromCache(meta);
        if (trustManager == null) {
            throw new SSLException("no trust manager for " + meta.filePath);
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new SSLException(e);
        }
    }

    public static synchronized TrustManager getTrustManagerFromCache(CertificateMeta meta) {
        TrustManager cached = TRUST_MANAGERS.get(meta.filePath);
        if (cached != null) {
            return cached;
        }
        try (InputStream in = PATH_TYPE_ASSETS.equals(meta.pathType)
                ? meta.context.getAssets().open(meta.filePath) : new FileInputStream(meta.filePath)) {
            KeyStore keyStore;
            if (meta.password != null) {
                keyStore = KeyStore.getInstance("PKCS12");
                keyStore.load(in, meta.password.toCharArray());
            } else {
                keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                keyStore.setCertificateEntry("trusted", CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            TrustManager trustManager = factory.getTrustManagers()[0];
            TRUST_MANAGERS.put(meta.filePath, trustManager);
            return trustManager;
        } catch (Exception e) {
            return null;
        }
    }
}
