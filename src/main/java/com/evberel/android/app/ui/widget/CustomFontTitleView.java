/*
 * A text view whose style-0 and default font is the medium asset rather than the regular one.
 * Because CustomFontTextView's applyCustomFont is private, it is not overridden. The parent
 * constructor applies the parent's font first, and then this class's own applyCustomFont runs and
 * replaces it.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontTitleView extends CustomFontTextView {

    /**
     * Same value as the parent's constant; this one hides it for the code in this class.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: with no textStyle, the parent sets the regular font, and then this call sets
        // the medium font, which is the one that stays.
        applyCustomFont(context, attrs);
    }

    public CustomFontTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private Typeface resolveTypeface(Context context, int textStyle) {
        // textStyle comes from the android:textStyle attribute
        // 0 = normal, 1 = bold, 2 = italic, 3 = bold-italic

        String assetPath = null;

        switch (textStyle) {
            case 0:
                // Only styles 0 and default differ from the parent; bold, italic and bold-italic
                // resolve to the same assets.
                assetPath = FontUtils.MEDIUM_FONT;
               break;
            case 1:
                assetPath =  FontUtils.BOLD_FONT;
                break;
            case 2:
                assetPath = FontUtils.ITALIC_FONT;
                break;
            case 3:
                assetPath = FontUtils.BOLD_ITALIC_FONT;
                break;
            default:
                assetPath = FontUtils.MEDIUM_FONT;
                break;
        }

        if (assetPath == null) return null;

        return FontCache.getTypeface(assetPath, context);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = resolveTypeface(context, textStyle);

        // This is the last typeface set during construction, so it replaces whatever the parent
        // constructor applied.
        setTypeface(customFont);

    }

}
