package com.zallavia.client.swipe;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Activity whose screen can be dragged off to the right from its left edge to go back. A drag
 * let go past a third of the width, or flung to the right, slides the screen out and finishes
 * the activity; a shorter one slides it back. {@link #initSwipeBack()}, called from onCreate,
 * turns this on.
 */
public class SwipeBackActivity extends AppCompatActivity {

    private SwipeBackLayout swipeBackLayout;

    /**
     * The layout is put around the window's content once the activity is created, so it also holds
     * the views of setContentView.
     */
    protected void initSwipeBack() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (swipeBackLayout != null && swipeBackLayout.getParent() == null) {
            swipeBackLayout.attachTo(this);
        }
    }

    static class SwipeBackLayout extends FrameLayout {
        /** The fling speed, in dp per second, that finishes the activity however short the drag. */
        private static final float FLING_DP_PER_SECOND = 1000f;
        /** The darkest shade left of the content, at the start of a drag. */
        private static final int SCRIM_ALPHA = 0x99;

        private final ViewDragHelper dragHelper;
        private Activity activity;
        private View content;
        private int contentLeft;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new DragCallback());
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        void attachTo(Activity activity) {
            this.activity = activity;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            decor.removeView(decorChild);
            addView(decorChild);
            content = decorChild;
            decor.addView(this, 0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return dragHelper.shouldInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        @Override
        protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
            boolean drawn = super.drawChild(canvas, child, drawingTime);
            if (child == content && contentLeft > 0) {
                int alpha = (int) (SCRIM_ALPHA * (1f - (float) contentLeft / getWidth()));
                canvas.save();
                canvas.clipRect(0, 0, contentLeft, getHeight());
                canvas.drawColor(alpha << 24);
                canvas.restore();
            }
            return drawn;
        }

        private class DragCallback extends ViewDragHelper.Callback {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                contentLeft = left;
                invalidate();
                if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                float flingSpeed = FLING_DP_PER_SECOND * getResources().getDisplayMetrics().density;
                boolean goBack = xvel > flingSpeed || (xvel >= 0 && releasedChild.getLeft() > getWidth() / 3);
                dragHelper.settleCapturedViewAt(goBack ? getWidth() : 0, 0);
                invalidate();
            }
        }
    }
}
