package com.quavomex.android.lib.parentalcontrol.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.android.lib.parentalcontrol.R;

/**
 * Explanation row shown above a list.
 */
public class IntroView extends LinearLayout {
    private TextView textView;

    public IntroView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context cntx) {
        LayoutInflater inflater = LayoutInflater.from(cntx);
        inflater.inflate(R.layout.lib_view_intro, this, true);

        textView = (TextView) findViewById(R.id.lib_view_intro_text);
    }

    public void setData(String text) {
        textView.setText(text);
    }
}
