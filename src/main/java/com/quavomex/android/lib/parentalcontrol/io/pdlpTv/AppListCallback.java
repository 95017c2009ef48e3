/*
 * Hands a loaded app-list string to an AppListTask that parses it in the background; with no
 * listener, no task is started and the string is dropped.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;

class AppListCallback implements LoadIO.OnStringLoadedListener {

    final LoadContract.AppListLoadedListener listener;

    AppListCallback(LoadIO io, LoadContract.AppListLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStringLoaded(String content) {
        if (listener != null)
            new AppListTask(this, content).execute();
    }

}
