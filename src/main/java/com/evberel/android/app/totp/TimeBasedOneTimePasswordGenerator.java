package com.evberel.android.app.totp;

import java.security.NoSuchAlgorithmException;

/**
 * RFC 6238 one-time passwords (HmacSHA1, 30 s steps, 6 digits), from the java-otp library:
 * generateOneTimePassword(Key, Date).
 */
public class TimeBasedOneTimePasswordGenerator extends com.eatthepath.otp.TimeBasedOneTimePasswordGenerator {

    public TimeBasedOneTimePasswordGenerator() throws NoSuchAlgorithmException {
        super();
    }
}
