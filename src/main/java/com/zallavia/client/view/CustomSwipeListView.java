package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list of sliding rows. A press on a row makes that {@link SwipeItemView} the focused one
 * (in both focusedItem and mFocusedItemView), so adapters can close it when rows are rebound;
 * any other open row is slid closed.
 */
public class CustomSwipeListView extends ListView {

    public static SwipeItemView focusedItem;
    public static SwipeItemView mFocusedItemView;

    public CustomSwipeListView(Context context) {
        super(context);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            SwipeItemView pressed = row instanceof SwipeItemView ? (SwipeItemView) row : null;
            if (focusedItem != null && focusedItem != pressed) {
                focusedItem.shrink();
            }
            focusedItem = pressed;
            mFocusedItemView = pressed;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        focusedItem = null;
        mFocusedItemView = null;
        super.onDetachedFromWindow();
    }
}
