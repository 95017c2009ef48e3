/*
 * Builds and shows the foreground-service notification that reports remaining screen time, or a
 * countdown while blocking is overridden. startOrUpdate and startOrUpdateNotBlocking both pass the
 * same id to startForeground, so each call replaces whatever notification is shown, and stop
 * cancels it. On Android O and later, each build registers a low-importance channel whose id and
 * name are the title. buildNotificationBuilder provides the compat builder used before O and for
 * the not-blocking variant.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.arsnova.utils.info.TimeUtil;
import com.quavomex.android.lib.parentalcontrol.R;

public abstract class NotificationHelper {

    /**
     * Shared by both notification kinds and by stop(), so they always replace or cancel one
     * another.
     */
    private static final int NOTIFICATION_ID = 42;

    public static void startOrUpdate(Service service, final Class<?> parentactivity, String title, int icon, long nbSecondsLeftInSlot, long nbSecondsSlotEnd, long nbSecondsLeftDuringDay, long nbSecondsForDay, long nbSecondsLeftDuringWeek, long nbSecondsForWeek, boolean disconnected, boolean addtime) {
        // With a null service or title, or a zero icon, nothing is posted and the foreground state
        // is left unchanged.
        if (service == null || title == null || icon == 0) {
            return;
        }
        service.startForeground(NOTIFICATION_ID, buildNotification(service, parentactivity, title, icon, nbSecondsLeftInSlot, nbSecondsSlotEnd, nbSecondsLeftDuringDay, nbSecondsForDay, nbSecondsLeftDuringWeek, nbSecondsForWeek, disconnected, addtime));
    }

    public static void stop(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    private static Notification buildNotification(Context context, final Class<?> parentactivity, String title, int icon, long nbSecondsLeftInSlot, long nbSecondsSlotEnd, long nbSecondsLeftDuringDay, long nbSecondsForDay, long nbSecondsLeftDuringWeek, long nbSecondsForWeek, boolean disconnected, boolean addtime) {
        String message = "";
        // Because these are longs, the negated test is true only for negative values. A negative
        // slot, day or week balance selects the matching "over" text, checked in that order.
        if(!(nbSecondsLeftInSlot>=0)){message = context.getString(R.string.notification_slot_over);}
        else if(!(nbSecondsLeftDuringDay>=0)){message = context.getString(R.string.notification_day_over);}
        else if(!(nbSecondsLeftDuringWeek>=0)){message = context.getString(R.string.notification_week_over);}
        else{
            // When no balance is negative, up to three lines are appended. A line is added only
            // when its remaining time is positive and its limit is positive and below 24 h (below
            // 7 days for the week), so larger limits count as unlimited. For example, slot 600 s
            // left ending at 3600, day 1800 of 7200, and week 0 left give the slot-ends and
            // day-left lines only.
            String short_hour = context.getString(R.string.global_hour_short);
            String short_min = context.getString(R.string.global_minute_short);
            if(nbSecondsLeftInSlot>0             &&    nbSecondsSlotEnd>0                          && nbSecondsSlotEnd     <24*3600){message+=String.format(context.getString(R.string.notification_slot_ends),TimeUtil.getHumanReadableTimeFromSeconds(nbSecondsSlotEnd));}
            if(nbSecondsLeftDuringDay>0          &&    nbSecondsForDay>0                           && nbSecondsForDay      <24*3600){message+=String.format(context.getString(R.string.notification_day_left),TimeUtil.getHumanReadableDurationFromSeconds(nbSecondsLeftDuringDay, short_hour, short_min), TimeUtil.getHumanReadableDurationFromSeconds(nbSecondsForDay, short_hour, short_min));}
            if(nbSecondsLeftDuringWeek>0         &&    nbSecondsForWeek>0                          && nbSecondsForWeek     <7*24*3600){message+=String.format(context.getString(R.string.notification_week_left),TimeUtil.getHumanReadableDurationFromSeconds(nbSecondsLeftDuringWeek, short_hour, short_min),TimeUtil.getHumanReadableDurationFromSeconds(nbSecondsForWeek, short_hour, short_min));}
        }
        // An empty message falls back to the normal-mode text.
        if(TextUtils.isEmpty(message)){message=context.getString(R.string.notification_normal_mode);}
        else if(message.charAt(0) == '\n'){message=message.substring(1);} //remove first useless '\n'

        //network state has more priority to message's try
        if(disconnected) {
            message = context.getString(R.string.notification_disconnected);
        }
        else if(addtime){
            message = context.getString(R.string.notification_more_time);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel, so
            // calling this on every update is harmless. setOnlyAlertOnce keeps updates to the same
            // notification from alerting again.
            NotificationChannel channel = new NotificationChannel(title, title, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and tapping the
            // notification opens parentactivity.
            PendingIntent pending = PendingIntent.getActivity(context, 0, new Intent(context, parentactivity), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder  notificationBuilder = new Notification.Builder(context, title)
                        .setContentTitle(title)
                        .setSmallIcon(icon)
                        .setContentText(message)
                        .setStyle(new Notification.BigTextStyle().bigText(message))
                        .setContentIntent(pending)
                        .setChannelId(title)
                ;
            notificationBuilder.setOnlyAlertOnce(true);
            return notificationBuilder.build();
        } else {
            // Before O, the message goes on the compat builder, which also makes the notification
            // ongoing and maximum priority.
            return buildNotificationBuilder(context, parentactivity, icon, title)
                    .setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build();
        }
    }

    public static void startOrUpdateNotBlocking(Service service, final Class<?> parentactivity, String title, int icon, long timeOfOverride){
        if (service == null || title == null || icon == 0) {
            return;
        }
        service.startForeground(NOTIFICATION_ID, buildNotBlockingNotification(service, parentactivity, title, icon, timeOfOverride));
    }

    /**
     * The text is the not-blocking title followed by the remaining-time line, which formats
     * timeOfOverride (seconds) with TimeUtil.
     */
    private static Notification buildNotBlockingNotification(Context context,final Class<?> parentActivity, String title, int icon, long timeOfOverride){
        String text = ""+ context.getString(R.string.notification_not_blocking_title);
        text += String.format(context.getString(R.string.notification_not_blocking_remaining), TimeUtil.getHumanReadableTimeFromSeconds(timeOfOverride));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(title, title, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The channel id is set on the compat builder so that on O and later it posts to the
        // channel registered above.
        return buildNotificationBuilder(context, parentActivity, icon, title).setChannelId(title).setContentText(text).setStyle(new NotificationCompat.BigTextStyle().bigText(text)).build();
    }

    private static NotificationCompat.Builder buildNotificationBuilder(Context context,final Class<?> parentactivity, int icon, String title) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, parentactivity), PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setOngoing(true) // make it non swipeable
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                ;
    }

}
