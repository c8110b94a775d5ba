package com.zallavia.client.improve.json;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zallavia.client.listener.WebPageClient;
import com.zallavia.client.view.CircularProgress;

/**
 * Small set-up helpers for views.
 */
public class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Makes target as tall as the rows of list together (with dividers), but no taller than half
     * the screen, so a short list in a popup does not leave empty space and a long one scrolls.
     */
    public static void adjustListHeight(ListView list, ListView target, Context context) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST);
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += row.getMeasuredHeight();
        }
        total += list.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        ViewGroup.LayoutParams params = target.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(total, maxHeight));
        } else {
            params.height = Math.min(total, maxHeight);
        }
        target.setLayoutParams(params);
    }

    /**
     * Turns on scripts and page storage, and shows the progress spinner until the page has
     * loaded.
     */
    public static void setupWebView(WebView webView, CircularProgress progress, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebPageClient(progress, context, webView));
    }
}
