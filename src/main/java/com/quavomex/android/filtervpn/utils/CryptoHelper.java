/*
 * Computes the lowercase hex MD5 of a string, or returns an empty string if MD5 is unavailable.
 */
package com.quavomex.android.filtervpn.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class CryptoHelper {

    public static String md5(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset. A null str throws
            // NullPointerException.
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF makes -1 give "ff" rather than "ffffffff". Padding turns
                // 0x0a's "a" into "0a", so every byte yields two digits.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
