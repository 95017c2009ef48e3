package com.quavomex.android.lib.parentalcontrol.io.belmeVel.model;

/**
 * Error of the belmeVel backend layer. Unchecked, so background tasks and callbacks can throw it
 * without declaring it; only the message is carried.
 */
public class CustomException extends RuntimeException {

    public CustomException(String message) {
        super(message);
    }
}
