/*
 * Immutable email message with an optional reply address, a recipient, a name, a subject and a
 * body. Gson converts it to and from JSON under the keys reply, to, name, subject and text.
 */
package com.evberel.android.app.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Email {
    @SerializedName("reply")
    protected final String mReply;
    @SerializedName("to")
    protected final String mTo;
    @SerializedName("name")
    protected final String mName;
    @SerializedName("subject")
    protected final String mSubject;
    @SerializedName("text")
    protected final String mText;

    public Email(@NonNull final String to, @NonNull final String name, @NonNull final String subject, @NonNull final String text) {
        // The four-argument form leaves reply null; Gson by default skips null fields, so toJson
        // then omits the reply key entirely.
        this(null, to, name, subject, text);
    }

    public Email(final String reply, @NonNull final String to, @NonNull final String name, @NonNull final String subject, @NonNull final String text) {
        mReply = reply;
        mTo = to;
        mName = name;
        mSubject = subject;
        mText = text;
    }

    /**
     * Retrieve Email object from string representation
     *
     * @param SOString A valid string
     * @return The Email representation
     */
    @NonNull
    public static Email fromJson(String SOString) {
        // Gson fills the final fields by reflection, so any field whose key is absent from the
        // string stays null, even those marked NonNull in the constructor.
        return new Gson().fromJson(SOString, Email.class);
    }

    public static String toJson(Email email) {
        return new Gson().toJson(email);
    }

    public String getName() {
        return mName;
    }

    public String getReply() {
        return mReply;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getText() {
        return mText;
    }

    public String getTo() {
        return mTo;
    }
}
