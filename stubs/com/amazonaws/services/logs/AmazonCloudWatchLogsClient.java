// Stand-in for the CloudWatch Logs client com.amazonaws.services.logs.AmazonCloudWatchLogsClient of
// aws-android-sdk-logs (not served by any registry here; the served Java SDK v1 aws-java-sdk-logs names
// its client AWSLogsClient and its models need the Java SDK core, which clashes with aws-android-sdk-core).
// It ships the calls to the log service stand-in standin.LogService of its region (us-east-1 until
// setRegion), in this process; the service's errors come out as AmazonServiceExceptions.
package com.amazonaws.services.logs;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.services.logs.model.CreateLogGroupRequest;
import com.amazonaws.services.logs.model.CreateLogStreamRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsResult;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.InputLogEvent;
import com.amazonaws.services.logs.model.LogGroup;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.PutLogEventsRequest;
import com.amazonaws.services.logs.model.PutLogEventsResult;
import com.amazonaws.services.logs.model.PutRetentionPolicyRequest;

import java.util.ArrayList;
import java.util.List;

import standin.LogService;

public class AmazonCloudWatchLogsClient {

    private LogService service = LogService.forRegion("us-east-1");

    public AmazonCloudWatchLogsClient(AWSCredentials awsCredentials) {
    }

    public void setRegion(Region region) {
        service = LogService.forRegion(region.getName());
    }

    public DescribeLogGroupsResult describeLogGroups(DescribeLogGroupsRequest request) {
        List<LogGroup> logGroups = new ArrayList<>();
        for (String name : service.getLogGroupNames(request.getLogGroupNamePrefix())) {
            LogGroup logGroup = new LogGroup();
            logGroup.setLogGroupName(name);
            logGroups.add(logGroup);
        }
        DescribeLogGroupsResult result = new DescribeLogGroupsResult();
        result.setLogGroups(logGroups);
        return result;
    }

    public void createLogGroup(CreateLogGroupRequest request) {
        service.createLogGroup(request.getLogGroupName());
    }

    public void putRetentionPolicy(PutRetentionPolicyRequest request) {
        service.putRetentionPolicy(request.getLogGroupName(), request.getRetentionInDays());
    }

    public DescribeLogStreamsResult describeLogStreams(DescribeLogStreamsRequest request) {
        List<LogStream> logStreams = new ArrayList<>();
        String prefix = request.getLogStreamNamePrefix();
        for (String name : service.getLogStreamNames(request.getLogGroupName())) {
            if (prefix != null && !name.startsWith(prefix)) {
                continue;
            }
            LogStream logStream = new LogStream();
            logStream.setLogStreamName(name);
            logStreams.add(logStream);
        }
        DescribeLogStreamsResult result = new DescribeLogStreamsResult();
        result.setLogStreams(logStreams);
        return result;
    }

    public void createLogStream(CreateLogStreamRequest request) {
        service.createLogStream(request.getLogGroupName(), request.getLogStreamName());
    }

    public PutLogEventsResult putLogEvents(PutLogEventsRequest request) {
        List<String> messages = new ArrayList<>();
        for (InputLogEvent event : request.getLogEvents()) {
            messages.add(event.getMessage());
        }
        PutLogEventsResult result = new PutLogEventsResult();
        result.setNextSequenceToken(service.putLogEvents(request.getLogGroupName(), request.getLogStreamName(),
                request.getSequenceToken(), messages));
        return result;
    }
}
