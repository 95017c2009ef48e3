package com.belmevel.backend.client.android;

/**
 * Values of Attributes.INSTALLATION_ATTRIBUTE_TYPE: whose device the installation runs on.
 */
public final class Types {
    public static final String PARENT = "parent";
    public static final String CHILD = "child";
}
