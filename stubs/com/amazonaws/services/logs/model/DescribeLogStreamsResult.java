// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.DescribeLogStreamsResult (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

import java.util.List;

public class DescribeLogStreamsResult {

    private List<LogStream> logStreams;

    public List<LogStream> getLogStreams() {
        return logStreams;
    }

    public void setLogStreams(List<LogStream> logStreams) {
        this.logStreams = logStreams;
    }
}
