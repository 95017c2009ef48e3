package com.belmevel.backend.client.android;

/**
 * Attribute names the client writes through putKnownAttribute.
 */
public final class Attributes {
    /**
     * JSON list of the installation ids paired with a configuration.
     */
    public static final String CONFIGURATION_ATTRIBUTE_INSTALL_LIST = "install_list";
    public static final String INSTALLATION_ATTRIBUTE_DEVICE_TYPE = "device_type";
    public static final String INSTALLATION_ATTRIBUTE_TYPE = "type";
    public static final String INSTALLATION_ATTRIBUTE_GCMID = "gcmid";
}
