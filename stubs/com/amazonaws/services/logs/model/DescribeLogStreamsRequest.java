// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.DescribeLogStreamsRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class DescribeLogStreamsRequest {

    private String logGroupName;

    private String logStreamNamePrefix;

    public String getLogGroupName() {
        return logGroupName;
    }

    public void setLogGroupName(String logGroupName) {
        this.logGroupName = logGroupName;
    }

    public String getLogStreamNamePrefix() {
        return logStreamNamePrefix;
    }

    public void setLogStreamNamePrefix(String logStreamNamePrefix) {
        this.logStreamNamePrefix = logStreamNamePrefix;
    }
}
