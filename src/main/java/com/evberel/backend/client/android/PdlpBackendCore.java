/*
 * Holds backend settings in static fields for the whole process: init stores the URL and marks the
 * core as initialised, so getUrl returns null and isInit returns false until init runs. The
 * language codes FR and EN are used by StoreObjectImpl.
 */
package com.evberel.backend.client.android;

public class PdlpBackendCore {

    public static final int DEV = 0;
    public static final int PROD = 1;

    public static final String FR = "fr";
    public static final String EN = "en";

    public static final String URL_DEV_FR = "";
    public static final String URL_DEV_EN = "";

    public static final String URL_PROD_EN = "";
    public static final String URL_PROD_FR = "";

    private static String sUrl;
    private static boolean sIsInit;

    public static String getUrl() {
        return sUrl;
    }

    public static void init(String url) {
        sUrl = url;
        sIsInit = true;
    }

    public static boolean isInit() {
        return sIsInit;
    }
}
