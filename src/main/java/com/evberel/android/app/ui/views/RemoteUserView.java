/*
 * Renders one remote user as a card with a title, an avatar or placeholder, and buttons that
 * report taps through a listener. bindViews inflates the layout and routes both action buttons and
 * both avatar views to onClick, which forwards the id stored by setData to the listener. setData
 * picks one of three looks: a User gets the admin badge, a user with a local avatar file and
 * storage read permission gets that image, and any other user gets a colored blank placeholder. It
 * then starts an asynchronous load of that user's schedule requests. hideActions and showActions
 * switch the card between a compact and a full layout.
 */
package com.evberel.android.app.ui.views;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MarginLayoutParamsCompat;

import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.model.ScheduleRequest;
import com.evberel.android.app.R;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.model.User;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteUserView extends LinearLayout implements View.OnClickListener {

    /**
     * Callback for taps on the card's buttons and avatar, supplied by the owner through
     * setListener.
     */
    public interface OnInstantConfClickedListener {

        void onInstantConfClicked(String id);
        void onConfClicked(String id);
    }

    private TextView titleView;
    private TextView adminTextView;
    private ImageView avatarView;
    private View avatarBlankView;
    private View avatarAdminView;

    /**
     * Id of the user last bound by setData; onClick passes it on, so a tap before any setData
     * reports null.
     */
    private String userId;
    private RelativeLayout titleContainer;
    private OnInstantConfClickedListener listener;

    /**
     * Written only by the asynchronous callback started in setData, and stays null until that
     * callback runs.
     */
    private List<ScheduleRequest> scheduleRequests;

    public RemoteUserView(Context context) {
        super(context);
        bindViews(context);
    }

    public RemoteUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    public RemoteUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    private void bindViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_remote_user, this, true);
        titleView = (TextView) findViewById(R.id.view_child_title);
        titleContainer = (RelativeLayout) findViewById(R.id.view_child_title_container);
        adminTextView = (TextView) findViewById(R.id.view_child_admin_text);
        avatarView = (ImageView) findViewById(R.id.view_child_avatar);
        avatarBlankView = findViewById(R.id.view_child_avatar_blank);
        avatarAdminView = findViewById(R.id.view_child_avatar_admin);
        // Each clickable child is null-checked, so a layout lacking one still binds; all of them
        // share this view's onClick.
        LinearLayout fabView = (LinearLayout) findViewById(R.id.view_child_conf_fab_button);
        if (fabView != null) {
            fabView.setOnClickListener(this);
        }
        LinearLayout instantView = (LinearLayout) findViewById(R.id.view_child_instant_fab_button);
        if (instantView != null) {
            instantView.setOnClickListener(this);
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        if (avatarBlankView != null) {
            avatarBlankView.setOnClickListener(this);
        }
    }

    /**
     * Hides the conf button, moves the title container from the top to the bottom, puts the blank
     * avatar above it, zeroes the margins of the blank avatar, title container and avatar, and
     * shrinks the title to 18sp.
     */
    public void hideActions() {
        findViewById(R.id.view_child_conf_button).setVisibility(GONE);
        View view = findViewById(R.id.view_child_title_container);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // removeRule exists from API 17; older versions clear the rule by adding it again with
        // anchor 0.
        if (Build.VERSION.SDK_INT >= 17) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        }
        view.setLayoutParams(params);

        View bView = findViewById(R.id.view_child_avatar_blank);
        params = (RelativeLayout.LayoutParams) bView.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.view_child_title_container);
        params.setMargins(0, 0, 0, 0);
        // setMarginEnd is likewise API 17 and up; MarginLayoutParamsCompat covers older versions.
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginEnd(0);
        } else {
            MarginLayoutParamsCompat.setMarginEnd(params, 0);
        }
        bView.setLayoutParams(params);

        // The title container's params are fetched again because the params variable was reused
        // for the blank avatar.
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginEnd(0);
        } else {
            MarginLayoutParamsCompat.setMarginEnd(params, 0);
        }
        view.setLayoutParams(params);

        view = findViewById(R.id.view_child_avatar);
        params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        if (Build.VERSION.SDK_INT >= 17) {
            params.setMarginEnd(0);
        } else {
            MarginLayoutParamsCompat.setMarginEnd(params, 0);
        }
        view.setLayoutParams(params);
        // The title is looked up again rather than read from the field, then set to 18sp against
        // the 20sp used by showActions.
        titleView = (TextView) findViewById(R.id.view_child_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @Override
    public void onClick(View v) {
        // The instant button calls onInstantConfClicked, while the conf button and either avatar
        // view call onConfClicked; any other id is ignored.
        switch (v.getId()) {
            case R.id.view_child_instant_fab_button:
                if (listener != null) {
                    listener.onInstantConfClicked(userId);
                }
                break;
            case R.id.view_child_conf_fab_button:
                if (listener != null) {
                    listener.onConfClicked(userId);
                }
                break;
            case R.id.view_child_avatar:
            case R.id.view_child_avatar_blank:
                if (listener != null) {
                    listener.onConfClicked(userId);
                }
                break;
        }
    }

    public void setData(RemoteUser user, Context context) {
        if (user == null) {
            return;
        }

        // Stored first so that onClick reports this user's id.
        userId = user.getId();

        if (titleView != null) {
            titleView.setText(user.getName());
        }

        // User is checked first, so a User gets the admin look even if it also has a local avatar
        // path.
        if (user instanceof User) {
            // getColor must be a string Color.parseColor accepts, such as "#RRGGBB", or parseColor
            // throws IllegalArgumentException.
            setBackgroundColor(Color.parseColor(user.getColor()));
            if (adminTextView != null) {
                adminTextView.setVisibility(VISIBLE);
                // The title container is made transparent so the card's background color shows
                // behind the title.
                titleContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            if (avatarAdminView != null) {
                avatarAdminView.setVisibility(VISIBLE);
            }

            if (avatarBlankView != null) {
                avatarBlankView.setVisibility(GONE);
            }
        } else if (user.getAvatarLocalLink() != null &&
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (avatarView != null) {
                Picasso.with(context).
                        load("file://" + user.getAvatarLocalLink()).
                        config(Bitmap.Config.RGB_565).
                        fit().
                        centerCrop().
                        into(avatarView);
            }
            if (adminTextView != null) {
                adminTextView.setVisibility(GONE);
            }

            if (avatarBlankView != null) {
                avatarBlankView.setVisibility(GONE);
            }

            if (avatarAdminView != null) {
                avatarAdminView.setVisibility(GONE);
            }
        } else {
            // Without an avatar image the card's background color and the blank placeholder stand
            // in for it.
            setBackgroundColor(Color.parseColor(user.getColor()));
            if (adminTextView != null) {
                adminTextView.setVisibility(GONE);
            }
            if (avatarBlankView != null) {
                avatarBlankView.setVisibility(VISIBLE);
                titleContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
            if (avatarAdminView != null) {
                avatarAdminView.setVisibility(GONE);
            }
        }

        // The callback only replaces scheduleRequests, so when views are rebound quickly the list
        // from whichever load returns last is kept.
        LoadIO.getInstance(getContext()).loadScheduleRequests(user.getId(), true, new LoadContract.ScheduleRequestsLoadedListener() {

            @Override
            public void onScheduleRequestsLoaded(List<ScheduleRequest> requests) {
                scheduleRequests = requests;
            }
        });
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns off every click
     * callback.
     */
    public void setListener(OnInstantConfClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Undoes part of hideActions: shows the conf button, pins the title container to the top again
     * on API 17 and newer, and sets the title to 20sp; margins zeroed by hideActions stay zero.
     */
    public void showActions() {
        findViewById(R.id.view_child_conf_button).setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT >= 17) {
            View titleContainer = findViewById(R.id.view_child_title_container);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) titleContainer.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleContainer.setLayoutParams(params);
        }
        titleView = (TextView) findViewById(R.id.view_child_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    }
}
