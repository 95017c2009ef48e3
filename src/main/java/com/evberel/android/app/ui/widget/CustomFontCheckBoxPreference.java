/*
 * A checkbox preference that sets the regular asset font on its title and summary each time its
 * row view is bound. The font is fetched from FontCache on every bind, so it is read from assets
 * only on the first successful load.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontCheckBoxPreference extends CheckBoxPreference {

    /**
     * Set only by the attribute-taking constructors; with the one-argument constructor it stays
     * null and onBindView keeps the framework fonts.
     */
    private Context context;

    public CustomFontCheckBoxPreference(Context context) {
        super(context);
    }

    public CustomFontCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public CustomFontCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onBindView(View view) {
        // The base bind runs first so that the row is filled before the typeface is replaced.
        super.onBindView(view);

        if (context == null) return;

        Typeface typeface = FontCache.getTypeface(FontUtils.REGULAR_FONT, context);

        // A failed load leaves the row's existing fonts in place.
        if (typeface == null) return;

        final TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);

        final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTypeface(typeface);
    }
}
