/*
 * Supplies the app-specific parts a base service needs to show a page over a forbidden app: a
 * layout and its view ids, strings chosen by whether the blocked app is an overlay, the app icon
 * and name looked up by package, and two fixed time limits. The out-of-schedule state is read from
 * the session's restricted flag. The static start and stop pass this class to the base helpers.
 */
package com.evberel.android.app.services;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.arsnova.utils.model.OverlayApp;
import com.android.arsnova.utils.services.ForbiddenForegroundServiceBase;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.utils.OverlayAppsUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;

/**
 * Un service qui s'occupe d'afficher la page d'application non autorisée
 */
public class ForbiddenForegroundService extends ForbiddenForegroundServiceBase {

    @Override
    public Drawable getAppIcon(String ownPackageName) {
        return AppUtils.getAppIcon(this, ownPackageName, null);
    }

    @Override
    public int getAppIconResID() {
        return R.id.service_forbidden_app_icon;
    }

    @Override
    public String getAppName(String ownPackageName) {
        return AppUtils.getAppName(this, ownPackageName);
    }

    @Override
    public int getButtonResID() {
        return R.id.service_forbidden_temp_allow;
    }

    @Override
    public int getDetailResID() {
        return R.id.service_forbidden_detail;
    }

    @Override
    public int getForbiddenTextID(boolean overlay) {
        // An overlay app gets the "over" wording; every other app gets the plain forbidden text.
        return overlay ? R.string.fragment_forbidden_app_forbidden_over_text
                : R.string.fragment_forbidden_app_forbidden_text;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.service_forbidden_foreground;
    }

    @Override
    public long getMaxAllowedSeconds() {
        // A fixed 60 seconds, read by the base service.
        return 60L;
    }

    @Override
    public long getNotAllowedSeconds() {
        // A fixed 300 seconds, that is five minutes.
        return 300L;
    }

    @Override
    public OverlayApp getOverlayApp(String ownPackageName) {
        return OverlayAppsUtils.getOverlayApp(ownPackageName);
    }

    @Override
    public int getTextResID() {
        return R.id.service_forbidden_text;
    }

    @Override
    public int getTimerTextID(boolean overlay) {
        // An overlay app gets the timer string; otherwise the temporary-allow string is used.
        return overlay ? R.string.service_forbidden_timer
                : R.string.service_forbidden_allow_temp;
    }

    @Override
    public boolean isOutOfSchedule() {
        // The schedule state is taken from the session rather than computed here, so it follows
        // whatever restricted flag the session holds.
        return Session.getInstance(this).isRestricted();
    }

    public static void start(Context context, String packageName) {
        // Passing this class makes the base start this subclass and not the base type.
        start(context, packageName, ForbiddenForegroundService.class);
    }

    public static void stop(Context context) {
        stop(context, ForbiddenForegroundService.class);
    }
}
