/*
 * A switch preference that sets the regular asset font on its title and summary each time its row
 * view is bound. The font is taken from the shared FontCache, so it is loaded from assets only
 * once it succeeds.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontSwitchPreference extends SwitchPreference {

    /**
     * Only the constructors that take attributes store it; after the one-argument constructor it
     * stays null and the font step is skipped.
     */
    private Context context;

    public CustomFontSwitchPreference(Context context) {
        super(context);
    }

    public CustomFontSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CustomFontSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The base bind fills the title and summary, and the typeface is applied after that.
        super.onBindView(view);

        if (context == null) return;

        Typeface typeface = FontCache.getTypeface(FontUtils.REGULAR_FONT, context);

        // When the asset cannot be loaded, the row keeps the framework fonts.
        if (typeface == null) return;

        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(typeface);
    }
}
