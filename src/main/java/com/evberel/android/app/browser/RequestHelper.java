/*
 * Constant names for the filter server's scripts, the two host fragments that mark the app's own
 * sites, and GET parameter names. The constants ending in "=" are joined directly to encoded
 * values by BrowserController.buildForbidUrl, so the "=" must stay in them; the others carry no
 * separator.
 */
package com.evberel.android.app.browser;

public abstract class RequestHelper {


    public final static String REMOTE = "remote.php";
    public final static String INDEX_XHR = "index_xhr.php";
    public final static String UPLOAD = "ul_android.php";

    public final static String URL_REDIRECT = "/redirect.php";
    /**
     * Both fragments are matched by substring in isOurHost, in BrowserAct and in
     * BrowserController.
     */
    public static final String HOST_PDLP = "parentsdanslesparages";
    public static final String HOST_PA = "parentsaround";

    /* protocols */
    public final static String PROTO_FILTER = "http";
    public final static String PROTO_REDIRECT = "http";

    /* get params names */
    public final static String GET_PARAM_PRCS = "prcs";
    public final static String GET_PARAM_STATS = "stats";
    public final static String GET_PARAM_ID = "id=";
    public final static String GET_PARAM_IMEI = "imei=";
    public final static String GET_PARAM_HOST = "host=";
    public final static String GET_PARAM_SYS = "sys";
    public final static String GET_PARAM_TTL = "ttl";
    public final static String GET_PARAM_VERSION = "version";
    public final static String GET_PARAM_FV = "fv";
    public final static String GET_PARAM_LANG = "lang";
    public final static String GET_PARAM_RU = "ru=";
    public final static String GET_PARAM_DOM_NAME = "dom_name";
    public final static String GET_PARAM_RU_NAME = "ru_name";
    public final static String GET_PARAM_MAC = "mac=";
    public final static String GET_PARAM_COMP = "comp=";


}
