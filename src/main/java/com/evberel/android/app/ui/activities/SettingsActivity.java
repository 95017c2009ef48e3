/*
 * Runs the settings screen: onCreate inflates the layout, makes the toolbar navigation close the
 * screen and adds a single SettingsFragment, and the activity then acts as that fragment's
 * listener. Each callback turns a user choice into app state. The Knox and parental-control
 * switches are stored through PDLPApp, and the email and PIN edits open dialogs whose results are
 * saved through UserIO. The launcher switch updates the stored flag, the device-owner launcher and
 * whether the AutoStartActivity component is enabled, while reset, uninstall, launcher choice and
 * location hand off to other screens or dialogs.
 */
package com.evberel.android.app.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.storage.Local;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditEmailDialogFragment;
import com.quavomex.android.lib.parentalcontrol.ui.dialogs.SettingsEditPinDialogFragment;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.deviceOwner.DeviceOwnerUtils;
import com.evberel.android.app.knox.KnoxSecurity;
import com.evberel.android.app.ui.fragments.SettingsFragment;
import com.evberel.android.app.utils.PDLPUtils;

public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsFragmentListener, View.OnClickListener {
    /**
     * Static entry point for opening the screen; a null context makes it do nothing instead of
     * throwing.
     */
    public static void start(Context context) {
        if (context == null)
            return;

        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Appelé lorsque l'utilisateur active/désactive le mode knox.
     *
     * @param isActive si le mode Knox est actif ou non
     */
    @Override
    public void onActiveKnoxRequested(boolean isActive) {
        // The session may be null, so every use below is guarded and the Knox setting is stored
        // even without one.
        final Session session = Session.getInstance(this);

        // Both session flags are cleared before the Knox setting is written; only shouldHome is
        // turned back on afterwards, so shouldRun stays false once this method ends.
        if (session != null) {
            session.setShouldRun(false);
            session.setShouldHome(false);
        }

        PDLPApp.setUserEnableKnox(this, isActive);

        if (session != null) {
            session.setShouldHome(true);

            // Switching the mode off also runs KnoxSecurity.unsecure, but only when a session
            // exists, because the call sits inside the session check.
            if (!isActive) {
                final KnoxSecurity knoxSecurity = new KnoxSecurity();
                knoxSecurity.unsecure(this);
            }
        }
    }

    /**
     * Appelé lorsque l'utilisateur active/désactive le switch contrôle parental.
     */
    @Override
    public void onActiveRequested(boolean isActive) {
        PDLPApp.setAppIsActive(this, isActive);
    }

    /**
     * Appelé à partir de la toolbar.
     */
    @Override
    public void onClick(View v) {
        // Any navigation click closes the screen; the clicked view is not inspected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // getSupportActionBar can return null, so the up-button setup is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setNavigationClickListener(this);

        final SettingsFragment fragment;

        // Looking the fragment up by its class-name tag keeps a fragment restored by the fragment
        // manager after recreation from being joined by a second copy.
        fragment = (SettingsFragment)getFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
        if (fragment == null) {
            getFragmentManager().beginTransaction().add(R.id.activity_settings_container, SettingsFragment.newInstance(), SettingsFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Appelé lorsque l'utilisateur ouvre le dialog de changement de mail.
     */
    @Override
    public void onEmailRequested() {
        // The current address is loaded first, and the dialog is only built and shown inside the
        // callback so that it opens prefilled with that address.
        UserIO.getInstance(this).loadMail(true, new UserIO.MailLoadedListener() {
            @Override
            public void onMailLoaded(final String mail) {
                final SettingsEditEmailDialogFragment editEmailDialogFragment = SettingsEditEmailDialogFragment.newInstance(mail);
                editEmailDialogFragment.show(getFragmentManager(), SettingsEditEmailDialogFragment.TAG);

                editEmailDialogFragment.setListener(new SettingsEditEmailDialogFragment.SettingsEditEmailFragmentListener() {
                    @Override
                    public void onValidEmailEntered(String enteredMail) {
                        // The entered address is saved with an empty completion callback, so
                        // nothing on this screen reacts to the save finishing.
                        UserIO.getInstance(SettingsActivity.this).saveMail(enteredMail, true, new UserIO.MailSavedListener() {
                            @Override
                            public void onMailSaved() {}
                        });
                    }
                });
            }
        });


    }

    /**
     * Appelé lorsque le user clic sur le menu "Choisir un lanceur"
     */
    @Override
    public void onLauncherChangeRequested() {
        ChooseLauncherActivity.start(this);
    }

    /**
     * Appelé si l'utilisateur choisi "Allumage/Localisation"
     */
    @Override
    public void onLocationRequested() {
        LocationActivity.startFromMenu(this);
    }

    /**
     * Appelé lorsque l'utilisateur ouvre le dialog de changement de pin.
     */
    @Override
    public void onPinRequested() {
        final SettingsEditPinDialogFragment editPinDialogFragment = SettingsEditPinDialogFragment.newInstance();
        editPinDialogFragment.show(getFragmentManager(), SettingsEditPinDialogFragment.TAG);

        editPinDialogFragment.setListener(new SettingsEditPinDialogFragment.SettingsEditPinFragmentListener() {
            @Override
            public void onValidPinEntered(String enteredPin) {
                // A null or empty PIN is dropped without saving; the save call passes false where
                // the email save passes true.
                if (enteredPin != null && !enteredPin.isEmpty()) {
                    UserIO.getInstance(SettingsActivity.this).savePin(enteredPin, false, new UserIO.PinSavedListener() {
                        @Override
                        public void onPinSaved() {}
                    });
                }
            }
        });
    }

    @Override
    public void onResetRequested() {
        PDLPUtils.openResetDialog(this);
    }

    @Override
    public void onUninstallRequested() {
        PDLPUtils.openUninstallDialog(this);
    }

    /**
     * Appelé lorsque l'utilisateur active/désactive le switch utilisation du lancer PDLP.
     *
     * @return false si l'activation est demandée alors qu'aucun lanceur n'est enregistré, sinon true.
     */
    @Override
    public boolean onUseLauncherRequested(boolean useLauncher) {
        // The return value tells the fragment whether to accept the switch change; it stays true
        // except in the case set at the end of the no-launcher branch.
        boolean shouldFinish = true;

        String savedLauncherPackageName = Local.loadString(this, "launcher_package_name");
        // There are three cases: a saved launcher with the switch on enables AutoStartActivity; a
        // saved launcher with the switch off disables it; no saved launcher disables it whatever
        // was asked.
        if (savedLauncherPackageName != null && !savedLauncherPackageName.isEmpty()) {
            if (useLauncher) {
                PDLPApp.setAppUseLauncher(this, true);
                getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.evberel.android.app.ui.activities.AutoStartActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                // When the app runs as device owner, the device-owner launcher is updated right
                // after the stored flag changes, in every branch.
                if (PDLPApp.isAppUseDeviceOwner(this)) {
                    final DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                    deviceOwnerUtils.updateLauncher(this);
                }
            }
            else {
                PDLPApp.setAppUseLauncher(this, false);

                if (PDLPApp.isAppUseDeviceOwner(this)) {
                    final DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                    deviceOwnerUtils.updateLauncher(this);
                }

                // In this branch the component is disabled only after the device-owner update, the
                // reverse of the enable branch where it is enabled first.
                getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.evberel.android.app.ui.activities.AutoStartActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
        else {
            PDLPApp.setAppUseLauncher(this, false);

            if (PDLPApp.isAppUseDeviceOwner(this)) {
                final DeviceOwnerUtils deviceOwnerUtils = new DeviceOwnerUtils();
                deviceOwnerUtils.updateLauncher(this);
            }

            getApplicationContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getPackageName(), "com.evberel.android.app.ui.activities.AutoStartActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            // Example: asking to turn the launcher on with no saved launcher gives useLauncher
            // true, so the method returns false; asking to turn it off returns true.
            shouldFinish = !useLauncher;
        }


        return shouldFinish;
    }
}
