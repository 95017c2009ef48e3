package com.android.arsnova.utils.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Contact lookups; they need the READ_CONTACTS permission.
 */
public final class ContactUtil {

    /**
     * The id of the contact owning the phone number, or null if none does.
     */
    public static String getContactIdWithHisNumber(Context context, String number) {
        if (number == null) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The display name of the contact, or null if the id is null or unknown.
     */
    public static String getContactNameWithHisId(Context context, String contactId) {
        if (contactId == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The URI of the contact's thumbnail photo, or null without a contact id. The photo itself
     * may not exist.
     */
    public static Uri getPhotoUriWithContactId(Context context, String contactId) {
        if (contactId == null) {
            return null;
        }
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }
}
