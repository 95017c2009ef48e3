/*
 * Defines status codes ALLOWED 0, FORBIDDEN 1 and UNKNOWN 2. This base method ignores its
 * arguments and returns UNKNOWN.
 */
package com.quavomex.android.filtervpn.utils;

import android.content.Context;

public class LocalWebsitesListBase {

    final public static int UNKNOWN = 2;
    final public static int ALLOWED = 0;
    final public static int FORBIDDEN = 1;

    public int getLocalWebsiteStatus(Context context, String str) {
        return UNKNOWN;
    }

}
