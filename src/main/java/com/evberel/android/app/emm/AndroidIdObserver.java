/*
 * On each observed change, reads the GSF android_id from the Google services provider, converts it
 * to hex and saves it as the EMM id through InitIO, using the context kept since construction.
 */
package com.evberel.android.app.emm;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;

class AndroidIdObserver extends ContentObserver {

    private Context context;

    // Reads the GSF android_id from the Google services provider, as hex
    private static String readAndroidId(Context context) {
        String idKey = "android_id";
        Uri uri = Uri.parse("content://com.google.android.gsf.gservices");
        String[] selectionArgs={idKey};
        Cursor cursor = context.getContentResolver().query(uri, null, null, selectionArgs, null);
        if (cursor == null)
            return null;
        try {
            // The value sits in column 1, so an empty result or fewer than two columns yields
            // null.
            if (!cursor.moveToFirst() || cursor.getColumnCount() < 2)
                return null;
            try {
                // Parses the string as a decimal long before converting, e.g. "255" becomes "ff";
                // non-numeric text yields null.
                return Long.toHexString(Long.parseLong(cursor.getString(1)));
            } catch (NumberFormatException e) {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        String androidId = readAndroidId(context);
        // Nothing is saved when the id cannot be read.
        if(androidId != null) {
            Log.e("android_id", androidId);
            InitIO.getInstance(context).saveEMMId(androidId);
        }
    }

    protected AndroidIdObserver(Context context) {
        // No Handler is given, so change callbacks are not posted to a looper.
        super(null);
        this.context = context;

    }
}
