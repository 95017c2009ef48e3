package com.evberel.android.app.core;

import android.content.Context;

import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.evberel.android.app.videoplayer.BaseInternalAppActivity;
import com.evberel.android.app.videoplayer.Specifics;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps built into this one (the video player), seen by the app lists as packages of their
 * own under a fake package name.
 */
public abstract class InnerAppHelper {

    /**
     * One InnerApp per internal app of {@link Specifics}, in the same order.
     */
    public static List<InnerApp> getInnerApps(Context context) {
        List<InnerApp> innerApps = new ArrayList<>();
        for (BaseInternalAppActivity.InternalApp internalApp : Specifics.getInternalApps()) {
            String name = context.getString(internalApp.getNameResId());
            innerApps.add(new InnerApp(name, name, internalApp.getActivityClass().getName(),
                    internalApp.getFakePackage(), internalApp.getIconResId()));
        }
        return innerApps;
    }

    public static boolean isInnerApp(String packageName) {
        return BaseInternalAppActivity.isFakePackage(packageName);
    }

    /**
     * Starts the activity behind the fake package. An unknown package starts nothing.
     */
    public static void launchWithPackage(String packageName, Context context) {
        String className = BaseInternalAppActivity.getClassNameFromFakePackage(packageName);
        if (className == null) {
            return;
        }
        BaseInternalAppActivity.startChildActivity(context, className);
    }
}
