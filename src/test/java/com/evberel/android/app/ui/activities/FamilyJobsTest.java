package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.caller;
import static standin.StandIn.open;
import static standin.StandIn.startedServices;
import static standin.StandIn.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.Avatar;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.services.NotificationService;
import com.evberel.android.app.services.PanicButtonService;
import com.evberel.android.app.services.SecurityService;
import com.evberel.android.app.services.TimeService;
import com.evberel.android.app.services.UploadAvatarToServerService;
import com.evberel.android.app.services.WatchAppsService;
import com.evberel.android.app.ui.services.SecureSpaceOverlayService;
import com.quavomex.android.filtervpn.vpn.MyVpnService;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.LoadIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.SaveIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomException;
import com.quavomex.android.lib.parentalcontrol.model.Contact;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandIn;
import standin.StandInTest;

/** The parent's and the child's jobs, driven from the screen a user starts them on, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest extends StandInTest {

    // On a device the wizard set up: Home is the overlay
    @Test
    public void parentTileRefusesAWrongPinAndOpensTheParentMenuOnTheRightOneThenTheDashboard() {
        childOfNewParent("menu@family.example", null);
        UserIO.getInstance(app).savePin("1234", false, null);
        tap(StandIn.overlayHome(), "user");
        View login = StandIn.shownOverlay(app);

        typePin(login, "1111");
        assertEquals(app.getString(R.string.fragment_login_pin_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        typePin(login, "1234");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.dialog_fragment_main_configure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // The lockout rule
    @Test
    public void threeWrongParentPinsLockTheLoginForAMinute() {
        loggedInParent("lock@family.example");
        UserIO.getInstance(app).savePin("1234", false, null);
        LoginActivity.start(caller(), LoginActivity.USER_LOGIN_ID);
        Activity login = open();

        typePin(login, "1111");
        typePin(login, "2222");
        assertEquals(app.getString(R.string.fragment_login_pin_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.fragment_login_pin_entry).isShown());
        typePin(login, "3333");
        assertEquals(View.GONE, login.findViewById(R.id.fragment_login_pin_entry).getVisibility());

        // coming back within the minute still finds it locked
        LoginActivity.start(caller(), LoginActivity.USER_LOGIN_ID);
        Activity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.fragment_login_pin_entry).getVisibility());
        assertTrue(again.findViewById(R.id.fragment_login_timer_to_many_errors).isShown());
    }

    // The force-remove dialog behind four taps on Home's title
    @Test
    public void forceRemoveCountsItsWrongPinsWithTheLoginLockout() {
        childOfNewParent("remove@family.example", null);
        UserIO.getInstance(app).savePin("1234", false, null);
        View home = StandIn.overlayHome();
        for (String pin : new String[] {"1111", "2222", "3333", "1234"}) {
            for (int i = 0; i < 4; i++) {
                home.findViewById(R.id.toolbar_title).performClick();
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Session.getInstance(app).shouldHome());
    }

    @Test
    public void forgotPinChecksTheAccountOnTheBackendThenShowsThePin() {
        childOfNewParent("forgot@family.example", null);
        UserIO.getInstance(app).savePin("4321", false, null);
        LoginActivity.start(caller(), LoginActivity.USER_LOGIN_ID);
        open().findViewById(R.id.fragment_login_forgot_button).performClick();
        Activity forgot = open();

        submitAccount(forgot, "forgot@family.example", "wrong");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.wizard_connection_error_login), ShadowToast.getTextOfLatestToast());

        submitAccount(forgot, "forgot@family.example", "secret");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(shown);
        assertEquals(app.getString(R.string.code_pin_message, "4321"), shadowOf(shown).getMessage().toString());
    }

    @Test
    public void newChildIsCreatedOnTheBackendAndListed() {
        childOfNewParent("add@family.example", null);
        MainActivity.start(caller());
        Activity main = open();
        GridView grid = main.findViewById(R.id.fragment_main_children);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Activity create = open();

        EditText name = create.findViewById(R.id.etNameNewRemoteUser);
        name.setText("ThirtyOneCharactersIsOneTooMany");
        create.findViewById(R.id.imageViewArrowRight).performClick();
        assertEquals(app.getString(R.string.activity_create_remote_user_wrong_size_name), ShadowToast.getTextOfLatestToast());
        name.setText("Lea");
        create.findViewById(R.id.imageViewArrowRight).performClick();
        assertEquals(app.getString(R.string.activity_create_remote_user_already_exist), ShadowToast.getTextOfLatestToast());
        name.setText("Tom");
        create.findViewById(R.id.imageViewArrowRight).performClick();
        ShadowLooper.idleMainLooper();

        DatePicker date = create.findViewById(R.id.dobDatePicker);
        date.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        create.findViewById(R.id.imageViewArrowRight).performClick();
        assertEquals(app.getString(R.string.activity_create_remote_user_wrong_date), ShadowToast.getTextOfLatestToast());
        date.updateDate(2015, 4, 20);
        create.findViewById(R.id.imageViewArrowRight).performClick();
        waitFor(create::isFinishing);
        assertTrue(create.isFinishing());

        RemoteUser tom = Session.getInstance(app).getRemoteUsers().get(1);
        assertEquals("Tom", tom.getName());
        assertEquals("Tom", nameOnBackend(tom.getId()));
        MainActivity.start(caller());
        grid = open().findViewById(R.id.fragment_main_children);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void newChildThatCannotReachTheBackendIsReportedAndTheScreenCloses() throws Exception {
        childOfNewParent("offline@family.example", null);
        CreateRemoteUserActivity.start(caller());
        Activity create = open();
        ((EditText) create.findViewById(R.id.etNameNewRemoteUser)).setText("Tom");
        create.findViewById(R.id.imageViewArrowRight).performClick();
        ShadowLooper.idleMainLooper();
        ((DatePicker) create.findViewById(R.id.dobDatePicker)).updateDate(2015, 4, 20);

        int port = new URL(server.getBaseUrl()).getPort();
        server.stop();
        try {
            create.findViewById(R.id.imageViewArrowRight).performClick();
            waitFor(create::isFinishing);
        } finally {
            server.start(port);
        }
        assertTrue(create.isFinishing());
        assertEquals(app.getString(R.string.ws_error_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void childRenameRefusesAnotherChildsNameAndSavesANewOne() {
        String lea = childOfNewParent("rename@family.example", null);
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser("999", "Max", session.getRemoteUsers()));
        ChildActivity.start(caller(), lea);
        Activity child = open();
        assertEquals(1, ((FragmentActivity) child).getSupportFragmentManager().getFragments().size());

        rename(child, "Max");
        assertEquals(app.getString(R.string.activity_create_remote_user_already_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("Lea", text(child, R.id.fragment_child_name));
        rename(child, "Lena");
        assertEquals("Lena", text(child, R.id.fragment_child_name));
        assertEquals("Lena", RemoteUser.getChild(session.getRemoteUsers(), lea).getName());
        waitFor(() -> "Lena".equals(nameOnBackend(lea)));
        assertEquals("Lena", nameOnBackend(lea));
    }

    private static void rename(Activity child, String name) {
        child.findViewById(R.id.fragment_child_name).performClick();
        EditText edit = child.findViewById(R.id.fragment_child_name_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    // The avatar
    @Test
    public void croppedAvatarPhotoIsUploadedToTheBackend() throws Exception {
        String lea = childOfNewParent("avatar@family.example", null);
        String exeId = UserIO.getInstance(app).getUser().getUserExeId();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ChildActivity.start(caller(), lea);
        Activity child = open();

        child.findViewById(R.id.fragment_child_image).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(child).getNextStartedActivityForResult().intent.getAction());
        shadowOf(child).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(child).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // the crop screen writes the picture where the app asked, then answers OK
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(Paths.get(Avatar.getFileUri(app, lea, false).getPath()
                .replace("/external_files", Environment.getExternalStorageDirectory().getPath())), picture);
        shadowOf(child).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        Robolectric.buildService(UploadAvatarToServerService.class, nextStartedService(UploadAvatarToServerService.class)).create().startCommand(0, 1);
        waitFor(() -> server.getAvatar(exeId, lea) != null);
        assertArrayEquals(picture, server.getAvatar(exeId, lea));
    }

    // On a device the wizard set up: the child's tile on the overlay, then its secure space
    @Test
    public void childTileWithItsPinStartsTheChildSessionInItsSecureSpace() {
        String lea = childOfNewParent("session@family.example", "5678");
        AtomicBoolean loaded = new AtomicBoolean(); // the device keeps the child's settings, PIN among them
        LoadIO.getInstance(app).loadEverything(lea, true, everything -> loaded.set(true));
        waitFor(loaded::get);
        SaveIO.getInstance(app).saveSecureSpace(lea, true, false, null);
        tap(StandIn.overlayHome(), lea);

        typePin(StandIn.shownOverlay(app), "5678");
        Session session = Session.getInstance(app);
        assertEquals(lea, session.getUserId());
        assertTrue(session.shouldRun());
        List<String> services = startedServices();
        assertTrue(services.toString(), services.containsAll(Arrays.asList(TimeService.class.getName(),
                SecurityService.class.getName(), WatchAppsService.class.getName(), NotificationService.class.getName(),
                MyVpnService.class.getName(), SecureSpaceOverlayService.class.getName())));
    }

    // A child with no PIN sets one first
    @Test
    public void childWithoutPinSetsItThenTheSessionStarts() {
        String lea = childOfNewParent("newpin@family.example", null);
        LoginActivity.start(caller(), lea);
        Activity login = open();
        assertTrue(login.isFinishing());
        Activity enter = open();
        assertEquals(EnterRuPinActivity.class, enter.getClass());

        typePin(enter, "2468");
        ((TextView) enter.findViewById(R.id.fragment_wizard_pin_entry_confirm)).setText("2468");
        ShadowLooper.idleMainLooper();
        assertTrue(enter.isFinishing());
        assertEquals("2468", LoadIO.getInstance(app).loadStringOffline(lea, "pin"));
        assertEquals(lea, Session.getInstance(app).getUserId());
        assertTrue(startedServices().contains(TimeService.class.getName()));
    }

    @Test
    public void panicButtonPreparesTheAlertSmsForThePriorityNumbersThenCancels() {
        String lea = childOfNewParent("panic@family.example", "5678", Contact.saveListToJson(Arrays.asList(
                new Contact("0611111111", "Mum", true, true), new Contact("0622222222", "Dad", true, true))));
        AtomicBoolean loaded = new AtomicBoolean();
        LoadIO.getInstance(app).loadEverything(lea, true, everything -> loaded.set(true));
        waitFor(loaded::get);
        ComponentName icon = new ComponentName(app, PanicButtonActivity.class);
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(icon));
        LoginActivity.start(caller(), lea);
        typePin(open(), "5678");
        // the child's session shows the panic button icon once its priority numbers are known
        waitFor(() -> app.getPackageManager().getComponentEnabledSetting(icon) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(icon));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.buildActivity(PanicButtonActivity.class).setup();
        runStartedService();
        Intent sms = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("smsto:0611111111;0622222222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains(app.getString(R.string.content_sms_panic_button, "Lea", "")
                .replace(").", "")));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        Robolectric.buildActivity(PanicButtonActivity.class, new Intent(app, PanicButtonActivity.class)
                .putExtra("CANCEL", true)).setup();
        runStartedService();
        sms = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("smsto:0611111111;0622222222", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(app.getString(R.string.content_sms_panic_button_cancel, "Lea", "")
                .replace(").", "")));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /** Runs the panic service the button asked for, as the system does. */
    private void runStartedService() {
        Robolectric.buildService(PanicButtonService.class, nextStartedService(PanicButtonService.class)).create().startCommand(0, 1);
    }

    /** The next start request for the given service; requests for other services are skipped. */
    private Intent nextStartedService(Class<?> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(type.getName() + " not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private Intent nextStarted(String action) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (action.equals(intent.getAction())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    /** A new parent account, a subscriber, logged in as the wizard logs in; returns its account number. */
    @Override
    protected String loggedInParent(String email) {
        String exeId = server.createParent(email, "secret");
        server.makeSubscriber(email); // else Home shows the end of the trial, not the profiles
        logIn(email);
        return exeId;
    }

    private String childOfNewParent(String parentEmail, String pin) {
        return childOfNewParent(parentEmail, pin, null);
    }

    /** A child "Lea" of a new, logged-in parent, known to the session; the app counts as set up. */
    private String childOfNewParent(String parentEmail, String pin, String priorityNumbers) {
        CustomConfiguration configuration = new CustomConfiguration();
        configuration.setExeId(loggedInParent(parentEmail));
        configuration.put("name", "Lea");
        if (pin != null) {
            configuration.put("pin", pin);
        }
        if (priorityNumbers != null) {
            configuration.put("priority_numbers", priorityNumbers);
        }
        String childId = configuration.create(null).getId();

        PDLPApp.setAppSetup(app, true);
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser(childId, "Lea", session.getRemoteUsers()));
        return childId;
    }

    private static String nameOnBackend(String childId) {
        try {
            return String.valueOf(CustomConfiguration.load(childId).get("name"));
        } catch (CustomException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the tile of the given profile id in the grid of a screen. */
    private static void tap(View screen, String id) {
        ShadowLooper.idleMainLooper();
        GridView grid = screen.findViewById(R.id.fragment_main_children);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof RemoteUser && id.equals(((RemoteUser) item).getId())) {
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    private static void typePin(Activity screen, String pin) {
        typePin(screen.getWindow().getDecorView(), pin);
    }

    private static void typePin(View screen, String pin) {
        View entry = screen.findViewById(R.id.fragment_login_pin_entry);
        if (entry == null) {
            entry = screen.findViewById(R.id.fragment_wizard_pin_entry);
        }
        ((TextView) entry).setText(pin);
        ShadowLooper.idleMainLooper();
    }

    private static void submitAccount(Activity screen, String email, String password) {
        ((EditText) screen.findViewById(R.id.fragment_wizard_login_email)).setText(email);
        ((EditText) screen.findViewById(R.id.fragment_wizard_login_password)).setText(password);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.fragment_wizard_login_go).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts || ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
