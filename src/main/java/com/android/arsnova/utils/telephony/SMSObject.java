/*
 * Mutable model of a single SMS row. SMSUtil creates one per cursor row and fills it through the
 * setters, and getDateInStringFormat renders the stored timestamp for display.
 */
package com.android.arsnova.utils.telephony;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Model of an SMS message
 */
public final class SMSObject {


    public static final String TAG = "SMSObject";

    /**
     * Read state as text, in the same string form that SMSUtil copies from the provider's read
     * column into ConversationObject.isRead.
     */
    public static final String IS_NOT_READ = "0";
    public static final String IS_READ = "1";


    private String addressMessage; // phone number
    private int idThread;
    private int idMessage; // id message
    private Date date; // date of the message
    private String contentMessage; // content message
    private int typeMessage;


    /**
     * Placeholder text and zero ids stay until setters run. SMSUtil's reader sets address,
     * content, type and date but never the two ids, so these stay 0 on the messages it returns.
     */
    public SMSObject() {
        this.date = null;
        this.idThread = 0;
        this.idMessage = 0;
        this.typeMessage = 0;
        this.addressMessage = "Address";
        this.contentMessage = "Content";
    }

    public String getAddressMessage() {
        return addressMessage;
    }

    public String getContentMessage() {
        return contentMessage;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Creates a new formatter on every call, with two-digit month and day, four-digit year, then
     * 24-hour hours and minutes in the default locale.
     */
    public String getDateInStringFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        String dateString = simpleDateFormat.format(this.date);
        return dateString;
    }

    public int getIdMessage() {
        return idMessage;
    }

    public int getIdThread() {
        return idThread;
    }

    public int getTypeMessage() {
        return typeMessage;
    }

    public void setAddressMessage(String addressMessage) {
        this.addressMessage = addressMessage;
    }

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setIdMessage(int idMessage) {
        this.idMessage = idMessage;
    }

    public void setIdThread(int idThread) {
        this.idThread = idThread;
    }

    public void setTypeMessage(int typeMessage) {
        this.typeMessage = typeMessage;
    }

}
