/*
 * Reads shared preferences through a context created for another package, whose preference file
 * has the same name as that package, and writes through the caller's own context. The read side
 * returns null when the package is not installed.
 */
package com.android.arsnova.utils.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class PreferencesPublic extends Preferences {

    @SuppressLint("all")
    protected static SharedPreferences getReadInstancePublic(Context context, String prefName) {
        SharedPreferences preferences = null;
        try {
            // prefName serves twice, as the package whose context is opened and as the preference
            // file name inside it.
            preferences = context.createPackageContext(prefName, 0).getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return preferences;
    }

    @SuppressLint("all")
    protected static SharedPreferences.Editor getWriteInstancePublic(Context context, String prefName) {
        // Unlike the read side, this opens prefName in the caller's own app data, not in another
        // package.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
    }
}
