package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tab titles for a ViewPager, with an indicator under the selected tab
 * (TabIndicatorStrip) that follows the page scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 14;

    private final int titleOffset;
    private final TabIndicatorStrip tabStrip;

    private boolean distributeEvenly;
    private int textColor;
    private int selectedTextColor;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    private InternalViewPagerListener internalPageListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // the strip fills the width when the tabs are narrower than the screen
        setFillViewport(true);

        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        TextView probe = new TextView(context);
        textColor = probe.getCurrentTextColor();
        selectedTextColor = textColor;

        tabStrip = new TabIndicatorStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Maps a position to the indicator color under that tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Called with the pager's events, after this layout has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    /**
     * Colors repeat when there are more tabs than colors.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setDefaultIndicatorColors(colors);
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        applyTextColors();
    }

    public void setTextColor(int color) {
        textColor = color;
        applyTextColors();
    }

    /**
     * Builds one tab per page, titled by the adapter's getPageTitle. Set the adapter first.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();

        if (this.viewPager != null && internalPageListener != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
            internalPageListener = null;
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            internalPageListener = new InternalViewPagerListener();
            viewPager.addOnPageChangeListener(internalPageListener);
            populateTabStrip();
        }
    }

    private void applyTextColors() {
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{selectedTextColor, textColor});
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(colors);
            }
        }
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);

        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        final OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                tabView.setLayoutParams(lp);
            }
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabView.setSelected(i == viewPager.getCurrentItem());

            tabStrip.addView(tabView);
        }
        applyTextColors();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // keep part of the previous tab visible
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= titleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            tabStrip.setSelectedIndicatorPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging, onPageScrolled already moves the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setSelectedIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }
            selectTab(position);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
