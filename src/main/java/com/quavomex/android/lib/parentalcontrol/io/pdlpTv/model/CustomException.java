package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

/**
 * Error of the pdlpTv backend layer. Unchecked, so background tasks and callbacks can throw it
 * without declaring it; only the message is carried.
 */
public class CustomException extends RuntimeException {

    public CustomException(String message) {
        super(message);
    }
}
