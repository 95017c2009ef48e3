/*
 * A plain preference whose title and summary get the regular asset font on every bind of its row
 * view. The font comes from FontCache, so only the first successful bind reads the asset.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontPreference extends Preference {

    /**
     * Assigned only in the constructors that take attributes; with the one-argument constructor it
     * remains null and the font step is skipped.
     */
    private Context context;

    public CustomFontPreference(Context context) {
        super(context);
    }

    public CustomFontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CustomFontPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The base bind fills the row's views first, and the typeface is applied afterwards.
        super.onBindView(view);

        if (context == null) return;

        Typeface typeface = FontCache.getTypeface(FontUtils.REGULAR_FONT, context);

        // If the asset fails to load, nothing is changed and the framework fonts stay.
        if (typeface == null) return;

        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(typeface);
    }

}
