package com.android.arsnova.utils.network;

import android.util.Patterns;

public final class URLUtils {

    /**
     * Null or empty text is not an e-mail address; anything else must match the platform's
     * e-mail pattern as a whole.
     */
    public static boolean isValidEmail(String email) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
