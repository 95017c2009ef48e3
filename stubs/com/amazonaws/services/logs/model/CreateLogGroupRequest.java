// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.CreateLogGroupRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class CreateLogGroupRequest {

    private final String logGroupName;

    public CreateLogGroupRequest(String logGroupName) {
        this.logGroupName = logGroupName;
    }

    public String getLogGroupName() {
        return logGroupName;
    }
}
