package com.quavomex.android.browser;

import android.os.AsyncTask;

/**
 * Asks the filter service whether a URL may be loaded. Subclasses do the request in
 * doInBackground and hand the verdict to an OnResultCallback.
 */
public abstract class CheckURL extends AsyncTask<String, Void, String[]> {

    /**
     * Verdict of a check: code 0 loads url, 1 shows the forbidden page, 2 means no network and 3
     * an error.
     */
    public interface OnResultCallback {
        void onResult(int code, String url, String originalUrl);
    }
}
