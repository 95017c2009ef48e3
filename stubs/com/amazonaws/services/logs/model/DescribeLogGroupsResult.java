// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.DescribeLogGroupsResult (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

import java.util.List;

public class DescribeLogGroupsResult {

    private List<LogGroup> logGroups;

    public List<LogGroup> getLogGroups() {
        return logGroups;
    }

    public void setLogGroups(List<LogGroup> logGroups) {
        this.logGroups = logGroups;
    }
}
