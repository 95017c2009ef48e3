/*
 * Creates a new remote user in two steps, a name fragment and then a birthday fragment, swapping
 * them in one container as currentStep moves. Each fragment calls back into this activity, which
 * validates the input and stores it with SaveIO under the "USER_CREATION" key. Moving past the
 * last step shows a loading fragment and runs onEnd. onEnd chains the app-list save, server-side
 * creation, the session update and a full data load, finishing the activity on every path. The
 * current fragment and step survive recreation through the saved-state bundle.
 */
package com.evberel.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quavomex.android.lib.parentalcontrol.apps.GetApps;
import com.quavomex.android.lib.parentalcontrol.io.contracts.LoadContract;
import com.quavomex.android.lib.parentalcontrol.io.contracts.SaveContract;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomObject;
import com.quavomex.android.lib.parentalcontrol.model.App;
import com.quavomex.android.lib.parentalcontrol.utils.Logger;
import com.quavomex.android.lib.parentalcontrol.utils.LoggerToBack;
import com.evberel.android.app.R;
import com.evberel.android.app.core.InnerAppHelper;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.fragments.CreateRUDateFragment;
import com.evberel.android.app.ui.fragments.CreateRUNameFragment;
import com.evberel.android.app.ui.fragments.LoadingFragment;
import com.evberel.android.app.ui.fragments.MainFragment;
import com.evberel.android.app.utils.WSErrorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateRemoteUserActivity extends AppCompatActivity implements CreateRUNameFragment.CreateRUNameFragmentListener, CreateRUDateFragment.CreateRUDateFragmentListener {

    private final static String TAG = CreateRemoteUserActivity.class.getSimpleName();

    /**
     * Each index maps to a fragment kind through getFragmentForStep, and its length decides when
     * onNext switches to the loading screen.
     */
    private int[] steps = {
            0,//name
            1,//birthday
    };

    /**
     * Length bounds applied to the name after its spaces are removed.
     */
    public final static int NB_CHARS_NAME_MIN = 1;
    public final static int NB_CHARS_NAME_MAX = 30;

    private ProgressBar progressBar;
    private Fragment currentFragment;

    /**
     * Index into steps; it starts at 0 and changes only in onPrev and onNext.
     */
    private int currentStep = 0;

    private Fragment getFragmentForStep(int step) {
        // Any step value other than 1 falls back to the name fragment.
        switch (step) {
            case 0:
            default:
                return CreateRUNameFragment.newInstance();
            case 1:
                return CreateRUDateFragment.newInstance();
        }
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CreateRemoteUserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ru);

        // After recreation the fragment manager restores the fragment itself, so only the
        // reference and step are read back. Adding another one here would stack a second fragment.
        if (savedInstanceState != null) {
            //Restore the fragment's instance
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_CURRENT_FRAG_CREATE_RU");
            currentStep = savedInstanceState.getInt("EXTRA_CURRENT_FRAG", 0);
        } else {
            currentFragment = getFragmentForStep(steps[currentStep]);
            // The tag is MainFragment's simple name, the same tag onPrev and onNext use for the
            // step fragments.
            getSupportFragmentManager().beginTransaction().add(R.id.activity_create_ru_container, currentFragment, MainFragment.class.getSimpleName()).commit();

        }
        // Looked up after both branches, so showProgress works whether or not the activity was
        // recreated.
        progressBar = (ProgressBar) findViewById(R.id.fragment_create_ru_progress);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        getSupportFragmentManager().putFragment(outState, "EXTRA_CURRENT_FRAG_CREATE_RU", currentFragment);
        outState.putInt("EXTRA_CURRENT_FRAG", currentStep);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the app still needs setup, this screen is replaced by the wizard before any input
        // is taken.
        if (PDLPApp.mustSetupApp(this)) {
            WizardActivity.start(this);
            finish();
        }
    }

    @Override
    public void onSetName(String name) {
        // Every space is removed, not only leading and trailing ones, and the cleaned name is what
        // gets checked and saved.
        final String nameWithoutSpaces = name.replace(" ", "");
        if (nameWithoutSpaces.equals("")) {
            Toast.makeText(this, R.string.activity_create_remote_user_empty_name, Toast.LENGTH_SHORT).show();
        } else if (nameWithoutSpaces.length() < NB_CHARS_NAME_MIN || nameWithoutSpaces.length() > NB_CHARS_NAME_MAX) {
            Toast.makeText(this, R.string.activity_create_remote_user_wrong_size_name, Toast.LENGTH_SHORT).show();
        } else {
            if (Session.getInstance(this).isRuNameExist(nameWithoutSpaces)) {
                Toast.makeText(this, R.string.activity_create_remote_user_already_exist, Toast.LENGTH_SHORT).show();
            } else {
                // The name and a can-call flag of false are stored for the pending user, and only
                // then does the flow advance.
                SaveIO.getInstance(this).saveName("USER_CREATION", nameWithoutSpaces, false, null);
                SaveIO.getInstance(this).saveCanCall("USER_CREATION", false, null);
                onNext();
            }
        }
    }

    @Override
    public void onSetDate(String date) {
        // A null or empty date shows an error. A non-empty one is saved, and this method does not
        // change the step.
        if (date == null || date.isEmpty()) {
            Toast.makeText(this, R.string.activity_create_remote_user_wrong_date, Toast.LENGTH_SHORT).show();
        } else {
            SaveIO.getInstance(this).saveBirthday("USER_CREATION", date, false, null);
        }
    }

    /**
     * Runs these steps in order: collect the app list, save it, create the user on the server, add
     * it to the session, load its data, then finish. An error is logged and shown, then finishes.
     */
    public void onEnd() {
        LoggerToBack.debug(this, TAG, "end remote user creation (just before save it to back)");
        showProgress();

        GetApps.start(this, InnerAppHelper.getInnerApps(this), true, new GetApps.OnAppListCompleteListener() {
            @Override
            public void onAppListComplete(List<App> appList) {
                // The collected app list is saved first. firstSave runs only from its success
                // callback, so a failure here finishes the activity before any user is created.
                SaveIO.getInstance(CreateRemoteUserActivity.this).saveAppList("USER_CREATION", appList, false, new SaveContract.OnSaveCompleteListener() {
                    @Override
                    public void onError() {
                        LoggerToBack.error(CreateRemoteUserActivity.this, TAG, "error in ru creation");
                        Logger.log("error");
                        WSErrorUtils.onSaveError(CreateRemoteUserActivity.this);
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        SaveIO.getInstance(CreateRemoteUserActivity.this).firstSave("USER_CREATION", new SaveContract.OnSaveCompleteWithResListener() {
                            @Override
                            public void onError() {
                                LoggerToBack.error(CreateRemoteUserActivity.this, TAG, "error in ru creation");
                                Logger.log("error");
                                WSErrorUtils.onSaveError(CreateRemoteUserActivity.this);
                                finish();
                            }

                            @Override
                            public void onSuccess() {
                                // A success reported without a response finishes without touching
                                // the session.
                                finish();
                            }

                            @Override
                            public void onSuccessWithRes(CustomObject res) {
                                CustomObject user = new CustomConfiguration(res);
                                // The new user's id and name come from the server response, and
                                // that id is what the data load below uses.
                                String id = user.get("id").toString();
                                String name = user.get("name").toString();
                                ArrayList<RemoteUser> rus = Session.getInstance(CreateRemoteUserActivity.this).getRemoteUsers();
                                RemoteUser ru = new RemoteUser(id, name, rus);
                                // The new remote user is added to the session before its data is
                                // loaded.
                                Session.getInstance(CreateRemoteUserActivity.this).addRemoteUsers(ru);
                                LoadIO.getInstance(CreateRemoteUserActivity.this).loadEverything(id, true, new LoadContract.OnEverythingLoadedListener() {
                                    @Override
                                    public void everythingIsLoaded(Map<String, Object> result) {
                                        // Finishes whatever the loaded result holds.
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPrev() {
        // Moves back one step and replaces the shown fragment, so the container holds one step
        // fragment at a time.
        currentStep--;
        currentFragment = getFragmentForStep(steps[currentStep]);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_create_ru_container, currentFragment, MainFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onNext() {
        currentStep++;
        // Example: from step 1, currentStep becomes 2, equal to steps.length. The loading fragment
        // then replaces the birthday step and onEnd starts.
        if (currentStep >= steps.length) {
            currentFragment = new LoadingFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_create_ru_container, currentFragment, LoadingFragment.class.getSimpleName()).commit();
            onEnd();
        } else {
            currentFragment = getFragmentForStep(steps[currentStep]);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_create_ru_container, currentFragment, MainFragment.class.getSimpleName()).commit();
        }

    }
}
