/*
 * Runs one screen in two modes, chosen by the IS_FROM_WIZARD_KEY extra. In wizard mode the web
 * view is hidden and a login fragment collects credentials. This activity validates them and calls
 * UserIO to log in or create an account. On login success it disables four app components and
 * restarts itself, passing the login token in the extra the web view loads. Otherwise the toolbar
 * is hidden, an optional intro dialog appears, and a JavaScript-enabled web view opens either that
 * extra or the server's "console" page. The dialog's back button reverses the component switch and
 * disables this activity.
 */
package com.evberel.android.app.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.arsnova.utils.network.URLUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Properties;
import com.evberel.android.app.emm.SetupManagementActivity;
import com.evberel.android.app.ui.fragments.WizardFragmentBase;
import com.evberel.android.app.ui.fragments.WizardLoginFragment;
import com.evberel.android.app.utils.AppRating;
import com.evberel.android.app.videoplayer.ui.activities.MainVideoActivity;

public class ConsoleActivity extends AppCompatActivity implements WizardFragmentBase.WizardFragmentListener {


    /**
     * Carries the address the web view loads in place of the default console page; start(Context,
     * String) sets it.
     */
    final static public String EXTRA_FIRST_CONNECT_URL = "com.evberel.android.app.EXTRA_FIRST_CONNECT_URL";
    /**
     * When true, onCreate shows the login fragment and hides the web view.
     */
    public final static String IS_FROM_WIZARD_KEY = "com.evberel.android.app.IS_FROM_WIZARD_KEY";
    /**
     * Local-storage key read with a default of true, so the intro dialog appears until the user
     * ticks its checkbox.
     */
    public final static String SHOULD_SHOW_DIALOG = "com.evberel.android.app.SHOULD_SHOW_DIALOG";
    /**
     * Assigned only in the wizard branch of onCreate; the login callbacks use it to bring the
     * login form back after a failure.
     */
    private WizardLoginFragment wizardLoginFragment;

    private Toolbar toolbar;

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }

    private void showConsoleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_activity_console, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();

        Button ok_button = view.findViewById(R.id.dialog_activity_console_ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button back_button = view.findViewById(R.id.dialog_activity_console_back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the app back in its unconfigured state: the setup flag is cleared and the
                // stored user removed before components are switched.
                PDLPApp.setAppSetup(ConsoleActivity.this, false);
                UserIO.getInstance(ConsoleActivity.this).clearUser();
                // If any call in this block throws, the remaining steps, finish() included, are
                // skipped.
                try {
                    PackageManager pm  = getApplicationContext().getPackageManager();
                    // SetupManagementActivity is disabled and the next three are enabled, the
                    // reverse of what a successful login sets. DONT_KILL_APP keeps the process
                    // alive while each change applies.
                    pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, SetupManagementActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, AutoStartActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, HomeActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, MainVideoActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    // HomeActivity is launched only after it has been enabled, since a disabled
                    // component cannot be started. This activity is disabled only after that
                    // launch.
                    HomeActivity.startForced(ConsoleActivity.this);
                    pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, ConsoleActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    finish();
                }catch(Exception ex){
                }
            }
        });

        final CheckBox show_again_checkbox = (CheckBox)view.findViewById(R.id.dialog_activity_console_checkbox);
        show_again_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box means "do not show again", so the stored value is the inverse of
                // the checkbox state.
                Local.saveBoolean(ConsoleActivity.this, SHOULD_SHOW_DIALOG, !isChecked);
            }
        });

        dialog.show();

    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_console);

        WebView webView = (WebView)findViewById(R.id.console_activity_webview);

        toolbar = findViewById(R.id.activity_base_toolbar);
        setSupportActionBar(toolbar);

        // A missing extra counts as false, so plain start() calls open web view mode.
        if (getIntent()!= null && getIntent().getBooleanExtra(IS_FROM_WIZARD_KEY, false)) {
            webView.setVisibility(View.GONE);
            // Reuses a fragment the fragment manager restored after recreation, so a second copy
            // is not added on top of it.
            wizardLoginFragment = (WizardLoginFragment) getSupportFragmentManager().findFragmentByTag(WizardLoginFragment.class.getSimpleName());
            if (wizardLoginFragment == null) {
                wizardLoginFragment = WizardLoginFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.activity_console_container, wizardLoginFragment, WizardLoginFragment.class.getSimpleName()).commit();
            }


            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(getString(R.string.console_activity_title));
                // The title goes into a custom toolbar TextView when the layout has one. The
                // action bar's own title is then hidden so the title does not appear twice.
                View toolbarTitle = findViewById(R.id.toolbar_title);
                if (toolbarTitle != null) {
                    ((TextView) toolbarTitle).setText(getString(R.string.console_activity_title));
                }
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        } else {

            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }

            boolean should_show_dialog = Local.loadBoolean(this, SHOULD_SHOW_DIALOG, true);

            if (should_show_dialog)
                showConsoleDialog();

            webView.setWebViewClient(new MyWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);


            // "console" is appended with no separator, so any slash between it and the host must
            // already end the server URL.
            String fullUrl = Properties.getServerUrl() + "console";

            // The extra wins when present; a null intent or a missing extra both fall back to the
            // console page.
            webView.loadUrl(getIntent() == null || getIntent().getStringExtra(EXTRA_FIRST_CONNECT_URL) == null ? fullUrl : getIntent().getStringExtra(EXTRA_FIRST_CONNECT_URL));

            AppRating.displayAppRatingAlertDialogIfNeeded(this);
        }

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ConsoleActivity.class);
        context.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because onSuccess calls this with the application context,
     * which has no task to start an activity in.
     */
    public static void start(Context context, String name) {
        Intent intent = new Intent(context, ConsoleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_FIRST_CONNECT_URL, name);
        context.startActivity(intent);
    }

    public static void startFromWizard(Context context) {
        Intent intent = new Intent(context, ConsoleActivity.class);
        intent.putExtra(IS_FROM_WIZARD_KEY, true);
        context.startActivity(intent);
    }

    @Override
    public int getMode(int backgroundSelectorCheckedId) {
        // Returns 0 whatever selector id is passed.
        return 0;
    }

    /**
     * This screen acts only on the login and account-creation callbacks; this one and the other
     * wizard callbacks below are empty.
     */
    @Override
    public void onIgnoreOptimization() {

    }

    @Override
    public void onLogin(String username, String password) {
        Resources res = getResources();
        int id;
        // Checks run in order: email format first, then an empty password. The network login
        // starts only when both pass.
        if (!URLUtils.isValidEmail(username)) {
            id = R.string.wizard_connection_error_email;
        } else if (TextUtils.isEmpty(password)) {
            id = R.string.wizard_connection_error_password;
        } else {
            UserIO.getInstance(ConsoleActivity.this).login(username, password, true, new UserIO.OnLoginListener() {
                @Override
                public void onError() {
                    Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_error_connection), Toast.LENGTH_SHORT).show();
                    // Brings the login form back so the user can try again.
                    wizardLoginFragment.showLogin();
                }

                @Override
                public void onServerError(String code, String message) {
                    Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_error_login), Toast.LENGTH_SHORT).show();
                    wizardLoginFragment.showLogin();
                }

                @Override
                public void onSuccess() {
                    // Success disables SetupManagementActivity, AutoStartActivity, HomeActivity
                    // and MainVideoActivity. An exception here is ignored, so the restart below
                    // still happens.
                    PackageManager pm  = getApplicationContext().getPackageManager();
                    try {
                        pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, SetupManagementActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, AutoStartActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, HomeActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        pm.setComponentEnabledSetting(new ComponentName(ConsoleActivity.this, MainVideoActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                    }
                    // If the stored user has no token and get returns null, String.valueOf turns
                    // it into the text "null" rather than throwing.
                    String token = String.valueOf(UserIO.getInstance(ConsoleActivity.this).getUser().get("login_token"));
                    // The new instance has no IS_FROM_WIZARD_KEY, so it opens in web view mode and
                    // loads this token string through EXTRA_FIRST_CONNECT_URL.
                    ConsoleActivity.start(getApplicationContext(), token);
                    finish();
                }
            });
            // Returning skips the error toast below, which only the two validation failures reach.
            return;
        }
        Toast.makeText(this, res.getString(id), Toast.LENGTH_LONG).show();
        wizardLoginFragment.showLogin();
    }

    @Override
    public void onCreateAccount(String email, String password, String confirmEmail, String confirmPassword) {
        Resources res = getResources();
        int id;
        // Validation order is: email format, email matches its confirmation, password not empty,
        // password matches its confirmation. The first check that fails picks the message.
        if (URLUtils.isValidEmail(email)) {
            if (email.equals(confirmEmail)) {
                if (TextUtils.isEmpty(password)) {
                    id = R.string.wizard_connection_error_password;
                } else if (password.equals(confirmPassword)) {
                    // The loading overlay belongs to the login fragment's layout and is found
                    // through the activity's view tree. Each callback hides it again.
                    final LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.fragment_wizard_login_loading_layout);
                    loadingLayout.setVisibility(View.VISIBLE);
                    UserIO.getInstance(ConsoleActivity.this).create(email, password, null, new UserIO.OnLoginListener() {
                        @Override
                        public void onError() {
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_error_connection), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onServerError(String error_code, String error_message) {
                            loadingLayout.setVisibility(View.GONE);
                            // Server error code "106" gets the account-already-exists message; any
                            // other code gets the generic parameters message.
                            if ("106".equals(error_code)) {
                                Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_error_creation_already_exist), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_error_creation_parameters), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onSuccess() {
                            loadingLayout.setVisibility(View.GONE);
                            Toast.makeText(ConsoleActivity.this, getResources().getString(R.string.wizard_connection_creation_ok), Toast.LENGTH_SHORT).show();
                            wizardLoginFragment.endCreateAcount();
                            // After creation the same credentials go through onLogin, which
                            // validates them again and then logs in.
                            onLogin(email, password);
                        }
                    });
                    return;
                } else {
                    id = R.string.wizard_connection_error_password_not_confirmed;
                }
            } else {
                id = R.string.wizard_connection_error_email_not_confirmed;
            }
        } else {
            id = R.string.wizard_connection_error_email;
        }
        Toast.makeText(this, res.getString(id), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoginReset() {

    }

    @Override
    public void onPinReset() {

    }

    @Override
    public void onNewPinReceived(String pin) {

    }

    @Override
    public void onNext() {

    }

    @Override
    public void onNextCompatibilityWarning() {

    }

    @Override
    public void openAdminSetting() {

    }

    @Override
    public void onNextDeviceOwner() {

    }

    @Override
    public void chooseType(String type) {

    }

    @Override
    public void onEnd() {

    }

    @Override
    public void openAppDetectSetting() {

    }

    @Override
    public void onNotificationAccess() {

    }

    @Override
    public void dontUseLauncher() {

    }

    @Override
    public void openLauncherSetting() {

    }

    @Override
    public void openPermissionSetting() {

    }

    @Override
    public void openOverlaySetting() {

    }

    @Override
    public void openWikoSetting() {

    }

    @Override
    public void onVPN() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow is enabled only in wizard mode; it returns to WizardActivity and closes
            // this screen.
            case android.R.id.home:
                WizardActivity.start(this);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        WebView webView = (WebView)findViewById(R.id.console_activity_webview);

        // In web view mode, back steps through page history. With no history neither branch runs
        // and super is not called, so the press is ignored and the activity stays open. In wizard
        // mode, back opens the wizard through startNew.
        if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else if (webView != null && webView.getVisibility() != View.VISIBLE){
            WizardActivity.startNew(this);
        }
    }

}
