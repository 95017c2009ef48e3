/*
 * Runs a locked home screen. On create it hands off to the overlay service when that starts, or
 * quits during recovery; otherwise it shows MainFragment, or a subscription error fragment when
 * the loaded subscription state is not accepted. Each start places a transparent, touch-swallowing
 * strip over the status bar, kept in a static field shared by all callers. It also asks the system
 * to close dialogs and resets the Session flags. Each resume computes a one-time password in the
 * background, and a fast burst of title taps opens a dialog that checks typed input against it
 * before calling removeEverything.
 */
package com.evberel.android.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.InitIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.recovery.Pdlp2DataRecovery;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.totp.TimeBasedOneTimePasswordGenerator;
import com.evberel.android.app.ui.fragments.MainFragment;
import com.evberel.android.app.ui.fragments.SubscriptionErrorFragment;
import com.evberel.android.app.ui.services.HomeOverlayService;
import com.evberel.android.app.utils.PDLPUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

public class HomeActivity extends BaseActivity  implements
        MainFragment.MainFragmentListener,
        SubscriptionErrorFragment.OnSubscriptionErrorFragmentListener,
        View.OnClickListener {
    private static final String logTag = HomeActivity.class.getSimpleName();
    private MainFragment mainFragment;
    /**
     * Set on the main thread by the task started in onResume. It stays null when the user has no
     * exe id or generation throws, and then no typed value can match in showRemoveStuff.
     */
    private String oneTimePassword = null;
    /**
     * Whole seconds since the epoch of the previous title tap, compared in touchTitle against a
     * five-second window; 0 means no tap yet.
     */
    private long lastTouchTime = 0;
    private int tapCount = 0;

    /**
     * Static so other components can read it through isActivityVisible; true only between onResume
     * and onPause.
     */
    private static boolean activityVisible = false;
    /**
     * Non-null exactly while a blocker view is attached to the window manager.
     * preventStatusBarExpansion uses it to avoid adding a second view, and
     * enableStatusBarExpansion uses it to know what to remove.
     */
    private static CustomViewGroup statusBarBlocker = null;

    /**
     * Clears both Session flags, then replaces whatever fills the container.
     * commitAllowingStateLoss matters because this runs from an asynchronous callback that may
     * arrive after state is saved, where a plain commit throws IllegalStateException.
     */
    private void showSubscriptionError( String error) {
        Session.getInstance(this).setShouldHome(false);
        Session.getInstance(this).setShouldRun(false);

        SubscriptionErrorFragment subscrFragment = SubscriptionErrorFragment.newInstance(error);

        getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_main_container, subscrFragment, SubscriptionErrorFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    @SuppressLint("NewApi")
    public static void enableStatusBarExpansion(Context context) {
        try {
            WindowManager manager = ((WindowManager)context.getApplicationContext().getSystemService(context.WINDOW_SERVICE));

            if (manager != null && statusBarBlocker != null) {
                manager.removeView(statusBarBlocker);
                statusBarBlocker = null;
            }
        } catch (Exception e) {
            Log.e("Error", "enable app bar error");
        }
    }

    /**
     * Reports whether a HomeActivity is currently resumed.
     */
    public static boolean isActivityVisible() {
        try {
            return activityVisible;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings({"OverlayViewType", "WrongViewCast"})
    public static void preventStatusBarExpansion(Context context) {
        try {
            if (statusBarBlocker == null) {
                WindowManager manager = ((WindowManager)context.getApplicationContext().getSystemService(context.WINDOW_SERVICE));

                WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
                localLayoutParams.type = Properties.getLayoutFlagSystem();
                localLayoutParams.gravity = Gravity.TOP;
                // FLAG_NOT_FOCUSABLE leaves key input with the window beneath, and
                // FLAG_NOT_TOUCH_MODAL lets touches outside the strip reach other windows.
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        // Draws over status bar
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

                // getIdentifier returns 0 when the platform has no such dimension, so a fixed 60
                // pixels is used. Otherwise the dimension is converted to pixels, e.g. 24dp at
                // density 3.0 gives 72.
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                int result = 0;
                if (resourceId > 0) {
                    result = context.getResources().getDimensionPixelSize(resourceId);
                } else {
                    result = 60;
                }

                localLayoutParams.height = result;

                localLayoutParams.format = PixelFormat.TRANSPARENT;

                CustomViewGroup blocker = new CustomViewGroup(context);

                // The field is set only after addView succeeds, so a failed add leaves it null and
                // the next call tries again.
                if (manager != null) {
                    manager.addView(blocker, localLayoutParams);
                    statusBarBlocker = blocker;
                }
            }
        } catch (Exception e) {
            Log.e("Error", "prevent app bar error");
        }
    }

    /**
     * Prefers the overlay service and launches the activity only when HomeOverlayService.start
     * returns false. If startActivity throws, as it does from a non-activity context without
     * FLAG_ACTIVITY_NEW_TASK, it retries through startForced.
     */
    public static void start(Context from) {
        if (from == null) {
            return;
        }

        if (!HomeOverlayService.start(from)) {
            Intent intent = new Intent(from, HomeActivity.class);
            try {
                from.startActivity(intent);
            } catch (Exception e) {
                startForced(from);
            }
        }
    }

    /**
     * Same overlay check, then launches into a new task with any existing task cleared; exceptions
     * here propagate to the caller.
     */
    public static void startForced(Context from) {
        if (from == null) {
            return;
        }

        if (!HomeOverlayService.start(from)) {
            Intent intent = new Intent(from, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from.startActivity(intent);
        }
    }

    /**
     * Empty body so the back key neither finishes this screen nor leaves it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onChildRequested(String userId) {
        // Only the exact string "user" is mapped to "USER_LOGIN_ID"; any other id, including null,
        // is passed on unchanged before this screen closes.
        String clearUserId = userId;
        if (clearUserId != null && clearUserId.equals("user")) {
            clearUserId = "USER_LOGIN_ID";
        }
        LoginActivity.start(this, clearUserId);
        finish();
    }

    @Override
    public void onClick(View view) {
        // nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // During recovery, or once the overlay service has taken over, the activity finishes
        // before inflating its layout, so no fragment or listener is set up.
        if (PDLPApp.isAppRecovering(this)) {
            finish();
            return;
        } else {
            boolean hasOverlayActivated = HomeOverlayService.start(this);
            if (hasOverlayActivated) {
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_main);

        // The state counts as accepted when it is OK, or when it is ERROR and isAppOK was already
        // true. For example, ERROR after an earlier OK keeps the home screen. ERROR with the flag
        // false, or any other state, marks the app not OK, retitles the toolbar and shows the
        // error fragment.
        InitIO.getInstance(this).loadSubscriptionState(
                new InitIO.OnLoadSubscriptionStateListenner(){
                    @Override
                    public void onLoadSubscriptionState(String state) {
                        boolean sentAlreadyErrorConfirmAdded = PDLPApp.isAppOK(HomeActivity.this);
                        if (state.equals("SUBSCRIPTION_STATE_OK") || (state.equals("SUBSCRIPTION_STATE_ERROR") && sentAlreadyErrorConfirmAdded)) {
                            PDLPApp.setAppOK(HomeActivity.this, true);
                        } else {
                            PDLPApp.setAppOK(HomeActivity.this, false);
                            if (getSupportActionBar() != null) {
                                View viewTitle = findViewById(R.id.toolbar_title);
                                if (viewTitle != null) {
                                    TextView textTitle = (TextView) viewTitle;
                                    textTitle.setText(getString(R.string.activity_end_subscription_title));
                                }
                                getSupportActionBar().setDisplayShowTitleEnabled(false);
                            }
                            showSubscriptionError(state);
                        }
                    }
                }
        );

        // Replaces the default title with the custom toolbar title view, whose taps feed
        // touchTitle.
        if (getSupportActionBar() != null) {
            View viewTitle = findViewById(R.id.toolbar_title);
            if (viewTitle != null) {
                TextView textTitle = (TextView)viewTitle;
                textTitle.setText(getString(R.string.activity_home_title));
                viewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        touchTitle();
                    }
                });
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // A fresh create adds a new MainFragment. On recreation the reference saved under
        // "EXTRA_FRAG_HOME" is restored, falling back to a lookup by tag. If neither is found,
        // mainFragment stays null and refreshReceiver ignores broadcasts.
        if (savedInstanceState == null) {
            mainFragment =  MainFragment.newInstance(true, false, true);

            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container, mainFragment, MainFragment.class.getSimpleName()).commit();
        } else {
            Fragment fragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAG_HOME");
            if (!(fragment instanceof MainFragment)) {
                fragment = getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName());
                if (fragment == null) {
                    return;
                }
            }

            mainFragment = (MainFragment)fragment;
        }
    }

    @Override
    public void onInstantConfClicked(String userId) {
    }

    @Override
    public void onPairRequested() {
        CreateRemoteUserActivity.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered; that case is swallowed.
            unregisterReceiver(refreshReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;

        // The Knox flag is cleared before opening SecurityActivity, so the prompt appears on one
        // resume only.
        if (Pdlp2DataRecovery.isAfterRecoveryKnox(this) && !Pdlp2DataRecovery.isAfterRecoveryAdmin(this)) {
            Pdlp2DataRecovery.setAfterRecoveryKnox(this, false);
            SecurityActivity.start(this, SecurityActivity.REQUEST_TYPE_ASK_KNOX, SecurityActivity.SHORTCUT_OPEN_ASK_KNOX);
        }

        // Uses the raw bytes of the user's exe id as the key and generates the password for the
        // current time off the main thread; any failure yields null.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(
                    final Void... params) {

                try {
                    // Generating password with the user's unique id as key

                    TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator();
                    Date nowDate = new Date();
                    Date latered = new Date(nowDate.getTime()+TimeUnit.DAYS.toMillis(3));

                    String userExeId = UserIO.getInstance(HomeActivity.this).getUser().getUserExeId();
                    if (userExeId != null&& !userExeId.isEmpty()) {
                        byte[] key = userExeId.getBytes();

                        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

                        return String.valueOf(
                                totp.generateOneTimePassword(keySpec, nowDate));
                    }
                } catch (Exception e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(
                    final String secretString) {

                oneTimePassword = secretString;
            }
        }.execute();

        // Registered on every resume and paired with the unregister in onPause.
        registerReceiver(refreshReceiver, new IntentFilter("refresh_home_activity"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment throws for a fragment not attached to this manager, hence the isAdded check.
        if (mainFragment != null && mainFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_FRAG_HOME", mainFragment);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (PDLPApp.isAppRecovering(this)) {
            finish();
            return;
        }

        // Sends a device that still needs setup to the wizard before any blocking is applied.
        if (PDLPApp.mustSetupApp(this) && !PDLPApp.isAppRecovering(this)) {
            WizardActivity.start(this);
            finish();
            return;
        }

        // Called on every start; the static field makes repeated calls a no-op while a blocker is
        // attached, and nothing in this activity removes it.
        HomeActivity.preventStatusBarExpansion(this);

        // Closes the notification tray and system dialogs.
        try {
            // Newer Android versions may reject this broadcast from apps with a SecurityException,
            // which is caught and logged.
            Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogs);
        } catch (Exception e){
            LoggerToBack.warning(this, logTag, "fail sent intent ACTION_CLOSE_SYSTEM_DIALOGS: " + e.getMessage());
        }

        // Knox hardening is applied only when the app uses Knox, it is activated and the user
        // enabled it.
        if (PDLPApp.isAppUseKnox(this)) {
            if (PDLPApp.isKnoxActivated(this) && PDLPApp.getUserEnableKnox(this)) {
                KnoxSecurity knoxSecurity = new KnoxSecurity();
                knoxSecurity.secure(this,"");
            }
        }

        // Resets the session to home mode with no user, restoring the shouldHome flag that
        // showSubscriptionError clears.
        Session session = Session.getInstance(this);
        session.setShouldRun(false);
        session.setUserId("");
        session.setShouldHome(true);
    }

    @Override
    public void onUninstall() {
        PDLPUtils.openUninstallDialog(this);
    }

    public void removeEverything() {
        // Drops device-owner status first when the app uses it, then stops the session and starts
        // uninstalling with AdminReceiver.
        if (PDLPApp.isAppUseDeviceOwner(this)) {
            DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
            deviceOwnerUtils.removeDeviceOwner(this);
        }

        Session.getInstance(this).setShouldHome(false);
        Session.getInstance(this).setShouldRun(false);
        Session.getInstance(this).forceStop();

        AppUtils.uninstall(this, AdminReceiver.class);
    }

    /**
     * The dialog cannot be cancelled from outside, but either button dismisses it, so a wrong
     * entry means tapping the title again to retry.
     */
    public void showRemoveStuff() {
        final EditText input = new EditText(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.force_remove))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = input.getText().toString();
                        if (oneTimePassword != null && oneTimePassword.equals(value)) {
                            removeEverything();
                        } else {
                            input.setText("");
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        }).setIcon(android.R.drawable.ic_dialog_alert);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(input);
        alert.setCancelable(false);
        alert.show();
    }

    public void touchTitle() {
        // Example: taps at 100, 102, 104 and 105 seconds give counts 1, 2, 3 and 4, so the fourth
        // opens the dialog, and a fifth within five seconds opens another. A gap over five seconds
        // resets the count to 1.
        long timestampInSeconds = System.currentTimeMillis() / 1000;
        boolean isLater = timestampInSeconds - lastTouchTime > 5;
        if (isLater) {
            lastTouchTime = timestampInSeconds;
            tapCount = 1;
        } else {
            tapCount++;
            lastTouchTime = timestampInSeconds;
        }

        if (tapCount > 3) {
            showRemoveStuff();
        }
    }

    /**
     * Reloads the fragment when "refresh_home_activity" arrives while the activity is resumed.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mainFragment != null) {
                mainFragment.reload();
            }
        }

    };

    /**
     * Returns true from onInterceptTouchEvent, so it claims every touch it receives. onLayout is
     * empty because it has no children.
     */
    public static class CustomViewGroup extends ViewGroup {


        public CustomViewGroup(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {

        }
    }

}
