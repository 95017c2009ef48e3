/*
 * Static helpers around the apps installed on the device. They look up icons and labels, build the
 * sorted list of displayable apps, merge two app lists, enable or disable this app's own
 * components, open system settings screens and start this app's own uninstall. InnerApp entries
 * map one of this app's activity classes to a separate package name and icon resource. getAppIcon
 * and getInstalledApplications both use that mapping, so inner apps show up and are looked up
 * under that name rather than this app's real package. shouldWeDisplayApp is the filter that
 * getInstalledApplications applies to every candidate.
 */
package com.quavomex.android.lib.parentalcontrol.apps;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.android.arsnova.utils.apps.AppToNotDisplay;
import com.android.arsnova.utils.apps.AppUtil;
import com.android.arsnova.utils.apps.AppUtilSettings;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared abstract with only static members, so it is used without instances.
 */
public abstract class AppUtils
{
    /**
     * Settings package and class names shared as public constants; none is read inside this class.
     */
    public static final String SETTINGS_SUBSETTINGS = "com.android.settings.SubSettings";
    public static final String ADMIN_SETTINGS_PACKAGE_NAME = "com.android.settings.DeviceAdminAdd";
    public static final String ACCESS_SETTINGS_PACKAGE_NAME = "com.android.settings.DeviceAdminAdd";
    public static final String ACCESS_SETTINGS_ACTIVITY = "com.android.settings.Settings$AccessibilitySettingsActivity";
    public static final String DATE_SETTINGS_CLASSNAME = "com.android.settings.Settings$DateTimeSettingsActivity";
    public static final String STATS_SETTINGS_ACTIVITY = "com.android.settings.Settings$UsageAccessSettingsActivity";
    public static final String OVERLAY_SETTINGS_ACTIVITY = "com.android.settings.Settings$AppDrawOverlaySettingsActivity";

    public static Drawable getAppIcon(Context context, String packageName, List<InnerApp> innerApps)
    {
        Drawable icon = null;

        if(context == null)
        {
            return icon;
        }

        // Inner apps are checked first, by their package name, and a match returns the bundled
        // drawable without asking the package manager. Every entry must have a non-null package
        // name, or equals throws.
        if(innerApps != null && !innerApps.isEmpty())
        {
            for(InnerApp innerApp: innerApps)
            {
                if(innerApp.getFakePackageName().equals(packageName))
                {
                    icon = context.getResources().getDrawable(innerApp.getIcon());
                    return icon;
                }
            }
        }

        //on tente de récupérer l'icône d'origine
        //il se peut qu'il n'y en ait pas,
        //dans ce cas on renvoie null
        try
        {
            // An unknown package throws NameNotFoundException, which leaves icon null.
            icon = context.getPackageManager().getApplicationIcon(packageName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            //pas d'icône : on renvoie null
        }

        return icon;
    }

    public static String getAppName(Context context, String packageName)
    {
        String name = null;

        // Null inputs and uninstalled packages both give null rather than a label.
        if(context == null || packageName == null)
        {
            return name;
        }

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return name;
        }

        name = context.getPackageManager().getApplicationLabel(applicationInfo).toString();

        return name;
    }

    public static List<App> getInstalledApplications(Context context, List<InnerApp> innerApps, boolean enabled)
    {
        // Keeps plannedDisabled false.
        return getInstalledApplications(context, innerApps, enabled, false);
    }

    /**
     * IMPORTANT : Cette méthode ne doit pas être appelée sur le thread principal.
     */
    public static List<App> getInstalledApplications(Context context, List<InnerApp> innerApps, boolean enabled, boolean plannedDisabled)
    {
        // Returns null rather than an empty list when there is no Context, so callers must handle
        // both.
        if(context == null)
        {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();

        final List<ResolveInfo> pkgAppsList = AppUtil.getInstalledApplicationsFromSystem(context, plannedDisabled);

        List<App> apps = new ArrayList<App>();

        List<ResolveInfo> resolveInfos = AppUtil.getListBrowsers(context);

        for(ResolveInfo resolveInfo : pkgAppsList)
        {
            // The filter runs on the real package name before any inner-app remapping. If this
            // app's own package is filtered out, none of its inner apps appear.
            if(!shouldWeDisplayApp(resolveInfo.activityInfo.packageName))
            {
                continue;
            }

            String packageName = resolveInfo.activityInfo.packageName;

            Logger.log((packageName != null ? packageName : "null"));

            //nos propres activités ne sont gardées que si ce sont des apps internes
            if(packageName != null && packageName.equals(context.getApplicationContext().getPackageName()))
            {
                String name = resolveInfo.activityInfo.name;

                boolean isInnerApp = false;

                if (innerApps != null && !innerApps.isEmpty())
                {
                    for (InnerApp innerApp : innerApps)
                    {
                        if(innerApp.getClassName().equals(name))
                        {
                            isInnerApp = true;
                            packageName = innerApp.getFakePackageName();
                            break;
                        }
                    }
                }

                if(!isInnerApp)
                {
                    continue;
                }
            }

            CharSequence sequence = resolveInfo.activityInfo.loadLabel(packageManager);
            String string = sequence.toString();

            // Browser detection compares against the possibly remapped name, so an inner app
            // counts as a browser only if its mapped name appears in the browser list.
            boolean isBrowser = false;
            if (resolveInfos != null && !resolveInfos.isEmpty())
            {
                for (ResolveInfo info : resolveInfos)
                {
                    if (info.activityInfo.packageName.equals(packageName))
                    {
                        isBrowser = true;
                        break;
                    }
                }
            }

            App app = new App(packageName, string, enabled, false, false, isBrowser);

            // contains relies on App.equals, so a second launcher entry equal to one already
            // listed is flagged as a sub-app. It is still added, so duplicates stay in the result.
            app.setSubApp(apps.contains(app));

            apps.add(app);
        }

        // The list is re-sorted with App.sort before return, so callers get it in that order, not
        // in system order.
        apps = App.sort(apps);

        return apps;
    }

    public static boolean isLauncherSimple(String packageName)
    {
        if(packageName == null)
        {
            return false;
        }

        // Matching uses contains, not equals, so any package name that includes one of these
        // strings also counts as a launcher.
        if(packageName.contains("com.cyanogenmod.trebuchet"))
        {
            return true;
        }

        if(packageName.contains("com.sonyericsson.home"))
        {
            return true;
        }

        if(packageName.contains("com.lge.launcher2"))
        {
            return true;
        }

        if(packageName.contains("com.sec.android.app.launcher"))
        {
            return true;
        }

        if(packageName.contains("com.google.android.googlequicksearchbox"))
        {
            return true;
        }

        return false;
    }

    /**
     * Remplace les apps de la première liste par celles de la seconde
     * ayant le même nom de paquet et le même nom.
     * @param configurationApps La liste à rafraichir
     * @param innerInstalledAps La liste servant à rafraichir
     * @return Une liste triée recopiée depuis la liste à rafraichir,
     *         null si celle-ci est vide
     */
    public static List<App> merge(List<App> configurationApps, List<App> innerInstalledAps)
    {
        // An empty or null list to refresh gives null, not an empty list.
        if(configurationApps == null || configurationApps.isEmpty())
        {
            return null;
        }

        if(innerInstalledAps == null || innerInstalledAps.isEmpty())
        {
            // With nothing to merge from, the original list is returned as is: the same instance,
            // unsorted, with any null entries still present.
            return configurationApps;
        }

        List<App> newInstalledAps = new ArrayList<App>();

        for(App configurationApp : configurationApps)
        {
            // Entries with a null package name or label are dropped from the result.
            if(configurationApp == null || configurationApp.getPackageName() == null || configurationApp.getName() == null)
            {
                continue;
            }

            App newApp = configurationApp;

            for(App app : innerInstalledAps)
            {
                if(app == null || app.getPackageName() == null || app.getName() == null)
                {
                    continue;
                }

                // The first entry matching both package name and label replaces the original. For
                // example, refreshing [A(p,"X"), B(q,"Y")] with [C(p,"X")] gives the sorted list
                // [C, B].
                if(configurationApp.getPackageName().equals(app.getPackageName()) && configurationApp.getName().equals(app.getName()))
                {
                    newApp = app;
                    break;
                }
            }

            newInstalledAps.add(newApp);
        }

        newInstalledAps = App.sort(newInstalledAps);

        return newInstalledAps;
    }

    public static void openDateSettings(Context context)
    {
        if(context == null)
        {
            return;
        }

        Intent intentTimeSettings = new Intent(Settings.ACTION_DATE_SETTINGS);
        context.startActivity(intentTimeSettings);
    }

    public static void setAppIconEnabled(Context context, Class<?> componentClass, boolean enabled)
    {
        if(context == null || componentClass == null)
        {
            return;
        }

        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, componentClass);

        // An explicit ENABLED or DISABLED state is written, never the manifest default, so the
        // choice persists until changed again.
        int isEnableValue = (enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        // DONT_KILL_APP keeps the process running while its own component state changes.
        int flag = PackageManager.DONT_KILL_APP;

        pm.setComponentEnabledSetting(componentName, isEnableValue, flag);
    }

    public static void setAppIconEnabled(Context context, List<Class<?>> componentClasses, boolean enabled)
    {
        if(context == null || componentClasses == null || componentClasses.isEmpty())
        {
            return;
        }

        // Each class is applied in turn; a null element is skipped by the single-class overload.
        for(Class<?> componentClass : componentClasses)
        {
            setAppIconEnabled(context, componentClass, enabled);
        }
    }

    /**
     * Return whether this app can be displayed: it is not excluded,
     * not a settings package and not a simple launcher.
     * @param packageName : app's package name
     * @return TRUE or FALSE
     */
    public static boolean shouldWeDisplayApp(final String packageName)
    {
        // Checks run in order: null, the exclusion list, settings packages, then launchers.
        if(packageName == null)
        {
            return false;
        }

        if(!AppToNotDisplay.canWeDisplayThisApp(packageName))
        {
            return false;
        }

        if(AppUtilSettings.isSettingsPackage(packageName))
        {
            return false;
        }

        if(AppUtils.isLauncherSimple(packageName))
        {
            return false;
        }

        return true;
    }

    public static void uninstall(Context context, Class<?> receiverClass)
    {
        if(context == null)
        {
            return;
        }

        ComponentName component = new ComponentName(context, receiverClass);

        DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Android refuses to uninstall an active device admin, so the admin is removed before the
        // uninstall screen opens. receiverClass must be this app's admin receiver.
        devicePolicyManager.removeActiveAdmin(component);

        Uri packageUri = Uri.parse("package:" + context.getApplicationContext().getPackageName());

        Intent uninstallIntent = null;
        // API 14 and up gets the system uninstall dialog; older versions only open the app details
        // screen.
        if(Build.VERSION.SDK_INT >=14)
        {
            uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        }
        else
        {
            uninstallIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try
        {
            context.startActivity(uninstallIntent);
        }
        catch (Exception e)
        {
            // The retry replaces all earlier flags with NEW_TASK alone, which a non-activity
            // Context needs. A second failure propagates to the caller.
            uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(uninstallIntent);
        }
    }
}
