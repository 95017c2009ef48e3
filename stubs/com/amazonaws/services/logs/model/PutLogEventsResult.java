// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.PutLogEventsResult (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class PutLogEventsResult {

    private String nextSequenceToken;

    public String getNextSequenceToken() {
        return nextSequenceToken;
    }

    public void setNextSequenceToken(String nextSequenceToken) {
        this.nextSequenceToken = nextSequenceToken;
    }
}
