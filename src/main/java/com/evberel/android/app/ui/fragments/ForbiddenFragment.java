/*
 * Shown when an app is blocked. It names the app, shows its icon and offers a close button, an
 * optional request-access button and, for the phone case, a priority-numbers button. The app data
 * given to newInstance is held in fields, written to the saved Bundle in onSaveInstanceState and
 * read back in onCreate, so it survives recreation. Clicks are forwarded to the host's
 * OnAppRequestedListener. The host drives the request area through setRequestState, which shows
 * the request button, a progress bar or a done message.
 */
package com.evberel.android.app.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;

public class ForbiddenFragment extends Fragment implements View.OnClickListener {

    /**
     * Values accepted by setRequestState; each one shows exactly one of the request button, the
     * progress bar and the done text.
     */
    public static final int STATE_REQUEST = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    public static final String TAG = ForbiddenFragment.class.getSimpleName();

    /**
     * Bundle keys used to save and restore the app state across recreation.
     */
    private static final String PACKAGE_NAME_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.PACKAGE_NAME_KEY";
    private static final String APP_NAME_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.APP_NAME_KEY";
    private static final String CAN_REQUEST_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.CAN_REQUEST_KEY";
    private static final String IS_RESTRICTED_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.IS_RESTRICTED_KEY";
    private static final String IS_PHONE_KEY = "com.belmevel.android.child.ui.fragments.ForbiddenFragment.IS_PHONE_KEY";

    private String packageName;
    private String appName;

    private boolean canRequest;
    private boolean isRestricted;
    private boolean isPhone;

    private OnAppRequestedListener listener;

    private Button requestButton;
    private ProgressBar requestProgress;
    private TextView requestDoneView;

    private void setAppState(String packageName, String appName, boolean canRequest, boolean isRestricted, boolean isPhone) {
        this.packageName = packageName;
        this.appName = appName;
        this.canRequest = canRequest;
        this.isRestricted = isRestricted;
        this.isPhone = isPhone;
    }

    /**
     * Required empty public constructor
     */
    public ForbiddenFragment() {
    }

    /**
     * Convenience overload for the non-phone case; isPhone is passed as false.
     */
    public static ForbiddenFragment newInstance(String appPackage, String appName, boolean canRequest, boolean isRestricted) {
        ForbiddenFragment fragment = newInstance(appPackage, appName, canRequest, isRestricted, false);
        return fragment;
    }

    /**
     * The state is stored in plain fields rather than fragment arguments, so only
     * onSaveInstanceState keeps it when the fragment is recreated.
     */
    public static ForbiddenFragment newInstance(String appPackage, String appName, boolean canRequest, boolean isRestricted, boolean isPhone) {
        ForbiddenFragment fragment = new ForbiddenFragment();
        fragment.setAppState(appPackage, appName, canRequest, isRestricted, isPhone);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OnAppRequestedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAppRequestedListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_forbidden_close:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.fragment_forbidden_priority_numbers:
                if (listener != null) {
                    listener.onPriorityNumbers();
                }
                break;
            case R.id.fragment_forbidden_request:
                if (listener != null) {
                    listener.onAppRequested();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on recreation; a fresh instance keeps the fields set by newInstance.
        if (savedInstanceState != null) {
            this.packageName = savedInstanceState.getString(PACKAGE_NAME_KEY);
            this.appName = savedInstanceState.getString(APP_NAME_KEY);
            this.canRequest = savedInstanceState.getBoolean(CAN_REQUEST_KEY);
            this.isRestricted = savedInstanceState.getBoolean(IS_RESTRICTED_KEY);
            this.isPhone = savedInstanceState.getBoolean(IS_PHONE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forbidden, container, false);

        TextView forbiddenText = (TextView) v.findViewById(R.id.fragment_forbidden_appname);

        // Without an app name the layout's text is left untouched. isRestricted chooses the "over"
        // wording. If the fragment is not added, an empty string is set.
        if (appName != null) {
            String txt = "";

            if (isRestricted) {
                if (isAdded()) {
                    // String.format inserts appName into the localized template.
                    txt = String.format(getString(R.string.fragment_forbidden_app_forbidden_over_text), appName);
                }
            } else {
                if (isAdded()) {
                    txt = String.format(getString(R.string.fragment_forbidden_app_forbidden_text), appName);
                }
            }

            forbiddenText.setText(txt);
        }

        ImageView appIcon = (ImageView) v.findViewById(R.id.fragment_forbidden_app_icon);

        Drawable importedIcon = null;
        // The icon lookup needs an activity; when no activity or no icon is available, the image
        // is hidden.
        if (getActivity() != null)
            importedIcon = AppUtils.getAppIcon(getActivity(), packageName, InnerAppHelper.getInnerApps(getActivity()));

        if (importedIcon != null) {
            appIcon.setImageDrawable(importedIcon);
            appIcon.setVisibility(View.VISIBLE);
        } else {
            appIcon.setVisibility(View.GONE);
        }

        this.requestButton = (Button) v.findViewById(R.id.fragment_forbidden_request);
        this.requestButton.setOnClickListener(this);
        // The button shows only when a request is allowed and the app is not restricted; e.g.
        // canRequest true with isRestricted true keeps it hidden.
        this.requestButton.setVisibility(this.canRequest && !isRestricted ? View.VISIBLE : View.GONE);
        this.requestProgress = (ProgressBar) v.findViewById(R.id.fragment_forbidden_request_loading);
        // Progress and done views start hidden; setRequestState changes them later.
        this.requestProgress.setVisibility(View.GONE);
        this.requestDoneView = (TextView) v.findViewById(R.id.fragment_forbidden_request_done);
        this.requestDoneView.setVisibility(View.GONE);

        Button btnClose = (Button) v.findViewById(R.id.fragment_forbidden_close);
        btnClose.setOnClickListener(this);

        // The priority-numbers button is made visible and wired only for the phone case; otherwise
        // it keeps its layout visibility.
        if (isPhone) {
            Button btnPriorityNumbers = (Button) v.findViewById(R.id.fragment_forbidden_priority_numbers);
            btnPriorityNumbers.setVisibility(View.VISIBLE);
            btnPriorityNumbers.setOnClickListener(this);
        }

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Builds a Bundle when none is given so that the puts below have a target.
        if (outState == null) {
            outState = new Bundle();
        }

        outState.putString(PACKAGE_NAME_KEY, packageName);
        outState.putString(APP_NAME_KEY, appName);
        outState.putBoolean(CAN_REQUEST_KEY, canRequest);
        outState.putBoolean(IS_RESTRICTED_KEY, isRestricted);
        outState.putBoolean(IS_PHONE_KEY, isPhone);

        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing before onCreateView has assigned the views. Otherwise it hides all three views
     * and then shows one. STATE_REQUEST shows the button whatever canRequest was, and an unknown
     * state leaves all three hidden.
     */
    public void setRequestState(int newState) {
        if (requestButton != null && requestProgress != null && requestDoneView != null) {
            requestButton.setVisibility(View.GONE);
            requestProgress.setVisibility(View.GONE);
            requestDoneView.setVisibility(View.GONE);

            switch (newState) {
                case STATE_REQUEST:
                    requestButton.setVisibility(View.VISIBLE);
                    break;
                case STATE_DONE:
                    requestDoneView.setVisibility(View.VISIBLE);
                    break;
                case STATE_LOADING:
                    requestProgress.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public interface OnAppRequestedListener {
        void onCancel();

        void onAppRequested();

        void onPriorityNumbers();
    }
}
