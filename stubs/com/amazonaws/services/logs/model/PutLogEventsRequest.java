// Stand-in for aws-android-sdk-logs' com.amazonaws.services.logs.model.PutLogEventsRequest (not served by any registry here;
// see AmazonCloudWatchLogsClient). Only the members the app and the stand-in client use.
package com.amazonaws.services.logs.model;

import java.util.List;

public class PutLogEventsRequest {

    private final String logGroupName;
    private final String logStreamName;
    private final List<InputLogEvent> logEvents;
    private String sequenceToken;

    public PutLogEventsRequest(String logGroupName, String logStreamName, List<InputLogEvent> logEvents) {
        this.logGroupName = logGroupName;
        this.logStreamName = logStreamName;
        this.logEvents = logEvents;
    }

    public String getLogGroupName() {
        return logGroupName;
    }

    public String getLogStreamName() {
        return logStreamName;
    }

    public List<InputLogEvent> getLogEvents() {
        return logEvents;
    }

    public String getSequenceToken() {
        return sequenceToken;
    }

    public void setSequenceToken(String sequenceToken) {
        this.sequenceToken = sequenceToken;
    }
}
