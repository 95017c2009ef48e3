package com.android.arsnova.utils.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.android.arsnova.utils.model.OverlayApp;
import com.android.arsnova.utils.model.TempAuthorisedApp;

/**
 * Full-screen "app not allowed" view drawn over a forbidden app that runs in the foreground. The
 * subclass gives the layout, its view ids, the texts and the app data. Unless the session is out
 * of its schedule, the child may allow the app once for getMaxAllowedSeconds(); then it cannot be
 * allowed again for getNotAllowedSeconds() (see TempAuthorisedApp). For an app that draws over
 * others (getOverlayApp non-null) the "overlay" texts are used and its explanation is shown.
 */
public abstract class ForbiddenForegroundServiceBase extends Service implements View.OnClickListener {

    private static final String EXTRA_PACKAGE_NAME =
            "com.android.arsnova.utils.services.ForbiddenForegroundServiceBase.EXTRA_PACKAGE_NAME";

    private WindowManager windowManager;
    private View forbiddenView;
    private String packageName;

    public abstract Drawable getAppIcon(String ownPackageName);
    public abstract int getAppIconResID();
    public abstract String getAppName(String ownPackageName);
    public abstract int getButtonResID();
    public abstract int getDetailResID();
    public abstract int getForbiddenTextID(boolean overlay);
    public abstract int getLayoutResID();
    public abstract long getMaxAllowedSeconds();
    public abstract long getNotAllowedSeconds();
    public abstract OverlayApp getOverlayApp(String ownPackageName);
    public abstract int getTextResID();
    public abstract int getTimerTextID(boolean overlay);
    public abstract boolean isOutOfSchedule();

    public static void start(Context context, String packageName, Class<?> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.startService(intent);
    }

    public static void stop(Context context, Class<?> serviceClass) {
        context.stopService(new Intent(context, serviceClass));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getButtonResID() && packageName != null) {
            TempAuthorisedApp.addApp(packageName, getMaxAllowedSeconds(), getNotAllowedSeconds());
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (forbiddenView != null) {
            windowManager.removeView(forbiddenView);
            forbiddenView = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packageName = intent != null ? intent.getStringExtra(EXTRA_PACKAGE_NAME) : null;
        // Nothing to block: no app, an app allowed right now, or no right to draw over it.
        if (packageName == null || TempAuthorisedApp.isTemporarilyAuthorised(packageName)
                || !MarshmallowUtils.isOverlayEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        showForbiddenView(packageName);
        return START_NOT_STICKY;
    }

    private void showForbiddenView(String packageName) {
        if (forbiddenView == null) {
            forbiddenView = LayoutInflater.from(this).inflate(getLayoutResID(), null);
            @SuppressWarnings("deprecation")
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(forbiddenView, params);
        }

        OverlayApp overlayApp = getOverlayApp(packageName);
        boolean overlay = overlayApp != null;

        ImageView icon = (ImageView) forbiddenView.findViewById(getAppIconResID());
        Drawable appIcon = getAppIcon(packageName);
        icon.setImageDrawable(appIcon);
        icon.setVisibility(appIcon != null ? View.VISIBLE : View.GONE);

        TextView text = (TextView) forbiddenView.findViewById(getTextResID());
        text.setText(getString(getForbiddenTextID(overlay), getAppName(packageName)));

        TextView detail = (TextView) forbiddenView.findViewById(getDetailResID());
        if (overlay) {
            detail.setText(overlayApp.getExplainResId());
            detail.setVisibility(View.VISIBLE);
        } else {
            detail.setVisibility(View.GONE);
        }

        // A temporary allowance is offered once per not-allowed period, and never out of schedule.
        Button button = (Button) forbiddenView.findViewById(getButtonResID());
        button.setText(getTimerTextID(overlay));
        button.setOnClickListener(this);
        button.setVisibility(!isOutOfSchedule() && !TempAuthorisedApp.hasBeenAuthorised(packageName)
                ? View.VISIBLE : View.GONE);
    }
}
