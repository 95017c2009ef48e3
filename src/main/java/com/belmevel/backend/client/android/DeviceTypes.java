package com.belmevel.backend.client.android;

/**
 * Values of Attributes.INSTALLATION_ATTRIBUTE_DEVICE_TYPE.
 */
public final class DeviceTypes {
    public static final String ANDROID = "android";
}
