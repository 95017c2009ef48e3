package com.android.arsnova.utils.network;

import androidx.annotation.NonNull;

public class GenericResponseAnalyzer {
    /**
     * True only for result code 1 with non-empty data that is not the not-logged marker. The
     * marker is compared case-insensitively.
     */
    public static boolean responseAnalyseWaitingHostModel(@NonNull NetworkResult nR) {
        return nR.getResultCode() == 1
                && nR.getResultData() != null
                && !nR.getResultData().equals("")
                && !nR.getResultData().equalsIgnoreCase("/*'notlogged'*/");
    }
}
