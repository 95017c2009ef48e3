package com.evberel.android.app.core;

import android.os.Build;
import android.view.WindowManager;

import java.net.URI;

/**
 * Settings of the app: the backend it talks to and the window types of its overlays.
 * <p/>
 * The Java system property {@link #STANDIN_PROPERTY} (e.g. "http://127.0.0.1:8080/") points the
 * backend and every other host the code names at one server, for runs and tests on this machine.
 * When it is not set, the values the code gives are used.
 */
public abstract class Properties {

    /**
     * System property holding the base URL every host is rewritten to.
     */
    public static final String STANDIN_PROPERTY = "pdlp.standin";

    /**
     * Backend base URL used when no stand-in is set. Callers append the script names
     * ("index_xhr.php", "smallsite.php", "console"), so it ends with a slash.
     */
    public static final String SERVER_URL = "https://www.backend.example/";

    /**
     * The stand-in base URL, always ending with a slash, or null when none is set.
     */
    private static String getStandin() {
        String standin = System.getProperty(STANDIN_PROPERTY);
        if (standin == null || standin.isEmpty()) {
            return null;
        }
        return standin.endsWith("/") ? standin : standin + "/";
    }

    /**
     * Backend base URL, ending with "/".
     */
    public static String getServerUrl() {
        String standin = getStandin();
        return (standin != null) ? standin : SERVER_URL;
    }

    /**
     * Host name of the backend. The VPN answers forbidden domains with this host's address.
     */
    public static String getServerHost() {
        try {
            return new URI(getServerUrl()).getHost();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rewrites url to the stand-in base, keeping its path and query, e.g.
     * "https://lookup.webguard.example/filter?host_name=a" becomes
     * "http://127.0.0.1:8080/filter?host_name=a". Without a stand-in, or for a URL that cannot be
     * parsed, url is returned as given.
     */
    public static String redirect(String url) {
        String standin = getStandin();
        if (standin == null || url == null) {
            return url;
        }
        try {
            URI uri = new URI(url);
            if (uri.getRawAuthority() == null) {
                return url;
            }
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            if (uri.getRawFragment() != null) {
                rest += "#" + uri.getRawFragment();
            }
            // The base ends with a slash, so the leading slash of the path is dropped.
            if (rest.startsWith("/")) {
                rest = rest.substring(1);
            }
            return standin + rest;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Window type of the full-screen overlays (forbidden app, home, secure space).
     */
    @SuppressWarnings("deprecation")
    public static int getLayoutFlagPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Window type of the dialogs shown from services and of the views laid over the system bars.
     */
    @SuppressWarnings("deprecation")
    public static int getLayoutFlagSystem() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
    }
}
