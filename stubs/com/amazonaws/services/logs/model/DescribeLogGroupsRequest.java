// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.DescribeLogGroupsRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class DescribeLogGroupsRequest {

    private String logGroupNamePrefix;

    public String getLogGroupNamePrefix() {
        return logGroupNamePrefix;
    }

    public void setLogGroupNamePrefix(String logGroupNamePrefix) {
        this.logGroupNamePrefix = logGroupNamePrefix;
    }
}
