/*
 * Stand-in for the CloudWatch Logs service (logs.<region>.amazonaws.com), which can't be had here: the
 * stand-in client com.amazonaws.services.logs.AmazonCloudWatchLogsClient ships to it, in this process,
 * one service per region. It keeps log groups, their streams and the events put in them in memory, and
 * follows the service's rules that the app meets: names are unique, groups and streams must exist, and
 * each put must carry the stream's current sequence token (none for a new stream) and gets the next one.
 * Errors are AmazonServiceExceptions with the service's error codes.
 */
package standin;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.logs.model.InvalidSequenceTokenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LogService {

    private static final Map<String, LogService> byRegion = new HashMap<>();
    private static final AtomicLong tokens = new AtomicLong(49590000000000000L);

    private final Map<String, Group> groups = new LinkedHashMap<>();

    private static class Group {
        final Map<String, Stream> streams = new LinkedHashMap<>();
    }

    private static class Stream {
        String uploadSequenceToken;
        final List<String> messages = new ArrayList<>();
    }

    public static synchronized LogService forRegion(String region) {
        LogService service = byRegion.get(region);
        if (service == null) {
            service = new LogService();
            byRegion.put(region, service);
        }
        return service;
    }

    public synchronized List<String> getLogGroupNames(String prefix) {
        List<String> names = new ArrayList<>();
        for (String name : groups.keySet()) {
            if (prefix == null || name.startsWith(prefix)) {
                names.add(name);
            }
        }
        return names;
    }

    public synchronized void createLogGroup(String group) {
        if (groups.containsKey(group)) {
            throw error("ResourceAlreadyExistsException", "The specified log group already exists");
        }
        groups.put(group, new Group());
    }

    public synchronized void putRetentionPolicy(String group, Integer retentionInDays) {
        group(group);
    }

    public synchronized List<String> getLogStreamNames(String group) {
        return new ArrayList<>(group(group).streams.keySet());
    }

    public synchronized void createLogStream(String group, String stream) {
        Group g = group(group);
        if (g.streams.containsKey(stream)) {
            throw error("ResourceAlreadyExistsException", "The specified log stream already exists");
        }
        g.streams.put(stream, new Stream());
    }

    /**
     * Appends the messages and returns the stream's next sequence token.
     */
    public synchronized String putLogEvents(String group, String stream, String sequenceToken, List<String> messages) {
        Stream s = group(group).streams.get(stream);
        if (s == null) {
            throw error("ResourceNotFoundException", "The specified log stream does not exist.");
        }
        if (messages == null || messages.isEmpty()) {
            throw error("InvalidParameterException", "1 validation error detected: logEvents must not be empty");
        }
        if (s.uploadSequenceToken == null ? sequenceToken != null : !s.uploadSequenceToken.equals(sequenceToken)) {
            InvalidSequenceTokenException e = new InvalidSequenceTokenException(
                    "The given sequenceToken is invalid. The next expected sequenceToken is: " + s.uploadSequenceToken);
            e.setErrorCode("InvalidSequenceTokenException");
            e.setStatusCode(400);
            e.setServiceName("AWSLogs");
            e.setExpectedSequenceToken(s.uploadSequenceToken);
            throw e;
        }
        s.messages.addAll(messages);
        s.uploadSequenceToken = String.valueOf(tokens.incrementAndGet());
        return s.uploadSequenceToken;
    }

    /** The messages put in a stream, in order; empty when there is no such stream. */
    public synchronized List<String> getMessages(String group, String stream) {
        Group g = groups.get(group);
        Stream s = g == null ? null : g.streams.get(stream);
        return s == null ? new ArrayList<String>() : new ArrayList<>(s.messages);
    }

    private Group group(String group) {
        Group g = groups.get(group);
        if (g == null) {
            throw error("ResourceNotFoundException", "The specified log group does not exist.");
        }
        return g;
    }

    private static AmazonServiceException error(String code, String message) {
        AmazonServiceException e = new AmazonServiceException(message);
        e.setErrorCode(code);
        e.setStatusCode(400);
        e.setServiceName("AWSLogs");
        return e;
    }
}
