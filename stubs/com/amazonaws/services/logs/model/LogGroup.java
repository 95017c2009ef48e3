// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.LogGroup (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class LogGroup {

    private String logGroupName;

    public String getLogGroupName() {
        return logGroupName;
    }

    public void setLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
    }
}
