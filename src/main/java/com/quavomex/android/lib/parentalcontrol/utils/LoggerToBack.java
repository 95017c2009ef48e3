/*
 * Buffers leveled log entries as a JSON list in the private app file pdlp.log and periodically
 * uploads them to CloudWatch Logs. log() checks the enabled flag and the stored minimum level,
 * then appends an entry through saveToFile. sendLog reads the whole file, deletes it, records the
 * send time, and uploads the batch on an AsyncTask, writing the batch back to the file if the
 * upload fails. State is shared through the Local preference group "log_pdlp" (enable, level,
 * lastSend, nexToken) and the log file, and the two saveToFile overloads hold the class lock so
 * their read-modify-write cycles do not interleave.
 */
package com.quavomex.android.lib.parentalcontrol.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient;
import com.amazonaws.services.logs.model.CreateLogGroupRequest;
import com.amazonaws.services.logs.model.CreateLogStreamRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.InputLogEvent;
import com.amazonaws.services.logs.model.InvalidSequenceTokenException;
import com.amazonaws.services.logs.model.LogGroup;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.PutLogEventsRequest;
import com.amazonaws.services.logs.model.PutLogEventsResult;
import com.amazonaws.services.logs.model.PutRetentionPolicyRequest;
import com.quavomex.android.lib.parentalcontrol.io.pdlpTv.UserIO;
import com.quavomex.android.lib.parentalcontrol.model.LogPdlp;
import com.quavomex.android.lib.parentalcontrol.storage.Local;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public abstract class LoggerToBack
{

    public  enum Level {
        DEBUG(0),INFO(1),WARNING(2), ERROR(3);
        /**
         * Numeric rank used for comparisons: DEBUG 0, INFO 1, WARNING 2, ERROR 3.
         */
        private int priority;

        private Level(int i){
            priority = i;
        }

        /**
         * Matching ignores case through toUpperCase. Null or any unrecognized text yields DEBUG,
         * the lowest threshold, so a missing stored level lets every entry through.
         */
        public static Level fromString(String level){
            if (level == null){
                return Level.DEBUG;
            }
            switch (level.toUpperCase()){
                case "DEBUG":
                    return Level.DEBUG;
                case "INFO":
                    return Level.INFO;
                case "WARNING":
                    return Level.WARNING;
                case "ERROR":
                    return Level.ERROR;
                default:
                    return Level.DEBUG;
            }
        }

        /**
         * The receiver is the threshold and the argument is the entry's level. With threshold INFO
         * (1), a DEBUG entry (0) is rejected and ERROR (3) passes.
         */
        public boolean shouldLogLevel(Level level){
            return level.priority >= priority;
        }

        @Override
        public String toString() {
            // The names returned here are exactly the ones fromString accepts, so a level stored
            // by setLogLevel is read back unchanged by log().
            switch (priority){
                case 0:
                    return "DEBUG";
                case 1:
                    return "INFO";
                case 2:
                    return "WARNING";
                case 3:
                    return "ERROR";
                default:
                    return "UNKONW";
            }
        }
    }

    public static void debug ( Context context, String tag, String msg){
        log(context, Level.DEBUG, tag, msg);
    }

    public static void warning ( Context context, String tag, String msg){
        log(context, Level.WARNING, tag, msg);
    }

    public static void info ( Context context, String tag, String msg){
        log(context, Level.INFO, tag, msg);
    }

    public static void error ( Context context, String tag, String msg){
        log(context, Level.ERROR, tag, msg);
    }

    /**
     * Turning logging off also deletes the buffered file, so entries written before the switch are
     * never uploaded after logging is turned back on.
     */
    public static void enableLog(Context context, boolean enable){
        Local.saveBoolean(context,"log_pdlp", "enable", enable);
        if(!enable ){
            File file = new File(context.getFilesDir(), "pdlp.log");
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * Sends at most once per 30 minutes, and only when logging is enabled and the buffer has
     * entries. An empty buffer returns before lastSend is stamped, so the next call can try again
     * at once.
     */
    public static void sendLog(final Context context){
        if(!isEnable(context)){
            return;
        }
        if(!shouldSendLog(context)){
            return;
        }
        final List<LogPdlp> logs = loadFromFile(context);
        if(logs.isEmpty()){
            return;
        }
        // The file is cleared and the send time stamped before the background task starts, so a
        // second call made during the upload finds nothing to resend. Entries logged from here on
        // go into a new file.
        deleteToFile(context);
        Local.saveLong(context, "log_pdlp", "lastSend", System.currentTimeMillis());
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                String androidId = null;
                // Any failure while reading the user id leaves it null, and it is replaced later
                // by a fixed fallback stream name.
                try {
                    androidId = UserIO.getInstance(context).getUser().getUserExeId();
                }catch (Exception e){

                }
                // Credentials are read from local storage under two keys, and the client is pinned
                // to the EU_WEST_1 region.
                String key = Local.loadString(context, "AMAZON_KEY_1");
                String secretKey  = Local.loadString(context, "AMAZON_KEY_2");
                BasicAWSCredentials credentials = new BasicAWSCredentials(key, secretKey);
                AmazonCloudWatchLogsClient client = new AmazonCloudWatchLogsClient(credentials);
                client.setRegion(Region.getRegion(Regions.EU_WEST_1));
                DescribeLogGroupsRequest groupsRequest = new DescribeLogGroupsRequest();
                groupsRequest.setLogGroupNamePrefix("android_debug_log_from_app");
                boolean logGroupExist = false;
                // This outer try catches client errors from the describe and create calls, and
                // from a failing retry in the inner catch. In every such case the batch is written
                // back to the file.
                try {
                // The describe call filters by prefix, so it can return other groups whose names
                // start with the same text. The loop looks for an exact name match before deciding
                // to create the group.
                for (LogGroup item : client.describeLogGroups(groupsRequest).getLogGroups()){
                    if(item.getLogGroupName().equals("android_debug_log_from_app")){
                        logGroupExist = true;
                    }
                }
                if(!logGroupExist){
                    CreateLogGroupRequest request = new CreateLogGroupRequest("android_debug_log_from_app");
                    // New groups get a 30-day retention policy, applied right after creation.
                    PutRetentionPolicyRequest policyRequest = new PutRetentionPolicyRequest("android_debug_log_from_app", 30);

                    client.createLogGroup(request);
                    client.putRetentionPolicy(policyRequest);
                }
                if(androidId == null){
                    androidId = "unkonw";
                }
                // Each user id gets its own stream. The same prefix-then-exact-match check is
                // used, and the stream is created if none matches.
                DescribeLogStreamsRequest streamsRequest = new DescribeLogStreamsRequest();
                streamsRequest.setLogGroupName("android_debug_log_from_app");
                streamsRequest.setLogStreamNamePrefix(androidId);
                boolean logStreamExist = false;
                for(LogStream item: client.describeLogStreams(streamsRequest).getLogStreams()){
                    if(item.getLogStreamName().equals(androidId)){
                        logStreamExist = true;
                    }
                }
                if(!logStreamExist){
                    CreateLogStreamRequest request = new CreateLogStreamRequest("android_debug_log_from_app",androidId);
                    client.createLogStream(request);
                }
                List<InputLogEvent> events = new ArrayList<>();
                for(LogPdlp item : logs){
                    InputLogEvent event = new InputLogEvent();
                    event.setMessage(item.toString());
                    // The event timestamp is the millisecond time captured when the entry was
                    // logged, not the upload time.
                    event.setTimestamp(item.getTimestamp());
                    events.add(event);
                }
                PutLogEventsRequest logEventsRequest = new PutLogEventsRequest("android_debug_log_from_app", androidId, events);
                PutLogEventsResult result = null;
                // The token saved after the last successful put is reused. When none is stored,
                // the request is sent without a token.
                String nextToken = Local.loadString(context, "log_pdlp", "nexToken");
                if(nextToken != null){
                    logEventsRequest.setSequenceToken(nextToken);
                }
                try {
                    result = client.putLogEvents(logEventsRequest);
                }catch (InvalidSequenceTokenException e){
                    logEventsRequest.setSequenceToken(e.getExpectedSequenceToken());
                    result = client.putLogEvents(logEventsRequest);
                }
                catch (AmazonClientException e){
                    // Other client errors put the batch back in the file ahead of entries logged
                    // since the file was cleared.
                    saveToFile(context, logs);
                }
                // result is null only when the put failed. After a success, the returned token is
                // stored for the next send.
                if(result != null){
                    Local.saveString(context, "log_pdlp", "nexToken", result.getNextSequenceToken());
                }
                }catch (AmazonClientException e){
                    saveToFile(context, logs);
                }
                return null;
            }
        }.execute();

    }

    public static boolean isEnable(Context context){
        // Defaults to false, so nothing is logged or sent until enableLog(context, true) is
        // called.
        return Local.loadBoolean(context, "log_pdlp", "enable", false);
    }

    public static void setLogLevel(Context context, Level level){
        Local.saveString(context, "log_pdlp", "level", level.toString());
    }



    /**
     * Reads the stored level on every call. Each accepted entry causes a full read and rewrite of
     * the log file through saveToFile.
     */
    public static void log ( Context context, Level level, String tag, String msg){
        if(!isEnable(context)){
            return;
        }
        String logLevel = Local.loadString(context, "log_pdlp", "level");
        Level actualLevel = Level.fromString(logLevel);
        if(!actualLevel.shouldLogLevel(level)){
            return;
        }
        Long tim = System.currentTimeMillis();
        LogPdlp logPdlp = new LogPdlp(level.toString(), tag, msg, tim);
        saveToFile(context, logPdlp);
    }

    public static boolean shouldSendLog(Context context){
        long last = Local.loadLong(context, "log_pdlp", "lastSend");
        // 30 * 60000 ms is 1,800,000 ms, or 30 minutes. The elapsed time must strictly exceed
        // that.
        return  System.currentTimeMillis() - last > (30 * 60000);
    }

    /**
     * Lines are joined with "\n" and parsed as one JSON list. A missing or empty file and any
     * parsing failure give an empty list. An IOException prints a stack trace and also ends with
     * an empty list.
     */
    public static List<LogPdlp> loadFromFile(Context context){
        try{
            File file = new File(context.getFilesDir(), "pdlp.log");
            if(file.exists()){
                FileInputStream  inputStream = context.openFileInput("pdlp.log");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null){
                    builder.append(line).append("\n");
                }
                reader.close();
                inputStream.close();
                String json = builder.toString();
                if(json.equals("")){
                    return new ArrayList<>();
                }else{
                    return LogPdlp.loadListFromJson(builder.toString());
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }catch (Exception e){
            return new ArrayList<>();
        }

        return new ArrayList<>();
    }

    /**
     * The given entries go first, followed by those already in the file. The file is then
     * rewritten as a whole, because MODE_PRIVATE replaces its content.
     */
    public static synchronized void saveToFile (Context context, List<LogPdlp> logPdlps){
        List<LogPdlp> logs = new ArrayList<>(logPdlps);
        logs.addAll(loadFromFile(context));
        String json = LogPdlp.saveListToJson(logs);
        try {
            FileOutputStream stream = context.openFileOutput("pdlp.log", Context.MODE_PRIVATE);
            stream.write(json.getBytes());
            stream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends a single entry after the existing ones. Because this is static synchronized, it
     * shares the class lock with the list overload.
     */
    public static synchronized void saveToFile(Context context, LogPdlp logPdlp){
        List<LogPdlp> logs = loadFromFile(context);
        logs.add(logPdlp);
        String json = LogPdlp.saveListToJson(logs);
        try {
            FileOutputStream stream = context.openFileOutput("pdlp.log", Context.MODE_PRIVATE);
            stream.write(json.getBytes());
            stream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void deleteToFile(Context context){
        File file = new File(context.getFilesDir(), "pdlp.log");
        if(file.exists()){
            file.delete();
        }
    }
}
