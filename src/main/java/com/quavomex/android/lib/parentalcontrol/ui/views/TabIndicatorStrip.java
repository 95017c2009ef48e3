/*
 * Holds tab title children in a LinearLayout and draws a coloured bar under the selected child
 * plus a border along the bottom edge. The owner reports scroll progress through
 * setSelectedIndicatorPosition. onDraw places the bar by interpolating between the selected
 * child's edges and the next child's edges by positionOffset, blending the two tabs' colours when
 * they differ. Colours come from a custom TabColorizer when one is set, otherwise from the
 * built-in cycling list, and setDefaultIndicatorColors clears the custom one. Every setter
 * invalidates, so the next frame shows the change.
 */
package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabIndicatorStrip extends LinearLayout {
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33b5e5;

    /**
     * Pixel height is the dip constant times density; with 0 dips the border rectangle has zero
     * height.
     */
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    /**
     * Theme foreground colour with its alpha replaced by 0x26, giving a faint tint of the
     * foreground.
     */
    private final int defaultBorderColor;

    private final IndicatorColors defaultColorizer;
    private SlidingTabLayout.TabColorizer customTabColorizer;

    /**
     * Index of the child under the bar; it must be a valid child index whenever children exist,
     * because getChildAt returns null otherwise.
     */
    private int selectedPosition;
    /**
     * Read as a fraction of the way toward the next tab; 0 puts the bar exactly under
     * selectedPosition.
     */
    private float positionOffset;

    TabIndicatorStrip(Context context) {
        this(context, null);
    }

    TabIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // layouts skip onDraw by default; the indicator needs it
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        // extract @android/attr/colorForeground from current theme
        TypedValue outValue = new TypedValue();
        // Passing true resolves references, so outValue.data holds the final colour value rather
        // than a resource reference.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        int foreground = outValue.data;
        defaultBorderColor = withAlpha(foreground, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);

        defaultColorizer = new IndicatorColors();
        defaultColorizer.setColors(DEFAULT_SELECTED_INDICATOR_COLOR);

        // Bottom border draw data
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(defaultBorderColor);

        // selected indicator draw data
        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        // Keeps the RGB channels and swaps in the given alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Weights color1 by ratio and color2 by the rest, per channel, truncates, and returns an
     * opaque colour; e.g. ratio 0.25 mixing red 200 with red 0 gives 50.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    void setSelectedIndicatorPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setDefaultIndicatorColors(int... colors) {
        customTabColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null
                ? customTabColorizer : defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // The bar slides only while scrolling past the selected tab and a next tab exists; on
            // the last tab it stays put.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor goes first, so an offset of 0.25 gives a colour a quarter of the
                    // way toward the next tab's colour.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of each edge, e.g. left 0 and next left 200 at offset 0.5
                // gives 100.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            // The bar fills the bottom selectedIndicatorThickness pixels between the computed
            // edges.
            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    private static class IndicatorColors
            implements SlidingTabLayout.TabColorizer {
        /**
         * Holds the array passed to setColors as is.
         */
        private int[] colors;

        void setColors(int... colors) {
            this.colors = colors;
        }

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles colours by position modulo count, e.g. with three colours position 4 uses
            // index 1; the array must not be empty, or the modulo divides by zero.
            return colors[position % colors.length];
        }
    }

}
