/*
 * Stand-in for io.rong.imageloader.core.download.BaseImageDownloader (the image loader bundled with
 * RongCloud IM 2.x), which no registry serves: opens an image's bytes from an http(s) URL, a file
 * (file:// or a plain path) or a content:// URI.
 */
package io.rong.imageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 20000;
    private final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream getStream(String imageUri) throws IOException {
        Uri uri = Uri.parse(imageUri);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        switch (scheme) {
            case "http":
            case "https": {
                HttpURLConnection connection = (HttpURLConnection) new URL(imageUri).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setInstanceFollowRedirects(true);
                if (connection.getResponseCode() >= 400) {
                    connection.disconnect();
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + imageUri);
                }
                return connection.getInputStream();
            }
            case "file":
                return new FileInputStream(uri.getPath());
            case "content": {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    throw new IOException("no content at " + imageUri);
                }
                return in;
            }
            case "":
                if (imageUri.startsWith("/")) {
                    return new FileInputStream(imageUri);
                }
                // fall through
            default:
                throw new IOException("unsupported image URI: " + imageUri);
        }
    }
}
