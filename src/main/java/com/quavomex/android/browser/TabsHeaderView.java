package com.quavomex.android.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Header of the Browser used for displaying tab adding button
 */
public class TabsHeaderView extends LinearLayout implements View.OnClickListener {

    /**
     * Listener for interactions with the header
     */
    private TabsHeaderListener listener;

    /**
     * Constructor
     *
     * @param context Current context
     */
    public TabsHeaderView(Context context) {
        super(context);
        // Both constructors inflate the same layout, so the header behaves the same whether
        // created in code or from XML.
        initView(context);
    }

    /**
     * Constructor
     *
     * @param context Current context
     * @param attrs   Custom attributes associated to the view
     */
    public TabsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Init method used by all constructors
     *
     * @param context Current context
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the inflated views become children of this LinearLayout.
        inflater.inflate(R.layout.view_tabs_header, this, true);
        // The clickable view lives inside the inflated layout, so it can only be found after
        // inflating.
        findViewById(R.id.view_tabs_header).setOnClickListener(this);
    }

    /**
     * To listen to button clicks in the view
     *
     * @param v View that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_tabs_header:
                // Clicks before setListener() is called are ignored.
                if (listener != null) {
                    listener.onAddTabRequested();
                }
                break;
        }
    }

    /**
     * Set the listener to use for communication with the header
     */
    public void setListener(TabsHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Interface for interactions with the header
     */
    public interface TabsHeaderListener {

        /**
         * Called when user wants to add a new tab
         */
        void onAddTabRequested();
    }
}
