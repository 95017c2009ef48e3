package com.android.arsnova.utils.apps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that query PackageManager for launcher, gallery, browser, call and SMS
 * activities, and that classify package names against fixed lists.
 */
public class AppUtil extends AppUtilSettings{

    public static final String TAG = "AppUtil";

    /**
     * Returns null, not an empty list, when an OutOfMemoryError is caught.
     * getInstalledApplicationsFromSystem relies on that null to retry.
     */
    private static List<ResolveInfo> queryLauncherApps(Context context, boolean getLeanbackApps) {
        // try - catch to survive insufficient memory errors
        List<ResolveInfo> someApps = null;
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PackageManager pm;
            if (!getLeanbackApps) {
                pm = context.getPackageManager();
                // From API 23, MATCH_ALL is passed so that results are not limited to activities
                // matching by default.
                someApps = android.os.Build.VERSION.SDK_INT >= 23 ?
                        pm.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL) :
                        pm.queryIntentActivities(mainIntent, 0);
            } else {
                Intent leanbackIntent = new Intent(Intent.ACTION_MAIN, null);
                leanbackIntent.addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);
                pm = context.getPackageManager();
                someApps = pm.queryIntentActivities(mainIntent, 0);

                // Adds leanback activities only for packages absent from the launcher list.
                // Matching is by package name, so a package with both kinds keeps only its
                // launcher entries.
                for (ResolveInfo leanbackApp : pm.queryIntentActivities(leanbackIntent, 0)) {
                    boolean contains = false;
                    for (ResolveInfo tmpApp : someApps) {
                        if (leanbackApp.activityInfo != null && leanbackApp.activityInfo.packageName != null && tmpApp.activityInfo != null && leanbackApp.activityInfo.packageName.equals(tmpApp.activityInfo.packageName)) {
                            contains = true;
                        }
                    }
                    if (!contains) {
                        someApps.add(leanbackApp);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
        }

        return someApps;
    }

    private static boolean isGoogleSearchLauncher(String thisPkgName,
                                                  String thisActivityName) {
        // These are substring matches, so any name containing these strings counts. Both arguments
        // must be non-null.
        if (thisPkgName.contains("com.google.android.googlequicksearchbox")) {
            if (thisActivityName
                    .contains("com.google.android.launcher.GEL")) {
                return true;
            }
            if (thisActivityName
                    .contains("com.google.android.launcher.GelWallpaperPickerActivity")) {
                return true;
            }
        }
        return false;
    }

    public static void backToLauncher(Context context) {
        // Any failure to start the home activity is printed and otherwise ignored.
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_HOME);
            context.startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null argument or for a package that is not installed.
     */
    public static String getAppName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        String appName = context.getPackageManager()
                .getApplicationLabel(appInfo).toString();
        return appName;
    }

    public static ResolveInfo getFirstGalleryApp(Context context) {
        List<ResolveInfo> apps = getGalleryApps(context);
        // Null below API 15, when there are no gallery apps, or when the first entry is null.
        if (apps == null || apps.isEmpty() || apps.get(0) == null) {
            return null;
        }
        return apps.get(0);
    }

    @SuppressLint("InlinedApi")
    public static List<ResolveInfo> getGalleryApps(Context context) {
        // CATEGORY_APP_GALLERY is used only from API 15. On older versions null is returned, not
        // an empty list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_APP_GALLERY);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
            return apps;
        }
        return null;
    }

    public static List<ResolveInfo> getInstalledApplicationsFromSystem(
            Context context) {
        return getInstalledApplicationsFromSystem(context, false);
    }

    public static List<ResolveInfo> getInstalledApplicationsFromSystem(
            Context context, boolean getLeanbackApps) {

        List<ResolveInfo> result = queryLauncherApps(context, getLeanbackApps);
        if (result == null) {
            // Retry once after a garbage collection if the first query ran out of memory.
            System.gc();
            result = queryLauncherApps(context, getLeanbackApps);
            if (result == null) {
                // Never returns null: after two failed queries an empty list is returned.
                result = new ArrayList<ResolveInfo>();
            }
        }

        return result;
    }

    public static ResolveInfo getLauncherApp(Context context) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        if (apps.isEmpty() || apps.get(0) == null) {
            return null;
        }

        return apps.get(0);
    }

    public static List<ResolveInfo> getListBrowsers(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL only serves to match activities that handle http VIEW intents.
        intent.setData(Uri.parse("http://www.google.com"));
        return context.getPackageManager().queryIntentActivities(
                intent, android.os.Build.VERSION.SDK_INT >= 
                android.os.Build.VERSION_CODES.M ? 
                        PackageManager.MATCH_ALL : 0);
    }

    public static List<ResolveInfo> getListCallApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"));
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static List<ResolveInfo> getListPhones(Context context) {
        final Intent dummyCallIntent = new Intent(Intent.ACTION_CALL);
        // The number only lets the intent match ACTION_CALL handlers. queryIntentActivities starts
        // nothing, so no call is placed.
        dummyCallIntent.setData(Uri.parse("tel:0000000000"));
        return context.getPackageManager().queryIntentActivities(dummyCallIntent, 0);
    }

    public static List<ResolveInfo> getListSMSApps(Context context) {
        Uri smsUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static boolean ifAppIsBrowser(Context context, String packageName) {
        String pkgName = context.getPackageName();
        List<ResolveInfo> apps = getListBrowsers(context);
        if (apps != null && apps.size() != 0) {
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                // This app's own package is never reported as a browser, even if it handles web
                // links.
                if (apps.get(i).activityInfo.packageName.equals(packageName) && !packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ifAppIsCallApp(Context context, String packageName) {
        List<ResolveInfo> apps = getListCallApps(context);
        if (apps != null && apps.size() != 0) {
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                if (apps.get(i).activityInfo.packageName.toString().equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ifAppIsSMS(Context context, String packageName) {
        boolean result = false;
        List<ResolveInfo> apps = getListSMSApps(context);
        // A null or empty handler list gives false without consulting the fixed names below.
        if ((apps == null || apps.size() == 0)){

        }
        else {
            int size = apps.size();
            for (int i = 0; i < size; i++) {
                if (apps.get(i).activityInfo.packageName.toString().equals(packageName)) {
                    result = true;
                }
            }

            if (result == false) {
                // These fixed names count as SMS apps only when at least one SMS handler was
                // found.
                if (packageName.equals("com.android.mms")
                        || packageName
                        .equals("com.sonyericsson.conversations")
                        || packageName
                        .equals("com.google.android.talk")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * The uri argument is passed to getPackageInfo as a package name. A null context gives false.
     */
    public static boolean isAppInstalled(Context context, String uri) {

        if (context == null) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Only packages with a launcher activity are found. Any exception or error returns true, so a
     * failed query is treated as installed.
     */
    public static boolean isApplicationInstalled(Context context,
                                                 String packageName) {
        try {
            List<ResolveInfo> installedApps = getInstalledApplicationsFromSystem(context);
            for (ResolveInfo installedApp : installedApps) {
                if (installedApp.activityInfo.packageName.toString().equals(
                        packageName)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e1) {
            e1.printStackTrace();
            return true;
        } catch (java.lang.Error e2) {
            e2.printStackTrace();
            return true;
        }
    }

    public static boolean isEmergencyCallsRelatedPackageName(String _pkgName) {
        if (_pkgName == null)
            return false;

        if (_pkgName.equals("com.android.dialer"))
            return true;
        if (_pkgName.equals("com.google.android.dialer"))
            return true;
        if (_pkgName.equals("com.android.phone"))
            return true;
        if (_pkgName.equals("com.android.contacts"))
            return true;
        if (_pkgName.equals("com.sec.android.app.dialertab"))
            return true;
        // Only "android" is compared without regard to case.
        if (_pkgName.equalsIgnoreCase("android"))
            return true;
        if (_pkgName.equals("com.sonyericsson.android.socialphonebook"))
            return true;
        return false;
    }

    public static boolean isEssentialApp(String packageName,
                                         String activityName) {
        // packageName must be non-null. Exact-name checks come first, then substring checks that
        // accept any package name containing "launcher".
        if (packageName.equals("android")) {
            return true;
        }
        if (packageName.equals("com.android.systemui")) {
            return true;
        }
        if (packageName.equals("com.sec.android.app.clockpackage")) {
            return true;
        }
        if (packageName.equals("com.google.android.gallery3d")) {
            return false;
        }
        if (packageName.equals("com.android.camera.action.CROP")) {
            return true;
        }

        if (packageName.contains("launcher")) {
            return true;
        }
        if (packageName.contains("com.cyanogenmod.trebuchet")) {
            return true;
        }
        if (packageName.contains("com.sonyericsson.home")) {
            return true;
        }
        if (packageName.contains("com.lge.launcher2")) {
            return true;
        }
        if (packageName.contains("com.sec.android.app.launcher")) {
            return true;
        }
        if (packageName.contains("com.tul.aviate")) {
            return true;
        }
        if (packageName.contains("com.android.packageinstaller")) {
            return true;
        }
        // A settings package counts only for the Bluetooth pairing dialog. Its other activities
        // fall through to the Google services check.
        if (AppUtilSettings.isSettingsPackage(packageName)) {
            if (activityName != null && activityName.equals("com.android.settings.bluetooth.BluetoothPairingDialog")) {
                return true;
            }
        }
        if (isGoogleServicesEssentialActivity(packageName, activityName)) {
            return true;
        }
        return false;

    }

    public static boolean isGoogleServicesEssentialActivity(String packageName,
                                                            String activityName) {

        // For the gms package, every activity counts except GoogleSettingsActivity. In that case
        // activityName must be non-null.
        if (isGoogleServicesPackage(packageName)) {
            if (activityName
                    .equals("com.google.android.gms.app.settings.GoogleSettingsActivity")) {
                return false;
            }
            return true;
        }
        return false;

    }

    public static boolean isGoogleServicesPackage(String packageName) {
        return packageName.equals("com.google.android.gms");
    }

    /**
     * thisActivityName is only consulted for the Google search package.
     */
    public static boolean isLauncher(String thisPkgName, String thisActivityName) {
        if (thisPkgName.contains("launcher")) {
            return true;
        }

        if (thisPkgName.contains("com.cyanogenmod.trebuchet")) {
            return true;
        }
        if (thisPkgName.contains("com.sonyericsson.home")) {
            return true;
        }
        if (thisPkgName.contains("com.lge.launcher2")) {
            return true;
        }
        if (thisPkgName.contains("com.sec.android.app.launcher")) {
            return true;
        }
        if (isGoogleSearchLauncher(thisPkgName, thisActivityName)) {
            return true;
        }
        return false;
    }

    public static boolean isPhone(Context context, String packageName) {
        // From API 23, the current default dialer also counts. The fixed names below apply on
        // every version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                TelecomManager telecomManager = (TelecomManager) 
                        context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null && telecomManager.getDefaultDialerPackage() != null && telecomManager.getDefaultDialerPackage().equals(packageName)) {
                    return true;
                }
            }
        }

        if ("com.android.phone".equals(packageName)
                || "com.android.contacts".equals(packageName)
                || "com.google.android.dialer".equals(packageName))
            return true;
        return false;
    }

    /**
     * A package counts as system unless its exact name appears in listThirdPartyApps, so an empty
     * list makes every package a system app.
     */
    public static boolean isSystemApp(String pkgName,
                                      List<ResolveInfo> listThirdPartyApps) {
        boolean isSystem = true;
        int size = listThirdPartyApps.size();
        for (int i = 0; i < size; i++) {
            if (listThirdPartyApps.get(i).activityInfo.packageName
                    .equals(pkgName)) {
                isSystem = false;
                break;
            }
        }
        return isSystem;
    }

}
