/*
 * Adapts OkHttp's Callback to two typed callbacks. onResponse rejects non-2xx codes, parses the
 * body into the type given to the constructor, and posts onSuccess to the main looper. Network
 * errors, bad codes and parse exceptions all end in the two-argument onFailure, which posts the
 * one-argument onFailure to the main thread.
 */
package com.elrotro.mgarden.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses a 2xx answer's JSON body into the given class; the result, or the failure, reaches the
 * callback on the main thread.
 */
public abstract class ResponseCallback<T> implements Callback {
    /**
     * Bound to the main looper, so both abstract callbacks run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private final Class<T> type;

    public ResponseCallback(Class<T> type) {
        this.type = type;
    }

    public abstract void onSuccess(T bean);

    public abstract void onFailure(IOException e);

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(() -> onFailure(e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response.code());
            }
            // fastjson parse errors are runtime exceptions and are caught below.
            T bean = JSONObject.parseObject(response.body().string(), type);
            handler.post(() -> onSuccess(bean));
        } catch (IOException e) {
            onFailure(call, e);
        } catch (RuntimeException e) {
            // Wrapped so that callers see a single failure type.
            onFailure(call, new IOException(e));
        } finally {
            // Closed on every path, including after a failed parse.
            response.close();
        }
    }
}
