package com.android.arsnova.utils.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

public final class DeviceUtil {

    /**
     * The versionName of the calling app's package, null if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The prefix followed by the maker and model, e.g. "" gives "samsung SM-T510".
     */
    public static String getDeviceName(String prefix) {
        return prefix + Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * True when one of the device cameras faces the user.
     */
    @SuppressWarnings("deprecation")
    public static boolean ifDeviceCanHaveFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
