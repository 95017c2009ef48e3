/*
 * Gates entry behind a PIN, in one of two modes chosen by the IS_PARENT_USER_EXTRA value:
 * USER_LOGIN_ID checks the parent PIN and counts failed tries, while any other value checks the
 * PIN stored offline for that device id. onCreate restores the try counters, decides whether entry
 * is currently blocked, resolves the expected PIN and adds a LoginFragment, whose callbacks then
 * drive the outcome. A persisted boolean under LOGIN_STORE_KEY/LOGIN_STATE holds the logged-in
 * state read and written by the static helpers. A good parent PIN opens MainDialogFragment, whose
 * callbacks route onward; a good device PIN updates the Session and finishes.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SendIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.dialogs.MainDialogFragment;
import com.evberel.android.app.ui.fragments.LoginFragment;
import com.evberel.android.app.ui.services.SecureSpaceOverlayService;
import com.evberel.android.app.utils.PDLPUtils;

import java.util.List;

public class LoginActivity extends AppCompatActivity implements LoginFragment.LoginListener,
        MainDialogFragment.MainDialogFragmentListener
{
    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String IS_PARENT_USER_EXTRA = "IS_PARENT_USER_EXTRA";

    public static final String LOGIN_STORE_KEY = "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STORE_KEY";
    public static final String LOGIN_STATE     = "com.belmevel.android.child.ui.activities.LoginActivity.LOGIN_STATE";

    public static final String USER_LOGIN_ID = "USER_LOGIN_ID";
    public static final String LAST_TRY_EXTRA = "LAST_TRY_EXTRA";
    public static final String NB_TRY_EXTRA = "NB_TRY_EXTRA";
    public static final String FIRST_TRY_EXTRA = "FIRST_TRY_EXTRA";
    /**
     * Failed parent tries and epoch seconds of the first failure and of the failure that hit the
     * limit, mirrored in Local under the *_EXTRA keys so a restart keeps them; 0 means not set.
     */
    private long nbTry;
    private long firstTry;
    private long lastTry;

    private String mDeviceId;

    /**
     * Expected PIN, compared with String.equals; it can hold the literal "null" produced by
     * String.valueOf, which the checks below treat like an empty PIN.
     */
    private String interface_password;

    private MainDialogFragment mMainDialogFragment;

    private LoginFragment mLoginFragment;

    /**
     * Sets the persisted login flag to true without any PIN check.
     */
    public static void fakeLogin(Context context)
    {
        Local.saveBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, true);
    }

    public static boolean isLoggedIn(Context context)
    {
        if(context == null)
        {
            return false;
        }

        return Local.loadBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, false);
    }

    public static void logout(Context context)
    {
        logout(context, true);
    }

    /**
     * Clears the login flag; with restart it starts a new LoginActivity carrying the EXIT extra,
     * which onCreate sees and answers with finish().
     */
    public static void logout(Context context, boolean restart)
    {
        if(context == null)
        {
            return;
        }

        Local.saveBoolean(context, LOGIN_STORE_KEY, LOGIN_STATE, false);
        if(restart)
        {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("com.belmevel.android.child.ui.activities.LoginActivity.EXIT", true);

            TaskStackBuilder builder = TaskStackBuilder.create(context);
            builder.addNextIntent(intent);
            builder.startActivities();
        }
    }

    /**
     * The id travels in IS_PARENT_USER_EXTRA: USER_LOGIN_ID selects the parent-PIN mode, anything
     * else a device PIN; CLEAR_TASK with NEW_TASK replaces the current task.
     */
    public static void start(Context context, String deviceId)
    {
        if(context == null)
        {
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LoginActivity.IS_PARENT_USER_EXTRA, deviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Seconds left of the 60-second lockout counted from lastTry, e.g. lastTry 1000 and now 1045
     * give 15; the result goes negative once the window has passed.
     */
    public long getTimeToReset()
    {
        long current = System.currentTimeMillis() / 1000;

        return 60 - (current - lastTry);
    }

    @Override
    public void onBackPressed()
    {
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onCancel()
    {
        HomeActivity.start(this);
        finish();
    }

    @Override
    public void onClose()
    {
        // Only leaves when the dialog is no longer attached, so a close while it is still shown
        // keeps this screen.
        if(!mMainDialogFragment.isAdded())
        {
            HomeActivity.start(this);
            finish();
        }
    }

    @Override
    public void onConfigure()
    {
            // Reports the parent connection before opening MainActivity and leaving.
            SendIO.getInstance(this).sendParentConnection();

            MainActivity.start(this);

            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        // Set by logout(context, true); onCreate still runs its remaining steps after finish().
        if(getIntent().getBooleanExtra("com.belmevel.android.child.ui.activities.LoginActivity.EXIT", false))
        {
            finish();
        }

        // Counters must be restored before the lockout check below uses them.
        nbTry = Local.loadLong(this, NB_TRY_EXTRA);
        firstTry = Local.loadLong(this, FIRST_TRY_EXTRA);
        lastTry = Local.loadLong(this,LAST_TRY_EXTRA);

        mMainDialogFragment = new MainDialogFragment();
        mMainDialogFragment.setListener(this);

        mDeviceId = getIntent().getStringExtra(IS_PARENT_USER_EXTRA);


        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.activity_login_toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null)
        {
            View view = findViewById(R.id.toolbar_title);
            if(view != null)
            {
                //noinspection ConstantConditions
                ((TextView) view).setText(getTitle());
            }
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        boolean forbidden = false;
        if(USER_LOGIN_ID.equals(mDeviceId))
        {
            Long current = System.currentTimeMillis() / 1000;
            // Resets when 60 s passed since the first failure with no lockout yet, or 60 s since
            // the lockout; e.g. lastTry 200, now 230, nbTry 3 keeps entry forbidden, while
            // firstTry 100, lastTry 0, now 170 resets.
            if((current - firstTry >= 60 && lastTry == 0) || (lastTry != 0 && current - lastTry >= 60))
            {
                reset();
            }
            else
            {
                if(nbTry >= 3)
                {
                    forbidden = true;
                }
            }
        }

        if(interface_password == null)
        {
            if(USER_LOGIN_ID.equals(mDeviceId))
            {
                // String.valueOf turns a missing "pin" into "null", so that string, null or empty
                // all fall back to the "save_pin" value in Local.
                CustomObject parentUser = UserIO.getInstance(this).getUser();
                interface_password = parentUser != null ? String.valueOf(parentUser.get("pin")) : null;
                if (interface_password == null || interface_password.equals("null") || interface_password.isEmpty()) {
                    interface_password = Local.loadString(this, "save_pin");
                }
            }
            else
            {
                interface_password = LoadIO.getInstance(this).loadStringOffline(mDeviceId, "pin");
            }
        }

        // A device with no usable PIN is sent to EnterRuPinActivity to set one; a null id skips
        // this.
        if(!(USER_LOGIN_ID.equals(mDeviceId))
            && mDeviceId!=null)
        {
            if(interface_password==null || interface_password.isEmpty() || interface_password.equals("null"))
            {
                HomeActivity.enableStatusBarExpansion(LoginActivity.this);
                EnterRuPinActivity.start(LoginActivity.this,mDeviceId);
                finish();
            }
        }

        Logger.log("--> Login");
        Logger.log(mDeviceId);
        LoggerToBack.info(this, TAG, "log in: " + mDeviceId);

        if(savedInstanceState == null)
        {
            mLoginFragment = LoginFragment.newInstance(20,USER_LOGIN_ID.equals(mDeviceId));
            if(USER_LOGIN_ID.equals(mDeviceId))
            {
                // Lockout applies only to the parent mode; device logins are never shown as
                // forbidden.
                mLoginFragment.setForbidden(forbidden);
            }
            else
            {
                mLoginFragment.setForbidden(false);
            }
            getSupportFragmentManager().beginTransaction().add(
                    R.id.activity_login_container, mLoginFragment, LoginFragment.class.getSimpleName()).commit();
        }
        else
        {
            // After recreation the fragment manager restores the fragment, so it is found again by
            // its tag rather than added twice.
            mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
        }
    }

    @Override
    public void onDisable()
    {
        // Re-enables status bar expansion and tells the session to stop running and not return
        // home before closing.
        HomeActivity.enableStatusBarExpansion(this);

        Session session = Session.getInstance(this);
        session.setShouldRun(false);
        session.setShouldHome(false);

        finish();
    }

    @Override
    public void onForgotRequested()
    {
        // PIN recovery exists only for the parent PIN; for a device id the request is ignored.
        if(USER_LOGIN_ID.equals(mDeviceId))
        {
            ForgotPinActivity.start(this);
            finish();
        }
    }

    @Override
    public void onLoginRequested(String password)
    {
        // A PIN whose length differs from system_pin_code_length gets the empty-PIN toast and is
        // not counted as a failed try.
        if(password == null || password.length() != getResources().getInteger(R.integer.system_pin_code_length))
        {
            Toast.makeText(this, R.string.fragment_login_pin_empty_error, Toast.LENGTH_SHORT).show();

            return;
        }
        if(!password.equals(interface_password))
        {

            if(USER_LOGIN_ID.equals(mDeviceId))
            {
                // firstTry is stamped on the first failure; the third wrong PIN sets lastTry and
                // blocks the fragment, and all three values are saved so onCreate can reapply the
                // lockout.
                if(nbTry == 0 )
                {
                    firstTry = System.currentTimeMillis() / 1000;
                }

                nbTry++;

                if(nbTry >= 3)
                {
                    if(mLoginFragment != null)
                    {
                        lastTry = System.currentTimeMillis() / 1000;
                        mLoginFragment.setForbidden(true);
                    }
                }
                Local.saveLong(this, LAST_TRY_EXTRA, lastTry);
                Local.saveLong(this, FIRST_TRY_EXTRA, firstTry);
                Local.saveLong(this,NB_TRY_EXTRA, nbTry);
            }
            else
            {
                // Wrong device PINs are not counted and never lock the form.
                if(mLoginFragment != null)
                {
                    mLoginFragment.setForbidden(false);
                }
            }
            Toast.makeText(this, R.string.fragment_login_pin_wrong, Toast.LENGTH_SHORT).show();

            return;
        }

        final Session session = Session.getInstance(this);

        /**
         * MDM: Código para usar o Knox.
         */
        if(PDLPApp.isAppUseKnox(this) && PDLPApp.isKnoxActivated(this) && PDLPApp.getUserEnableKnox(this))
        {
            KnoxSecurity mKnoxSecurity = new KnoxSecurity();
            mKnoxSecurity.secure(this, mDeviceId);
        }

        if(USER_LOGIN_ID.equals(mDeviceId))
        {
            // Parent success clears the counters, marks the user logged in and shows the dialog
            // whose callbacks choose the next screen.
            this.reset();
            Local.saveBoolean(LoginActivity.this, LOGIN_STORE_KEY, LOGIN_STATE, true);
            HomeActivity.enableStatusBarExpansion(this);
            mMainDialogFragment.show(getFragmentManager(), MainDialogFragment.class.getSimpleName());
        }
        else
        {
           //MDM: CAN CALL IS TRUE
            if(!Local.loadBoolean(this, mDeviceId + "hasPhoneCallSend", false))
            {
                Local.saveBoolean(this, mDeviceId + "hasPhoneCallSend", true);
                SaveIO.getInstance(this).saveCanCall(mDeviceId, true, null);
            }

            // Read before loadEverything, so the secure-space decision below uses the locally
            // stored value.
            boolean secureSpace = Local.loadBoolean(this, mDeviceId, "secure_space");

            LoadIO.getInstance(this).loadEverything(mDeviceId, true, null);

            session.setUserId(mDeviceId);
            session.setConnected(mDeviceId);
            session.setShouldRun(true);

            try
            {
                // The panic button launcher icon is enabled once priority numbers exist; an
                // exception thrown while starting the load is only logged.
                LoadIO.getInstance(this).loadPriorityNumbers(mDeviceId, false, new LoadIO.PriorityNumbersLoadedListener()
                {
                    @Override
                    public void onPriorityNumbersLoad(List<Contact> contacts)
                    {
                        if (contacts != null && !contacts.isEmpty())
                        {
                            AppUtils.setAppIconEnabled(LoginActivity.this, PanicButtonActivity.class, true);
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Logger.log(e.getMessage());
            }

            if(secureSpace)
            {
                // Falls back to SecureSpaceActivity when the overlay service reports it could not
                // start.
                if (!SecureSpaceOverlayService.start(this))
                {
                    SecureSpaceActivity.startMe(this);
                }
            }

            HomeActivity.enableStatusBarExpansion(this);

            // finish() does not destroy the activity at once, so the toast below still uses it as
            // context.
            finish();

            String name = "";

            // Takes the name of the last matching remote user; a null or empty name shows no
            // toast.
            for(RemoteUser remoteUser : session.getRemoteUsers())
            {
                if(remoteUser.getId().equals(mDeviceId))
                {
                    name = remoteUser.getName();
                }
            }

            if(name != null && !name.isEmpty())
            {
                Toast.makeText(this, getString(R.string.connection_toast, name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPriorityNumbers()
    {
        PriorityNumbersActivity.start(this, mDeviceId);
        finish();
    }

    @Override
    public void onUninstallRequested()
    {
        PDLPUtils.openHowToUninstallDialog(this);
    }

    /**
     * Zeroes all three counters in memory and in Local, ending any lockout.
     */
    public void reset()
    {
        nbTry = 0L;
        firstTry = 0L;
        lastTry = 0L;
        Local.saveLong(this, LAST_TRY_EXTRA, lastTry);
        Local.saveLong(this, FIRST_TRY_EXTRA, firstTry);
        Local.saveLong(this,NB_TRY_EXTRA, nbTry);
    }
}
