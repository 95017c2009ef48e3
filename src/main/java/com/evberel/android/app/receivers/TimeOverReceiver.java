package com.evberel.android.app.receivers;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.receivers.TimeOverReceiverBase;
import com.evberel.android.app.core.Session;

/**
 * Applies the TimeService verdict to the session: restricted while the time is over, free again
 * once it is OK.
 */
public class TimeOverReceiver extends TimeOverReceiverBase {

    @Override
    public void onTimeOK(Context context) {
        setRestricted(context, false);
    }

    @Override
    public void onTimeOver(Context context) {
        setRestricted(context, true);
    }

    /**
     * The verdict arrives every few seconds; the forbidden apps are applied again only when the
     * mode changes.
     */
    private void setRestricted(Context context, boolean restricted) {
        Session session = Session.getInstance(context);
        if (session == null || session.isRestricted() == restricted) {
            return;
        }
        session.setRestricted(restricted);
    }
}
