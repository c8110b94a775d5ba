/*
 * A list view with a zero-height text header that a touch pulls open. onTouchEvent moves the
 * header through the pull, release and refreshing states and calls onRefresh when the header is
 * released past headerHeight. onScrollStateChanged calls onLoadMore when the list stops with its
 * last row showing. loadingMore and the refreshing state stop each callback from firing again, and
 * only onRefreshComplete clears both, so the caller must call it after either one. Item click
 * positions are shifted so they exclude header rows.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A list with pull-to-refresh and load-more. Pulling down at the top shows a header; released far
 * enough, it calls onRefresh. Scrolling to the last row calls onLoadMore. Either way the list then
 * waits for onRefreshComplete, which closes the header and notes the time of a successful
 * refresh.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final TextView headerView;
    private final int headerHeight;
    private int refreshState = STATE_IDLE;
    private boolean loadingMore;
    private float startY = -1;
    private String lastRefreshTime;
    private OnRefreshListener refreshListener;

    public RefreshListView(Context context) {
        this(context, null);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp is both the pull needed to start a refresh and the header's height while
        // refreshing.
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, and at height 0, so nothing shows until the header is pulled.
        addHeaderView(headerView, null, false);
        // The list is its own scroll listener, for the load-more check.
        super.setOnScrollListener(this);
    }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * The listener is told the position among the adapter's own rows, as its callers index their
     * data with it: the header rows (the refresh header and any the caller adds) are not counted,
     * and taps on headers and footers are not passed on.
     */
    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener((parent, view, position, id) -> {
            int row = position - getHeaderViewsCount();
            // Worked example: the refresh header alone, ten rows and no footer give getCount 11.
            // Position 3 becomes row 2, while position 0, the header, gives -1 and is dropped.
            if (row >= 0 && row < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                listener.onItemClick(parent, view, row, id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // -1 marks that there is no start point, as when the down event went elsewhere;
                // the first move then becomes the start.
                if (startY == -1) {
                    startY = ev.getY();
                }
                // While refreshing, or when scrolled away from the top, the start point follows
                // the finger, so a later pull is measured only from the moment the list reaches
                // the top.
                if (refreshState == STATE_REFRESHING || getFirstVisiblePosition() != 0) {
                    startY = ev.getY();
                    break;
                }
                // The header grows by half the finger's distance: at 2x density headerHeight is
                // 100 px, so the finger must travel 200 px to reach the release state.
                int pulled = (int) (ev.getY() - startY) / 2;
                if (pulled > 0) {
                    setHeaderHeight(pulled);
                    setRefreshState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
                    // Consuming the move keeps the list from scrolling while the header grows.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                // A cancel ends the pull like a release, so it can also start a refresh.
                if (refreshState == STATE_RELEASE) {
                    setRefreshState(STATE_REFRESHING);
                    setHeaderHeight(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (refreshState == STATE_PULL) {
                    setRefreshState(STATE_IDLE);
                    setHeaderHeight(0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        headerView.getLayoutParams().height = height;
        headerView.requestLayout();
    }

    private void setRefreshState(int state) {
        refreshState = state;
        switch (state) {
            case STATE_PULL:
                // Once a refresh has succeeded, the pull prompt gains a second line with the time
                // of the last success.
                headerView.setText(lastRefreshTime == null ? "下拉刷新" : "下拉刷新\n最后刷新: " + lastRefreshTime);
                break;
            case STATE_RELEASE:
                headerView.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerView.setText("正在刷新...");
                break;
            default:
                headerView.setText("");
                break;
        }
    }

    /**
     * Ends a refresh or a load-more. A successful end records the time shown in the header.
     */
    public void onRefreshComplete(boolean success) {
        // Both flags are reset whichever operation ran; a failed end keeps the previous time.
        if (success) {
            lastRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
        loadingMore = false;
        setRefreshState(STATE_IDLE);
        setHeaderHeight(0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && !loadingMore && refreshState != STATE_REFRESHING
                && getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
            loadingMore = true;
            if (refreshListener != null) {
                refreshListener.onLoadMore();
            }
        }
    }

    /**
     * Required by the listener interface; nothing here depends on the scroll position.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
