package com.quavomex.android.browser;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.arsnova.utils.network.ArsNovaUrlUtil;

/**
 * Filters navigation in a tab. With filtering on, each URL is resolved from the cache or handed to
 * the callbacks for checking; with it off, the URL is loaded directly.
 */
public class WebViewClient extends android.webkit.WebViewClient {
    private static final String TAG = WebViewClient.class.getSimpleName();
    private final Context context;
    private final BrowserCallbacks callbacks;
    /**
     * firstLoad and redirecting let onPageFinished() hide the loader only when no redirect is
     * still pending.
     */
    private boolean firstLoad;
    private boolean redirecting;

    public WebViewClient(Context context, BrowserCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
        firstLoad = true;
        redirecting = false;
    }

    /**
     * Looks into the CookieManager for the PREF=
     *
     * @param cookieManager Android's CookieManager object.
     * @param youtubeUrl    Youtube's url.
     * @return the PREF cookie if exists, an empty string otherwise.
     */
    private String getPrefCookie(CookieManager cookieManager, String youtubeUrl) {
        String cookie = cookieManager.getCookie(youtubeUrl);
        String prefCookie = "";
        if (cookie != null) {
            String[] arr = cookie.split(";");
            for (String str : arr) {
                // The last segment containing PREF wins. Segments keep their leading space: "a=1;
                // PREF=x" yields " PREF=x".
                if (str.contains("PREF")) {
                    prefCookie = str;
                }
            }
        }
        return prefCookie;
    }

    /**
     * @param view WebView to work with
     * @param url  URL to search in
     * @return true if loads the url else false
     */
    public boolean checkUrl(WebView view, String url) {
        Log.d(TAG, "Am i going in webview client?");
        // Any check after the first one in a load counts as a redirect until onPageFinished()
        // clears it.
        if (!firstLoad) {
            redirecting = true;
        }
        firstLoad = false;
        // Blank pages are left to the WebView and do not reach the filtering below.
        if (url == null || url.contains("about:blank")) {
            return false;
        }

        if (callbacks.shouldFilter()) {

            String host = BrowserUtils.getHostFromUrl(url);

            Log.d(TAG, "getHostFromUrl : " + host);

            // A URL with no host that can be extracted is not loaded, only reported.
            if (host == null) {
                if (context != null) {
                    Toast.makeText(context, context.getResources().getString(R.string.niqqel_url_error), Toast.LENGTH_LONG).show();
                }
                return false;
            } else if (callbacks.isOurHost(host)) // our host
            {
                callbacks.displaySafeUrl(url);

                if (view != null) {
                    view.loadUrl(url);
                }
                Log.d(TAG, "Our host, we display");
            } else if (host.equalsIgnoreCase("about:blank")) //Galaxy Note Bug
            {
                Log.d(TAG, "Galaxy Note bug");
                return false;
            } else
            // normal url
            {
                // before ArsNovaSystem request, check cache
                String realUrlOfThisHost = CacheUtils.isInCache(host, context);
                // Safe search is added or removed on every filtered URL that supports it, so
                // turning the setting off also strips it.
                if (ArsNovaUrlUtil.canWeApplySafeSearch(url)) {
                    if (callbacks.shouldApplySafeSearch()) {
                        url = ArsNovaUrlUtil.applySafeSearch(url);
                    } else {
                        url = ArsNovaUrlUtil.removeSafeSearch(url);
                    }


                }

                // The cookie is set before loading. onLoadResource() sets it again if it has gone
                // missing.
                if (ArsNovaUrlUtil.isYoutube(url)) {
                    if (callbacks.shouldApplySafeSearch()) {
                        CookieManager cm = CookieManager.getInstance();
                        cm.setAcceptCookie(true);
                        cm.setCookie(host, "PREF=f2=8000000&fms1=10000&fms2=10000&f1=50000000; Domain=" + host);
                    }
                }

                // Not cached: the URL and host go to checkURL(), and nothing is loaded here.
                if (realUrlOfThisHost == null) {
                    String[] check = {url, host};
                    callbacks.checkURL(check);
                } else {
                    // Test de l'host de la page en cours et de l'host de chaque nouveau lien
                    if (!host.equals(BrowserUtils.getHostFromUrl(realUrlOfThisHost))) {
                        // Si les hosts ne sont pas identiques, c'est que l'on a été redirigé
                        callbacks.displayForbidden(true);
                        // A cached entry whose host differs from the requested host is reported as
                        // a redirect, and the cached URL is loaded instead.
                        url = realUrlOfThisHost;
                    }

                    if (view != null) {
                        view.loadUrl(url);
                    }
                }
            }
            // Returning true tells the WebView that this client handles the navigation itself.
            return true;
        } else {
            // Without filtering, the URL is recorded and loaded as is.
            callbacks.setURL(url);
            if (view != null) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Forces the YouTube safety cookie on resources loaded while filtering
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        String host = BrowserUtils.getHostFromUrl(url);

        if (callbacks.shouldFilter()) {
            if (ArsNovaUrlUtil.isYoutube(url) && callbacks.shouldApplySafeSearch()) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                String prefCookie = getPrefCookie(cookieManager, host);

                // Reloading only when the value is missing stops each resource load from starting
                // another reload.
                if (!prefCookie.contains("f2=8000000&fms1=10000&fms2=10000&f1=50000000")) {
                    cookieManager.setCookie(host, "PREF=f2=8000000&fms1=10000&fms2=10000&f1=50000000; Domain=" + host);
                    view.reload();
                }
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Only a load that had no redirect marks the next check as a first load and hides the
        // loader. Otherwise the redirect flag is cleared for the following page.
        if (!redirecting) {
            firstLoad = true;
        }
        if (firstLoad && !redirecting) {
            callbacks.setLoadingEnabled(false);
        } else {
            redirecting = false;
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Every page start, redirects included, shows the loader again.
        callbacks.setLoadingEnabled(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (description != null) {
            // Toast throws NullPointerException when context is null. The error is then only
            // printed.
            try {
                Toast.makeText(context, "Error! " + description, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    @Override
    // Variant used on API 21 and above
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A null request returns false, so the WebView loads it itself without filtering.
        return (request != null && checkUrl(view, request.getUrl().toString()));
    }

    /**
     * Variant used on older API levels
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return checkUrl(view, url);
    }

    /**
     * Callbacks used while loading URLs in the WebView
     */
    interface BrowserCallbacks {

        String buildForbidUrl(String url, String host);

        /**
         * Method used for callbacks while checking the URL afters navigation
         */
        void checkURL(String[] listUrl);

        /**
         * Called when the loaded URL is forbiden
         *
         * @param detected Determine if redirection was detected
         */
        void displayForbidden(boolean detected);

        void displaySafeUrl(String url);

        /**
         * Is the given host the safebrowser host
         *
         * @param host Host to test
         * @return True if the host is the safebrowser
         */
        boolean isOurHost(String host);

        /**
         * Manage activation/deactivation of loader in Browser page
         *
         * @param enabled Is the browser's loader enabled?
         */
        void setLoadingEnabled(boolean enabled);

        /**
         * Set the current URL of the Browser
         *
         * @param url URL to set
         */
        void setURL(String url);

        /**
         * Should the safe search be enabled
         *
         * @return True if safe search should be enabled
         */
        boolean shouldApplySafeSearch();

        /**
         * Should the URL be filtered?
         *
         * @return True if this URL should be filtered
         */
        boolean shouldFilter();
    }


}
