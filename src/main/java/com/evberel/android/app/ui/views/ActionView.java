/*
 * Shows one Action as a title next to an icon; each constructor inflates the layout and caches
 * both child views, and setData fills them, tinting the icon with the default text color.
 */
package com.evberel.android.app.ui.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evberel.android.app.R;
import com.evberel.android.app.model.Action;

public class ActionView extends LinearLayout {

    private TextView titleView;
    private ImageView logoView;

    public ActionView(Context context) {
        super(context);
        bindViews(context);
    }

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    private void bindViews(Context context) {
        // Passing this with true attaches the inflated children straight to this LinearLayout, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.view_action, this, true);
        titleView = (TextView) findViewById(R.id.view_action_title);
        logoView = (ImageView) findViewById(R.id.view_action_logo);
    }

    public void setData(Action action) {
        if (action == null) {
            return;
        }

        if (titleView != null) {
            titleView.setText(action.getName());
        }
        // An icon value of zero or less is treated as no icon, so the image view is left unchanged
        // and untinted.
        if (logoView != null && action.getIcon() > 0) {
            logoView.setImageResource(action.getIcon());
            if (getResources() != null) {
                int color = getResources().getColor(R.color.textDefaultColor);
                logoView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
