/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams, which no registry serves.
 * Collects body parameters in the order they are added (a repeated key is sent again, not
 * replaced). HttpUtils sends them as an application/x-www-form-urlencoded UTF-8 body, or as
 * multipart/form-data once a File has been added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

    private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<>();
    private final String boundary = "----xutils-" + UUID.randomUUID();

    public RequestParams() {
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleImmutableEntry<String, Object>(name, file));
    }

    private boolean hasFile() {
        for (Map.Entry<String, Object> e : bodyParams) {
            if (e.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }

    /** Used by HttpUtils: the Content-Type of the body written by {@link #writeBody}. */
    public String getContentType() {
        return hasFile() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Used by HttpUtils: writes the encoded parameters. */
    public void writeBody(OutputStream out) throws IOException {
        if (!hasFile()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
                }
            }
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Map.Entry<String, Object> e : bodyParams) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
            Object value = e.getValue();
            if (value instanceof File) {
                File file = (File) value;
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (value != null) {
                    out.write(((String) value).getBytes(StandardCharsets.UTF_8));
                }
            }
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
