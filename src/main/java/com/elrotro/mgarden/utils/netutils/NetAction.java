/*
 * Downloads a URL to a file with one shared OkHttpClient, resuming from the file's current length.
 * downloadRange builds the request, returns the Call at once, and enqueues it on the game thread's
 * next frame. okhttp then runs the callback on its own threads, which stream the body to disk,
 * report progress after each buffer, and finish with success, fail or cancelled.
 */
package com.elrotro.mgarden.utils.netutils;

import com.badlogic.gdx.Gdx;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.network.HttpRequests;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads packages with okhttp, resuming a partly downloaded file with an HTTP Range, and hands
 * work back to the game's thread.
 */
public class NetAction {
    /**
     * One client for all downloads, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface DownloadingListener {
        void success(Call call, File file);

        void fail(Call call, String message);

        void cancelled(Call call);

        void onDownloading(Call call, float progress);
    }

    /**
     * A listener that is told the file's whole size with the progress.
     */
    public interface DownloadingListener2 extends DownloadingListener {
        void onDownloading(Call call, float progress, long totalSize);

        /**
         * These listeners get no two-argument progress calls; downloadRange uses the
         * three-argument form for them.
         */
        @Override
        default void onDownloading(Call call, float progress) {
        }
    }

    public static void postRunnable(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /**
     * Downloads url into file, going on from the bytes the file already holds. The call starts on the
     * game's next frame, after the caller has kept the Call that the listener's calls are checked against.
     */
    public static Call downloadRange(String url, final File file, final DownloadingListener listener, final DownloadResult result) {
        // A 500-byte file gives start 500 and the header "bytes=500-"; a missing file or a folder
        // starts at 0 with no Range header.
        final long start = file.isFile() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(HttpRequests.resolve(url));
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        // The Call exists before it is enqueued, so the caller can cancel it straight away.
        final Call call = client.newCall(request.build());
        final Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Gdx.app.log("NetAction", result + ": " + e);
                // A cancelled Call reports cancelled instead of fail.
                if (call.isCanceled()) {
                    listener.cancelled(call);
                } else {
                    listener.fail(call, "下载失败");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // Any non-2xx code reports fail with that code and leaves the file untouched.
                    if (!response.isSuccessful()) {
                        Gdx.app.log("NetAction", result + ": HTTP " + response.code());
                        listener.fail(call, "下载失败(" + response.code() + ")");
                        return;
                    }
                    // Only 206 means the server honoured the Range; with 200 the whole file comes
                    // back, so counting restarts at 0 and the file is overwritten instead of
                    // appended.
                    boolean resumed = response.code() == 206;
                    long done = resumed ? start : 0;
                    // Resuming at 500 with a 1500-byte body gives total 2000, so progress runs
                    // from 500/2000 up to 1.0.
                    long total = done + body.contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, resumed)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // A total of zero or less gives progress 0 rather than a division by
                            // it.
                            float progress = total > 0 ? done / (float) total : 0;
                            if (listener instanceof DownloadingListener2) {
                                ((DownloadingListener2) listener).onDownloading(call, progress, total);
                            } else {
                                listener.onDownloading(call, progress);
                            }
                        }
                    }
                    Gdx.app.log("NetAction", result + ": done");
                    listener.success(call, file);
                } catch (IOException e) {
                    // A read or write error part way reports like a network failure; bytes already
                    // written stay, so the next downloadRange resumes after them.
                    onFailure(call, e);
                }
            }
        };
        // Until that frame runs, the returned Call has not been enqueued.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                call.enqueue(callback);
            }
        });
        return call;
    }
}
