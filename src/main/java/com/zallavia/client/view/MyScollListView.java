package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The non-scrolling list of {@link NoScrollListView}, for use inside a scroll view: it is as
 * tall as all its rows together, so the enclosing scroll view scrolls them.
 */
public class MyScollListView extends NoScrollListView {

    public MyScollListView(Context context) {
        super(context);
    }

    public MyScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
