package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * Row of the ask-for-an-app list: icon, name and an "ask" button.
 */
public class AskAppView extends LinearLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;

    private App app;
    private AskAppViewListener listener;

    public AskAppView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.lib_view_ask_app, this, true);

        iconView = (ImageView) findViewById(R.id.lib_view_ask_app_icon);
        nameView = (TextView) findViewById(R.id.lib_view_ask_app_name);
        findViewById(R.id.lib_view_ask_app_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lib_view_ask_app_button) {
            if (listener != null && app != null) {
                listener.onAppAsked(app);
            }
        }
    }

    public void setData(App app, List<InnerApp> innerApps, AskAppViewListener listener) {
        this.app = app;
        this.listener = listener;
        if (app == null) {
            return;
        }

        Drawable icon = AppUtils.getAppIcon(getContext(), app.getPackageName(), innerApps);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : INVISIBLE);
        nameView.setText(app.getName());
    }

    public interface AskAppViewListener {
        void onAppAsked(App app);
    }
}
