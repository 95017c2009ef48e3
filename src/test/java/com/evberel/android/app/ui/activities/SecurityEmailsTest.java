package com.evberel.android.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.caller;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;

import com.evberel.android.app.R;
import com.evberel.android.app.core.PDLPApp;
import com.evberel.android.app.core.Session;
import com.evberel.android.app.model.RemoteUser;
import com.evberel.android.app.ui.dialogs.RemindConsoleFragment;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomConfiguration;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model.CustomInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.SentEmail;
import standin.StandInTest;

/** The e-mails the app has the backend send to the parent, from the screens that send them. */
@RunWith(RobolectricTestRunner.class)
public class SecurityEmailsTest extends StandInTest {

    @Test
    public void parentMenuAndConsoleReminderMailTheParent() {
        String childId = childOfLoggedInParent("mails@family.example");
        CustomInstallation.getCurrentInstallation(app).setDeviceID("device-42"); // as the wizard does

        // The parent opens "configure" from the parent menu: a security mail tells of it.
        LoginActivity.start(caller(), LoginActivity.USER_LOGIN_ID);
        ((LoginActivity) open()).onConfigure();
        SentEmail connection = awaitMail("send_parent_connection_email");
        assertEquals("mails@family.example", connection.to);
        assertEquals("device-42", connection.fields.get("mac"));

        // The console reminder on the child screen sends the console link by mail.
        ChildActivity.start(caller(), childId);
        Activity child = open();
        DialogFragment reminder = (DialogFragment) child.getFragmentManager()
                .findFragmentByTag(RemindConsoleFragment.class.getSimpleName());
        reminder.getDialog().findViewById(R.id.dialog_remind_console_url).performClick();
        SentEmail link = awaitMail("send_email");
        assertEquals("mails@family.example", link.to);
        assertEquals(app.getString(R.string.dialog_remind_console_title_email), link.subject);
    }

    /** A child of a new, logged-in parent, known to the session; the app counts as set up. */
    private String childOfLoggedInParent(String email) {
        loggedInParent(email);

        CustomConfiguration configuration = new CustomConfiguration();
        configuration.setExeId(UserIO.getInstance(app).getUser().getUserExeId());
        configuration.put("name", "Lea");
        String childId = configuration.create(null).getId();
        PDLPApp.setAppSetup(app, true);
        Session session = Session.getInstance(app);
        session.addRemoteUsers(new RemoteUser(childId, "Lea", session.getRemoteUsers()));
        return childId;
    }

    private SentEmail awaitMail(String method) {
        AtomicReference<SentEmail> found = new AtomicReference<>();
        waitFor(() -> {
            for (SentEmail mail : server.getSentEmails()) {
                if (mail.method.equals(method)) {
                    found.set(mail);
                }
            }
            return found.get() != null;
        });
        assertNotNull("no " + method + " among " + server.getSentEmails(), found.get());
        return found.get();
    }

    /** The activity the last start call asked for, created and resumed. */
    private Activity open() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
