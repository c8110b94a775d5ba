/*
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils, which no registry serves.
 * Sends real HTTP requests with HttpURLConnection on a worker thread and calls the
 * RequestCallBack on the main thread: onStart, then onSuccess for a 2xx answer (the body read as
 * text in the answer's charset, UTF-8 by default) or onFailure for an error status or an I/O error.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpUtils {

    private static final int TIMEOUT_MS = 15 * 1000;
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + THREAD_COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection conn = null;
                try {
                    conn = open(method, url, params);
                    final int code = conn.getResponseCode();
                    if (code >= 300) {
                        failure(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try {
                        copy(in, bytes, null, -1);
                    } finally {
                        in.close();
                    }
                    @SuppressWarnings("unchecked")
                    final T body = (T) new String(bytes.toByteArray(), charsetOf(conn.getContentType()));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(code, body));
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    failure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /** Downloads url into the file target (creating its folder), reporting progress with onLoading. */
    public void download(final String url, final String target, final RequestCallBack<File> callBack) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                final File file = new File(target);
                HttpURLConnection conn = null;
                try {
                    conn = open(HttpMethod.GET, url, null);
                    final int code = conn.getResponseCode();
                    if (code >= 300) {
                        failure(callBack, new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                        return;
                    }
                    File dir = file.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        copy(in, out, callBack, conn.getContentLength());
                    } finally {
                        out.close();
                        in.close();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(code, file));
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    file.delete();
                    failure(callBack, new HttpException(e), String.valueOf(e.getMessage()));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private static HttpURLConnection open(HttpMethod method, String url, RequestParams params) throws IOException {
        boolean hasBody = params != null && method != HttpMethod.GET;
        if (params != null && method == HttpMethod.GET) {
            // A GET carries its parameters in the query string.
            ByteArrayOutputStream query = new ByteArrayOutputStream();
            params.writeBody(query);
            if (query.size() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query.toString("UTF-8");
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method.name());
        if (hasBody) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", params.getContentType());
            OutputStream out = conn.getOutputStream();
            try {
                params.writeBody(out);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private void copy(InputStream in, OutputStream out, final RequestCallBack<?> progress, final long total)
            throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long reported = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
            current += n;
            if (progress != null && (current - reported >= 64 * 1024 || current == total)) {
                reported = current;
                final long now = current;
                post(new Runnable() {
                    @Override
                    public void run() {
                        progress.onLoading(total, now, false);
                    }
                });
            }
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private void failure(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
