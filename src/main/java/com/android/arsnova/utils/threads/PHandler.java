/*
 * Keeps one pending message, and the class name of the activity meant to receive it, in static
 * fields shared by all instances. It sends the message only while the activity set through
 * setActivity has that exact class name. Each add call replaces any earlier pending message.
 * sendMessageIfPossible sends the stored Message once and then drops it whether or not it matched,
 * while the popup variant sends copies and keeps the message for later calls.
 */
package com.android.arsnova.utils.threads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * ******************************************************************************
 * <br>
 * File: PHandler.java <br>
 * Implements an {@link android.os.Handler} with support for storing one message and sending this if possible. <br>
 * <br>
 * Usage: <br>
 * PHandler handler = new PHandler(); <br>
 * handler.addMessage(PHandler.SIMPLE_MESSAGE_NOT_OK, "com.android.auth.ui.MainActivity"); <br>
 * ******************************************************************************
 */

public class PHandler extends Handler {
    public static final int SIMPLE_MESSAGE_NOT_OK = 1;
    public static final int SIMPLE_MESSAGE_OK = 0;
    public static final String BUNDLE_EXTRA_KEY_FOR_GCM_ID = "BEKFGCMID";

    private static Message pendingMessage;
    private static String activityClassName;
    private static Activity activity;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public void addMessage(int msg, String activityClassNameOriginal) {
        pendingMessage = new Message();
        pendingMessage.arg1 = msg;
        activityClassName = activityClassNameOriginal;

        sendMessageIfPossible();
    }

    public void addMessageFromPopup(int msg, String activityClassNameOriginal) {
        pendingMessage = new Message();
        pendingMessage.arg1 = msg;
        activityClassName = activityClassNameOriginal;

        sendMessageIfPossibleFromPopup();
    }

    public void addMessageWithString(int msg, String activityClassNameOriginal, String bundleValueToAddToIntent) {
        Bundle bundle = new Bundle();
        // The string travels in the message data under BUNDLE_EXTRA_KEY_FOR_GCM_ID.
        bundle.putString(BUNDLE_EXTRA_KEY_FOR_GCM_ID, bundleValueToAddToIntent); // (the key, string payload)
        pendingMessage = new Message();
        pendingMessage.arg1 = msg;
        pendingMessage.setData(bundle);
        activityClassName = activityClassNameOriginal;

        sendMessageIfPossibleFromPopup();
    }

    public void sendMessageIfPossible() {
        if (activity == null) {
            return;
        }

        if (pendingMessage == null) {
            return;
        }

        // Compares the fully qualified runtime class name, so a subclass of the target activity
        // does not match.
        if (activity.getClass().getName().equals(activityClassName)) {
            sendMessage(pendingMessage);
        }
        // Cleared even on a mismatch, so a message meant for an activity that is not current is
        // discarded.
        pendingMessage = null;
    }

    public void sendMessageIfPossibleFromPopup() {
        if (activity == null) {
            return;
        }

        if (pendingMessage == null) {
            return;
        }

        if (activity.getClass().getName().equals(activityClassName)) {
            // Sends a copy and never clears the message, so each call while the activity matches
            // sends it again.
            sendMessage(Message.obtain(pendingMessage));
        }
    }
}
