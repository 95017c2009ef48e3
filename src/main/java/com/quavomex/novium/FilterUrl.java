/*
 * Holds a filter identifier set from Java and lets native code ask, through isBlocked, whether a
 * URL is blocked; the answer depends only on that identifier and the URL text, and every check is
 * logged.
 */
package com.quavomex.novium;

import android.util.Log;

import org.chromium.base.annotations.CalledByNative;

public class FilterUrl {
    private static String filterId;
    @CalledByNative
    public static boolean isBlocked(String url){
        boolean result = false;
        if(filterId!=null && filterId.equals("blocked") && url.contains(".fr"))
            result = true;
        Log.e("TinyMDM.FilterUrl", "java tinymdm url: " + url + " // " + (result?"blocked":"not blocked")
                +(filterId==null?" (null filterID)":""));
        return result;
    }
    public static void setFilterID(String filterID){
        Log.e("TinyMDM.FilterUrl", "filterID set to: " + filterID);
        filterId = filterID;
    }
}
