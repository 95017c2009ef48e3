package com.android.arsnova.utils.model;

import com.google.gson.annotations.Expose;

/**
 * A child profile as the PDLP2 app stored it. The field names are the JSON keys of that stored
 * data.
 */
public class GenericRemoteUser {

    @Expose
    protected int remote_user_id;

    @Expose
    protected String remote_user_name;

    @Expose
    protected String remote_user_nickname;

    @Expose
    protected int remote_user_protection_level_ui;

    @Expose
    protected String remote_user_slots;

    @Expose
    protected String remote_user_birth_date;

    public String getRemote_user_birth_date() {
        return remote_user_birth_date;
    }

    public int getRemote_user_id() {
        return remote_user_id;
    }

    public void setRemote_user_birth_date(String remote_user_birth_date) {
        this.remote_user_birth_date = remote_user_birth_date;
    }

    public void setRemote_user_name(String remote_user_name) {
        this.remote_user_name = remote_user_name;
    }

    public void setRemote_user_nickname(String remote_user_nickname) {
        this.remote_user_nickname = remote_user_nickname;
    }

    public void setRemote_user_protection_level_ui(int remote_user_protection_level_ui) {
        this.remote_user_protection_level_ui = remote_user_protection_level_ui;
    }

    public void setRemote_user_slots(String remote_user_slots) {
        this.remote_user_slots = remote_user_slots;
    }
}
