package com.evberel.android.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evberel.android.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pdlp";
    public static final int VERSION_CODE = 3487;
    public static final String VERSION_NAME = "3.487";
}
