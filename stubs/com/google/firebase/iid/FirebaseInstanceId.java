package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's instance id (its tokens come from Google's servers, which can't be
 * reached here). The app calls k() for the instance and e() for the token, as in the minified
 * library. The token is made once per process at random, as a registration would give one.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId k() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String e() {
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            token = sb.toString();
        }
        return token;
    }
}
