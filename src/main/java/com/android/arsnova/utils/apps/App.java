package com.android.arsnova.utils.apps;

import android.content.pm.ResolveInfo;

/**
 * An installed app. The ResolveInfo is not kept here; subclasses that need it store their own.
 */
public class App extends GenericApp {

    public App() {
    }

    public App(String packageName, String displayName, ResolveInfo resolveInfo) {
        this.packageName = packageName;
        this.displayedName = displayName;
    }
}
