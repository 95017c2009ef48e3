/*
 * Asynchronous URL check for the browser. doInBackground uses network state, login data and the
 * user's search engine to accept a URL directly or ask the filter service. It packs the outcome
 * into a three-slot array whose first slot holds a BrowserController tag. onPostExecute turns that
 * tag into a numeric code for the callback: 0 allowed, 1 forbidden, 2 no network, 3 failure. Each
 * instance serves one URL and is started through start().
 */
package com.evberel.android.app.browser;

import android.content.Context;

import com.android.arsnova.utils.model.Host;
import com.android.arsnova.utils.network.ArsNovaUrlUtil;
import com.android.arsnova.utils.network.NetworkInfoUtil;
import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;

public class CheckURL
        extends
        com.quavomex.android.browser.CheckURL {

    /**
     * Code 1, for a forbidden site, has no constant and is passed as a literal in onPostExecute.
     */
    public static final int RESULT_IS_OK = 0;
    public static final int RESULT_NETWORK_ERROR = 2;
    public static final int RESULT_UNKNOWN_ERROR = 3;

    private final Context context;
    private final OnResultCallback callback;

    private CheckURL(
            Context context,
            OnResultCallback callback) {

        this.context = context;
        this.callback = callback;
    }

    /**
     * A usable reply needs result code 1, non-empty data, and data that is not the not-logged
     * marker text.
     */
    public static boolean responseAnalyseWaitingHostModel(NetworkResult p_result) {
        return p_result.getResultCode() == 1
                && p_result.getResultData() != null
                && !p_result.getResultData().equals("")
                && !p_result.getResultData().equalsIgnoreCase("/*'notlogged'*/");
    }

    public static void start(
            Context context,
            OnResultCallback callback,
            String url,
            String host) {
        // The arguments reach doInBackground as params[0] = url and params[1] = host.
        new CheckURL(
                context,
                callback
        ).execute(url, host);
    }

    /**
     * Envoi la requête au serveur filtrage
     *
     * @param params : paramètres de l'appel
     * @return : les résultats du serveur
     */
    @Override
    protected String[] doInBackground(String... params) {

        // Slot 0 holds the tag, slot 1 the URL and slot 2 the host to load; error results leave
        // slots 1 and 2 null.
        String[] resultArray = new String[3];
        int j = 0;
        String filterId = null;

        Host host = new Host();
        host.setUrl(params[j++]);
        host.setHost(params[j++]);
        host.setProcess("niqqel");
        host.setFv(1);
        // This user lookup runs before the try block, so an exception here is not turned into
        // URL_NOK by the handler below.
        host.setExe_id(UserIO.getInstance(context).getUser().getUserExeId());

        try {
            /* check network */
            if (!NetworkInfoUtil.checkNetworkState(context)) {
                resultArray[0] = BrowserController.NO_NETWORK_ASYNC;
                return resultArray;
            }

            // Getting filter_id
            String niqqelUserId = Session.getInstance(context).getUserId();
            filterId = LoadIO.getInstance(context).loadStringOffline(niqqelUserId, "filter_id");
            String url = BrowserUtils.getURL(host.getHost(), filterId);

            // The check counts as logged in when either the filter URL or the user id is
            // non-empty; the URL is null only when filterId or host is null.
            boolean isLoggedIn = (url != null && !url.isEmpty()) || (niqqelUserId != null && !niqqelUserId.isEmpty());

            // Without filter url and user, or for a default search engine url, accept it directly
            if (!isLoggedIn || isDefaultBrowserSearch(host.getUrl())) {
                resultArray[0] = BrowserController.URL_OK_ASYNC;
                resultArray[1] = host.getUrl();
                resultArray[2] = host.getHost();
                return resultArray;
            }

            /* post request */
            String httpResponse;

            // Performs a GET on the filter URL with an empty second argument.
            NetworkResult result = NetworkUtil.get(url, "");

            if (!responseAnalyseWaitingHostModel(result)) {
                resultArray[0] = BrowserController.URL_NOT_OK_ASYNC;
                return resultArray;
            } else {
                httpResponse = result.getResultData();
                BrowserUtils.Response response;
                response = BrowserUtils.Response.parse(httpResponse);
                // Slot 1 echoes the requested URL, and slot 2 takes host_forbidden for a blocked
                // site or host otherwise; a null parse result throws and ends as URL_NOK below.
                resultArray[0] = response.forbidden ? BrowserController.URL_OK_FORBIDDEN_ASYNC : BrowserController.URL_OK_ASYNC;
                resultArray[1] = params[0];
                resultArray[2] = response.forbidden ? response.host_forbidden : response.host;
            }

        } catch (Exception e) {
            resultArray[0] = BrowserController.URL_NOT_OK_ASYNC;
            return resultArray;
        }

        return resultArray;
    }

    /**
     * Picks the matcher for the stored engine choice and defaults to Google for a missing or
     * unknown value, the same mapping as configureWebView in BrowserAct.
     */
    public boolean isDefaultBrowserSearch(String url) {
        String searchEngine = Local.loadString( context, Session.getInstance(context).getUserId(), context.getResources().getString(R.string.fragment_settings_search_engine_choice_key));

        if ("bing".equals(searchEngine)) { return ArsNovaUrlUtil.isBingSearch(url); }

        if ("yahoo".equals(searchEngine)) { return ArsNovaUrlUtil.isYahooSearch(url); }

        if ("qwant".equals(searchEngine)) { return ArsNovaUrlUtil.isQwantSearch(url); }

        return ArsNovaUrlUtil.isGoogleSearch(url);
    }

    @Override
    protected void onPostExecute(String[] results) {
        // Without a callback the result is dropped.
        if (callback == null) {
            return;
        }

        try {
            // Both OK tags reach the callback with the URL and host; the code is 0 for URL_OK and
            // 1 for URL_OK_FORBIDDEN.
            if (BrowserController.URL_OK_ASYNC.equals(results[0]) || BrowserController.URL_OK_FORBIDDEN_ASYNC.equals(results[0])) {
                String intentDataReceive = results[1];
                String urlHost = results[2];
                callback.onResult(BrowserController.URL_OK_ASYNC.equals(results[0]) ? RESULT_IS_OK : 1, intentDataReceive, urlHost);
            } else if (BrowserController.URL_NOT_OK_ASYNC.equals(results[0])) {
                callback.onResult(RESULT_UNKNOWN_ERROR, null, null);
            } else if (BrowserController.NO_NETWORK_ASYNC.equals(results[0])) {
                callback.onResult(RESULT_NETWORK_ERROR, null, null);
            }

        } catch (Exception | Error ex) {
            // Any throwable from the callback, Errors included, is only logged.
            Logger.log("Exception on CheckURL: " + ex.getMessage());
        }
    }
}
