package com.belmevel.backend.client.android;

/**
 * Values of a record's state, set with StoreObject.setState.
 */
public final class States {
    public static final String STATE_PAIRING = "pairing";
}
