/*
 * Builds search URLs for four engines and adds or strips each engine's safe-search parameter.
 * getSearchUrlWithGivenSearchEngine picks the engine by key and URL-encodes the term before
 * appending it. The is* checks recognise an engine by substrings in a URL, and applySafeSearch
 * uses them to choose which parameter to append.
 */
package com.android.arsnova.utils.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.arsnova.utils.info.LocaleUtil;

import org.apache.commons.validator.routines.UrlValidator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ArsNovaUrlUtil {
    /**
     * These are the keys getSearchUrlWithGivenSearchEngine accepts; any other key is treated as
     * Google.
     */
    public static final String GOOGLE = "google";
    public static final String BING = "bing";
    public static final String YAHOO = "yahoo";
    public static final String QWANT = "qwant";


    /**
     * The term is URL-encoded as UTF-8, so spaces become '+' and reserved characters are escaped.
     */
    private static String encodeSearchTerm(String searchTerm) {
        try {
            return URLEncoder.encode(searchTerm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The fallback only swaps spaces for '+', leaving other characters unescaped.
            return searchTerm.replaceAll(" ", "+");
        }
    }

    private static String buildGoogleSearchUrl(String searchTerm, Context context) {
        searchTerm = encodeSearchTerm(searchTerm);
        return "http://www.google.com/search?q=" + searchTerm + "&lr=lang_"+LocaleUtil.getLocalePrefix(context);
    }

    private static String buildBingSearchUrl(String searchTerm) {
        searchTerm = encodeSearchTerm(searchTerm);
        return "http://www.bing.com/search?q=" + searchTerm;
    }

    private static String buildYahooSearchUrl(String searchTerm) {
        searchTerm = encodeSearchTerm(searchTerm);
        return "http://search.yahoo.com/search;_ylt=1234.?p=" + searchTerm;
    }

    private static String buildQwantSearchUrl(String searchTerm) {
        searchTerm = encodeSearchTerm(searchTerm);
        return "https://www.qwantjunior.com/?q=" + searchTerm + "&t=web";
    }

    /**
     * Covers exactly the engines applySafeSearch handles; Qwant URLs return false.
     */
    public static boolean canWeApplySafeSearch(@NonNull String url) {
        return (isGoogleSearch(url) || isBingSearch(url) || isYahooSearch(url));
    }

    public static @NonNull
    String applySafeSearch(@NonNull String url) {
        // The checks are separate ifs, and each sees the URL as updated so far, so a URL matching
        // several patterns receives each matching parameter.
        if (isGoogleSearch(url)) {
            url = applySafeSearchGoogle(url);
        }
        if (isBingSearch(url)) {
            url = applySafeSearchBing(url);
        }
        if (isYahooSearch(url)) {
            url = applySafeSearchYahoo(url);
        }

        return url;
    }

    public static @NonNull
    String applySafeSearchBing(@NonNull String url) {
        // Returning early keeps repeated calls from appending the parameter twice.
        if (url.contains("adlt=strict")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "adlt=strict";
    }

    public static @NonNull
    String applySafeSearchGoogle(@NonNull String url) {
        if (url.contains("safe=strict")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "safe=strict";
    }

    public static @NonNull
    String applySafeSearchYahoo(@NonNull String url) {
        if (url.contains("vm=r")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "vm=r";
    }

    public static @NonNull
    String getSearchUrlWithGivenSearchEngine(String searchTerm, String searchEngine, Context context) {
        // Null becomes empty so the builders can encode it.
        if ((searchTerm == null) || (searchTerm.equals(""))) {
            searchTerm = "";
        }

        // A null engine, like an unknown key below, falls back to Google, the only builder that
        // needs the Context.
        if (searchEngine == null) {
            return buildGoogleSearchUrl(searchTerm, context);
        }

        if (searchEngine.equals(GOOGLE)) {
            return buildGoogleSearchUrl(searchTerm, context);
        }

        if (searchEngine.equals(BING)) {
            return buildBingSearchUrl(searchTerm);
        }

        if (searchEngine.equals(YAHOO)) {
            return buildYahooSearchUrl(searchTerm);
        }

        if (searchEngine.equals(QWANT)) {
            return buildQwantSearchUrl(searchTerm);
        }

        return buildGoogleSearchUrl(searchTerm, context);
    }

    public static boolean isBingSearch(@NonNull String url) {
        // Both substrings may appear anywhere in the URL, including its query.
        return url.contains(".bing.") && url.contains("search");
    }

    public static boolean isGoogleSearch(@NonNull String url) {
        return url.contains("google.") && url.contains("search");
    }

    public static boolean isQwantSearch(@NonNull String url) {
        // Matches the "q=" parameter instead of "search", fitting the form buildQwantSearchUrl
        // produces.
        return url.contains(".qwantjunior.") && url.contains("q=");
    }

    public static boolean isValidUrl(@NonNull String url) {
        // The Apache Commons UrlValidator is limited to these two schemes here.
        String[] schemes = {"http", "https"};
        return (new UrlValidator(schemes).isValid(url));
    }

    public static boolean isYahooSearch(@NonNull String url) {
        return url.contains(".yahoo.") && url.contains("search");
    }

    public static boolean isYoutube(@NonNull String url) {
        return url.contains("youtube.");
    }

    public static @NonNull
    String removeSafeSearch(@NonNull String url) {
        url = url.contains("safe=strict") ? url.replaceAll("safe=strict", "") : url;
        url = url.contains("vm=r") ? url.replaceAll("vm=r", "") : url;
        url = url.contains("adlt=strict") ? url.replaceAll("adlt=strict", "") : url;

        return url;
    }
}
