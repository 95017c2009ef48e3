package com.evberel.android.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.android.arsnova.utils.compatibility.ForegroundAppUtils;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.receivers.ForegroundAppReceiver;

/**
 * Watches the app in the foreground while a session runs without Knox. Each time it changes, or
 * the session turns restricted or free, the app is reported to ForegroundAppReceiver, which blocks
 * it if it must be.
 */
public class WatchAppsService extends Service {

    private static final String TAG = WatchAppsService.class.getSimpleName();

    private static int intervalMillis = 700;

    protected final Handler handler = new Handler();

    private String lastPackageName;
    private boolean lastRestricted;

    private final Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            watch();
            handler.postDelayed(watchTask, intervalMillis);
        }
    };

    public static void start(Context context, int intervalMillis) {
        if (context == null) {
            return;
        }
        WatchAppsService.intervalMillis = intervalMillis;
        context.startService(new Intent(context, WatchAppsService.class));
    }

    public static void stop(Context context) {
        if (context == null) {
            return;
        }
        context.stopService(new Intent(context, WatchAppsService.class));
    }

    protected void watch() {
        String packageName = ForegroundAppUtils.getPackageName(this);
        if (packageName == null) {
            return;
        }
        boolean restricted = Session.getInstance(this).isRestricted();
        if (packageName.equals(lastPackageName) && restricted == lastRestricted) {
            return;
        }
        lastPackageName = packageName;
        lastRestricted = restricted;

        Intent intent = new Intent(ForegroundAppReceiver.FOREGROUND_APP_ACTION);
        // The receiver is registered as not exported, so the broadcast stays in this app.
        intent.setPackage(getPackageName());
        intent.putExtra(ForegroundAppReceiver.EXTRA_PACKAGE_NAME, packageName);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LoggerToBack.info(this, TAG, "start watchAppsService");
        handler.post(watchTask);
    }

    @Override
    public void onDestroy() {
        LoggerToBack.info(this, TAG, "destroy watchAppsService");
        handler.removeCallbacks(watchTask);
        super.onDestroy();
    }
}
