/*
 * Declares the custom permission name string used by this application.
 */
package com.evberel.android.app;

public final class Manifest {
    public static final class permission {
        public static final String SUPPORT_PERMISSION="com.evberel.pro.android.app.SUPPORT_PERMISSION";
    }
}
