/*
 * Turns horizontal drags into a horizontal scroll of the whole group, so the content child slides
 * left and the menu children, laid out just past its right edge, come into view.
 * onInterceptTouchEvent decides when a drag takes the gesture from the children. onTouchEvent
 * follows the finger and settles the row on release, and the Scroller animates opens and closes
 * through computeScroll. Every change of state goes through setState, which reports it to
 * onStateChanged for subclasses.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row with a menu behind it. The first child is the row's content and fills the width;
 * the other children are the menu buttons, laid out in a row to the right of it. Dragging the row
 * to the left shows the menu; on release it opens fully if dragged past half the menu's width,
 * otherwise it closes. A tap on the open content closes it.
 */
public class SwipeMenuLayout extends ViewGroup {

    public static final int STATE_CLOSED = 0;
    public static final int STATE_MOVING = 1;
    public static final int STATE_OPEN = 2;

    private final Scroller scroller;
    private final int touchSlop;
    /**
     * downX and downY mark where the gesture began and are shared by both touch methods; the slop
     * and direction tests measure from them, while lastX gives each MOVE its step.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private int state = STATE_CLOSED;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Total width of the menu children.
     */
    protected int getMenuWidth() {
        // Sums measured widths, so the result is valid only after onMeasure; GONE children are
        // skipped, as onLayout places none of them.
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                width += child.getMeasuredWidth();
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content takes the full width, so the menu children can only sit past its right
            // edge.
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int menuWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
                    menu.getLayoutParams().width);
            // Each menu child gets exactly the content's height, so the buttons fill the row.
            menu.measure(menuWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Only a move past the slop that is more sideways than vertical is taken, leaving
                // vertical scrolls and taps to others; the parent is then barred from intercepting
                // the rest of the gesture.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row closes it instead of clicking it.
                if (state == STATE_OPEN && ev.getX() < getWidth() - getScrollX()) {
                    // Event x is in view coordinates while the content is scrolled left by
                    // getScrollX(): with a 1080 px row and a 300 px menu open, x below 780 is on
                    // the content, and taps on the menu pass through to it.
                    smoothClose();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A leftward move raises the scroll: scrollX 100, lastX 500 and x 450 give
                    // 150, which the clamp then keeps within 0 to the menu width.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, getMenuWidth())), 0);
                    setState(STATE_MOVING);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || state == STATE_MOVING) {
                    // The menu width is halved with integer division: for a 300 px menu, 151 opens
                    // and 150 closes; ACTION_CANCEL settles the row the same way.
                    if (getScrollX() > getMenuWidth() / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && state == STATE_OPEN
                        && ev.getX() < getWidth() - getScrollX()) {
                    smoothClose();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    public void smoothOpen() {
        // Scrolls the missing distance over 200 ms, and invalidate starts the frames that
        // computeScroll advances. The state turns OPEN at once, not when the slide ends.
        scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 200);
        invalidate();
        setState(STATE_OPEN);
    }

    public void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
        invalidate();
        setState(STATE_CLOSED);
    }

    /**
     * Closes at once, without the slide.
     */
    public void quickClose() {
        // Stops a slide in progress so computeScroll does not move the row after the jump.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        setState(STATE_CLOSED);
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame moves to the scroller's x and asks for another, until the slide is done.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            // Repeats are dropped, so MOVING is reported once per drag.
            state = newState;
            onStateChanged(newState);
        }
    }

    /**
     * Called when the row starts moving, opens or closes.
     */
    protected void onStateChanged(int newState) {
    }
}
