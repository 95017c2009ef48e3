/*
 * A LinearLayout whose only job is to inflate its fixed layout as its own children from every
 * constructor; it keeps no view references and has no data to bind.
 */
package com.evberel.android.app.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evberel.android.app.R;

public class AddRemoteUserView extends LinearLayout {

    public AddRemoteUserView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AddRemoteUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AddRemoteUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // With true the inflated views become direct children of this view.
        LayoutInflater.from(context).inflate(R.layout.view_add_remote_user, this, true);
    }
}
