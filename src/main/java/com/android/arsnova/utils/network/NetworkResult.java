package com.android.arsnova.utils.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of one NetworkUtil call. Result codes as NetworkUtil sets them: 1 means a response
 * arrived, 2 a network or I/O failure, 3 a timeout and 4 any other failure. A new result has code
 * 0 and no data until a method sets them.
 */
public class NetworkResult {

    private int resultCode;
    private String resultData;
    /**
     * Every exception met while producing this result, oldest first.
     */
    private final List<Exception> errorStack = new ArrayList<>();

    public NetworkResult() {
    }

    public void addErrorStack(Exception e) {
        errorStack.add(e);
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
