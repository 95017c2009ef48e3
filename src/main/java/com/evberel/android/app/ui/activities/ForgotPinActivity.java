/*
 * Recovers the PIN once the account email and password are entered again. ForgotPinFragment
 * reports the credentials to onLogin, which checks them locally and then calls UserIO.checkLogin.
 * On success the PIN is read from the logged-in user's data, falling back to the locally saved
 * "save_pin" value, and shown with PDLPUtils.showCodePin. Validation, server and connection
 * failures each show a toast. Back navigation returns to LoginActivity.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.arsnova.utils.network.URLUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.evberel.android.app.R;
import com.evberel.android.app.ui.fragments.ForgotPinFragment;
import com.evberel.android.app.utils.PDLPUtils;

public class ForgotPinActivity extends BaseActivity implements ForgotPinFragment.ForgotPinFragmentListener {

    public static void start(Context context) {
        Intent i = new Intent(context, ForgotPinActivity.class);
        // CLEAR_TASK with NEW_TASK makes this the root of a fresh task, and NO_ANIMATION pairs
        // with the zero transition in onCreate.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(i);
    }

    @Override
    public void onBackPressed() {
        // Back opens LoginActivity with the "USER_LOGIN_ID" argument and finishes this screen, so
        // it is not kept behind the login.
        LoginActivity.start(this, "USER_LOGIN_ID");
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);

        disableElevation();

        if (getSupportActionBar() != null) {

            // If the custom title view exists it gets the forgot-PIN title, and the default action
            // bar title is hidden so that only the custom one shows.
            View toolbarTitle = findViewById(R.id.toolbar_title);

            if (toolbarTitle != null) {
                TextView textView = (TextView) toolbarTitle;
                textView.setText(getString(R.string.activity_forgot_pin_title));
            }

            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        setContentView(R.layout.activity_forgot_pin);

        // Added only on first creation; after recreation the fragment manager restores it, which
        // avoids a duplicate.
        if (savedInstanceState == null) {

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.activity_forgot_pin_container, ForgotPinFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onLogin(String emailAddress, String password) {

        // The email is checked before the password, so only the first failing check is reported
        // and no request is sent.
        if (!URLUtils.isValidEmail(emailAddress)) {
            Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_email), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, getResources().getString(R.string.wizard_connection_error_password), Toast.LENGTH_LONG).show();
        } else {
            UserIO.getInstance(this).checkLogin(emailAddress, password, new UserIO.OnLoginListener() {
                @Override
                public void onSuccess() {

                    // String.valueOf turns a missing or null "pin" entry into the text "null",
                    // which is why the check below compares against that string as well as null
                    // and empty.
                    String pin = String.valueOf(UserIO.getInstance(ForgotPinActivity.this).getUser().get("pin"));

                    // Fall back to the locally saved PIN when the server returns none
                    if (pin == null || pin.equals("null") || pin.isEmpty()) {
                        // The local fallback is passed on unchanged, even if it is itself empty or
                        // null.
                        pin = Local.loadString(ForgotPinActivity.this, "save_pin");
                    }

                    PDLPUtils.showCodePin(ForgotPinActivity.this, pin);
                }

                @Override
                public void onServerError(String errorCode, String errorCategory) {
                    // The error code and category are ignored; any server rejection shows the same
                    // login error.
                    Toast.makeText(ForgotPinActivity.this, getResources().getString(R.string.wizard_connection_error_login), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError() {
                    Toast.makeText(ForgotPinActivity.this, getResources().getString(R.string.wizard_connection_error_connection), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onLoginReset() {

    }
}
