package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.model.InnerApp;

import java.util.List;

/**
 * Row of the app list: icon, name and a check showing whether the app is allowed (or, in the
 * essentials list, critical). The row itself takes the clicks; the check only displays.
 */
public class AppView extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;
    private CheckBox checkBox;

    public AppView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.lib_view_app, this, true);

        iconView = (ImageView) findViewById(R.id.lib_view_app_icon);
        nameView = (TextView) findViewById(R.id.lib_view_app_name);
        checkBox = (CheckBox) findViewById(R.id.lib_view_app_checked);
    }

    /**
     * The "enable all" / "disable all" rows are apps with an empty package: they have no icon.
     * Sub apps follow their parent app, so their check is shown disabled.
     */
    public void setData(App app, boolean onlyCritical, List<InnerApp> innerApps) {
        if (app == null) {
            return;
        }

        Drawable icon = null;
        if (app.getPackageName() != null && !app.getPackageName().isEmpty()) {
            icon = AppUtils.getAppIcon(getContext(), app.getPackageName(), innerApps);
        }
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon != null ? VISIBLE : INVISIBLE);

        nameView.setText(app.getName());
        checkBox.setChecked(onlyCritical ? app.isCritical() : app.isAllowed());
        checkBox.setEnabled(!app.isSubApp());
    }
}
