/*
 * Screen for one child profile, chosen by the user id extra. It hosts ChildFragment, routes the
 * fragment's five action tiles to their screens, and handles avatar capture and renaming. For the
 * avatar, onImageRequested opens the camera; the camera result may first ask for storage read
 * permission (request 0), then opens cropping. The crop result sets the avatar path, updates the
 * Session, starts the upload and refreshes the fragment. On creation it may show one reminder
 * dialog, and it clears Knox focus when all Knox conditions hold.
 */
package com.evberel.android.app.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.system.ErrnoException;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.knox.KnoxForbiddenApps;
import com.evberel.android.app.model.Action;
import com.evberel.android.app.model.Avatar;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.services.UploadAvatarToServerService;
import com.evberel.android.app.ui.dialogs.RemindConsoleFragment;
import com.evberel.android.app.ui.dialogs.RemindMultiFragment;
import com.evberel.android.app.ui.fragments.ChildFragment;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ChildActivity extends BaseActivity implements ChildFragment.ChildFragmentListener, View.OnClickListener {
    /**
     * IDs 0 to 4 are what onActionClicked compares against; the fragment gets these actions
     * through getActions.
     */
    private static final Action planningAction = new Action(0, R.string.activity_planning_label, R.drawable.ic_planning);
    private static final Action appsAction = new Action(1, R.string.activity_apps_label, R.drawable.ic_apps);
    private static final Action filteringAction = new Action(2, R.string.activity_filtering_label, R.drawable.ic_filtering);
    private static final Action requestsAction = new Action(3, R.string.activity_requests_label, R.drawable.ic_requests);
    private static final Action settingsAction = new Action(4, R.string.activity_settings_label, R.drawable.ic_settings);
    private static final Action[] actions;
    private String userId;
    private RemoteUser remoteUser;
    private ChildFragment childFragment;

    static {
        actions = new Action[]{planningAction, appsAction, filteringAction, requestsAction, settingsAction};
    }

    public static void start(Context context, String userId) {
        if (context == null) return;

        Intent intent = new Intent(context, com.evberel.android.app.ui.activities.ChildActivity.class);
        intent.putExtra("com.belmevel.android.parent.ui.activities.ChildActivity.EXTRA_USER_ID", userId);
        context.startActivity(intent);
    }

    public Action[] getActions() {
        return actions;
    }

    /**
     * Tests access by opening and closing a stream. It returns true only when opening fails with a
     * FileNotFoundException caused by an ErrnoException, an OS-level denial. Success or any other
     * error returns false, including a null stream failing on close.
     */
    public boolean isUriRequiresPermissions(Uri photoUri) {
        try {
            ContentResolver resolver = getContentResolver();
            InputStream stream = resolver.openInputStream(photoUri);
            stream.close();
            return false;
        } catch (FileNotFoundException fnfe) {
            return fnfe.getCause() instanceof ErrnoException;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * An unknown id starts nothing.
     */
    public void onActionClicked(int actionId) {
        if (actionId == planningAction.getID()) {
            PlanningActivity.start(this, this.userId);
        } else if (actionId == appsAction.getID()) {
            AppListActivity.start(this, false, this.userId);
        } else if (actionId == filteringAction.getID()) {
            FilteringActivity.start(this, this.userId);
        } else if (actionId == requestsAction.getID()) {
            RequestActivity.start(this, this.userId);
        } else if (actionId == settingsAction.getID()) {
            ChildSettingsActivity.start(this, this.userId);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Camera result. A cancel or failure sets shouldHome back to true, which onImageRequested
        // had cleared.
        if (requestCode == Avatar.CAMERA_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageFileUri = Avatar.getFileUri(this, this.userId, true);
                boolean permissionRequested = false;
                // The runtime permission check applies from API 23. Permission is requested only
                // if it is missing and the file actually fails with an OS error. Request code 0
                // then leads to cropping in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (this.isUriRequiresPermissions(imageFileUri)) {
                            this.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                            permissionRequested = true;
                        }

                    }
                }
                if (!permissionRequested) {
                    Avatar.openCrop(this, this.userId);
                }
            } else {
                Session.getInstance(this).setShouldHome(true);
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The parsed result is not used; the avatar path always comes from Avatar.getFileUri.
            CropImage.getActivityResult(data);

            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From Android N, the URI path starts with "/external_files", which is
                    // replaced by the external storage directory to give a file path. For example,
                    // "/external_files/a.jpg" becomes "<storage>/a.jpg".
                    this.remoteUser.setAvatar(Avatar.getFileUri(this, this.userId, false).getPath().replace("/external_files", Environment.getExternalStorageDirectory() + ""));
                } else {
                    this.remoteUser.setAvatar(Avatar.getFileUri(this, this.userId, false).getPath());
                }
                Session.getInstance(this).updateRemoteUser(this.remoteUser);
                UploadAvatarToServerService.start(this, remoteUser);

                if (this.childFragment != null) {
                    this.childFragment.updateChild(this.remoteUser);
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error reopens the crop intent for the same user.
                Avatar.openCropIntent(this, this.userId);
            }

        } else if (requestCode == Avatar.CROP_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                this.remoteUser.setAvatar(Avatar.getFileUri(this, this.userId, false).getPath());
                Session.getInstance(this).updateRemoteUser(this.remoteUser);
                UploadAvatarToServerService.start(this, remoteUser);
                if (this.childFragment != null) {
                    this.childFragment.updateChild(this.remoteUser);
                }
            }
            // In this branch shouldHome is restored whatever the result.
            Session.getInstance(this).setShouldHome(true);
        }

        // The superclass receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only used as the toolbar navigation listener; it closes the screen.
     */
    public void onClick(View v) {
        this.finish();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_child);
        this.disableElevation();
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.setNavigationClickListener(this);
        // The user id comes only from the intent, and the child is looked up in the Session's user
        // list. If that id is unknown, remoteUser may be null.
        this.userId = this.getIntent().getStringExtra("com.belmevel.android.parent.ui.activities.ChildActivity.EXTRA_USER_ID");
        this.remoteUser = RemoteUser.getChild(Session.getInstance(this).getRemoteUsers(), this.userId);

        // On first creation the fragment is added with commitNow, so the tag lookup below finds it
        // at once. After recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            // Add Fragment
            FragmentManager fm = this.getSupportFragmentManager();
            ChildFragment fragment = ChildFragment.newInstance(this.remoteUser);
            fm.beginTransaction().add(R.id.activity_child_container, fragment, ChildFragment.class.getSimpleName()).commitNow();
        }

        // Obtain Fragment Instance
        this.childFragment = (ChildFragment) this.getSupportFragmentManager().findFragmentByTag(ChildFragment.class.getSimpleName());
        // Fallback when the tagged fragment is missing. It is added without a tag and committed
        // asynchronously.
        if (this.childFragment == null) {
            this.childFragment = ChildFragment.newInstance(this.remoteUser);
            this.getSupportFragmentManager().beginTransaction().add(R.id.activity_child_container, this.childFragment).commit();
        }

        // At most one reminder dialog is shown, and the console reminder has priority. Both use
        // the platform fragment manager.
        if (RemindConsoleFragment.shouldStart(this)) {
            RemindConsoleFragment remindConsoleFragment = new RemindConsoleFragment();
            remindConsoleFragment.show(this.getFragmentManager(), RemindConsoleFragment.class.getSimpleName());
        } else if (RemindMultiFragment.shouldStart(this)) {
            RemindMultiFragment remindMultiFragment = new RemindMultiFragment();
            remindMultiFragment.show(this.getFragmentManager(), RemindMultiFragment.class.getSimpleName());
        }

        // All three Knox flags must be true before focus is cleared.
        if (PDLPApp.isAppUseKnox(this) && PDLPApp.isKnoxActivated(this) && PDLPApp.getUserEnableKnox(this)) {
            new KnoxForbiddenApps().clearFocus(this);
        }
    }

    /**
     * shouldHome stays false while the camera is open. The camera and crop result handlers set it
     * back.
     */
    public void onImageRequested() {
        Session.getInstance(this).setShouldHome(false);
        Avatar.openCamera(this, this.userId);
    }

    /**
     * A name already in the Session is rejected with a toast and false. Otherwise the name is
     * applied to the local model, the Session and SaveIO with no result listener, and true tells
     * the fragment it was accepted.
     */
    public boolean onNameRequested(String name) {
        if (Session.getInstance(this).isRuNameExist(name)) {
            Toast.makeText(this, R.string.activity_create_remote_user_already_exist, Toast.LENGTH_LONG).show();
            return false;
        } else {
            this.remoteUser.setName(name);
            Session.getInstance(this).renameRemoteUser(remoteUser.getId(), name);
            SaveIO.getInstance(this).saveName(remoteUser.getId(), name, true, null);

            if (this.childFragment != null) {
                this.childFragment.updateChild(this.remoteUser);
            }
            return true;
        }
    }

    /**
     * Request 0 opens cropping without checking whether read permission was granted.
     * Avatar.PERMISSION_REQUEST reopens the camera only when Avatar accepts the grant results, and
     * shows an alert otherwise.
     */
    public void onRequestPermissionsResult(final int requestCode,final @NonNull String[] permissions,final @NonNull int[] grantResults) {
        if (requestCode == 0) {
            Avatar.openCrop(this, this.userId);
        } else if (requestCode == Avatar.PERMISSION_REQUEST) {
            if (Avatar.checkPermissionResults(grantResults)) {
                Session.getInstance(this).setShouldHome(false);
                Avatar.openCamera(this, this.userId);
            } else {
                Avatar.openPermissionsAlert(this);
            }
        }
    }
}
