/*
 * Carries a contact from a device management policy: id, name, phone number, email and note, all
 * as strings under snake_case JSON keys. Static helpers read and write single contacts and lists,
 * creating a new Gson instance on each call. The setters change every field except the id.
 */
package com.quavomex.android.lib.parentalcontrol.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("unused")
public class EmmContact {
    @SerializedName("contact_id")
    public String mId;
    @SerializedName("contact_name")
    public String mName;
    @SerializedName("contact_phone_number")
    public String mNumber;
    @SerializedName("contact_email")
    public String mEmail;
    @SerializedName("contact_note")
    public String mNote;

    /**
     * Values are stored as given; none is checked for null or format.
     */
    public EmmContact(String mId, String mName, String mNumber, String mEmail, String mNote) {
        this.mId = mId;
        this.mName = mName;
        this.mNumber = mNumber;
        this.mEmail = mEmail;
        this.mNote = mNote;
    }

    public static EmmContact fromJson(String value) {
        Gson gson = new Gson();

        return gson.fromJson(value, EmmContact.class);
    }

    public static List<EmmContact> loadListFromJson(String value) {
        Gson gson = new Gson();

        // The TypeToken subclass preserves the List<EmmContact> type, so Gson builds EmmContact
        // elements instead of maps.
        Type listType = new TypeToken<List<EmmContact>>() {
        }.getType();

        return gson.fromJson(value, listType);
    }

    public static String saveListToJson(List<EmmContact> list) {
        Gson gson = new Gson();

        return gson.toJson(list);
    }

    public static String toJson(EmmContact value) {
        Gson gson = new Gson();

        return gson.toJson(value);
    }

    public String getEmail() {
        return mEmail;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNote() {
        return mNote;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }

    public void setNumber(String mNumber) {
        this.mNumber = mNumber;
    }
}
