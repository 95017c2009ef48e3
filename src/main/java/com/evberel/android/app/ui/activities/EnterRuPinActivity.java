/*
 * Confirms a remote user's PIN. Once the hosted fragment delivers a PIN of the configured length,
 * the activity saves it, loads that user's data, marks the session as connected to that user and
 * closes. The fragment reports input through onNewPinReceived and clears it through onPinReset,
 * and both write the PIN via SaveIO under the userId read from the launch intent in onCreate.
 * Loaded priority numbers decide whether the panic button launcher icon is enabled, and a locally
 * stored "secure_space" flag decides whether the overlay service, or its fallback activity, is
 * launched. Back navigation goes to HomeActivity instead of the screen behind.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavomex.android.lib.parentalcontrol.apps.AppUtils;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.evberel.android.app.R;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.fragments.EnterRuPinFragment;
import com.evberel.android.app.ui.services.SecureSpaceOverlayService;

import java.util.List;

/**
 * Activity to confirm remote user PIN code before connecting.
 *
 */
public class EnterRuPinActivity extends AppCompatActivity implements EnterRuPinFragment.EnterRuPinFragmentFragmentListener {

    /**
     * Read from the launch intent on every onCreate and never put in saved state; it keys every
     * save, load and session call below.
     */
    private String userId;
    /**
     * Last value pushed by the fragment; cleared in onCreate and onPinReset.
     */
    private String pin;

    /**
     * Starts a intent of this activity.
     *
     * @param context Application or activity context to start the intent
     * @param userId  User's id to show in that activity
     */
    public static void start(Context context, String userId) {
        // A null context makes the call a silent no-op.
        if (context == null) return;
        Intent intent = new Intent(context, EnterRuPinActivity.class);
        // CLEAR_TASK only works together with NEW_TASK; the pair wipes the existing task so this
        // activity becomes the root of a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key must match the one read in onCreate, or userId ends up null.
        intent.putExtra("USER_ID_EXTRA_KEY", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back press opens HomeActivity and finishes, so the user never returns to whatever was
        // behind this screen.
        HomeActivity.start(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero transitions match the NO_ANIMATION flag set in start.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_enter_ru_pin);

        Toolbar toolbar = findViewById(R.id.activity_login_toolbar);
        setSupportActionBar(toolbar);
        userId = getIntent().getStringExtra("USER_ID_EXTRA_KEY");

        EnterRuPinFragment ruPinFragment;
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // by the same class-name tag instead of being added a second time.
        if (savedInstanceState == null) {
            ruPinFragment = EnterRuPinFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_enter_ru_pin_container, ruPinFragment, EnterRuPinFragment.class.getSimpleName()).commit();
        } else {
            ruPinFragment = (EnterRuPinFragment) getSupportFragmentManager().findFragmentByTag(EnterRuPinFragment.class.getSimpleName());
        }
        // The PIN is not restored from saved state, so after recreation the fragment has to
        // deliver it again.
        this.pin = null;
    }

    @Override
    public void onNewPinReceived(String pin) {
        this.pin = pin;
        // Only a PIN whose length equals the system_pin_code_length resource goes further. For
        // example, if that resource is 4, "123" is stored in the field but ignored, while "1234"
        // connects.
        if (this.pin != null && this.pin.length() == getResources().getInteger(R.integer.system_pin_code_length)) {

            SaveIO.getInstance(this).savePin(userId, this.pin, false, null);
            // The flag is read from local storage for this user before the full data load is
            // requested.
            boolean secureSpace = Local.loadBoolean(this, userId, "secure_space");
            LoadIO.getInstance(this).loadEverything(userId, true, null);
            Session session = Session.getInstance(this);
            session.setShouldHome(false);
            session.setConnected(userId);
            session.setShouldRun(true);

            // Any exception thrown while starting the priority-number load is only logged, so the
            // connection steps around it still complete.
            try {
                LoadIO.getInstance(this).loadPriorityNumbers(userId, false, new LoadIO.PriorityNumbersLoadedListener() {
                    @Override
                    public void onPriorityNumbersLoad(List<Contact> priorityNumbers) {
                        // The icon is only ever enabled here; a null or empty list leaves it as it
                        // was.
                        if (priorityNumbers != null && !priorityNumbers.isEmpty()) {
                            AppUtils.setAppIconEnabled(EnterRuPinActivity.this, PanicButtonActivity.class, true);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.log(e.getMessage());
            }

            if (secureSpace) {
                boolean serviceLaunched = SecureSpaceOverlayService.start(this);
                // When the overlay service reports it could not start, SecureSpaceActivity is
                // opened instead.
                if (!serviceLaunched) {
                    SecureSpaceActivity.startMe(this);
                }
            }
            finish();
            String ruName = "";
            // Every remote user is scanned and a later match overwrites an earlier one. With no
            // match ruName stays empty and no toast is shown.
            for (RemoteUser user : session.getRemoteUsers()) {
                if (user.getId().equals(userId)) {
                    ruName = user.getName();
                }
            }

            if (ruName != null && !ruName.isEmpty()) {
                Toast.makeText(this, getString(R.string.connection_toast, ruName), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onPinReset() {
        // Clears both the in-memory PIN and the stored one, by saving null for this user.
        this.pin = null;
        SaveIO.getInstance(this).savePin(userId, null, false, null);
    }
}
