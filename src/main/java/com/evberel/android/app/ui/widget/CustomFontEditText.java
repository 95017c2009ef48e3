/*
 * An edit text that can tint its background and sets an asset font from android:textStyle.
 * applyCustomFont first reads the widget's own styleable attributes. If the boolean at index 0 is
 * true, it puts a color filter on the background drawable. It then maps textStyle to an asset
 * path, using the regular font for style 0 and unknown values, and loads that path through
 * FontCache.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.evberel.android.app.R;
import com.evberel.android.app.utils.FontUtils;

public class CustomFontEditText extends AppCompatEditText {

    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private Typeface resolveTypeface(Context context, int textStyle) {
        // textStyle comes from the android:textStyle attribute
        // 0 = normal, 1 = bold, 2 = italic, 3 = bold-italic

        String assetPath = null;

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

        // The two zeros mean no default style attribute and no default style resource, so only the
        // XML attributes and the theme supply values.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontEditText, 0, 0);


        try {

            // Index 0 is the first attribute of the CustomFontEditText styleable; it reads false
            // when the layout does not set it.
            boolean success = typedArray.getBoolean(0, false);

            if (success) {
                Resources res = getResources();
                int color = res.getColor(R.color.bleupdlp);
                Drawable background = getBackground();
                // SRC_ATOP keeps the drawable's shape and alpha but paints its pixels in the
                // bleupdlp color.
                background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } finally {
            // Done in finally so that the TypedArray is released even if the tint step throws.
            typedArray.recycle();
        }
        // As in the text view, an absent android:textStyle reads as 0 and picks the regular font.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = resolveTypeface(context, textStyle);

        setTypeface(customFont);

    }

}
