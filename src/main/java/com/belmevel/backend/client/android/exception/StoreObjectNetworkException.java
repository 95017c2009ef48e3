package com.belmevel.backend.client.android.exception;

/**
 * The backend could not be reached or gave no reply.
 */
public class StoreObjectNetworkException extends Exception {

    public StoreObjectNetworkException(String message) {
        super(message);
    }
}
