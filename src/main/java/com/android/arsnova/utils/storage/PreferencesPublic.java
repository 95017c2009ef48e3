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
            preferences = context.createPackageContext(prefName, Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(prefName, Context.MODE_WORLD_READABLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return preferences;
    }

    @SuppressLint("all")
    protected static SharedPreferences.Editor getWriteInstancePublic(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_WORLD_READABLE).edit();
    }
}
