/*
 * Receives the priority-numbers string from LoadIO.loadString and starts a PriorityNumbersTask to
 * parse it; no task starts when the listener is null.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

class PriorityNumbersCallback implements LoadIO.OnStringLoadedListener {

    final LoadIO.PriorityNumbersLoadedListener listener;

    PriorityNumbersCallback(LoadIO io, LoadIO.PriorityNumbersLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStringLoaded(String content) {
        if (listener != null)
            new PriorityNumbersTask(this, content).execute();
    }

}
