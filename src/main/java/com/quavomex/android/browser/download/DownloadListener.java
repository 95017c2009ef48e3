package com.quavomex.android.browser.download;

import com.quavomex.android.browser.BrowserActivity;

/**
 * Hands the downloads a page starts to the browser, which checks the storage permission first.
 */
public class DownloadListener implements android.webkit.DownloadListener {

    private final BrowserActivity activity;

    public DownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.onDownloadImageRequested(url, userAgent);
    }
}
