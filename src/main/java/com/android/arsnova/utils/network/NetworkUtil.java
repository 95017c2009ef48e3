package com.android.arsnova.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The deprecated Apache HTTP classes used here for name-value pairs, byte buffering and exception
 * types would otherwise raise warnings.
 */
@SuppressWarnings("deprecation")
public class NetworkUtil {

    public static final int BASE_TIMEOUT = 15000;
    public static final int UPLOAD_TIMEOUT = 30000;
    /**
     * Passed to Thread.sleep, so it is in milliseconds: the post methods pause one second between
     * failed attempts.
     */
    public static final long DELAY_RETRY = 1000;

    /**
     * Charset name handed to URLEncoder by encodeParamUrl.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * Package-visible shared client, built on first use by whichever method finds it null and
     * reused by every request except checkVpnConnection.
     */
    static OkHttpClient client;
    /**
     * Only checkVpnConnection uses this client, so its shorter timeouts never affect ordinary
     * requests.
     */
    private static OkHttpClient fastTimeoutClient;

    /**
     * Issues a single GET to url + relativePath with plain concatenation, e.g. "A" and "/list"
     * give "A/list". No separator is added. Used by get, which retries it.
     */
    private static NetworkResult fetchText(final String url, final String relativePath) {
        final NetworkResult result = new NetworkResult();
        String fullUrl = url + relativePath;
        try {

            if (client == null) {
                client = createClient();
            }

            final Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .build();

            Response response;
            // Any HTTP status, including 404 or 500, reaches code 1 here. Only a thrown exception
            // marks failure, so callers must inspect the body text themselves.
            response = client.newCall(request).execute();
            result.setResultCode(1);
            result.setResultData(response.body().string());
            response.close();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(4);
            result.setResultData(null);
        }
        return result;
    }

    /**
     * Posts the pairs as a URL-encoded form body and reads the whole response as text. Code 1 is
     * set for any HTTP status, 3 for timeouts and 2 for every other failure.
     */
    private static NetworkResult sendForm(final String url, final ArrayList<NameValuePair> nameValuePairs, final String sessionToken,
                                          final String sessionName, Context context, int timeout) {

        if (client == null) {
            client = createClient();
        }

        Response response = null;
        NetworkResult result = new NetworkResult();
        try {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // Fields are written in list order. A repeated name yields repeated form fields rather
            // than one overwritten value.
            for(NameValuePair pair : nameValuePairs) {
                bodyBuilder.add(pair.getName(), pair.getValue());
            }

            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(url)
                    .post(bodyBuilder.build());

            // The cookie is formed as name=token, e.g. sessionName "SID" and token "abc" give
            // "SID=abc". A null token sends no Cookie header at all.
            if (sessionToken != null) {
                requestBuilder.addHeader("Cookie", sessionName + "=" + sessionToken);
            }
            Request request = requestBuilder.build();
            response = client.newCall(request).execute();

            final String dataResult = response.body().string();
            result.setResultCode(1);
            result.setResultData(dataResult);
        } catch (SocketTimeoutException e) {
            result.addErrorStack(e);
            result.setResultCode(3);
            result.setResultData(null);
        } catch (ConnectTimeoutException e) {
            result.addErrorStack(e);
            result.setResultCode(3);
            result.setResultData(null);
        } catch (SSLPeerUnverifiedException e) {
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (IOException e) {
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (Exception e) {
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return result;
    }

    /**
     * Stores the client in the static field and also returns it, so a caller's own assignment to
     * client stores the same instance.
     */
    private static OkHttpClient createClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .writeTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Same lazy pattern as createClient, with 5-second connect, write and read timeouts.
     */
    private static OkHttpClient createFastTimeoutClient() {
        if (fastTimeoutClient == null) {
            fastTimeoutClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build();
        }
        return fastTimeoutClient;
    }

    /**
     * Flips Wi-Fi through WifiManager. The lint suppression only silences the permission check, so
     * the app still needs the Wi-Fi state permission at runtime.
     */
    @SuppressLint("MissingPermission")
    public static void changeWifiState(Context context, boolean activate) {
        final WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(activate);
    }

    /**
     * Probes the given URL synchronously and reports through the listener on the calling thread.
     * Any HTTP response, whatever its status, counts as reachable.
     */
    public static void checkVpnConnection(final String vpn, final OnCheckVpnListener onCheckVpnListener) {

        String fullUrl = vpn;
        try {

            if (fastTimeoutClient == null) {
                fastTimeoutClient = createFastTimeoutClient();
            }

            final Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .build();

            // The response is closed at once because only reachability matters and the body is
            // never read.
            fastTimeoutClient.newCall(request).execute().close();
            onCheckVpnListener.onOk();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Log.e("error1","111");
            onCheckVpnListener.onDown();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error2","222");
            onCheckVpnListener.onDown();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error3","333");
            onCheckVpnListener.onDown();
        }
    }

    public interface OnCheckVpnListener {
        void onOk();
        void onDown();
    }

    /**
     * Calls fetchText up to three times with no pause, stopping at the first code 1. After three
     * failures the last attempt's result is returned.
     */
    public static NetworkResult get(final String url, final String relativePath) {
        NetworkResult result;
        int nbTry = 0;
        do {
            result = fetchText(url, relativePath);
            ++nbTry;
        } while (result.getResultCode() != 1 && nbTry < 3);

        return result;
    }

    /**
     * Downloads url + relativePath and decodes the body as a Bitmap. It returns null on any
     * failure.
     */
    public static Bitmap getRequestForBitmap(final String url, final String relativePath) {

        String fullUrl = url + relativePath;
        NetworkResult result = new NetworkResult();
        Bitmap bitmap = null;
        try {

            if (client == null) {
                client = createClient();
            }
            Log.e("IMG",fullUrl);
            Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .build();

            Response response;
            response = client.newCall(request).execute();

            Log.e("IMG","before img request response");
            try {
                // BitmapFactory.decodeStream returns null when the bytes are not a decodable
                // image, so null covers both network failures and bad content. The inner finally
                // closes the response even when decoding throws.
                bitmap = BitmapFactory.decodeStream(response.body().byteStream());
            } finally {
                response.close();
            }
            Log.e("IMG","before img request response ok");

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.setResultData(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.setResultData(null);
        }

        return bitmap;
    }

    /**
     * Like the two-argument version but with a session cookie. The path is joined as a query, e.g.
     * "A" and "id=5" give "A?id=5".
     */
    public static Bitmap getRequestForBitmap(final String url, final String relativePath, final String sessionToken,
                                             final String sessionName) {

        String fullUrl = url + "?" + relativePath;

        Response response = null;
        try {

            if (client == null) {
                client = createClient();
            }

            Log.e("IMG",fullUrl);
            Request.Builder requestBuilder = new Request.Builder().addHeader("pragma", "no-cache").url(fullUrl).get();

            if (sessionToken != null) {
                requestBuilder.addHeader("Cookie", sessionName + "=" + sessionToken);
            }
            Request request = requestBuilder.build();
            response = client.newCall(request).execute();
            ResponseBody body = response.body();
            Bitmap image = null;
            Log.e("IMG","before img request response");
            // Each return inside the try still runs the finally block below, so the response is
            // closed after decoding.
            if(body != null) {
                image = BitmapFactory.decodeStream(response.body().byteStream());
                Log.e("IMG","before img request response ok");
                return image;
            } else {
                Log.e("IMG", "before img request response ko 1");
                return null;
            }

        } catch (SocketTimeoutException e) {
            Log.e("IMG","before img request response ko 2");
        } catch (ConnectTimeoutException e) {
            Log.e("IMG","before img request response ko 3");
        } catch (SSLPeerUnverifiedException e) {
            Log.e("IMG","before img request response ko 4");
        } catch (IOException e) {
            Log.e("IMG","before img request response ko 5");
        } catch (Exception e) {
            Log.e("IMG","before img request response ko 6");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        Log.e("IMG","before img request response ko 7");
        return null;
    }

    /**
     * Downloads url + relativePath into the given file. The result is only set on failure: code 4
     * for a missing body or any non-protocol error, and 2 for ClientProtocolException.
     */
    public static NetworkResult getRequestForFile(final String url, final String relativePath, File file){

        try {
            // A failure here is only logged. FileOutputStream below creates or truncates the file
            // anyway once the download has finished.
            file.createNewFile();
            Log.e("LOG_WIFI","file created");
        } catch (IOException e) {
            Log.e("LOG_WIFI","can't create file");
            e.printStackTrace();
        }
        String fullUrl = url + relativePath;
        NetworkResult result = new NetworkResult();
        InputStream is = null;
        try {

            if (client == null) {
                client = createClient();
            }
            Log.e("FILE",fullUrl);
            Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .build();

            Log.e("FILE","before file request response");

            Log.e("LOG_WIFI","before request");
            // Only the body is kept from the response. It is closed in the finally block below,
            // which releases the connection.
            ResponseBody body = client.newCall(request).execute().body();
            if(body != null) {
                try {
                    Log.e("IMG", "before body response" + body.toString());
                    is = body.byteStream();
                    Log.e("FILE","before file request response ok");

                    // The body is copied one byte at a time into a buffer that starts at 5000
                    // bytes and grows. The whole download sits in memory before the file is
                    // opened, so a read failure leaves the file's earlier content untouched.
                    BufferedInputStream bis = new BufferedInputStream(is);
                    ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    // The stream is closed in its own finally block even if the write fails,
                    // before the body is closed.
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(baf.toByteArray());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    Log.e("LOG_WIFI","end");
                } finally {
                    body.close();
                }
            }else{
                Log.e("LOG_WIFI","error no body");
                result.setResultCode(4);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.setResultCode(2);
            Log.e("LOG_WIFI","error network");
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.setResultCode(4);
            Log.e("LOG_WIFI","error io",e);
            Log.e("LOG_WIFI",e.getMessage());
            result.setResultData(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.setResultCode(4);
            Log.e("LOG_WIFI","error unkown");
            result.setResultData(null);
        }

        return result;
    }

    /**
     * Form-encodes a value for a query string in UTF-8, e.g. "a b&c" becomes "a+b%26c". Null is
     * returned only if the charset were unsupported.
     */
    public static String encodeParamUrl(String _param) {
        String res = null;
        try {
            res = URLEncoder.encode(_param, UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sends a HEAD to the complete URL. A HEAD response carries no body, so a successful call
     * normally stores an empty string with code 1, whatever the HTTP status.
     */
    public static NetworkResult headRequest(final String fullUrl) {
        NetworkResult result = new NetworkResult();
        try {

            if (client == null) {
                client = createClient();
            }

            final Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .head()
                    .build();

            Response response;

            response = client.newCall(request).execute();
            result.setResultCode(1);
            result.setResultData(response.body().string());

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (Exception e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(4);
            result.setResultData(null);
        }

        return result;
    }

    /**
     * Sends one form field "param" and retries up to three times with a one-second sleep between
     * attempts. It does not sleep after the last attempt, e.g. fail, fail, succeed costs two
     * seconds of waiting.
     */
    public static NetworkResult post(String url, String paramKey, String cookie, String cookieName, Context context) {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("param", paramKey));

        NetworkResult result;
        int nbTry = 0;
        do {
            // The same list is reused on every attempt, so each retry posts an identical body.
            result = sendForm(url, nameValuePairs, cookie, cookieName, context, 0);
            ++nbTry;
            if (result.getResultCode() != 1 && nbTry < 3) {
                try {
                    // An interrupt only cuts this pause short. The loop goes on and the thread's
                    // interrupt flag stays cleared.
                    Thread.sleep(DELAY_RETRY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (result.getResultCode() != 1 && nbTry < 3);

        return result;
    }

    /**
     * Same retry loop as the five-argument post, but the caller's timeOut is handed to sendForm
     * instead of 0.
     */
    public static NetworkResult post(String url, String paramKey, String cookie, String cookieName, Context context, int timeOut) {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("param", paramKey));

        NetworkResult result;
        int nbTry = 0;
        do {
            result = sendForm(url, nameValuePairs, cookie, cookieName, context, timeOut);
            ++nbTry;
            if (result.getResultCode() != 1 &&
                    nbTry < 3) {
                try {
                    Thread.sleep(DELAY_RETRY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (result.getResultCode() != 1 && nbTry < 3);

        return result;
    }

    /**
     * Like post but adds a second field, jcall=ok, after param, so the form body reads
     * param=...&jcall=ok.
     */
    public static NetworkResult postJCall(String url, String paramKey, String cookie, String cookieName, Context context) {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("param", paramKey));
        nameValuePairs.add(new BasicNameValuePair("jcall", "ok"));

        int nbTry = 0;
        NetworkResult result;
        do {
            result = sendForm(url, nameValuePairs, cookie, cookieName, context, 0);
            ++nbTry;
            if (result.getResultCode() != 1
                    && nbTry < 3) {
                try {
                    Thread.sleep(DELAY_RETRY);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        } while (result.getResultCode() != 1 && nbTry < 3);

        return result;
    }

    /**
     * Uploads the file at the given path as a multipart form, then returns the response text with
     * code 1 for any HTTP status. Only IOException and its subclasses become code 2. Other runtime
     * exceptions reach the caller.
     */
    public static NetworkResult postWFile(final String url, int remoteUserId, String exeId, String uri, Context context) {
        String fullUrl = url;
        File file = new File(uri);

        if (client == null) {
            client = createClient();
        }

        NetworkResult result = new NetworkResult();
        try {

            // The file part is always labelled "tmp_name.png" with type image/png, whatever the
            // real file is. A null exeId is sent as the text "null".
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("remote_user_id", String.valueOf(remoteUserId))
                    .addFormDataPart("user_exe_id", String.valueOf(exeId))
                    .addFormDataPart("avatar_image", "tmp_name.png",
                            RequestBody.create(MediaType.parse("image/png"), file))
                    .build();

            final Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .post(multipartBody)
                    .build();

            Response response;
            response = client.newCall(request).execute();
            result.setResultCode(1);
            result.setResultData(response.body().string());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        }
        return result;
    }

    /**
     * Same upload as the String overload. new File(URI) runs before the try and throws
     * IllegalArgumentException for a URI that is not an absolute file URI, so that failure reaches
     * the caller.
     */
    public static NetworkResult postWFile(final String url, int remoteUserId, String exeId, URI uri, Context context) {
        String fullUrl = url;
        File file;
        file = new File(uri);

        if (client == null) {
            client = createClient();
        }

        NetworkResult result = new NetworkResult();
        try {
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("remote_user_id", String.valueOf(remoteUserId))
                    .addFormDataPart("user_exe_id", String.valueOf(exeId))
                    .addFormDataPart("avatar_image", "tmp_name.png",
                            RequestBody.create(MediaType.parse("image/png"), file))
                    .build();

            final Request request = new Request.Builder()
                    .addHeader("pragma", "no-cache")
                    .url(fullUrl)
                    .post(multipartBody)
                    .build();

            Response response;
            response = client.newCall(request).execute();
            result.setResultCode(1);
            result.setResultData(response.body().string());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        } catch (IOException e) {
            e.printStackTrace();
            result.addErrorStack(e);
            result.setResultCode(2);
            result.setResultData(null);
        }
        return result;
    }

}
