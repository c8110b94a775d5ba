package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout for a list that holds a banner pager: {@link MySwipeRefreshLayout}
 * already leaves sideways drags to its children, so swiping the banner does not start a refresh.
 */
public class VpSwipeRefreshLayout extends MySwipeRefreshLayout {

    public VpSwipeRefreshLayout(Context context) {
        super(context);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
