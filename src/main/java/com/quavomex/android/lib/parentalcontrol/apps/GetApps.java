/*
 * Runs AppUtils.getInstalledApplications on a background thread, which that method requires, and
 * hands the resulting list to a listener on the main thread. The static start methods build a new
 * task and execute it on each call, since an AsyncTask instance can run only once. The listener
 * receives whatever the lookup returns, including null when the Context is null. includeSystemApps
 * is passed through as the lookup's last argument.
 */
package com.quavomex.android.lib.parentalcontrol.apps;

import android.content.Context;
import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * Récupère la liste des apps installées en tâche de fond
 * et la remonte au listener sur le thread principal.
 */
public class GetApps extends AsyncTask<Void, Void, List<App>>
{
    private final Context context;
    private final List<InnerApp> innerApps;
    private final OnAppListCompleteListener listener;
    private final boolean enabled;
    private final boolean includeSystemApps;

    public GetApps(Context context, List<InnerApp> innerApps, boolean enabled, OnAppListCompleteListener listener)
    {
        this.context = context;
        this.innerApps = innerApps;
        this.listener = listener;
        this.enabled = enabled;
        // The short constructor fixes the last lookup argument to false.
        this.includeSystemApps = false;
    }

    public GetApps(Context context, List<InnerApp> innerApps, boolean enabled, boolean includeSystemApps, OnAppListCompleteListener listener)
    {
        this.context = context;
        this.innerApps = innerApps;
        this.listener = listener;
        this.enabled = enabled;
        this.includeSystemApps = includeSystemApps;
    }

    public static void start(Context context, List<InnerApp> innerApps, boolean enabled, OnAppListCompleteListener listener)
    {
        start(context, innerApps, enabled, false, listener);
    }

    public static void start(Context context, List<InnerApp> innerApps, boolean enabled, boolean includeSystemApps, OnAppListCompleteListener listener)
    {
        new GetApps(context, innerApps, enabled, includeSystemApps, listener).execute();
    }

    @Override
    protected List<App> doInBackground(Void... voids)
    {
        // Runs off the main thread; the result goes to onPostExecute.
        return AppUtils.getInstalledApplications(context, innerApps, enabled, includeSystemApps);
    }

    @Override
    protected void onPostExecute(List<App> apps)
    {
        // A null listener is allowed, and the result is then discarded.
        if(listener != null)
        {
            listener.onAppListComplete(apps);
        }
    }

    public interface OnAppListCompleteListener
    {
        void onAppListComplete(List<App> apps);
    }
}
