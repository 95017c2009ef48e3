/*
 * Shows a share dialog offering mail, SMS and an "others" chooser, each carrying a subject and
 * body whose wording depends on the app type the fragment was configured with. newInstance calls
 * configure to fix the app type and request code before the dialog is shown. onCreateDialog
 * inflates the layout, wires the four buttons to onClick, and hides the mail and SMS buttons when
 * no installed activity resolves their intent. onClick first notifies the optional
 * OnShareListener, then builds the matching intent and starts it through the host activity with
 * the stored request code, so the result goes back to that activity rather than to this fragment.
 */
package com.quavomex.android.lib.parentalcontrol.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quavomex.android.lib.parentalcontrol.R;

import java.util.Locale;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * App type whose subject and text come from the parent-labelled string resources; it is also
     * the value configure falls back to for anything unknown.
     */
    public static final int APP_TYPE_CHILD = 0;
    public static final int APP_TYPE_PARENT = 1;

    /**
     * configure clamps this to one of the two constants, so the subject and text getters find a
     * matching branch.
     */
    private int appType;
    private int requestCode;

    private OnShareListener listener;

    /**
     * Returns null when detached or when no installed app handles a SENDTO intent with empty
     * mailto: data. onCreateDialog uses that null to hide the mail button. The empty address
     * leaves the recipient for the user to fill in.
     */
    private Intent createMailIntent() {
        if (getActivity() == null) {
            return null;
        }
        // Create a new intent
        Intent mailToIntent = new Intent(Intent.ACTION_SENDTO);
        // Add subject
        mailToIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());
        // Add text
        mailToIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        // Set type to plain text
        mailToIntent.setType("text/plain");
        // Set data to "mailto:"
        mailToIntent.setData(Uri.parse("mailto:"));

        return mailToIntent.resolveActivity(getActivity().getPackageManager()) != null ? mailToIntent : null;
    }

    /**
     * Any app type other than the two constants, for example 5, is replaced by APP_TYPE_CHILD; the
     * request code is kept as given.
     */
    private void configure(int appType, int requestCode) {
        this.appType = appType;

        if (this.appType != APP_TYPE_CHILD && this.appType != APP_TYPE_PARENT) {
            this.appType = APP_TYPE_CHILD;
        }

        this.requestCode = requestCode;
    }

    /**
     * For the child type, the parent text resource is formatted with two links, and the first link
     * is chosen by whether the default locale's language is "fr". For the parent type, the child
     * text resource gets one link. getString needs an attached context, so the text stays an empty
     * string when the fragment is not added.
     */
    private String getShareText() {
        String text = "";

        if (this.appType == APP_TYPE_CHILD) {
            boolean isFr = Locale.getDefault().getLanguage().equals("fr");

            if (isAdded()) {
                text = String.format(getString(R.string.share_intent_parent_text), isFr ? "https://itunes.apple.com/fr/app/apple-store/id1172851847" : "https://itunes.apple.com/us/app/apple-store/id1172851847", "https://play.google.com/store/apps/details?id=com.belmevel.android.parents");
            }
        } else if (this.appType == APP_TYPE_PARENT) {

            if (isAdded()) {
                text = String.format(getString(R.string.share_intent_child_text), "https://play.google.com/store/apps/details?id=com.belmevel.android.child");
            }
        } else {
            text = null;
        }

        return text;
    }

    /**
     * Wraps a plain-text ACTION_SEND intent in a system chooser with an empty title, so the user
     * can pick any app that accepts shared text. Unlike the mail and SMS intents, it is not
     * checked against the package manager first.
     */
    private Intent createChooserIntent() {
        // Create a new intent
        Intent shareIntent = new Intent();
        // Set action "SEND"
        shareIntent.setAction(Intent.ACTION_SEND);
        // Add subject
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());
        // Add text
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());
        // Set type to plain text
        shareIntent.setType("text/plain");

        return Intent.createChooser(shareIntent, "");
    }

    /**
     * Mirrors getShareText: the child type reads the parent subject resource and the parent type
     * reads the child one. When the fragment is not added, either type gets an empty string
     * instead.
     */
    private String getShareSubject() {
        String subject = null;

        if (this.appType == APP_TYPE_CHILD) {

            if (isAdded()) {
                subject = getString(R.string.share_intent_parent_subject);
            } else {
                subject = "";
            }

        } else if (this.appType == APP_TYPE_PARENT) {

            if (isAdded()) {
                subject = getString(R.string.share_intent_child_subject);
            } else {
                subject = "";
            }
        }

        return subject;
    }

    public static ShareDialogFragment newInstance(int appType, int requestCode) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.configure(appType, requestCode);

        return dialog;
    }

    /**
     * SENDTO with an empty smsto: address opens a messaging app with only the body filled in,
     * passed in the "sms_body" extra. Returns null when detached or when nothing resolves it,
     * which is how onCreateDialog hides the SMS button.
     */
    public Intent getSMSIntent() {
        if (getActivity() == null) {
            return null;
        }
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        sendIntent.putExtra("sms_body", getShareText());

        return sendIntent.resolveActivity(getActivity().getPackageManager()) != null ? sendIntent : null;
    }

    @Override
    public void onClick(View v) {
        // Stays null for the cancel button and for any unknown id, so nothing is started at the
        // end.
        Intent intentToOpen = null;
        if (v.getId() == R.id.dialog_fragment_share_cancel) {

            Dialog dialog = getDialog();

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } else if (v.getId() == R.id.dialog_fragment_share_mail) {

            // The listener hears about the click before the intent is built, even if building it
            // then yields null and nothing opens.
            if (null != listener) {
                listener.onEmailClicked();
            }
            intentToOpen = createMailIntent();

        } else if (v.getId() == R.id.dialog_fragment_share_sms) {

            if (null != listener) {
                listener.onSMSClicked();
            }
            intentToOpen = getSMSIntent();

        } else if (v.getId() == R.id.dialog_fragment_share_others) {

            if (null != listener) {
                listener.onOtherClicked();
            }
            intentToOpen = createChooserIntent();
        }

        // Started from the activity so its onActivityResult receives requestCode; this branch does
        // not dismiss the dialog.
        if (intentToOpen != null && getActivity() != null) {
            getActivity().startActivityForResult(intentToOpen, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps appType, requestCode and the listener across configuration
        // changes; none of them are written to a Bundle.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_fragment_share, null);

        builder.setView(view);

        View viewEmail = view.findViewById(R.id.dialog_fragment_share_mail);
        viewEmail.setOnClickListener(this);

        // The intent is built here only to test whether it resolves. The button keeps its click
        // listener but is removed from the layout.
        if (createMailIntent() == null) {
            viewEmail.setVisibility(View.GONE);
        }

        View viewSMS = view.findViewById(R.id.dialog_fragment_share_sms);
        viewSMS.setOnClickListener(this);
        if (getSMSIntent() == null) {
            viewSMS.setVisibility(View.GONE);
        }

        view.findViewById(R.id.dialog_fragment_share_others).setOnClickListener(this);

        view.findViewById(R.id.dialog_fragment_share_cancel).setOnClickListener(this);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Optional; a null listener just skips the onEmailClicked, onSMSClicked and onOtherClicked
     * callbacks.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    public interface OnShareListener {

        void onEmailClicked();

        void onSMSClicked();

        void onOtherClicked();
    }
}
