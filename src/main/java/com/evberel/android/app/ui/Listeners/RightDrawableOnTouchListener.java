package com.evberel.android.app.ui.Listeners;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Touch listener that reports taps on the right-hand (end) compound drawable of a TextView. Any
 * other touch is left to the view's own handling.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

    private final TextView view;

    public RightDrawableOnTouchListener(TextView view) {
        this.view = view;
    }

    /**
     * Called on ACTION_UP inside the drawable's area. The return value is returned by onTouch.
     */
    public abstract boolean onDrawableTouch(MotionEvent event);

    /**
     * The drawable is read at touch time, so one set after the listener was attached still counts.
     * The area runs from the drawable's left edge to the view's right edge, padding included.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = getRightDrawable();
        if (event.getAction() == MotionEvent.ACTION_UP && drawable != null) {
            int left = view.getWidth() - view.getPaddingRight() - drawable.getBounds().width();
            if (event.getX() >= left) {
                return onDrawableTouch(event);
            }
        }
        return false;
    }

    private Drawable getRightDrawable() {
        Drawable drawable = view.getCompoundDrawables()[2];
        if (drawable == null) {
            // drawableEnd is kept apart from drawableRight in the relative set.
            drawable = view.getCompoundDrawablesRelative()[2];
        }
        return drawable;
    }
}
