package com.quavomex.android.lib.parentalcontrol.utils;

/**
 * Icons of apps that are not installed on this device (requests, managed apps) come from an icon
 * server.
 */
public abstract class IconUtils {

    /**
     * URL of the icon of packageName on the icon server host, e.g. "http://host" and
     * "com.example.app" give "http://host/icons/com.example.app.png".
     */
    public static String getURL(String host, String packageName) {
        String base = host.endsWith("/") ? host : host + "/";
        return base + "icons/" + packageName + ".png";
    }
}
