/*
 * Test screen whose onCreate shows a WebView loading a fixed page. Two helpers sit beside it.
 * configureWebView sets rendering, scrollbar, zoom, viewport, cache and layout options on a
 * WebView. downloadBanner keeps a GIF banner on external storage, opening the file on disk when it
 * exists and downloading it with xUtils when it does not.
 */
package com.zallavia.client.enteractivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zallavia.client.R;
import com.zallavia.client.utils.DialogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 测试界面
 */
public class TestActivity extends Activity {
    /**
     * Target path for the banner file. It is set only when external storage is mounted.
     */
    String pageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_hor_test);

        WebView webview = (WebView)findViewById(R.id.webview);
        webview.loadUrl("http://www.seatshop.example/seatsSelect/");
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    }

    private void downloadBanner(String url) {
        // Only when external storage is mounted does pageUrl point to a file there. Otherwise it
        // keeps its earlier value.
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            pageUrl = Environment.getExternalStorageDirectory() + "/ypiao_banner.gif";
        }

        File file = new File(pageUrl);
        // A file already on disk is opened instead of downloaded. The 16384-byte buffer and mark
        // allow up to that many bytes to be re-read after a reset.
        if(file.exists()) {
            DialogUtils.showShortToast(this, "from local");
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file), 16384);
                bufferedInputStream.mark(16384);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // The xUtils download writes to pageUrl, and the success callback opens that same
            // path.
            new HttpUtils().download(url, pageUrl, new RequestCallBack<File>() {
                @Override
                public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> response) {
                    try {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(pageUrl)), 16384);
                        bufferedInputStream.mark(16384);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {

                }
            });
        }
    }
}
