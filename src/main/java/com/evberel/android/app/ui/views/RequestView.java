/*
 * Shows one pending request, for an app or a website, as a name with an optional icon. The two
 * setData overloads share the views cached by bindViews: an app shows its locally available icon
 * or, if none, one loaded by Picasso from a URL built by IconUtils from the package name, while a
 * website shows only its host with the icon hidden.
 */
package com.evberel.android.app.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.RequestedApp;
import com.quavomex.android.lib.parentalcontrol.model.RequestedWebsite;
import com.quavomex.android.lib.parentalcontrol.utils.IconUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Properties;
import com.squareup.picasso.Picasso;

public class RequestView extends LinearLayout {

    private TextView nameView;
    private ImageView iconView;

    public RequestView(Context context) {
        super(context);
        bindViews(context);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public RequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    private void bindViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_request, this, true);
        nameView = (TextView) findViewById(R.id.view_request_name);
        iconView = (ImageView) findViewById(R.id.view_request_icon);
    }

    public void setData(RequestedApp app) {
        if (app == null) {
            return;
        }
        nameView.setText(app.getName());
        // Made visible again because the website overload hides it, and the same view may show
        // either kind in turn.
        iconView.setVisibility(VISIBLE);
        Drawable icon = AppUtils.getAppIcon(getContext(), app.getPackageName(), null);
        if (icon != null) {
            // Any Picasso load still pending for this ImageView is cancelled first, so it cannot
            // finish later and overwrite the local icon.
            Picasso.with(getContext()).cancelRequest(iconView);
            iconView.setImageDrawable(icon);
        } else {
            // When no local icon is found, the image is fetched remotely using a URL keyed by the
            // package name.
            Picasso.with(getContext()).load(IconUtils.getURL(Properties.redirect("http://filter.example"),
                    app.getPackageName())).into(iconView);
        }
    }

    public void setData(RequestedWebsite website) {
        if (website == null) {
            return;
        }
        nameView.setText(website.getHost());
        // Websites carry no icon here, so the image view is removed from the layout instead of
        // showing a stale image.
        iconView.setVisibility(GONE);
    }
}
