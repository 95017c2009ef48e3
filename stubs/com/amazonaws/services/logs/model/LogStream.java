// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.LogStream (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class LogStream {

    private String logStreamName;

    public String getLogStreamName() {
        return logStreamName;
    }

    public void setLogStreamName(String logStreamName) {
        this.logStreamName = logStreamName;
    }
}
