/*
 * Shows a title and subtitle while work is in progress. The setters store the text and also update
 * the views when they exist, so text set before onCreateView is applied once the view is created.
 */
package com.evberel.android.app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberel.android.app.R;

public class LoadingFragment extends Fragment {

    private TextView titleView;
    private TextView subtitleView;

    private String title;
    private String subtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loading, container, false);

        titleView = (TextView) v.findViewById(R.id.fragment_loading_title);
        subtitleView = (TextView) v.findViewById(R.id.fragment_loading_subtitle);

        titleView.setText(title);
        subtitleView.setText(subtitle);

        return v;
    }

    /**
     * Can be called at any time; before onCreateView only the stored value changes.
     */
    public void setLoadingSubTitle(String subtitle) {
        this.subtitle = subtitle;
        if (this.subtitleView != null) {
            this.subtitleView.setText(this.subtitle);
        }
    }

    public void setLoadingTitle(String title) {
        this.title = title;
        if (this.titleView != null) {
            this.titleView.setText(this.title);
        }
    }
}
