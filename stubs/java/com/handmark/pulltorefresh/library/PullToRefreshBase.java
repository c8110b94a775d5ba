/*
 * Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase
 * (served only as an apklib here). A vertical layout holding a header strip, the refreshable view
 * and a footer strip. When the refreshable view is at its top (or bottom) and the user drags
 * further down (or up), the header (or footer) grows; released past its full height it stays
 * visible and the OnRefreshListener2 hears onPullDownToRefresh (or onPullUpToRefresh) until
 * onRefreshComplete. Which ends may be pulled is the Mode: set in code, or in the layout with a
 * "ptrMode" attribute (an int/enum attr of the app: 0 disabled, 1 pullFromStart, 2 pullFromEnd,
 * 3 both, 4 manualOnly); the default is PULL_FROM_START.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int triggerDistance;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;
    private LoadingLayout dragging;
    private float initialX;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        // Only ptrMode is read here, found by name among the app's attributes. The library's other
        // ptr attributes, such as its indicator and animation style, have no effect in this stub.
        int modeAttr = getResources().getIdentifier("ptrMode", "attr", context.getPackageName());
        if (attrs != null && modeAttr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{modeAttr});
            mode = Mode.fromInt(a.getInt(0, Mode.PULL_FROM_START.value));
            a.recycle();
        }
        header = new LoadingLayout(context, true);
        footer = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first content at the top, so a pull down refreshes. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last content at the bottom, so a pull up loads more. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final List<ILoadingLayout> layouts = new ArrayList<>();
        if (includeStart) {
            layouts.add(header);
        }
        if (includeEnd) {
            layouts.add(footer);
        }
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) {
                    l.setLastUpdatedLabel(label);
                }
            }

            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (ILoadingLayout l : layouts) {
                    l.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (ILoadingLayout l : layouts) {
                    l.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (ILoadingLayout l : layouts) {
                    l.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    /** Ends a refresh: the header or footer is hidden again. */
    public final void onRefreshComplete() {
        // The library acts only while refreshing and scrolls the strip away smoothly. This stub
        // instead always hides both strips at once and drops any drag in progress.
        refreshing = false;
        dragging = null;
        setStripHeight(header, 0);
        setStripHeight(footer, 0);
        header.setState(LoadingLayout.PULL);
        footer.setState(LoadingLayout.PULL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null) {
                    float dy = ev.getY() - initialY;
                    float dx = ev.getX() - initialX;
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                            dragging = header;
                            initialY = ev.getY();
                        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                            dragging = footer;
                            initialY = ev.getY();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = null;
                break;
            default:
                break;
        }
        return dragging != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragging == null || refreshing) {
            // Touches that reach this layout directly (e.g. on an empty list) may start a pull too.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                onInterceptTouchEvent(ev);
                return mode != Mode.DISABLED && !refreshing;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !onInterceptTouchEvent(ev)) {
                return true;
            }
            if (dragging == null) {
                return false;
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int distance = pullDistance(ev);
                setStripHeight(dragging, distance);
                dragging.setState(distance >= triggerDistance ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                LoadingLayout strip = dragging;
                int distance = pullDistance(ev);
                dragging = null;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= triggerDistance) {
                    refreshing = true;
                    setStripHeight(strip, triggerDistance);
                    strip.setState(LoadingLayout.REFRESHING);
                    if (onRefreshListener2 != null) {
                        if (strip == header) {
                            onRefreshListener2.onPullDownToRefresh(this);
                        } else {
                            onRefreshListener2.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    setStripHeight(strip, 0);
                    strip.setState(LoadingLayout.PULL);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private int pullDistance(MotionEvent ev) {
        float dy = ev.getY() - initialY;
        return (int) Math.max(0, (dragging == footer ? -dy : dy) / FRICTION);
    }

    private void setStripHeight(View strip, int height) {
        LayoutParams lp = (LayoutParams) strip.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            strip.setLayoutParams(lp);
        }
    }

    public enum Mode {
        DISABLED(0x0),
        PULL_FROM_START(0x1),
        PULL_FROM_END(0x2),
        BOTH(0x3),
        MANUAL_REFRESH_ONLY(0x4);

        final int value;

        Mode(int value) {
            this.value = value;
        }

        static Mode fromInt(int value) {
            for (Mode m : values()) {
                if (m.value == value) {
                    return m;
                }
            }
            return PULL_FROM_START;
        }

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }
}
