// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.InvalidSequenceTokenException (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

import com.amazonaws.AmazonServiceException;

public class InvalidSequenceTokenException extends AmazonServiceException {

    private String expectedSequenceToken;

    public InvalidSequenceTokenException(String message) {
        super(message);
    }

    public String getExpectedSequenceToken() {
        return expectedSequenceToken;
    }

    public void setExpectedSequenceToken(String expectedSequenceToken) {
        this.expectedSequenceToken = expectedSequenceToken;
    }
}
