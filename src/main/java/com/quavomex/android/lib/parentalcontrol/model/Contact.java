/*
 * Models a phone contact entry with a name, a number, and allowed and priority flags. It is
 * serialized with Gson for JSON lists and passed as a Parcelable. Entries sort by name and count
 * as equal only when both name and number match. The Parcel layout and the constructor both put
 * the number before the name.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("unused")
public class Contact implements Parcelable, Comparable<Contact> {
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @SerializedName("name")
    protected String mName;
    @SerializedName("number")
    protected String mNumber;
    @SerializedName("allowed")
    protected boolean mIsAllowed;
    @SerializedName("priority")
    protected boolean mIsPriority;

    public Contact(String mNumber, String mName, boolean mIsAllowed, boolean mIsPriority) {
        this.mName = mName;
        this.mNumber = mNumber;
        this.mIsAllowed = mIsAllowed;
        this.mIsPriority = mIsPriority;
    }

    public Contact(Parcel in) {
        // Reads number, name and the two flags in writeToParcel's order; any non-zero int reads
        // back as true.
        this(in.readString(),
                in.readString(),
                in.readInt() != 0,
                in.readInt() != 0);
    }

    public static Contact fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, Contact.class);
    }

    public static List<Contact> loadListFromJson(String value) {
        Gson gson = new Gson();

        // The TypeToken subclass keeps the List<Contact> element type, so Gson builds Contact
        // objects rather than generic maps.
        Type listType = new TypeToken<List<Contact>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<Contact> list) {
        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static String toJson(Contact value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    @Override
    public int compareTo(@NonNull Contact another) {
        // Case-sensitive order by name; both names must be non-null.
        return mName.compareTo(another.mName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object value) {
        if (value == null) {
            return false;
        }

        Contact object;
        try {
            // A value of another type fails the cast and gives false rather than an exception.
            object = (Contact) value;
        } catch (ClassCastException ignore) {
            return false;
        }

        // Both names must be non-null and equal, and this number must be non-null and equal to the
        // other's. A null number on either side makes the pair unequal.
        return ((object.mName != null) && (mName != null) && mName.equals(object.mName) && (mNumber != null) && mNumber.equals(object.mNumber));
    }

    public String getmName() {
        return mName;
    }

    public String getmNumber() {
        return mNumber;
    }

    public boolean ismIsAllowed() {
        return mIsAllowed;
    }

    public boolean ismIsPriority() {
        return mIsPriority;
    }

    public void setmIsAllowed(boolean value) {
        mIsAllowed = value;
    }

    public void setmIsPriority(boolean value) {
        mIsPriority = value;
    }

    public void setmName(String value) {
        mName = value;
    }

    public void setmNumber(String value) {
        mNumber = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The number goes first to match the Parcel constructor, which passes it as the
        // constructor's first argument.
        dest.writeString(mNumber);
        dest.writeString(mName);
        dest.writeInt(mIsAllowed ? 1 : 0);
        dest.writeInt(mIsPriority ? 1 : 0);
    }
}
