/*
 * Resolves paths under the external storage root by plain string concatenation, so each path must
 * start with a separator, as in "/folder". createFolder reports its outcome as one of three int
 * codes instead of throwing.
 */
package com.android.arsnova.utils.storage;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class ExternalStorageUtil {

    // from Environment.getExternalStorageDirectory();
    private static File getStorageRoot() {
        return Environment.getExternalStorageDirectory();
    }


    public static final int RESULT_CREATE_FOLDER_OK = 0;
    public static final int RESULT_CREATE_FOLDER_ALREADY_EXIST = 1;
    public static final int RESULT_CREATE_FOLDER_ALREADY_FAIL = 2;

    public static int createFolder(String pathAndFolderName) {
        // Create the folder
        File folder = new File(getStorageRoot() + pathAndFolderName);
        if (!folder.exists()) {
            // mkdir creates only the last path segment, so it fails and returns the fail code when
            // a parent folder does not exist yet.
            boolean result = folder.mkdir();
            if (!result) {
                return RESULT_CREATE_FOLDER_ALREADY_FAIL;
            }
        } else {
            return RESULT_CREATE_FOLDER_ALREADY_EXIST;
        }
        return RESULT_CREATE_FOLDER_OK;
    }

    public static File getFile(String pathAndFileName) {
        // Only builds the File object; nothing is checked or created on disk.
        return new File(getStorageRoot() + pathAndFileName);
    }

    public static FileInputStream getFileInputStream(String pathAndFileName) throws FileNotFoundException {
        return new FileInputStream(getFile(pathAndFileName));
    }
}
