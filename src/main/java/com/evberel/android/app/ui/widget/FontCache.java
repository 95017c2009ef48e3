/*
 * A process-wide cache of Typeface objects keyed by asset path, shared by all the custom-font
 * widgets, so a path that has loaded once is served from memory.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface getTypeface(String assetPath, Context context) {

        Typeface typeface = typefaceCache.get(assetPath);

        if (typeface == null) {

            try {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            } catch (Exception e) {
                // A failed load returns null and stores nothing, so the next call tries the asset
                // again.
                return null;
            }

            typefaceCache.put(assetPath, typeface);
        }

        return typeface;
    }

}
