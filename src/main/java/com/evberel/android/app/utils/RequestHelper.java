/*
 * Saves requests for the current session user when a non-empty list arrives.
 */
package com.evberel.android.app.utils;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.evberel.android.app.core.Session;

import java.util.ArrayList;
import java.util.List;

public abstract class RequestHelper {

    public static void handleRequests(final Context context, List<Request> requests) {
        if (context == null || requests == null || requests.isEmpty()) {
            return;
        }

        Session session = Session.getInstance(context);

        // The incoming list only gates this call; what is saved is a new empty ArrayList, with the
        // session's online state and a null last argument.
        SaveIO.getInstance(context).saveRequests(session.getUserId(), new ArrayList(), session.isOnline(), null);
    }

}
