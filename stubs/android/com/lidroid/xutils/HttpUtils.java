/*
 * Small working replacement for xUtils 2 HTTP, which no registry serves: only what this app
 * calls. See README.md.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class HttpUtils {

    private final Handler main = new Handler(Looper.getMainLooper());

    /** Sends params as a multipart/form-data body off the main thread. */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        // send returns nothing here, while xUtils' send returns an HttpHandler the caller can
        // cancel.
        main.post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            public void run() {
                try {
                    final HttpURLConnection conn = post(method, url, params, callBack);
                    final int code = conn.getResponseCode();
                    final String text = code / 100 == 2 ? read(conn.getInputStream()) : conn.getResponseMessage();
                    main.post(new Runnable() {
                        public void run() {
                            if (code / 100 == 2) {
                                callBack.onSuccess(new ResponseInfo<String>(text));
                            } else {
                                callBack.onFailure(new HttpException(code, text), text);
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(new HttpException(0, e.getMessage()), e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private HttpURLConnection post(HttpRequest.HttpMethod method, String url, RequestParams params,
            final RequestCallBack<String> callBack) throws IOException {
        String boundary = "----xutils" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Every body is built as multipart/form-data, even one with only String values, which
        // xUtils sends URL-encoded; files are read whole into memory first.
        for (Object[] param : params.bodyParams) {
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param[0] + "\"";
            if (param[1] instanceof File) {
                File file = (File) param[1];
                head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
                body.write((head + "\r\n\r\n").getBytes("UTF-8"));
                body.write(Files.readAllBytes(file.toPath()));
            } else {
                body.write((head + "\r\n\r\n" + param[1]).getBytes("UTF-8"));
            }
            body.write("\r\n".getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        final byte[] bytes = body.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(bytes.length);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        for (int sent = 0; sent < bytes.length;) {
            int n = Math.min(8192, bytes.length - sent);
            out.write(bytes, sent, n);
            sent += n;
            final long current = sent;
            main.post(new Runnable() {
                public void run() {
                    callBack.onLoading(bytes.length, current, true);
                }
            });
        }
        out.close();
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            text.write(buf, 0, n);
        }
        in.close();
        return text.toString("UTF-8");
    }
}
