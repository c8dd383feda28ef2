package de.evmevan.controltouch.iKNX;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class xxterTrustManager {
    private static TrustManager sInstance = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {}

        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) {}

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    public static TrustManager getInstance() {
        return sInstance;
    }
}
