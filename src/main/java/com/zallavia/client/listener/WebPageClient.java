/*
 * WebView client that makes a progress indicator visible as soon as it is constructed. When a page
 * finishes loading, it reveals the WebView with a fade-in, hides the indicator half a second later
 * and notifies an optional PageFinishListener.
 */
package com.zallavia.client.listener;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallavia.client.view.CircularProgress;

public class WebPageClient extends WebViewClient {
    WebView webView;
    Context context;

    public WebPageClient(CircularProgress progressBar, Context context, WebView webView) {
        this.progressBar = progressBar;
        progressBar.setVisibility(View.VISIBLE);
        this.context = context;
        this.webView = webView;
    }

    CircularProgress
            progressBar;

    public PageFinishListener getFinishListener() {return finishListener;}

    public void setFinishListener(PageFinishListener finishListener) {this.finishListener = finishListener;}

    private PageFinishListener finishListener;

    /**
     * Acts on the WebView given to the constructor, not on the view argument, and runs again for
     * every later page that finishes loading.
     */
    @Override public void onPageFinished(WebView view, String url) {
        if (webView.getVisibility() == View.GONE) {
            webView.setVisibility(View.VISIBLE);
        }
        webView.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        super.onPageFinished(view, url);
        if (progressBar != null) {
            // The 500 ms delay keeps the indicator up while the fade-in starts.
            progressBar.postDelayed(new Runnable() {
                @Override public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            }, 500);
        }
        // The listener can be set at any time before loading finishes; while it is null, no
        // callback is made.
        if (finishListener != null) {
            Log.d("MSG", "setonFinishListener");
            finishListener.onFinished();

        }
    }

    public interface PageFinishListener{void onFinished();}


}
