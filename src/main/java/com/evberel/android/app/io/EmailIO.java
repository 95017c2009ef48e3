/*
 * Runs an email request as an AsyncTask. sendEmail builds an instance and executes it, the
 * background step returns true, and the main-thread completion step calls the listener.
 */
package com.evberel.android.app.io;

import android.os.AsyncTask;

import com.evberel.android.app.model.Email;

/**
 * AsyncTask for an email request; notifies the listener when done.
 */
public class EmailIO extends AsyncTask<Void, Void, Boolean> {

    /**
     * May be null; onPostExecute checks it before calling.
     */
    private final EmailRequestCompleteListener listener;

    private EmailIO(Email email, EmailRequestCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates a new task because an AsyncTask instance can be executed only once.
     */
    public static void sendEmail(Email email, EmailRequestCompleteListener listener) {
        EmailIO io = new EmailIO(email, listener);
        io.execute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // No email is actually sent; always reports success.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean responseSuccess) {
        // The listener is told of completion whatever the Boolean result is.
        if (listener != null) {
            listener.onEmailRequestComplete();
        }
    }

    public interface EmailRequestCompleteListener {
        void onEmailRequestComplete();
    }
}
