/*
 * A list preference that sets the regular asset font on its title and summary each time its row
 * view is bound. The typeface comes from FontCache, so later binds reuse the loaded font.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontListPreference extends ListPreference {

    /**
     * Stays null when the one-argument constructor is used, and onBindView then returns early with
     * the framework fonts.
     */
    private Context context;

    public CustomFontListPreference(Context context) {
        super(context);
    }

    public CustomFontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // Filling the row first means the typeface set below is not replaced by the base bind.
        super.onBindView(view);

        if (context == null) return;

        Typeface typeface = FontCache.getTypeface(FontUtils.REGULAR_FONT, context);

        // A null from the cache means the asset could not be loaded; the row keeps its default
        // fonts.
        if (typeface == null) return;

        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(typeface);
    }
}
