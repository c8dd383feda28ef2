/*
 * Supplies one shared X509TrustManager that leaves client certificates unchecked and passes server
 * checks to the platform's default trust manager.
 */
package de.evmevan.controltouch.iKNX;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class xxterTrustManager {
    private static TrustManager sInstance = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {}

        // The server's chain must lead to one of the platform's trusted authorities.
        @Override
        public void checkServerTrusted(X509Certificate[] certificates, String authType) throws CertificateException {
            try {
                // A null KeyStore makes the factory use the system's default trusted certificates;
                // the first manager it returns performs the check.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(certificates, authType);
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                // Lookup failures are rethrown as CertificateException so the handshake fails
                // instead of going on.
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Returns the same instance on every call.
     */
    public static TrustManager getInstance() {
        return sInstance;
    }
}
