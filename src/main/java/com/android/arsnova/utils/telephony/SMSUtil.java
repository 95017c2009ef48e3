/*
 * Reads SMS messages and conversations from the Android SMS content provider, and sends text
 * through SmsManager. queryCursor runs the listing queries and turns failures into null.
 * readMessagesFromCursor turns rows into SMSObject lists and closes the cursor; getAllSMS and
 * getInboxOnlySMS use it with a selection supplied by the caller. getConversationList walks the
 * conversations view ordered by date descending and, for each thread, queries its messages and
 * contact details to build ConversationObject entries. Public methods report failure by returning
 * null or false rather than throwing.
 */
package com.android.arsnova.utils.telephony;

import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.android.arsnova.utils.contact.ContactUtil;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Class to manage the SMS application
 */
public final class SMSUtil {

    public static final String SENT = "SMS_SENT";
    public static final String DELIVERED = "SMS_DELIVERED";

    /**
     * Selection strings for the where argument. "read=0" keeps unread messages, and the thread
     * prefix is completed with an id, e.g. "thread_id=" + "42" gives "thread_id=42".
     */
    public static final String SQL_PARAM_UNREAD_ONLY = "read=0";
    public static final String SQL_PARAM_WHERE_THREAD_ID = "thread_id=";

    /**
     * Sort order passed to the conversations query so that the most recent thread comes first.
     */
    public static final String SQL_PARAM_DATE_DESC = "date desc";


    public static void __debugDisplayUriFields(Context context) {
        Uri uri = Uri.parse("content://sms/");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null,
                    null, null);
            if (cursor == null) {
                Log.i("SMSUtil", "cursor is null. uri: " + uri);
            }

            int columnsCount = cursor.getColumnCount();
            for (int i = 0; i < columnsCount; i++) {
                Log.i("SMSUtil", "Field n°" + i + " : " + cursor.getColumnName(i));
            }
        } catch (Exception ex) {
            Log.e("SMSUtil", ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the cursor for the given selection and sort order, or null when the provider returns
     * none or throws. The caller owns a non-null cursor and must close it.
     */
    private static Cursor queryCursor(Context context, Uri uri, String where, String sortOrder) {
        try {
            Cursor cursor = context.getContentResolver().query(uri, null, where,
                    null, sortOrder);
            if (cursor == null) {
                Log.i("SMSUtil", "Cursor is null. uri: " + uri);
                return null;
            }

            return cursor;
        } catch (Exception ex) {
            Log.e("SMSUtil", ex.getMessage());
            return null;
        }
    }

    /**
     * Walks the cursor from its first row and maps the address, body, type and date columns into
     * one SMSObject per row. The cursor is closed here in finally. If a column is missing or a
     * value fails to parse, the exception is logged and the messages read so far are returned, so
     * the list can be partial or empty but never null.
     */
    private static ArrayList<SMSObject> readMessagesFromCursor(Context ctx, Cursor cursor) {
        // import the all the sms in an arraylist
        ArrayList<SMSObject> sms = new ArrayList<>();
        // read the message given by the cursor
        try {
            boolean hasNext = cursor.moveToFirst();
            while (hasNext) {

                SMSObject objectSMS = new SMSObject();

                // add the phone number
                objectSMS.setAddressMessage(cursor.getString(cursor.getColumnIndexOrThrow("address")));

                // add the content of the message
                objectSMS.setContentMessage(cursor.getString(cursor.getColumnIndexOrThrow("body")));

                // add the type of the message (sent or received)
                int type = Integer.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                objectSMS.setTypeMessage(type);

                // add the date of the message
                long dateInMillis = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("date")).trim());
                // The date column is read as text, trimmed and parsed as milliseconds since the
                // epoch, e.g. " 1000" becomes 1000L.
                Date date = new Date(dateInMillis);
                objectSMS.setDate(date);

                sms.add(objectSMS);
                hasNext = cursor.moveToNext();
            }
        } catch (Exception ex) {
            Log.e("SMSUtil", ex.getMessage());
        } finally {
            cursor.close();
        }

        return sms;
    }

    /**
     * Returns null only when the query itself fails; a query with no matching rows gives an empty
     * list. where may be null for all messages, or a selection such as SQL_PARAM_UNREAD_ONLY.
     */
    public static ArrayList<SMSObject> getAllSMS(Context context, String where) {
        Cursor cursor = queryCursor(context, Uri.parse("content://sms/"), where, null);
        if (cursor != null) {
            ArrayList<SMSObject> sms = readMessagesFromCursor(context, cursor);
            return sms;
        }
        return null;
    }

    /**
     * Builds one entry per conversation, in the order of the date-descending query. It returns
     * null, discarding any entries already built, when the conversations query fails, when any
     * per-thread message query fails, or when any step throws.
     */
    public static ArrayList<ConversationObject> getConversationList(Context context) {
        // create two cursors, one for the conversations and the other to get the address
        Cursor cursorConversations = queryCursor(context, Uri.parse("content://sms/conversations/"), null, SQL_PARAM_DATE_DESC);
        Uri allMsgUri = Uri.parse("content://sms/");

        ArrayList<ConversationObject> conversationObjectArrayList = new ArrayList<>();
        if (cursorConversations == null) {
            return null;
        }

        Cursor cursorMessages = null;
        try {
            cursorConversations.moveToFirst();
            // The loop is bounded by the row count and ignores moveToNext's result, so one entry
            // is built per counted row; a count of 0 leaves the list empty.
            int total = cursorConversations.getCount();
            for (int iteratorDeclaration = 0; iteratorDeclaration < total; iteratorDeclaration++) {
                ConversationObject conversationObject = new ConversationObject();
                conversationObject.setNumberMessages(cursorConversations.getString(cursorConversations.getColumnIndexOrThrow("msg_count")).toString());
                conversationObject.setThreadId(cursorConversations.getString(cursorConversations.getColumnIndexOrThrow("thread_id")).toString());
                conversationObject.setSnippet(cursorConversations.getString(cursorConversations.getColumnIndexOrThrow("snippet")).toString());

                // A second query per thread, e.g. with selection "thread_id=7", supplies the
                // address and read flag. Both are read from that cursor's first row, not from the
                // conversations cursor.
                cursorMessages = queryCursor(context, allMsgUri, SQL_PARAM_WHERE_THREAD_ID + conversationObject.getThreadId(), null);
                if (cursorMessages == null) {
                    return null;
                }

                cursorMessages.moveToFirst();
                conversationObject.setContactNumber(cursorMessages.getString(cursorMessages.getColumnIndexOrThrow("address")));
                conversationObject.setIsRead(cursorMessages.getString(cursorMessages.getColumnIndexOrThrow("read")));
                // get the id of the contact
                String contactId = ContactUtil.getContactIdWithHisNumber(context, conversationObject.getContactNumber());
                conversationObject.setContactId(contactId);

                cursorMessages.close();
                // Reset to null after closing so the finally block does not close the same cursor
                // again. A cursor still open when an exception hits between query and close is
                // closed there.
                cursorMessages = null;
                String contactName = ContactUtil.getContactNameWithHisId(context, conversationObject.getContactId());
                if (contactName == null) {
                    contactName = conversationObject.getContactNumber();
                }
                conversationObject.setContactName(contactName);

                // get the contact picture
                Uri contactPicture = ContactUtil.getPhotoUriWithContactId(context, conversationObject.getContactId());
                conversationObject.setContactPicture(contactPicture);

                conversationObjectArrayList.add(conversationObject);
                cursorConversations.moveToNext();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            cursorConversations.close();
            if (cursorMessages != null) {
                cursorMessages.close();
            }
        }

        return conversationObjectArrayList;
    }

    /**
     * Same as getAllSMS, but on the inbox URI, so only received messages are listed.
     */
    public static ArrayList<SMSObject> getInboxOnlySMS(Context context, String where) {
        Cursor cursor = queryCursor(context, Uri.parse("content://sms/inbox"), where, null);
        if (cursor != null) {
            ArrayList<SMSObject> sms = readMessagesFromCursor(context, cursor);
            return sms;
        }
        return null;
    }

    /**
     * Send a SMS to the number given
     *
     * @param message     the message to send
     * @param phoneNumber the number to send the message
     * @return true if the operation is a success, false otherwise
     */
    public static boolean sendSMS(String message, String phoneNumber, PendingIntent sentPendingIntent, PendingIntent deliveredPendingIntent) {
        // Returns true once SmsManager accepts the send without throwing. The sent and delivered
        // results arrive later through the two PendingIntents, and any Exception or Error yields
        // false.
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // Text that fits in a single part for its encoding is sent directly; longer text goes
            // through divideMessage.
            if (smsManager.divideMessage(message).size() <= 1) {
                smsManager.sendTextMessage(phoneNumber, null, message, sentPendingIntent, deliveredPendingIntent);
            }
            else {
                // longer messages are split into several parts
                ArrayList<String> parts = smsManager.divideMessage(message);

                // event on the action sent
                ArrayList<PendingIntent> sentIntentArray = new ArrayList<>();
                sentIntentArray.add(sentPendingIntent);

                // event on the action delivered
                ArrayList<PendingIntent> deliveredIntentArray = new ArrayList<>();
                deliveredIntentArray.add(deliveredPendingIntent);

                // send the message
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntentArray, deliveredIntentArray);

            }
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }
}
