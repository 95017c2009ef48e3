/*
 * Keeps a process-wide LRUCache, created lazily with capacity 100, that maps a host to the URL
 * last loaded for it. A clean request only sets a flag; the next isInCache call replaces the map
 * before the lookup.
 */
package com.quavomex.android.browser;

import android.content.Context;

import com.android.arsnova.utils.network.LRUCache;

public class CacheUtils {
    private static boolean cleanPending = false;
    private static LRUCache<String, String> cache;

    private static LRUCache<String, String> getCache() {
        if (cache == null) {
            cache = new LRUCache<String, String>(100);
        }
        return cache;
    }

    public static boolean isHaveToCleanBrowserCache() {
        return cleanPending;
    }

    /**
     * A pending clean request replaces the cache on the next lookup. context is not used.
     */
    public static String isInCache(String host, Context context) {
        if (isHaveToCleanBrowserCache()) {
            cache = new LRUCache<String, String>(100);
            setHaveToCleanBrowserCache(false);
        }
        return getCache().get(host);
    }

    /**
     * Never caches when the host or URL contains any of the three listed names, for example a
     * search results URL.
     */
    public static void putInCache(String host, String url) {
        if ((host.contains("google")) || (url.contains("google"))
                || (host.contains("yahoo")) || (url.contains("yahoo"))
                || (host.contains("bing")) || (url.contains("bing"))) {
            return;
        }
        getCache().put(host, url);
    }

    public static void setHaveToCleanBrowserCache(boolean haveToClean) {
        cleanPending = haveToClean;
    }
}
