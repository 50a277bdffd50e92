/*
 * The URL, parameters and method must all be set before execute, because doInBackground reads them
 * on the worker thread. Parameters are encoded in the order they were added, and a repeated name
 * is sent as repeated pairs. Connect and read timeouts default to 30 seconds each. A failure
 * before any reply is printed and gives null, so callers must tell null apart from an empty body.
 */
package com.brinolia.nuta.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One HTTP request to the cloud as a task: the parameters given with AddParam go form-encoded in
 * the body of a POST, or in the query of a GET or DELETE. The result is the reply's body (also
 * when the server answers with an error status), or null when no reply came. execute("").get()
 * waits for it; onPostExecute hands it to mOnTaskComplete.
 */
public class RestClient extends AsyncTask<String, Void, String> {

    public enum RequestMethod {
        GET, POST, DELETE
    }

    public interface OnTaskComplete {
        void onTaskCompleted(String output);
    }

    public OnTaskComplete mOnTaskComplete;

    private final String url;
    private final int connectTimeout;
    private final int readTimeout;
    /**
     * Name and value pairs in insertion order. A null value is sent as an empty string.
     */
    private final List<String[]> params = new ArrayList<>();
    private RequestMethod requestMethod = RequestMethod.GET;

    public RestClient(String url) {
        this(url, 30000, 30000);
    }

    /** Timeouts in milliseconds. */
    public RestClient(String url, int connectTimeout, int readTimeout) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public void SetRequestMethod(RequestMethod method) {
        this.requestMethod = method;
    }

    /**
     * For params (a, "1") and (b, "x y") this gives "a=1&b=x+y", because URLEncoder writes a space
     * as +. It returns "" when there are no params.
     */
    private String encodedParams() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }

    @Override
    protected String doInBackground(String... ignored) {
        HttpURLConnection connection = null;
        try {
            String query = encodedParams();
            String target = url;
            // Only POST puts the params in the body. For GET and DELETE they go into the query,
            // joined with & when the URL already has one: "list?page=2" plus "q=a" gives
            // "list?page=2&q=a".
            if (requestMethod != RequestMethod.POST && !query.isEmpty()) {
                target += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(requestMethod.name());
            if (requestMethod == RequestMethod.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // A fixed length lets the body go out without chunking. It must equal the number
                // of bytes written below.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // For statuses of 400 and above, HttpURLConnection throws on getInputStream, so the
            // error stream is read instead and the server's error body becomes the result.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream can be null when the reply has no body, and that case is reported as
            // null.
            if (in == null) return null;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Timeouts and connection failures end here as null.
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread. With no listener set, the result is reachable only through
        // get().
        if (mOnTaskComplete != null) mOnTaskComplete.onTaskCompleted(result);
    }
}
