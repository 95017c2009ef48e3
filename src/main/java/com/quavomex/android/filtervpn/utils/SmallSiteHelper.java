/*
 * Keeps a list of wildcard host patterns. loadSmallSite fetches it from a server on a background
 * thread and stores it as JSON under the key smallSite. isInSmallSite then reads that stored copy
 * to test a host.
 */
package com.quavomex.android.filtervpn.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.android.arsnova.utils.network.NetworkResult;
import com.android.arsnova.utils.network.NetworkUtil;
import com.android.arsnova.utils.storage.Local;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SmallSiteHelper {

    private static List<String> getSmallSite(Context context, String urlString) {
        // The file name is appended directly, so urlString must already end with a slash. Only
        // result code 1 counts as a reply, and its body is split on '#', so "a.com#*.b.org" gives
        // two entries.
        NetworkResult result = NetworkUtil.post(urlString + "smallsite.php", "{\"user_exe_id\": \"default\"}", null, null, context);
        if (result.getResultCode() == 1) {
            String data = result.getResultData();
            if (data == null || data.isEmpty() == true) {
                return new ArrayList<>();
            } else {
                String[] list = data.split("#");
                return Arrays.asList(list);
            }
        } else {
            return new ArrayList<>();
        }
    }

    public static boolean isInSmallSite(Context context, String host) {
        // Two fixed hosts count as listed before any stored data is read.
        if (host.equals("www.device-admin.example"))
            return true;

        if (host.equals("www.device-admin-eu.example"))
            return true;

        String jsonString = Local.loadString(context, "smallSite");
        List<String> smallSites = new Gson().fromJson(jsonString, new TypeToken<List<String>>() {
        }.getType());
        // Gson yields null when nothing is stored, and the host then counts as not listed.
        if (smallSites == null)
            return false;
        boolean found = false;
        for (String sts : smallSites) {
            // Turn the wildcard entry into a regular expression
            String sitePattern = sts.replace(".", "\\.").replace("*", ".*");
            Pattern pattern = Pattern.compile(sitePattern);
            if (pattern.matcher(host).find()) {
                found = true;
            }
        }

        return found;
    }

    public static void loadSmallSite(final Context context, final String url) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                List<String> smallSites = getSmallSite(context, url);
                // An empty fetch keeps any list already stored. It is saved, as "[]", only when
                // nothing was stored before.
                if (smallSites.isEmpty() && Local.loadString(context, "smallSite") != null) {
                } else {
                    String jsonString = new Gson().toJson(smallSites);
                    Local.saveString(context, "smallSite", jsonString);
                }
                return null;
            }
        };
        task.execute();
    }
}
