package com.quavomex.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The page shown in place of a forbidden site. BrowserActivity resets it each time it is shown or
 * hidden.
 */
public abstract class ViewBrowserForbiddenBase extends FrameLayout {

    public ViewBrowserForbiddenBase(Context context) {
        super(context);
    }

    public ViewBrowserForbiddenBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewBrowserForbiddenBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void reset();
}
