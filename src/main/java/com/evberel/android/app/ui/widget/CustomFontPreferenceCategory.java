/*
 * A preference category header whose title gets the regular asset font from FontCache each time
 * its view is bound. Unlike the other preference widgets here, it does not touch a summary view.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontPreferenceCategory extends PreferenceCategory {

    /**
     * Null when the one-argument constructor is used, which makes onBindView skip the font
     * entirely.
     */
    private Context context;

    public CustomFontPreferenceCategory(Context context) {
        super(context);
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CustomFontPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // Runs before the typeface change so that the base bind does not overwrite it.
        super.onBindView(view);

        if (context == null) return;

        Typeface typeface = FontCache.getTypeface(FontUtils.REGULAR_FONT, context);

        // A failed load returns null, and the header keeps its default font.
        if (typeface == null) return;

        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);
    }
}
