/*
 * Covers the screen with an opaque loading overlay while WatchAppsAccessibilityServiceBase is told
 * to protect, then goes home and opens WizardActivity. Each start command runs startProtection,
 * which first schedules compute ten seconds later. On Huawei devices whose stored protected flag
 * is false, it opens the system ProtectActivity and keeps the overlay up until the timer or a
 * CLOSE broadcast calls exit. Otherwise it opens the wizard and stops at once. onDestroy cancels
 * the timer, clears the protection flag, unregisters the receiver and removes the overlay.
 */
package com.evberel.android.app.ui.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.services.WatchAppsAccessibilityServiceBase;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.ui.activities.WizardActivity;

public class LoadingCoverOverlayService extends Service {

    /**
     * {@link WindowManager}
     */
    private WindowManager windowManager;
    private View overlayView;

    /**
     * Created with the thread that builds the service, so computeTask runs on the main thread.
     */
    protected final Handler handler = new Handler();

    private final Runnable computeTask = new Runnable() {
        public void run() {
            compute();
        }
    };

    /**
     * Registered in onCreate for the CLOSE action as not exported, so only broadcasts from this
     * app reach it.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exit(context);
        }
    };

    private void startProtection() {
        // 10000 ms gives a 10-second fallback that calls exit if nothing else ends the cover
        // first.
        this.handler.postDelayed(this.computeTask, 10000);
        WatchAppsAccessibilityServiceBase.setShouldProtected(true);
        // Read with default false, so a missing value counts as not yet protected.
        SharedPreferences settings = getSharedPreferences("ProtectedApps", 0);
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            boolean protectedApps = settings.getBoolean("protected", false);
            if (!protectedApps) {
                // If launching the Huawei screen throws, control falls through to the wizard path
                // below.
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    startActivity(intent);
                    // Returning here keeps the service and overlay alive until the timer or CLOSE
                    // broadcast calls exit.
                    return;
                } catch (Exception e) {
                }
            }
        }
        WizardActivity.startNew(this);
        stopSelf();
        // The flag is cleared here and again in onDestroy, so it ends up false on either path.
        WatchAppsAccessibilityServiceBase.setShouldProtected(false);
    }

    public static boolean start(final Context context) {
        if (context == null)
            return false;
        if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(context))
            return false;
        context.startService(new Intent(context, LoadingCoverOverlayService.class));
        return true;
    }

    public static void stop(final Context context) {
        if (context == null)
            return;
        if (MarshmallowUtils.isMarshmallow() && !MarshmallowUtils.isOverlayEnabled(context))
            return;
        context.stopService(new Intent(context, LoadingCoverOverlayService.class));
    }

    public void compute() {
        exit(this);
    }

    /**
     * Sends the user home with a new-task intent, opens the wizard, clears the protection flag and
     * stops, which removes the overlay through onDestroy.
     */
    public void exit(Context context) {
        Intent i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        WizardActivity.startNew(context);
        WatchAppsAccessibilityServiceBase.setShouldProtected(false);
        stopSelf();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.registerReceiver(this, this.exitReceiver, new IntentFilter("CLOSE"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_loading_opaque, null);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Properties.getLayoutFlagPhone(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        windowManager.addView(overlayView, params);
    }

    @Override
    public void onDestroy() {
        // Removing the pending task keeps compute from running after the service is gone.
        handler.removeCallbacks(computeTask);
        super.onDestroy();
        WatchAppsAccessibilityServiceBase.setShouldProtected(false);
        // Matches the registration in onCreate.
        unregisterReceiver(this.exitReceiver);
        if (overlayView != null) {
            windowManager.removeView(overlayView);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // START_REDELIVER_INTENT redelivers the last intent after a process kill; a null intent
        // skips startProtection but the overlay from onCreate is still shown.
        if (intent != null) {
            startProtection();
        }
        return START_REDELIVER_INTENT;
    }
}
