/*
 * Mutable holder for one SMS conversation row. SMSUtil.getConversationList fills it field by field
 * through the setters. Message count, thread id and snippet come from the conversations provider,
 * and number and read flag come from the first row of that thread's messages. Contact id, name and
 * picture come from ContactUtil lookups. Every value except the picture is kept as the provider's
 * raw string.
 */
package com.android.arsnova.utils.telephony;

import android.net.Uri;

import java.util.ArrayList;

public class ConversationObject {

  private String contactNumber;
  private String contactName;
  private String contactId;
  private Uri contactPicture;
  private String numberMessages;
  private String threadId;
  private String snippet;
  private String isRead;

  /**
   * Starts null, and getConversationList never sets it. A caller that needs the messages must fill
   * it with setListMessages, for example from getAllSMS with a thread_id selection.
   */
  ArrayList<SMSObject> listMessages = null;

  public String getContactId() {
    return contactId;
  }

  public String getContactName() {
    return contactName;
  }

  public String getContactNumber() {
    return contactNumber;
  }

  public Uri getContactPicture() {
    return contactPicture;
  }

  public String getIsRead() {
    return isRead;
  }

  public ArrayList<SMSObject> getListMessages() {
    return listMessages;
  }

  public String getNumberMessages() {
    return numberMessages;
  }

  public String getSnippet() {
    return snippet;
  }

  public String getThreadId() {
    return threadId;
  }

  public void setContactId(String contactId) {
    this.contactId = contactId;
  }

  public void setContactName(String contactName) {
    this.contactName = contactName;
  }

  public void setContactNumber(String contactNumber) {
    this.contactNumber = contactNumber;
  }

  public void setContactPicture(Uri contactPicture) {
    this.contactPicture = contactPicture;
  }

  public void setIsRead(String isRead) {
    this.isRead = isRead;
  }

  public void setListMessages(ArrayList<SMSObject> listMessages) {
    this.listMessages = listMessages;
  }

  public void setNumberMessages(String numberMessages) {
    this.numberMessages = numberMessages;
  }

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }
}
