// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.PutRetentionPolicyRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

public class PutRetentionPolicyRequest {

    private final String logGroupName;
    private final Integer retentionInDays;

    public PutRetentionPolicyRequest(String logGroupName, Integer retentionInDays) {
        this.logGroupName = logGroupName;
        this.retentionInDays = retentionInDays;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public Integer getRetentionInDays() {
        return retentionInDays;
    }
}
