/*
 * Font name constants, each null, so any code reading them gets null instead of a font name.
 */
package com.evberel.android.app.utils;

public final class FontUtils {
    public static final String REGULAR_FONT = null;
    public static final String MEDIUM_FONT = null;
    public static final String BOLD_FONT = null;
    public static final String ITALIC_FONT = null;
    public static final String BOLD_ITALIC_FONT = null;
}
