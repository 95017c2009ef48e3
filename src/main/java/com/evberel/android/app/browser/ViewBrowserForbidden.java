/*
 * Overlay shown in place of a blocked page, with a close button and a request area. The request
 * area shows one of three states: a request button, a progress spinner or a done message. Clicks
 * are forwarded to a ViewBrowserForbiddenListener, while BrowserAct sets the online flag and
 * drives the state changes. While offline the request area stays hidden whatever state is asked
 * for.
 */
package com.evberel.android.app.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavomex.android.browser.ViewBrowserForbiddenBase;
import com.evberel.android.app.R;

public class ViewBrowserForbidden
        extends
        ViewBrowserForbiddenBase
        implements
        View.OnClickListener {

    /**
     * Request-area states for setRequestState; reset returns to the button state.
     */
    public static final int REQUEST_STATE_REQUEST = 0;
    public static final int REQUEST_STATE_LOADING = 1;
    public static final int REQUEST_STATE_DONE = 2;

    private ProgressBar requestLoading; // Indicate that the request to server is current loading
    private Button requestButton; // Button to let user request a website to be allowed
    private TextView requestDone; // Message shown when request is done

    private ViewBrowserForbiddenListener listener;
    /**
     * Defaults to false, so the request area stays hidden until setOnline(true) is called.
     */
    private boolean online;

    public ViewBrowserForbidden(
            Context context) {
        super(context);
        initView(context);
    }

    public ViewBrowserForbidden(
            Context context,
            AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewBrowserForbidden(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored, and a missing listener drops them too.
        switch (v.getId()) {
            case R.id.view_browser_forbidden_button:
                if (listener != null) {
                    listener.onCloseClicked();
                }
                break;
            case R.id.view_browser_forbidden_request:
                if (listener != null) {
                    listener.onRequest();
                }
                break;
        }
    }

    @Override
    public void reset() {
        setRequestState(REQUEST_STATE_REQUEST);
    }

    public void setListener(ViewBrowserForbiddenListener listener) {
        this.listener = listener;
    }

    public void setOnline(boolean online) {
        // Reapplies the button state so that a change of the online flag shows or hides the
        // request area at once.
        this.online = online;
        setRequestState(REQUEST_STATE_REQUEST);
    }

    public void setRequestState(int state) {
        // The null guard skips calls made before initView has found the three views.
        if (requestButton != null && requestLoading != null && requestDone != null) {
            // All three are hidden first, so exactly one is visible afterwards when online, and
            // none when offline or for an unknown state.
            requestButton.setVisibility(View.GONE);
            requestLoading.setVisibility(View.GONE);
            requestDone.setVisibility(View.GONE);

            if (!online) {
                return;
            }

            switch (state) {
                case REQUEST_STATE_REQUEST:
                    requestButton.setVisibility(View.VISIBLE);
                    break;

                case REQUEST_STATE_LOADING:
                    requestLoading.setVisibility(View.VISIBLE);
                    break;

                case REQUEST_STATE_DONE:
                    requestDone.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void initView(Context context) {
        // Inflates the layout into this view, then wires both buttons to onClick.
        LayoutInflater.from(context).inflate(R.layout.view_browser_forbidden, this, true);
        Button closeButton = (Button) findViewById(R.id.view_browser_forbidden_button);
        closeButton.setOnClickListener(this);
        requestButton = (Button) findViewById(R.id.view_browser_forbidden_request);
        requestButton.setOnClickListener(this);
        requestLoading = (ProgressBar) findViewById(R.id.view_browser_forbidden_request_loading);
        requestDone = (TextView) findViewById(R.id.view_browser_forbidden_request_done);

        // The initial state is the request button, which stays hidden until online is set.
        setRequestState(REQUEST_STATE_REQUEST);
    }

    public interface ViewBrowserForbiddenListener {
        void onCloseClicked();
        void onRequest();
    }
}
