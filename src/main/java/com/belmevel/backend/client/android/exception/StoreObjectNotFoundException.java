package com.belmevel.backend.client.android.exception;

/**
 * The backend answered but has no record with the given id.
 */
public class StoreObjectNotFoundException extends Exception {

    public StoreObjectNotFoundException(String message) {
        super(message);
    }
}
