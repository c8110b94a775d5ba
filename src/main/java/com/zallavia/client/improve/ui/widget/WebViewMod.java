/*
 * WebView that cannot scroll itself and carries a hidden, transparent 1x1 EditText child. Every
 * constructor calls initView, which adds that child. The scroll overrides keep the content pinned
 * at the origin.
 */
package com.zallavia.client.improve.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.EditText;

/**
 * 这个WebView自身不滚动，如果想要用这个WebView加载内容，
 * 需要在它的父布局上再嵌一层ScrollView。
 */
public class WebViewMod extends WebView {

    public EditText hiddenInput;
    public Context context;
    public WebViewMod(Context context) {
        super(context);
        initView(context);
    }


    public WebViewMod(Context context, AttributeSet attrs, int defStyleAttr,
                      boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initView(context);
    }

    public WebViewMod(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    public WebViewMod(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }



    public void initView(Context context) {
        // In the layout editor preview no child is added, so hiddenInput and context stay null.
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        // 添加一个1x1的透明输入框
        hiddenInput = new EditText(context);
        hiddenInput
                .setBackgroundResource(android.R.color.transparent);
        addView(hiddenInput);
        // The size is set after addView because addView supplies default layout params to a child
        // that has none; before that call getLayoutParams returns null.
        hiddenInput.getLayoutParams().width = 1;
        hiddenInput.getLayoutParams().height = 1;

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests a redraw on every measure pass.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Ignores the requested position, so any programmatic scroll leaves the content at 0,0.
        super.scrollTo(0, 0);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX,
                                   int scrollY, int scrollRangeX, int scrollRangeY,
                                   int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returns false without calling super, so no over-scroll offset is applied.
        return false;
    }

}
