package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.client.R;

/**
 * A list row made in code that slides left to show its actions. setContentView takes the row's
 * layout; the group with id {@code holder} in it (the actions, e.g. delete) is taken out and put
 * behind the row's right edge, where the slide shows it. The slide listener hears each change
 * of state: 0 closed, 1 moving, 2 open.
 */
public class SwipeItemView extends SwipeMenuLayout {

    private OnSlideListener onSlideListener;

    public SwipeItemView(Context context) {
        super(context);
    }

    public SwipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    public void setContentView(View content) {
        removeAllViews();
        View holder = content.findViewById(R.id.holder);
        if (holder != null && holder != content && holder.getParent() instanceof ViewGroup) {
            ((ViewGroup) holder.getParent()).removeView(holder);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (holder != null && holder != content) {
            addView(holder, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Slides the row closed.
     */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothClose();
        }
    }

    /**
     * Closes the row at once.
     */
    public void close() {
        quickClose();
    }

    @Override
    protected void onStateChanged(int newState) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, newState);
        }
    }
}
