package com.quavomex.android.lib.parentalcontrol.io.pdlpTv.model;

import android.content.Context;

import com.evberel.backend.client.android.Tables;

/**
 * Security e-mail sent through the backend. The fields are put by SendIO; the type names the mail
 * (ADMIN_DISABLE, TIME_CHANGE, USER_SWITCH, PARENT_CONNECTION, PANIC_BUTTON).
 */
public class CustomEmail extends CustomObject {

  public CustomEmail() {
    super(Tables.EMAIL);
  }

  /**
   * Blocking network call: run it off the main thread.
   */
  public void send(Context context, String type) {
    if (mStoreObject != null) {
      mStoreObject.send(context, type);
    }
  }
}
