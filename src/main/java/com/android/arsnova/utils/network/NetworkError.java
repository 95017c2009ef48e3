/*
 * Defines integer codes 0 to 3 for kinds of network error, and a constructor taking a code, an
 * optional exception and an optional message.
 */
package com.android.arsnova.utils.network;

import androidx.annotation.Nullable;

public class NetworkError {
    public final static int ERROR_UNKOWN                    = 0;
    public final static int ERROR_UNREADABLE_RESULT_DATA    = 1;
    public final static int ERROR_UNREADABLE_RESULT_JSON_DATA = 2;
    public final static int ERROR_NETWORK_EXCEPTION         = 3;

    public NetworkError(int error_type, @Nullable Exception e, @Nullable String error) {

    }
}
