// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.CreateLogStreamRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class CreateLogStreamRequest {

    private final String logGroupName;
    private final String logStreamName;

    public CreateLogStreamRequest(String logGroupName, String logStreamName) {
        this.logGroupName = logGroupName;
        this.logStreamName = logStreamName;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public String getLogStreamName() {
        return logStreamName;
    }
}
