package com.android.arsnova.utils.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class IOUtils {

    /**
     * The token the filter services receive with a host name: the SHA-256 digest of the UTF-8
     * text, in Base64 on one line. Callers URL-encode it, since Base64 may hold '+', '/' and '='.
     */
    public static String encrypt(String text) throws UnsupportedEncodingException {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
