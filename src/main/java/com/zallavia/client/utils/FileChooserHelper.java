package com.zallavia.client.utils;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * Holds the callbacks of a web page's pending file input until the picked file comes back to the
 * activity's onActivityResult: {@link #uploadMessage} for the single-Uri form,
 * {@link #uploadMessageArray} for the Uri[] form of WebChromeClient.onShowFileChooser.
 */
public class FileChooserHelper {
    private final Activity activity;
    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageArray;

    public FileChooserHelper(Activity activity) {
        this.activity = activity;
    }
}
