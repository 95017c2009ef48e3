package com.quavomex.android.browser.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.quavomex.android.browser.R;

/**
 * Downloads a file of the browser into the public Downloads folder through the system download
 * manager.
 */
public abstract class DownloadHandler {

    public static void onDownloadStart(Activity activity, String url, String userAgent) {
        if (activity == null || url == null) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            return;
        }
        try {
            String fileName = URLUtil.guessFileName(url, null, null);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            if (userAgent != null) {
                request.addRequestHeader("User-Agent", userAgent);
            }
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);
            }
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            downloadManager.enqueue(request);
            Toast.makeText(activity, R.string.niqqel_media_downloading, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException | IllegalStateException e) {
            Toast.makeText(activity, R.string.niqqel_url_error, Toast.LENGTH_LONG).show();
        }
    }
}
