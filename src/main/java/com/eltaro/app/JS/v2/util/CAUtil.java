/*
 * Builds a key store that holds one X.509 certificate read from the assets. It then makes a TLS
 * context that trusts only that store and installs its socket factory as the default for
 * HttpsURLConnection. All of this happens in the constructor, so the object must exist before the
 * first HTTPS connection is opened.
 */
package com.eltaro.app.JS.v2.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 证书工具: 信任服务器的 CA 证书
 * When the app ships its server's CA certificate as the asset "ca.crt", HTTPS made through
 * HttpsURLConnection (HttpUtil, UpdateManager) trusts that CA. Without the asset nothing changes.
 */
public class CAUtil {

    public CAUtil(Context context) {
        try {
            InputStream in = context.getAssets().open("ca.crt");
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store, and a KeyStore accepts no entries until
            // it has been loaded.
            store.load(null, null);
            store.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
            in.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(store);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tmf.getTrustManagers(), null);
            // The setting is static for the whole process: every HttpsURLConnection created after
            // this point uses the factory.
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        } catch (IOException e) {
            // 没有证书文件: 保持系统默认
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }
}
