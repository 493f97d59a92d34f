/*
 * Runs one Request over HttpURLConnection. execute() does it synchronously and returns the UTF-8
 * body; enqueue() runs execute on a shared cached thread pool and posts the outcome to the main
 * thread. A non-null body makes the request a form-encoded POST, and a null body leaves the
 * default GET. Any status other than 200 becomes an IOException, which enqueue routes to onError.
 */
package com.garmevex.sdklib.utils.network.request;

import android.os.Handler;
import android.os.Looper;

import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行一个HTTP请求，结果回到主线程
 */
public class Call {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Request request;

    public Call(Request request) {
        this.request = request;
    }

    public void enqueue(final StringCallback callback) {
        // onBefore runs on the thread that calls enqueue, before the work is queued.
        callback.onBefore(request);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                Exception error = null;
                try {
                    response = execute();
                } catch (Exception e) {
                    error = e;
                }
                // Copied into finals so the main-thread runnable can read them.
                final String result = response;
                final Exception exception = error;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        // onAfter runs first, then exactly one of onError or onResponse.
                        callback.onAfter();
                        if (exception != null) {
                            ZLog.e("Call", "request failed " + request.getUrl() + " " + exception);
                            callback.onError(Call.this, exception);
                        } else {
                            callback.onResponse(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步执行请求，返回响应正文
     */
    public String execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // The method and setDoOutput must be set before getOutputStream, which connects.
            if (request.getBody() != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The error body is not read; only the status code goes into the message.
                throw new IOException("http status " + status);
            }
            InputStream in = connection.getInputStream();
            // The inner finally closes the stream even when reading fails, and the outer one
            // disconnects in every case.
            try {
                return new String(IOUtils.readBytes(in), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
