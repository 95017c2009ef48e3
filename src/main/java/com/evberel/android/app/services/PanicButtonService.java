/*
 * Opens the SMS app with a panic alert or a cancel message addressed to the user's priority
 * numbers. onStartCommand records whether the start intent carries CANCEL, then asks LoadIO for
 * the numbers with this service as listener. onPriorityNumbersLoad builds the text from the user
 * name and device name and opens one compose screen for all numbers. An alert also posts a
 * notification that reopens PanicButtonActivity with CANCEL set; it is removed after five minutes
 * or when a cancel is sent.
 */
package com.evberel.android.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.activities.PanicButtonActivity;

import java.util.List;

/**
 * Service d'envoi de sms pour le bouton d'allerte
 */

public class PanicButtonService extends Service implements LoadIO.PriorityNumbersLoadedListener {

    /**
     * Written on each start command and read later in the load callback, so the callback acts on
     * the value from the latest start.
     */
    boolean cancelRequested; // permet d'envoyer un message d'annulation d'allerte

    /**
     * Created when the service object is built, which is on the main thread, and used only to post
     * the delayed removal of the notification.
     */
    final Handler handler = new Handler();

    /**
     * Methode de création d'une notification pour revenir à l'application
     */
    public void addNotifAskApp() {

        NotificationManager mNM1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notif;

        Intent intAskApp = new Intent(this, PanicButtonActivity.class);
        intAskApp.putExtra("CANCEL", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls share one PendingIntent and
        // only refresh its extras.
        PendingIntent pIntAskApp = PendingIntent.getActivity(this, 0, intAskApp, PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 26 a notification needs a channel; the app name string is used as both channel
        // id and channel name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int icon = R.drawable.ic_service_notif;
            String channelid = getString(R.string.app_name);
            // Low importance keeps the notification silent.
            NotificationChannel channel = new NotificationChannel(channelid, channelid, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification.Builder notifBuilder = new Notification.Builder(this, channelid)
                    .setContentTitle(getString(R.string.panic_button_cancel_notif_title))
                    .setSmallIcon(icon)
                    .setContentText(getString(R.string.panic_button_cancel_notif_content))
                    .setContentIntent(pIntAskApp)
                    .setChannelId(channelid);
            notifBuilder.setOnlyAlertOnce(true);
            notif = notifBuilder.build();
        }
        else {
            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_service_notif)
                    .setContentTitle(getString(R.string.panic_button_cancel_notif_title))
                    .setContentText(getString(R.string.panic_button_cancel_notif_content));

            notifBuilder.setContentIntent(pIntAskApp);
            notif = notifBuilder.build();
        }

        // The same id 1011 is used in removeNotifAskApp, and the two must match for the removal to
        // work.
        int NOTIF_ID_ASK_APP = 1011;
        mNM1.notify(NOTIF_ID_ASK_APP, notif);

        // 5 * 60_000 ms is 300000 ms, five minutes; if a cancel already removed it, this later
        // cancel of an absent id does nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeNotifAskApp();
            }
        }, 5 * 60_000);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onPriorityNumbersLoad(List<Contact> priorityNumbers) {
        Session session = Session.getInstance(this);

        // With a null list no message is sent and no notification is posted.
        if (priorityNumbers == null) {
            return;
        }

        // Empty defaults let the message still be formatted when either lookup below fails.
        String userName = "";
        String deviceName = "";

        String currentUserId = session.getUserId();
        try {
            // A failure here is only logged and the device name stays empty.
            CustomInstallation installation = CustomInstallation.getCurrentInstallation(this);
            deviceName = installation.getString("device_name");
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If several remote users carry the current id, the last match gives the name.
            for (RemoteUser user : session.getRemoteUsers()) {
                if(currentUserId != null && currentUserId.equals(user.getId())) {
                    userName = user.getName();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The alert text starts with the app name and a newline; the cancel text below replaces it
        // and has no such prefix.
        String mContent = getString(R.string.app_name)+":\n"+ getString(R.string.content_sms_panic_button, userName, deviceName);

        if (cancelRequested) {
            mContent = getString(R.string.content_sms_panic_button_cancel, userName, deviceName);
            removeNotifAskApp();
        }else {
            addNotifAskApp();
        }

        // The message is addressed to every priority number of the child.
        StringBuilder numbers = new StringBuilder();
        // Numbers are joined with semicolons, so contacts A and B give "smsto:A;B"; an empty list
        // gives "smsto:" with no recipient.
        for (Contact contact : priorityNumbers) {
            if (numbers.length() > 0) {
                numbers.append(';');
            }
            numbers.append(contact.getmNumber());
        }
        Uri uri = Uri.parse("smsto:" + numbers);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", mContent);
        // A service has no task of its own to start the SMS app in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This opens the SMS app with the recipients and body filled in; the code itself does not
        // send the message.
        startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Session session = Session.getInstance(this);
        // Without a session no numbers are loaded and nothing is sent.
        if (session == null) return super.onStartCommand(intent, flags, startId);

        String userId = session.getUserId();

        // l'intent est null lorsque le systeme relance le service
        cancelRequested = intent != null && intent.getBooleanExtra("CANCEL", false);

        // A null user id or the value "USER_LOGIN_ID" skips the load, so nothing is sent for that
        // start.
        if (userId != null && !userId.equals("USER_LOGIN_ID")) {
            LoadIO.getInstance(this).loadPriorityNumbers(userId, false, this);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels the notification posted by addNotifAskApp through the shared id 1011.
     */
    public void removeNotifAskApp() {
        NotificationManager nm1 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int NOTIF_ID = 1011;
        nm1.cancel(NOTIF_ID);
    }
}
