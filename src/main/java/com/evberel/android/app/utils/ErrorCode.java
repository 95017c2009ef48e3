/*
 * Holds string error codes; code 106 is named for a user that already exists at creation.
 */
package com.evberel.android.app.utils;

public abstract class ErrorCode {
    public static final String USER_CREATION_ALREADY_EXIST = "106";
}
