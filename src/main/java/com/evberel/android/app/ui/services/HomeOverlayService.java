/*
 * Runs a full-screen system overlay that serves as a home screen and a PIN login in front of the
 * device. goHome resets the session and shows a grid with the parent entry first, then the
 * children; picking an entry calls goLogin, which swaps in a PIN view and starts a 20-second
 * countdown that returns home. onLoginRequested checks the PIN. A parent match opens a menu
 * dialog; a child match makes that child the session user, may start a secure space or the VPN,
 * and closes the overlay. Parent failures are counted in persisted Local longs that the hidden
 * removal dialog also reads and updates, so three failures lock both for 60 seconds.
 */
package com.evberel.android.app.ui.services;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.arsnova.utils.compatibility.MarshmallowUtils;
import com.quavomex.android.filtervpn.vpn.Command;
import com.quavomex.android.filtervpn.vpn.MyVpnService;
import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SendIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.views.PinEntryView;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.model.User;
import com.evberel.android.app.safeguards.AdminReceiver;
import com.evberel.android.app.ui.activities.CreateRemoteUserActivity;
import com.evberel.android.app.ui.activities.EnterRuPinActivity;
import com.evberel.android.app.ui.activities.ForgotPinActivity;
import com.evberel.android.app.ui.activities.HomeActivity;
import com.evberel.android.app.ui.activities.LoginActivity;
import com.evberel.android.app.ui.activities.MainActivity;
import com.evberel.android.app.ui.activities.PanicButtonActivity;
import com.evberel.android.app.ui.activities.PriorityNumbersActivity;
import com.evberel.android.app.ui.activities.SecureSpaceActivity;
import com.evberel.android.app.ui.activities.WizardActivity;
import com.evberel.android.app.ui.adapters.RemoteUserAdapter;
import com.evberel.android.app.utils.PDLPUtils;

import java.util.List;

public class HomeOverlayService extends Service {

    /**
     * windowManager is obtained in goHome and reused by goLogin. overlayView is the view currently
     * attached; each method that adds a new view removes this one first, and finish and onDestroy
     * detach it.
     */
    private WindowManager windowManager;
    private View overlayView;

    private RemoteUserAdapter remoteUserAdapter;
    /**
     * Built in goLogin and shown only after a correct parent PIN. onClose reads it to decide
     * whether the countdown may return home.
     */
    private AlertDialog menuDialog;
    private TextView titleText;
    private PinEntryView pinEntryView;
    /**
     * Expected PIN for the current loginId. goLogin sets it to null first, so it is loaded again
     * on every login screen.
     */
    private String savedPin;
    private TextView tooManyErrorsText;
    private TextView timerText;
    /**
     * Seconds of the latest title tap and the length of the current run of quick taps, used by
     * touchTitle.
     */
    private long lastTouchTime = 0;
    private int touchCount = 0;
    /**
     * Parent-login failure state, with times in seconds since the epoch. Each value is mirrored in
     * Local under NB_TRY_EXTRA, FIRST_TRY_EXTRA and LAST_TRY_EXTRA so it survives restarts of the
     * service.
     */
    private long tryCount;
    private long firstTryTime;
    private long lastTryTime;
    /**
     * Seconds left before the login view goes back home; set to 20 in goLogin and decremented by
     * countdownRunnable.
     */
    private long countdownSeconds;
    /**
     * True while the login view hides PIN entry and shows the lockout message instead.
     */
    private boolean forbidden = false;
    /**
     * Created lazily by startCountdown and set to null by stopCountdown, so a later start gets a
     * fresh Handler.
     */
    private Handler handler;

    /**
     * "USER_LOGIN_ID" for the parent, a child's id otherwise, and null while the home grid is
     * shown.
     */
    private String loginId;

    /**
     * Starts MyVpnService for the child just logged in, using the filter id stored offline for the
     * session user and the server host. The PendingIntent points back at this service and is
     * passed as the VPN's notification intent. The overlay then closes.
     */
    private void startVpn() {

        String userId = Session.getInstance(this).getUserId();
        String filterId = LoadIO.getInstance(this).loadStringOffline(userId, "filter_id");

        Intent vpnIntent = new Intent(this, MyVpnService.class);
        vpnIntent.putExtra("COMMAND", Command.START.ordinal());
        vpnIntent.putExtra("VPN_FILTER_ID_EXTRA", filterId);
        vpnIntent.putExtra("VPN_APP_HOST", Properties.getServerHost());
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, HomeOverlayService.class), PendingIntent.FLAG_IMMUTABLE);
        vpnIntent.putExtra("NOTIFICATION_INTENT", pendingIntent);
        startService(vpnIntent);
        finish();
    }

    /**
     * Returns true only on Marshmallow or later and only with overlay permission granted, and only
     * then starts the service. On older versions it returns false without starting anything, so a
     * caller can use another screen.
     */
    public static boolean start(Context context) {
        if (context == null)
            return false;

        if (MarshmallowUtils.isMarshmallow()) {
            if (MarshmallowUtils.isOverlayEnabled(context) == false) {
                return false;
            } else {
                context.startService(new Intent(context, HomeOverlayService.class));
                return true;
            }
        }
        return false;
    }

    /**
     * Ticks once a second. While forbidden, or when there is no timer view, it shows the seconds
     * left in the lockout and lifts the lock once that reaches zero. Otherwise it counts down:
     * from 20, the text shows 19 down to 1, and the twentieth tick calls onClose. It returns
     * without reposting there, because goHome clears the handler and ends the chain.
     */
    final Runnable countdownRunnable = new Runnable() {
        public void run() {

            if (forbidden || timerText == null) {
                long timeToReset = getTimeToReset();
                if (tooManyErrorsText != null) {
                    tooManyErrorsText.setVisibility(View.VISIBLE);
                    tooManyErrorsText.setText(getString(R.string.fragment_login_timer_to_many_errors, String.valueOf(timeToReset)));
                }
                if (timeToReset <= 0) {
                    setForbidden(false);
                }
            } else {

                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    onClose();
                    return;
                } else {
                    timerText.setText(getString(R.string.fragment_login_timer, String.valueOf(countdownSeconds)));
                }
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Removing pending callbacks first keeps a single tick chain running when the login view is
     * rebuilt. The first tick comes one second later.
     */
    void startCountdown() {
        // remove any existing callbacks to the handler
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(countdownRunnable);
        }

        // start the initial runnable task by posting through the handler
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Cancels the pending tick. A run already in progress still calls handler.postDelayed at its
     * end, which is why the countdown branch returns right after onClose.
     */
    void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler = null;
        }
    }

    /**
     * Mirrors an activity's finish for this service: it detaches the overlay, stops the ticks and
     * stops the service.
     */
    public void finish() {

        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }

        stopCountdown();
        stopSelf();
    }

    /**
     * Seconds left in the 60-second lockout that starts at lastTryTime. For example, with
     * lastTryTime 1000 and the clock at 1045 it returns 15. The result goes negative once the
     * lockout is over, and callers treat any value of zero or less as expired.
     */
    public long getTimeToReset() {
        Long tsLong = System.currentTimeMillis() / 1000;

        // delta time
        Long deltatime = 60 - (tsLong - lastTryTime);
        return deltatime;
    }

    /**
     * Rebuilds the home grid. It clears the login, stops the countdown and marks the session to
     * stop running with no current user.
     */
    public void goHome() {

        // check if the app must setup or must recover
        loginId = null;
        stopCountdown();
        // While the app is recovering, the overlay closes without showing anything. When setup is
        // still needed, the wizard opens and the overlay closes.
        if (PDLPApp.isAppRecovering(this)) {
            finish();
            return;
        } else if (PDLPApp.mustSetupApp(this) && !PDLPApp.isAppRecovering(this)) {
            WizardActivity.startNew(this);
            finish();
            return;
        }

        HomeActivity.preventStatusBarExpansion(this);

        // Asks the system to close open system dialogs such as the notification shade. A failure
        // is only logged, and the grid is still shown.
        try {
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.sendBroadcast(it);
        } catch (Exception ex) {
            LoggerToBack.warning(this, "HomeOverlayService", "fail sent intent ACTION_CLOSE_SYSTEM_DIALOGS: " + ex.getMessage());
        }

        // Applies the Knox lock with an empty id when Knox is in use, activated and enabled by the
        // user.
        if (PDLPApp.isAppUseKnox(this)) {
            if (PDLPApp.isKnoxActivated(this) && PDLPApp.getUserEnableKnox(this)) {
                new KnoxSecurity().secure(this, "");
            }
        }

        // stop the app
        Session session = Session.getInstance(this);
        if (session != null) {
            session.setShouldRun(false);
            session.setUserId("");
            session.setShouldHome(true);
        }

        // Detaches any login view before inflating the grid, so only one overlay stays attached.
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.service_overlay_main, null);
        GridView gridView = (GridView) overlayView.findViewById(R.id.fragment_main_children);

        // Set the adapter
        remoteUserAdapter = new RemoteUserAdapter(this, false, false);
        remoteUserAdapter.setListener(new RemoteUserAdapter.OnInstantConfClickedListener() {

            @Override
            public void onConfClicked(String userId) {
                onChildRequested(userId);
            }

            @Override
            public void onInstantConfClicked(String userId) {
                HomeOverlayService.this.onInstantConfClicked(userId);
            }
        });
        gridView.setAdapter(remoteUserAdapter);
        // The add-child tile starts pairing. Any other tile passes its user's id to
        // onChildRequested, which turns the id "user" into the parent login id.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (remoteUserAdapter == null)
                    return;

                if (remoteUserAdapter.isAddChild(position))
                    onPairRequested();
                else {
                    RemoteUser remoteUser = (RemoteUser) remoteUserAdapter.getItem(position);
                    onChildRequested(remoteUser.getId());
                }
            }
        });

        ProgressBar progressBar = (ProgressBar) overlayView.findViewById(R.id.fragment_main_progress);
        progressBar.setVisibility(View.GONE);

        if (session != null) {
            List<RemoteUser> remoteUsers = session.getRemoteUsers();
            CustomObject user = UserIO.getInstance(this).getUser();
            String user_email = null;
            if (user != null) {
                user_email = String.valueOf(user.get("user_email"));
            }

            if (user_email != null && user_email.split("@").length > 0) {
                user_email = user_email.split("@")[0];
            }
            if (user_email == null || user_email.isEmpty() || user_email.equals("null")) {
                user_email = "User";
            }
            remoteUsers.add(0, new User(user_email));
            if (remoteUserAdapter != null) {
                remoteUserAdapter.setData(remoteUsers);
            }
        }

        // Taps on the title feed touchTitle, which opens the removal dialog after a quick run of
        // taps.
        View viewtitle = overlayView.findViewById(R.id.toolbar_title);
        if (viewtitle != null) {
            TextView titleText = (TextView) viewtitle;
            titleText.setText(getString(R.string.activity_home_title));
            viewtitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchTitle();
                }
            });
        }

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());

        // FLAG_NOT_FOCUSABLE keeps the grid from taking key input. goLogin uses no flags so the
        // PIN field and the Back key work.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Properties.getLayoutFlagPhone(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        windowManager.addView(overlayView, params);
    }

    /**
     * Replaces the current overlay with the PIN login for loginId. It loads the failure counters
     * and the expected PIN, prepares the parent menu dialog and starts the countdown.
     */
    public void goLogin() {
        this.savedPin = null;
        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }

        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Focusable root that turns Back into a return to the home grid and does not pass the key
        // on.
        FrameLayout frameLayout = new FrameLayout(this) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {

                int keyCode = event.getKeyCode();
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    goHome();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        // inflate with a root attaches the layout to frameLayout and returns frameLayout, so
        // myView is the key-handling root.
        View myView = inflater.inflate(R.layout.service_overlay_login, frameLayout);

        // default: hidden
        myView.findViewById(R.id.fragment_login_forgot_button).setVisibility(View.GONE);
        myView.findViewById(R.id.fragment_login_uninstall_button).setVisibility(View.GONE);

        // onTextChanged submits the PIN once it reaches the configured length, which defaults to 4
        // if the resource lookup throws. afterTextChanged runs after it and clears the field, so
        // the next try starts empty.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String enteredPin = HomeOverlayService.this.pinEntryView.getText().toString();
                int codeLength = 4;
                try {
                    codeLength = HomeOverlayService.this.getResources().getInteger(R.integer.system_pin_code_length);
                } catch (Exception ex) {
                }

                if (enteredPin.length() == codeLength) {
                    onLoginRequested(enteredPin);

                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(pinEntryView.getWindowToken(), 0);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String enteredPin = HomeOverlayService.this.pinEntryView.getText().toString();
                int codeLength = 4;
                try {
                    codeLength = HomeOverlayService.this.getResources().getInteger(R.integer.system_pin_code_length);
                } catch (Exception ex) {
                }

                if (enteredPin.length() == codeLength) {
                    pinEntryView.clearText();
                }
            }
        };

        pinEntryView = (PinEntryView) myView.findViewById(R.id.fragment_login_pin_entry);

        pinEntryView.addTextChangedListener(textWatcher);

        titleText = (TextView) myView.findViewById(R.id.fragment_login_title);

        tooManyErrorsText = (TextView) myView.findViewById(R.id.fragment_login_timer_to_many_errors);

        // The priority numbers button is shown only on devices with telephony. It opens the
        // numbers screen for the current login and closes the overlay.
        Button panicButton = (Button) myView.findViewById(R.id.fragment_login_priority_numbers);
        panicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PriorityNumbersActivity.start(HomeOverlayService.this, loginId);
                finish();
            }
        });

        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            panicButton.setVisibility(View.VISIBLE);
            panicButton.setText(getString(R.string.priority_numbers_button));
            panicButton.setTextColor(getResources().getColor(R.color.emergencyContactColor));
        } else {
            panicButton.setVisibility(View.GONE);
        }

        timerText = (TextView) myView.findViewById(R.id.fragment_login_timer);

        // Reloads the persisted counters, because onLoginRequested and showRemoveStuff may have
        // changed them.
        tryCount = Local.loadLong(this, "NB_TRY_EXTRA");
        firstTryTime = Local.loadLong(this, "FIRST_TRY_EXTRA");
        lastTryTime = Local.loadLong(this, "LAST_TRY_EXTRA");

        View viewtitle = myView.findViewById(R.id.toolbar_title);
        if (viewtitle != null) {
            TextView title = (TextView) viewtitle;
            title.setText(getString(R.string.activity_login_label));
        }

        // The lockout applies only to the parent login. Counters reset after 60 s since the first
        // failure without a lockout, or 60 s after a lockout. For example, with lastTryTime 1000
        // the view is locked at 1030 and reset at 1060. Otherwise three or more failures keep it
        // locked.
        boolean metForbidden = false;
        if ("USER_LOGIN_ID".equals(this.loginId)) {
            Long tsLong = System.currentTimeMillis() / 1000;

            long diff = tsLong - firstTryTime;
            if ((diff >= 60 && lastTryTime == 0) || (lastTryTime != 0 && tsLong - lastTryTime >= 60)) {
                firstTryTime = 0;
                lastTryTime = 0;
                tryCount = 0;

                Local.saveLong(this, "FIRST_TRY_EXTRA", firstTryTime);
                Local.saveLong(this, "LAST_TRY_EXTRA", lastTryTime);
                Local.saveLong(this, "NB_TRY_EXTRA", tryCount);

            } else if (tryCount >= 3) {
                metForbidden = true;
            }

            // Forgot-PIN and uninstall-help buttons exist only on the parent login. Their dialogs
            // use the system window type so they can appear from a service.
            View viewForgot = myView.findViewById(R.id.fragment_login_forgot_button);
            viewForgot.setVisibility(View.VISIBLE);
            viewForgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("USER_LOGIN_ID".equals(loginId)) {
                        ForgotPinActivity.start(HomeOverlayService.this);
                        finish();
                    }
                }
            });

            View viewUninstall = myView.findViewById(R.id.fragment_login_uninstall_button);
            viewUninstall.setVisibility(View.VISIBLE);
            viewUninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog dialog = PDLPUtils.createHowToUninstallDialog(HomeOverlayService.this);
                    dialog.getWindow().setType(Properties.getLayoutFlagSystem());
                    dialog.show();
                }
            });
        } else {
            myView.findViewById(R.id.fragment_login_forgot_button).setVisibility(View.GONE);
            myView.findViewById(R.id.fragment_login_uninstall_button).setVisibility(View.GONE);
        }

        // Runs after the views are found so it can hide or show them.
        setForbidden(metForbidden);

        // The parent PIN comes from the account object first and from Local "save_pin" when that
        // is missing, empty or the text "null". A child's PIN comes from offline storage.
        if (savedPin == null) {
            if ("USER_LOGIN_ID".equals(loginId)) {
                CustomObject parentUser = UserIO.getInstance(this).getUser();
                savedPin = parentUser != null ? String.valueOf(parentUser.get("pin")) : null;
                if (savedPin == null || savedPin.equals("null") || savedPin.isEmpty()) // if not in web
                {
                    savedPin = Local.loadString(this, "save_pin");
                }
            } else { // childs
                savedPin = LoadIO.getInstance(this).loadStringOffline(loginId, "pin");
            }
        }

        // A child with no stored PIN is sent to the PIN-creation screen instead, and the overlay
        // closes.
        if ("USER_LOGIN_ID".equals(loginId) == false && loginId != null) {
            if (savedPin == null || savedPin.isEmpty() || savedPin.equals("null")) {
                HomeActivity.enableStatusBarExpansion(this);
                EnterRuPinActivity.start(this, loginId);
                this.finish();
                return;
            }
        }

        // Menu shown after a correct parent PIN. Configure sends a parent-connection ping and
        // opens the main screen. Disable stops the session and logs out. Cancel returns to the
        // grid.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = inflater.inflate(R.layout.dialog_fragment_main, null);

        LinearLayout time = (LinearLayout) dialogView.findViewById(R.id.dialog_fragment_main_configure);
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // send a ping
                SendIO.getInstance(HomeOverlayService.this).sendParentConnection();

                MainActivity.startForced(HomeOverlayService.this);
                menuDialog.dismiss();
                finish();
            }
        });

        LinearLayout disable = (LinearLayout) dialogView.findViewById(R.id.dialog_fragment_main_disable);
        disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send a ping
                SendIO.getInstance(HomeOverlayService.this).sendParentConnection();
                HomeActivity.enableStatusBarExpansion(HomeOverlayService.this);
                // stop the app
                Session session = Session.getInstance(HomeOverlayService.this);
                // Both flags false end kiosk mode, unlike goHome, which keeps shouldHome true.
                session.setShouldRun(false);
                session.setShouldHome(false);

                menuDialog.dismiss();

                LoginActivity.logout(HomeOverlayService.this);
                finish();
            }
        });

        View cancelButton = dialogView.findViewById(R.id.dialog_fragment_main_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeOverlayService.this.goHome();
                menuDialog.dismiss();

            }
        });

        int colorBlue = getResources().getColor(R.color.accent_wizard);
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_fragment_main_disable_image);
        imageView.setColorFilter(colorBlue);

        imageView = (ImageView) dialogView.findViewById(R.id.dialog_fragment_main_configure_image);
        imageView.setColorFilter(colorBlue);

        builder.setView(dialogView);

        menuDialog = builder.create();
        // Setting a system window type lets a service show the dialog without an activity.
        menuDialog.getWindow().setType(Properties.getLayoutFlagSystem());

        LoggerToBack.info(this, "HomeOverlayService", "log in: " + loginId);

        // Gives 20 seconds to enter a PIN. While locked, the timer stays hidden and
        // countdownRunnable shows the lockout time instead.
        countdownSeconds = 20;
        timerText.setText(getString(R.string.fragment_login_timer, String.valueOf(countdownSeconds)));
        timerText.setVisibility(forbidden ? View.GONE : View.VISIBLE);
        startCountdown();
        // Flags 0 make this window focusable so the PIN field and dispatchKeyEvent get keys.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Properties.getLayoutFlagPhone(),
                0,
                PixelFormat.TRANSPARENT);

        this.overlayView = myView;

        windowManager.addView(overlayView, params);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the parent entry's id "user" to "USER_LOGIN_ID" and passes any other id, including
     * null, through as a child id.
     */
    public void onChildRequested(String childUserId) {
        if (childUserId != null && childUserId.equals("user"))
            loginId = "USER_LOGIN_ID";
        else
            loginId = childUserId;
        goLogin();
    }

    /**
     * Called when the countdown reaches zero. While the parent menu is open nothing happens, and
     * since the runnable returns after this call, the countdown ends there.
     */
    public void onClose() {
        if (menuDialog.isShowing()== false)
           goHome();
    }

    /**
     * Shows the grid as soon as the service is created, so start only has to start the service.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        goHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (overlayView != null) {
            windowManager.removeView(overlayView);
            overlayView = null;
        }

        stopCountdown();
    }

    public void onInstantConfClicked(String childUserId) {
    }

    /**
     * Checks a full-length PIN against savedPin and routes on parent or child.
     */
    public void onLoginRequested(String enteredPin) {

        if (enteredPin == null || enteredPin.length() != getResources().getInteger(R.integer.system_pin_code_length)) {
            Toast.makeText(this, R.string.fragment_login_pin_empty_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Only parent failures are counted. The first one stamps firstTryTime, and the third
        // stamps lastTryTime and locks. For example, failures at 100, 110 and 120 give tryCount 3
        // and lastTryTime 120, locking until 180. Child failures only show the toast.
        if (enteredPin.equals(savedPin) == false) {
            if ("USER_LOGIN_ID".equals(loginId)) {
                if (tryCount == 0) { // Start Chrono when first failure
                    firstTryTime = System.currentTimeMillis() / 1000;
                }
                tryCount++;

                if (tryCount >= 3) {
                    lastTryTime = System.currentTimeMillis() / 1000;
                    setForbidden(true);

                }

                Local.saveLong(this, "LAST_TRY_EXTRA", lastTryTime);
                Local.saveLong(this, "FIRST_TRY_EXTRA", firstTryTime);
                Local.saveLong(this, "NB_TRY_EXTRA", tryCount);

            } else {
                setForbidden(false);
            }

            Toast.makeText(this, R.string.fragment_login_pin_wrong, Toast.LENGTH_SHORT).show();

        } else {
            final Session session = Session.getInstance(HomeOverlayService.this);
            // Knox is applied for the id that logged in.
            if (PDLPApp.isAppUseKnox(this)) {
                if (PDLPApp.isKnoxActivated(this) && PDLPApp.getUserEnableKnox(this)) {
                    new KnoxSecurity().secure(this, loginId);
                }
            }

            // Parent success clears the failure counters, stores the login state flag and opens
            // the menu over the login view.
            if ("USER_LOGIN_ID".equals(loginId)) {

                reset();

                Local.saveBoolean(this, "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STORE_KEY",
                        "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STATE", true);
                HomeActivity.enableStatusBarExpansion(HomeOverlayService.this);
                menuDialog.show();

            } else {

                // The can-call permission is sent once per child on this device; the flag key is
                // the child id plus a suffix.
                if (Local.loadBoolean(this, loginId + "hasPhoneCallSend", false) == false) {
                    Local.saveBoolean(this, loginId + "hasPhoneCallSend", true);
                    SaveIO.getInstance(this).saveCanCall(loginId, true, null);
                }

                boolean secureSpace = Local.loadBoolean(this, loginId, "secure_space");

                LoadIO.getInstance(this).loadEverything(loginId, true, null);

                // Makes the child the session user and lets the session run, which goHome turned
                // off.
                session.setUserId(loginId);
                session.setConnected(loginId);
                session.setShouldRun(true);

                // Enables the panic button launcher icon when the child has priority numbers. A
                // failure to load them is only logged.
                try {
                    LoadIO.getInstance(this).loadPriorityNumbers(loginId, false, new LoadIO.PriorityNumbersLoadedListener() {

                        @Override
                        public void onPriorityNumbersLoad(List<Contact> priorityNumbers) {

                            if (priorityNumbers != null && priorityNumbers.isEmpty() == false) {
                                AppUtils.setAppIconEnabled(HomeOverlayService.this, PanicButtonActivity.class, true);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Logger.log(ex.getMessage());
                }

                // Starts the secure space overlay, or its activity when the overlay cannot start,
                // for example without overlay permission.
                if (secureSpace) {
                    if (SecureSpaceOverlayService.start(this) == false) {
                        SecureSpaceActivity.startMe(this);
                    }
                }

                HomeActivity.enableStatusBarExpansion(HomeOverlayService.this);
                LoginActivity.logout(HomeOverlayService.this);
                // Looks up the child's display name for the toast; if ids repeat, the last match
                // wins.
                String name = "";
                for (RemoteUser user : session.getRemoteUsers()) {
                    if (user.getId().equals(loginId)) {
                        name = user.getName();
                    }
                }

                if (name != null && name.isEmpty() == false) {
                    Toast.makeText(this, getString(R.string.connection_toast, name), Toast.LENGTH_SHORT).show();
                }

                // startVpn also finishes the overlay, so both branches close it.
                if (session.isFiltered()) {
                    startVpn();
                } else {
                    finish();
                }
            }
        }
    }

    public void onPairRequested() {

        CreateRemoteUserActivity.start(this);
    }

    /**
     * Removes device-owner status when the app uses it, stops the session and starts uninstalling
     * through the admin receiver.
     */
    public void removeEverything() {

        if (PDLPApp.isAppUseDeviceOwner(this)) {
            new DeviceOwnerUtils().removeDeviceOwner(this);
        }

        Session session = Session.getInstance(HomeOverlayService.this);
        session.setShouldHome(false);
        session.setShouldRun(false);
        session.forceStop();

        AppUtils.uninstall(this, AdminReceiver.class);

    }

    /**
     * Clears the parent failure counters in memory and in Local.
     */
    public void reset() {
        firstTryTime = 0;
        lastTryTime = 0;
        tryCount = 0;

        Local.saveLong(this, "FIRST_TRY_EXTRA", firstTryTime);
        Local.saveLong(this, "LAST_TRY_EXTRA", lastTryTime);
        Local.saveLong(this, "NB_TRY_EXTRA", tryCount);
    }

    /**
     * Each view is null-checked because setForbidden can run before goLogin has found them, for
     * example from the countdown.
     */
    public void setForbidden(boolean must) {
        forbidden = must;
        if (forbidden) {
            if (pinEntryView != null) {
                pinEntryView.setVisibility(View.GONE);
            }

            if (titleText != null) {
                titleText.setVisibility(View.GONE);
            }

            if (timerText != null) {
                timerText.setVisibility(View.GONE);
            }

            if (tooManyErrorsText != null) {
                tooManyErrorsText.setVisibility(View.VISIBLE);
                long timeToReset = getTimeToReset();
                tooManyErrorsText.setText(getString(R.string.fragment_login_timer_to_many_errors, String.valueOf(timeToReset)));
            }

        } else {
            if (pinEntryView != null) {
                pinEntryView.setVisibility(View.VISIBLE);
            }

            if (titleText != null) {
                titleText.setVisibility(View.VISIBLE);
            }

            if (timerText != null) {
                timerText.setVisibility(View.VISIBLE);
            }

            if (tooManyErrorsText != null) {
                tooManyErrorsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hidden dialog that removes the app when given the parent PIN. It keeps to the same
     * three-failure, 60-second lockout as the parent login.
     */
    public void showRemoveStuff() {

        final EditText input = new EditText(this);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getString(R.string.force_remove))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        String text = input.getText().toString();
                        String parentPin = loadParentPin();
                        // Wrong PINs count with the parent login's failures, and its lockout refuses
                        // even the right one until the minute has passed.
                        long now = System.currentTimeMillis() / 1000;
                        tryCount = Local.loadLong(HomeOverlayService.this, "NB_TRY_EXTRA");
                        lastTryTime = Local.loadLong(HomeOverlayService.this, "LAST_TRY_EXTRA");
                        boolean locked = tryCount >= 3 && now - lastTryTime < 60;
                        if (locked == false && parentPin != null && parentPin.isEmpty() == false && parentPin.equals("null") == false
                                && parentPin.equals(text)) {
                            removeEverything();
                        } else {
                            input.setText("");
                            if (locked) {
                                Toast.makeText(HomeOverlayService.this, getString(R.string.fragment_login_timer_to_many_errors, String.valueOf(getTimeToReset())), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A lockout that is over starts the count again.
                            tryCount = tryCount >= 3 ? 1 : tryCount + 1;
                            // For example, from 2 a wrong PIN makes 3 and stamps lastTryTime, so
                            // this dialog and the next parent login both refuse for 60 s.
                            // firstTryTime is left as it is.
                            if (tryCount >= 3) {
                                lastTryTime = now;
                            }
                            Local.saveLong(HomeOverlayService.this, "LAST_TRY_EXTRA", lastTryTime);
                            Local.saveLong(HomeOverlayService.this, "NB_TRY_EXTRA", tryCount);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert);

        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(input);
        // Not cancelable, so only Yes or No closes it.
        alert.setCancelable(false);

        AlertDialog dialog = alert.create();
        dialog.getWindow().setType(Properties.getLayoutFlagSystem());
        dialog.show();
    }

    /**
     * Uses the same fallback as goLogin: the account PIN, then Local "save_pin" when missing,
     * empty or "null". It may return null.
     */
    private String loadParentPin() {
        String pin = null;
        CustomObject user = UserIO.getInstance(this).getUser();
        if (user != null) {
            pin = String.valueOf(user.get("pin"));
        }
        if (pin == null || pin.equals("null") || pin.isEmpty()) {
            pin = Local.loadString(this, "save_pin");
        }
        return pin;
    }

    /**
     * Counts taps with gaps of five seconds or less. Taps at 0, 2, 4 and 6 s give counts 1 to 4,
     * and the fourth opens the removal dialog. Each further quick tap opens another one.
     */
    public void touchTitle() {
        Long tsLong = System.currentTimeMillis() / 1000;

        if ((tsLong - lastTouchTime) > 5) {
            lastTouchTime = tsLong;
            touchCount = 1;
        } else {
            touchCount++;
            lastTouchTime = tsLong;
        }

        if (touchCount > 3) {
            showRemoveStuff();
        }
    }
}
