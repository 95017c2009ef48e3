package com.android.arsnova.utils.apps;

/**
 * Packages that are parts of the system rather than apps a child uses, so never shown in the app
 * lists.
 */
public final class AppToNotDisplay {

    private static final String[] PACKAGES_NOT_DISPLAYED = {
            AppUtilSettings.INTENT_PACKAGE_NAME,
            AppUtilSettings.SYSTEMUI_PACKAGE_NAME,
            AppUtilSettings.SYSTEM_PACKAGE_INSTALLER_PACKAGE_NAME,
            "com.google.android.packageinstaller",
            AppUtilSettings.GMS_PACKAGE_NAME,
            "com.google.android.gsf"
    };

    /**
     * False for the packages above (exact match), true for any other.
     */
    public static boolean canWeDisplayThisApp(String packageName) {
        for (String notDisplayed : PACKAGES_NOT_DISPLAYED) {
            if (notDisplayed.equals(packageName)) {
                return false;
            }
        }
        return true;
    }
}
