/*
 * Sends form POSTs through one shared OkHttpClient, either synchronously with postForm or queued
 * with post and a callback. Both build the request in formRequest, which drops null values and
 * passes the URL through resolve. resolve keeps the written URL unless the mgarden.server system
 * property is set, in which case only the scheme, host and port are swapped.
 */
package com.elrotro.mgarden.network;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequests {
    /**
     * When set (for example http://127.0.0.1:8090), every request goes to that scheme, host and port
     * instead of the one written in its URL.
     */
    public static final String SERVER_PROPERTY = "mgarden.server";

    /**
     * One client for all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Response postForm(String url, Map<String, String> params) throws IOException {
        // Blocks the calling thread, and the caller must close the returned response.
        return client.newCall(formRequest(url, params)).execute();
    }

    public static <T> Call post(String url, Map<String, String> params, ResponseCallback<T> callback) {
        Call call = client.newCall(formRequest(url, params));
        // The callback runs on OkHttp's dispatcher threads, and the returned Call can be used to
        // cancel the request.
        call.enqueue(callback);
        return call;
    }

    private static Request formRequest(String url, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are skipped, since a form field must have a value.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(resolve(url)).post(body.build()).build();
    }

    public static HttpUrl resolve(String url) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and so does the
        // property value below.
        HttpUrl written = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return written;
        }
        HttpUrl target = HttpUrl.get(server);
        return written.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
