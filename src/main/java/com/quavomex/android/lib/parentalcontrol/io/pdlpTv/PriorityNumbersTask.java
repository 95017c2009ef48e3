/*
 * Parses the contact list from JSON in doInBackground, off the main thread. onPostExecute then
 * hands the result, unchanged, to the listener held by the callback on the main thread.
 */
package com.quavomex.android.lib.parentalcontrol.io.pdlpTv;

import android.os.AsyncTask;

import com.quavomex.android.lib.parentalcontrol.model.Contact;

import java.util.List;

class PriorityNumbersTask extends AsyncTask<Void, Void, List<Contact>> {

    final PriorityNumbersCallback callback;

    final String json;

    PriorityNumbersTask(PriorityNumbersCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        return Contact.loadListFromJson(json);
    }

    @Override
    protected void onPostExecute(List<Contact> list) {
        callback.listener.onPriorityNumbersLoad(list);
    }

}
