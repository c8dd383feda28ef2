/*
 * Decides whether a server certificate is trusted by its SHA-256 fingerprint instead of a CA
 * chain. The leaf certificate is accepted if its fingerprint matches a fixed fingerprint for a
 * fixed issuer prefix, the fingerprint passed to getInstance, or the one saved in the page
 * settings. Failing those, if the numeric code derived from the fingerprint equals the configured
 * manMVC value, the fingerprint is saved as the new trusted one. A rejected certificate leaves its
 * code in the settings and sets a flag before the exception is thrown. appfp and pa are static, so
 * each getInstance call changes them for every user of the shared instance.
 */
package de.evmevan.controltouch.iKNX;

import de.evmevan.controltouch.pageActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class xxterTrustManagerApp {

    public static String appfp=null;

    public static pageActivity pa=null;

    private static TrustManager sInstance = new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] certificates, String authType) {}

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            boolean trustedCert = false;
            if (chain.length > 0) {
                X509Certificate appcert=chain[0];

                try {
                    appcert.getTBSCertificate();
                    String issuer=appcert.getIssuerX500Principal().getName();
                    String fp=getThumbprint(appcert);
                    // Computed before any branch so it can be compared with manMVC, or stored in
                    // MVC on rejection.
                    int uminor=getAppMVCcode(fp);
                    // A certificate with this issuer prefix but a different fingerprint skips the
                    // other checks and is rejected.
                    if (issuer.startsWith("CN=SN8873.device.example")) {
                        if (fp.equals("5526b98d4ddf391ba88b9bd0afeb34d1f8fa5bbb2ad8b608df77a8a83c7d15f5"))
                            trustedCert=true;
                    }
                    else if ((appfp!=null)&&fp.equals(appfp)) {
                        trustedCert=true;
                    }
                    else if (pa!=null) {
                        if (fp.equals(pa.iKNX.appSettings.appcert)) {
                            trustedCert=true;
                        }
                        else if (pa.iKNX.appSettings.manMVC==uminor) {
                            // Stores the fingerprint so that later connections match the saved
                            // value directly.
                            pa.iKNX.appSettings.appcert=fp;
                            pa.saveSettingsToFile();
                            trustedCert=true;
                        }
                    }
                    // untrusted certificate: hand its code to the settings
                    if (!trustedCert&&pa!=null) {
                        pa.iKNX.appSettings.MVC=uminor;
                        pa.iKNX.localAppCertAPUPC=true;
                    }
                } catch (NoSuchAlgorithmException nsae) {}
                // Also reached with false when SHA-256 is unavailable, because that exception is
                // caught above.
                if (!trustedCert)
                    throw new CertificateException("None of the TrustManagers trust this certificate chain");

            }

        }

        private String getThumbprint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(cert.getEncoded());
            // Lowercased so it compares equal with the lowercase stored fingerprints.
            return bytesToHex(md.digest()).toLowerCase();
        }

        private final char[] hexArray = "0123456789ABCDEF".toCharArray();
        public String bytesToHex(byte[] bytes) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                int v = bytes[j] & 0xFF;
                // High nibble first, so 0x3A becomes '3' then 'A'.
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

        // derives a numeric code from the first 32 bytes of the hex fingerprint
        public int getAppMVCcode(String fp) {
            // Needs at least 64 hex characters, which a SHA-256 fingerprint provides. Each byte
            // value is weighted by 1, 10, 100, 1000 and 10000 in turn, so leading bytes 0x1F and
            // 0x02 add 31 + 20 = 51. The sum is XORed with the constant and reduced to the range 0
            // to 9999999; the result cannot be negative because both operands are non-negative.
            Long firstNumberedCharInFP=(long)2041676966;
            long checkCharV=0;
            for (int i=0;i<32;i++) {
                String b2c=""+fp.toCharArray()[i*2]+fp.toCharArray()[i*2+1];
                checkCharV=checkCharV+(Long.parseLong(b2c, 16)*(int)Math.pow(10,(i%5)));
            }
            return (int)(((checkCharV ^ firstNumberedCharInFP)%10000000));
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    /**
     * Sets the shared fingerprint and page, then returns the single instance.
     */
    public static TrustManager getInstance(String aFPset,pageActivity iKNX) {
        appfp=aFPset;
        pa=iKNX;
        return sInstance;
    }
}
