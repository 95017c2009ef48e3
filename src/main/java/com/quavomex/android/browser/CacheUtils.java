package com.quavomex.android.browser;

import android.content.Context;

import com.android.arsnova.utils.network.LRUCache;

/**
 * Process-wide map from a host to the URL chosen for it, capped at 100 entries.
 */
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
     * A pending clean request replaces the cache on the next lookup. paramContext is not used.
     */
    public static String isInCache(String paramString, Context paramContext) {
        if (isHaveToCleanBrowserCache()) {
            cache = new LRUCache<String, String>(100);
            setHaveToCleanBrowserCache(false);
        }
        return (String) getCache().get(paramString);
    }

    public static void putInCache(String paramString1, String paramString2) {
        // Nothing is stored when the key or the value contains google, yahoo or bing.
        if ((paramString1.contains("google")) || (paramString2.contains("google"))
                || (paramString1.contains("yahoo")) || (paramString2.contains("yahoo"))
                || (paramString1.contains("bing")) || (paramString2.contains("bing"))) {
            return;
        }
        getCache().put(paramString1, paramString2);
    }

    public static void setHaveToCleanBrowserCache(boolean paramBoolean) {
        cleanPending = paramBoolean;
    }
}
