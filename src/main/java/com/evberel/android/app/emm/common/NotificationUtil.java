package com.evberel.android.app.emm.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evberel.android.app.R;

/**
 * Notifications of the managed (EMM) mode, posted on their own channel.
 */
public abstract class NotificationUtil {

    private static final String CHANNEL_ID = "com.evberel.android.app.emm.common.NotificationUtil.CHANNEL";

    public static NotificationCompat.Builder getNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }
}
