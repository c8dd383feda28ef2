package de.evmevan.controltouch.helperclasses;

import android.os.Build;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

//
//  Android 4.1 to 4.3 seed SecureRandom poorly: there a generator that reads /dev/urandom is put first
//

public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
        if (Build.VERSION.SDK_INT < 16 || Build.VERSION.SDK_INT > 18) return;
        Provider[] providers = Security.getProviders("SecureRandom.SHA1PRNG");
        if (providers == null || providers.length == 0 || !(providers[0] instanceof UrandomProvider)) {
            Security.insertProviderAt(new UrandomProvider(), 1);
        }
    }

    private static class UrandomProvider extends Provider {
        UrandomProvider() {
            super("UrandomPRNG", 1.0, "SecureRandom that reads /dev/urandom");
            put("SecureRandom.SHA1PRNG", UrandomSecureRandom.class.getName());
            put("SecureRandom.SHA1PRNG ImplementationType", "Software");
        }
    }

    public static class UrandomSecureRandom extends SecureRandomSpi {
        private static final File URANDOM = new File("/dev/urandom");

        @Override
        protected void engineSetSeed(byte[] seed) {
            try (FileOutputStream out = new FileOutputStream(URANDOM)) {
                out.write(seed);
            } catch (IOException e) {
                // the kernel keeps its own entropy; an extra seed is optional
            }
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(URANDOM))) {
                in.readFully(bytes);
            } catch (IOException e) {
                throw new SecurityException("Failed to read /dev/urandom", e);
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            byte[] seed = new byte[numBytes];
            engineNextBytes(seed);
            return seed;
        }
    }
}
