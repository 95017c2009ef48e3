/*
 * Shows the forbidden-session layout as a system overlay at a screen position and size given by
 * the caller. start packs width, height, left and top into the intent extras; onCreate only
 * inflates the view. onStartCommand reads the extras back and populateView attaches the view, or
 * moves it if it is already attached. stop asks the system to end the service, and onDestroy
 * removes the view if it is attached.
 */
package com.evberel.android.app.ui.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.lib.parentalcontrol.services.WatchAppsAccessibilityServiceBase;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Properties;

public class SessionForbiddenService extends Service {

    /**
     * Set to true once a start request has been sent.
     */
    public static boolean started = false;
    private View overlayView;
    private WindowManager windowManager;

    public SessionForbiddenService() {
    }

    /**
     * Método de arranque.
     */
    public static boolean start(Context context, int widthLayoutParams, int heightLayoutParams, int xLayoutParams, int yLayoutParams) {
        if (context == null) return false;

        if (MarshmallowUtils.isMarshmallow()) {
            boolean canDrawOverlays = MarshmallowUtils.isOverlayEnabled(context);

            if (!canDrawOverlays) return false;
        }

        Intent service = new Intent(context, SessionForbiddenService.class);

        // Read back in onStartCommand, where a missing extra becomes 0.
        service.putExtra("EXTRA_WIDTH", widthLayoutParams);
        service.putExtra("EXTRA_HEIGHT", heightLayoutParams);
        service.putExtra("EXTRA_LEFT", xLayoutParams);
        service.putExtra("EXTRA_TOP", yLayoutParams);

        context.startService(service);
        started = true;

        return true;
    }

    /**
     * Método de parada.
     */
    public static void stop(Context context) {
        if (context == null) return;

        if (MarshmallowUtils.isMarshmallow()) {
            boolean canDrawOverlays = MarshmallowUtils.isOverlayEnabled(context);

            if (!canDrawOverlays) return;
        }

        Intent service = new Intent(context, SessionForbiddenService.class);
        context.stopService(service);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Rect r = WatchAppsAccessibilityServiceBase.rectSession;

        windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The view is not attached here; only populateView adds it to the window.
        overlayView = inflater.inflate(R.layout.fragment_forbidden_session, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getParent is null if populateView never managed to add the view, and removeView would
        // throw in that case.
        if (overlayView != null && overlayView.getParent() != null) windowManager.removeView(overlayView);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int widthLayoutParams = intent.getIntExtra("EXTRA_WIDTH", 0);
            int heightLayoutParams = intent.getIntExtra("EXTRA_HEIGHT", 0);
            int xLayoutParams = intent.getIntExtra("EXTRA_LEFT", 0);
            int yLayoutParams = intent.getIntExtra("EXTRA_TOP", 0);

            this.populateView(widthLayoutParams, heightLayoutParams, xLayoutParams, yLayoutParams);
        }

        // If the process is killed, the system restarts the service with the last intent, so the
        // overlay returns with the same bounds.
        return START_REDELIVER_INTENT;
    }


    public void populateView(int widthLayoutParams, int heightLayoutParams, int xLayoutParams, int yLayoutParams) {

        // The position the constructor sets is overwritten below; TOP|START gravity makes x and y
        // offsets from the top-left corner.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                widthLayoutParams, heightLayoutParams
                , WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT
                , Properties.getLayoutFlagSystem()
                , 296
                , -2);

        try {
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = xLayoutParams;
            params.y = yLayoutParams;

            // addView throws if overlayView is already attached, as on a second start; the catch
            // then moves the existing view to the new position.
            windowManager.addView(overlayView, params);

        } catch (Exception e) {
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = xLayoutParams;
            params.y = yLayoutParams;

            if (overlayView.getParent() != null) windowManager.updateViewLayout(overlayView, params);
        }
    }
}
