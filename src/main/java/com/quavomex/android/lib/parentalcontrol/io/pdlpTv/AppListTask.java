/*
 * Parses app-list JSON in doInBackground, off the main thread. Then, in onPostExecute on the main
 * thread, it expands semicolon names into extra entries and passes the list to the callback's
 * listener.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.model.App;

import java.util.ArrayList;
import java.util.List;

class AppListTask extends AsyncTask<Void, Void, List<App>> {

    final AppListCallback callback;

    final String json;

    AppListTask(AppListCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    protected List<App> doInBackground(Void... params) {
        return App.loadListFromJson(json);
    }

    @Override
    protected void onPostExecute(List<App> apps) {
        final List<App> applications = new ArrayList<>();
        if (apps != null) {
            for (App application : apps) {
                // "Video;Kids" splits to ["Video", "Kids"]: the original is flagged as a sub-app
                // and a copy named "Kids" is queued, then appended after the loop.
                if (application.getName() != null && application.getName().contains(";")) {
                    application.setSubApp(true);
                    applications.add(new App(application.getPackageName(), application.getName().split(";", -1)[1], application.isAllowed(), false, application.isCritical(),application.isBrowser()));
                }
            }
            apps.addAll(applications);
        }
        callback.listener.onAppListLoaded(apps);
    }

}
