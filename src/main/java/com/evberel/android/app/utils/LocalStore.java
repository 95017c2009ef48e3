/*
 * Holds string names for a default store and a first-run key.
 */
package com.evberel.android.app.utils;

public abstract class LocalStore {

    public static final String DEFAULT_STORE = "com.evberel.android.app.DEFAULT_STORE";

    public static final String APP_FIRST_TIME = "com.evberel.android.app.key.APP_FIRST_TIME";

}
