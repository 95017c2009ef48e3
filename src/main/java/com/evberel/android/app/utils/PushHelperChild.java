/*
 * Turns remote edits to a child's settings into local actions and a user-visible notice.
 * onFieldEdited receives one field name with its old and new values and switches on the name. A
 * case may run a side effect, such as handling requests, refreshing the secure space, updating
 * forbidden apps or reloading the new-apps flag, and may pick a message. Any message is then shown
 * as a low-importance notification under one fixed id. Field names not listed are ignored.
 */
package com.evberel.android.app.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.Request;
import com.quavomex.android.lib.parentalcontrol.utils.PushHelper;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerForbiddenApps;
import com.evberel.android.app.knox.KnoxForbiddenApps;
import com.evberel.android.app.ui.activities.SecureSpaceActivity;

public class PushHelperChild extends PushHelper {

    public PushHelperChild(final Context context, final String childId) {
        super(context, childId);
    }

    /**
     * Reloads the flag through LoadIO for the session's user instead of using the pushed value;
     * the Session changes only when the listener is called.
     */
    private static void syncNewAppsAllowed(final Context context) {
        LoadIO.getInstance(context).loadNewAppsEnabled(Session.getInstance(context).getUserId(), true, new LoadContract.NewAppsEnabledLoadedListener() {
            @Override
            public void onNewAppsEnabledLoadedListener(final boolean newAppsEnabled) {
                Session.getInstance(context).setNewAppsAllowed(newAppsEnabled);
            }
        });
    }

    /**
     * Returns null instead of throwing when either argument is null, so callers must check the
     * result; each call builds a new instance.
     */
    public static PushHelperChild getInstance(final Context context, final String childId) {
        if (context == null || childId == null) {
            return null;
        }

        return new PushHelperChild(context, childId);
    }

    /**
     * The casts below expect requests as a String and the two boolean fields as Boolean, so other
     * types, or a null value on those boolean fields, throw ClassCastException or
     * NullPointerException.
     */
    @Override
    protected void onFieldEdited(String fieldChanged, Object oldValue, Object newValue) {
        if (fieldChanged == null) {
            return;
        }

        String message = null;

        switch (fieldChanged) {
            case "requests":
                String oldValueReq = (String) oldValue;
                String newValueReq = (String) newValue;

                // Runs only when the JSON changed; a null new value or an identical string does
                // nothing.
                if (newValueReq != null && !newValueReq.equals(oldValueReq)) {
                    RequestHelper.handleRequests(mContext, Request.loadListFromJson(newValueReq));
                }

                break;
            case "applist":
                final Session session = Session.getInstance(mContext);
                message = mContext.getString(R.string.push_helper_notif_applist_edited);
                // refresh secure space
                SecureSpaceActivity.refresh(mContext);
                // for knox
                if (PDLPApp.isAppUseKnox(mContext) && PDLPApp.isKnoxActivated(mContext) && PDLPApp.getUserEnableKnox(mContext)) {
                    // Knox is used only when the app supports it, it is activated and the user
                    // enabled it; otherwise device-owner mode is tried, and with neither the
                    // change only refreshes and notifies.
                    KnoxForbiddenApps knoxForbiddenApps = new KnoxForbiddenApps();
                    knoxForbiddenApps.updateForbiddenApps(mContext, session.getUserId(), session.isRestricted());
                } else if (PDLPApp.isAppUseDeviceOwner(mContext)) {
                    DeviceOwnerForbiddenApps deviceOwnerForbiddenApps = new DeviceOwnerForbiddenApps();
                    deviceOwnerForbiddenApps.updateForbiddenApps(mContext, session.getUserId(), session.isRestricted());
                }
                break;
            case "pin":
                // Clearing the PIN to an empty string or null shows no notice.
                if (newValue != null && newValue instanceof String && !((String) newValue).isEmpty()) {
                    message = mContext.getString(R.string.push_helper_notif_pin_edited);
                }
                break;
            case "filtering_enabled":
                // Acts only on a real change, e.g. false to true picks the filtering-on text while
                // true to true shows nothing.
                if ((boolean) oldValue != (boolean) newValue) {
                    message = (boolean) newValue ? mContext.getString(R.string.push_helper_notif_filtering_on) : mContext.getString(R.string.push_helper_notif_filtering_off);
                    SecureSpaceActivity.refresh(mContext);
                }
                break;
            case "planning":
                message = mContext.getString(R.string.push_helper_notif_planning_edited);
                break;
            case "websites":
                message = mContext.getString(R.string.push_helper_notif_websites_edited);
                break;
            case "schedule_requests":
                message = mContext.getString(R.string.push_helper_notif_schedule_requests_edited);
                break;
            case "new_apps_enabled":
                // update session
                boolean oldChecked = (boolean) oldValue;
                boolean newChecked = (boolean) newValue;
                if (oldChecked != newChecked) {
                    syncNewAppsAllowed(mContext);
                }
                break;
            default:
                break;
        }

        // Only cases that set a message reach here; requests and new_apps_enabled never do.
        if (message != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = mContext.getString(R.string.app_name);
                // The app name serves as both channel id and name; creating an existing channel
                // again does not duplicate it, so this can run on every notice.
                NotificationChannel channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);

                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                Notification.Builder notification = new Notification.Builder(mContext, id)
                        .setContentTitle(id)
                        .setSmallIcon(R.drawable.ic_edit)
                        .setContentText(message)
                        .setChannelId(id);

                notification.setOnlyAlertOnce(true);

                // The fixed id makes each new notice replace the previous one instead of stacking.
                notificationManager.notify(4654988, notification.build());
            } else {
                // Before Android 8 no channel exists, so the compat builder is used alone with the
                // same fixed id.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_edit)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(message);

                ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(4654988, notification.build());
            }
        }
    }
}
