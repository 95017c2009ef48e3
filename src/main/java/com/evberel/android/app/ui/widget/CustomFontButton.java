/*
 * Gives a Button a font loaded from the app's assets, chosen by its android:textStyle attribute.
 * Both constructors run the base setup first and then applyCustomFont. That method reads the
 * style, resolveTypeface maps it to an asset path, and the Typeface is fetched through the shared
 * FontCache. Here style 0 and unknown styles use the medium font.
 */
package com.evberel.android.app.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.evberel.android.app.utils.FontUtils;

public class CustomFontButton extends Button {

    /**
     * The framework attribute namespace, so that getAttributeIntValue finds textStyle under
     * android: rather than the app's own attributes.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    private Typeface resolveTypeface(Context context, int textStyle) {
        // textStyle comes from the android:textStyle attribute
        // 0 = regular, 1 = bold, 2 = italic, 3 = bold-italic

        String assetPath = null;

        // Example: textStyle="bold|italic" is 1|2 = 3 and picks the bold-italic asset; any value
        // other than 0 to 3 falls to the default branch.
        switch (textStyle) {
            case 0: // regular
                assetPath = FontUtils.MEDIUM_FONT;
                break;
            case 1: // bold
                assetPath =  FontUtils.BOLD_FONT;
                break;
            case 2: // italic
                assetPath = FontUtils.ITALIC_FONT;
                break;
            case 3: // bold-italic
                assetPath = FontUtils.BOLD_ITALIC_FONT;
                break;
            default: // regular
                assetPath = FontUtils.MEDIUM_FONT;
                break;
        }

        if (assetPath == null) return null;

        return FontCache.getTypeface(assetPath, context);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // An absent attribute yields Typeface.NORMAL, which is 0, so a plain button gets the
        // medium font.
        int textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);

        Typeface customFont = resolveTypeface(context, textStyle);

        // When the asset fails to load, FontCache returns null and that null is passed to
        // setTypeface unchanged.
        setTypeface(customFont);

    }

}
