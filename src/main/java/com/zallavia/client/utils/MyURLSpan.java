package com.zallavia.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class MyURLSpan extends URLSpan {

    private Context context;
    private String title;

    public MyURLSpan(String url, Context context, String title) {      //在MyURLSpan构造函数中将字符串和其关联的上下文对象保存到成员变量中
        super(url);
        this.context = context;
        this.title = title;
    }

    @Override
    public void onClick(View widget) {// 通过onClick响应函数来启动URLPagerCode
        // Only the in-app page opens, with this URL and title; the platform URLSpan click, which
        // would open the URL a second time outside the app, is not called.
        UrlPageLauncher.startUrlPage(context, this.getURL(), title);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Set after super, so this color replaces the default link color.
        ds.setColor(Color.parseColor("#FF6633"));
        ds.setUnderlineText(false);                //去除链接的默认下滑线
    }
}
