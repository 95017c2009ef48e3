// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.InputLogEvent (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class InputLogEvent {

    private Long timestamp;
    private String message;

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
