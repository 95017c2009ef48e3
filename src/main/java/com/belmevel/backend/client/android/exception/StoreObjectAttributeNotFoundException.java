package com.belmevel.backend.client.android.exception;

/**
 * The evberel client's exception, under the BelmeVel client's name.
 */
public class StoreObjectAttributeNotFoundException
        extends com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException {

    public StoreObjectAttributeNotFoundException(String message) {
        super(message);
    }
}
