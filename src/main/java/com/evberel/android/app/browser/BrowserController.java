/*
 * Static helpers and constants shared by the browser classes. They include the string tags that
 * CheckURL passes from its background work to onPostExecute, host extraction from a URL, and a
 * redirect URL builder carrying user and device parameters. STATE_OF_BROWSER is a mutable static
 * that starts as STATE_NOT_LAUNCHED.
 */
package com.evberel.android.app.browser;

import android.content.Context;

import com.android.arsnova.utils.network.NetworkUtil;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.evberel.android.app.core.Session;

import java.net.MalformedURLException;
import java.net.URL;

public class BrowserController {

    /**
     * Tag stored in slot 0 of CheckURL's result array when there is no network, and turned into
     * code 2 there.
     */
    public static final String NO_NETWORK_ASYNC = "NO_NETWORK";
    public static final int DEFAULT_PROTECTION_LEVEL = 3;
    public static final int STATE_NOT_LAUNCHED = 0;
    public static final int STATE_ALREADY_LAUNCHED = 1;
    /**
     * URL_OK_FORBIDDEN, URL_NOK and URL_OK are the other slot-0 tags; they become codes 1, 3 and 0
     * in CheckURL.onPostExecute.
     */
    public static final String URL_OK_FORBIDDEN_ASYNC = "URL_OK_FORBIDDEN";
    public static final String URL_NOT_OK_ASYNC= "URL_NOK";
    public static final String URL_OK_ASYNC = "URL_OK";
    public static final String ABOUT_BLANK = "about:blank";

    public static int STATE_OF_BROWSER = STATE_NOT_LAUNCHED;

    public static String buildForbidUrl(String host, String siteUrl, Context context) {
        String niqqelUserId = UserIO.getInstance(context).getUser().getUserExeId();
        String id = niqqelUserId;
        String imei = String.valueOf(CustomInstallation.getCurrentInstallation(context).get("device_id"));
        String ru = LoadIO.getInstance(context).loadStringOffline(Session.getInstance(context).getUserId(), "name");
        String mac = imei;
        String comp = String.valueOf(CustomInstallation.getCurrentInstallation(context).get("computer_name"));

        String url = "http://"
                + host
                + RequestHelper.URL_REDIRECT
                + "?"
                + RequestHelper.GET_PARAM_ID             + NetworkUtil.encodeParamUrl(id)
                + "&" + RequestHelper.GET_PARAM_IMEI     + NetworkUtil.encodeParamUrl(imei)
                + "&" + RequestHelper.GET_PARAM_HOST     + NetworkUtil.encodeParamUrl(siteUrl)
                + "&" + RequestHelper.GET_PARAM_RU       + NetworkUtil.encodeParamUrl(ru)
                + "&" + RequestHelper.GET_PARAM_MAC      + NetworkUtil.encodeParamUrl(mac)
                + "&" + RequestHelper.GET_PARAM_COMP     + NetworkUtil.encodeParamUrl(comp);
        return url;
    }

    /**
     * Returns the host part of a parseable URL; about:blank in any letter case maps to itself, and
     * any other malformed input maps to null.
     */
    public static String getHostFromUrl(String url) {
        String host;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            if (url.equalsIgnoreCase(ABOUT_BLANK)) {
                host = ABOUT_BLANK;
            } else {
                host = null;
            }
        }
        return host;
    }

    /**
     * Check if the given host is an special host from Niqqel
     * @param url
     */
    public static boolean isOurHost(String url) {
        return url.contains(RequestHelper.HOST_PA)
                || url.contains(RequestHelper.HOST_PDLP);
    }

    /**
     * Only rejects null and the empty string; no syntax check is done.
     */
    public static boolean isValidUrl(String url) {
        return url != null && !url.equals("");
    }
}
