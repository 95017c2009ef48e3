/*
 * A text view that sets an asset font picked from its android:textStyle attribute. Each
 * constructor runs the base setup and then applyCustomFont. That method reads the style,
 * resolveTypeface turns it into an asset path, and the Typeface comes from FontCache. Style 0 and
 * unknown values use the regular font. CustomFontTitleView extends this class.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontTextView extends AppCompatTextView {

    /**
     * The android: namespace URI, which getAttributeIntValue needs in order to find the framework
     * textStyle attribute.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private Typeface resolveTypeface(Context context, int textStyle) {
        // textStyle comes from the android:textStyle attribute
        // 0 = normal, 1 = bold, 2 = italic, 3 = bold-italic

        String assetPath = null;

        // Example: textStyle="italic" is 2 and picks ITALIC_FONT; values above 3 use the regular
        // font.
        switch (textStyle) {
            case 0:
                assetPath = FontUtils.REGULAR_FONT;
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
                assetPath = FontUtils.REGULAR_FONT;
                break;
        }

        if (assetPath == null) return null;

        return FontCache.getTypeface(assetPath, context);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // A missing attribute reads as Typeface.NORMAL, which is 0.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = resolveTypeface(context, textStyle);

        // A null typeface from a failed load is passed through as it is.
        setTypeface(customFont);

    }

}
