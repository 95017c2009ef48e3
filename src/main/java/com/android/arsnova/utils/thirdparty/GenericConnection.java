package com.android.arsnova.utils.thirdparty;

import android.content.Context;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;

/**
 * Implements a connection to an external or internal server using the method and URL
 * of the given {@link ConnectionInterface}.
 */
public class GenericConnection {

    public static final String TAG = "GenericConnection";
    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";

    /**
     * Compares the method name case-sensitively. Any method other than "POST" or "GET" makes no
     * request and returns null.
     */
    public static NetworkResult connect(Context context, ConnectionInterface ci, IdentityInterface ii) {
        NetworkResult result = null;

        if (ci.getMethod().equals(METHOD_POST)) {
            result = NetworkUtil.post(ci.getUrl(), ii.getParam(), null, null, context);
        } else if (ci.getMethod().equals(METHOD_GET)) {
            result = NetworkUtil.get(ci.getUrl(), ii.getParam());
        }
        return result;
    }
}
