/*
 * Adds pull-up load-more to a SwipeRefreshLayout whose first child is a ListView. After layout it
 * finds that ListView and registers itself as its scroll listener; touch dispatch records the
 * vertical drag. Each scroll callback triggers onLoad when the last row is visible, no load is
 * running, the finger moved up far enough and the list is not marked complete. A footer shows
 * while loading, and a caller-supplied view marks the end of data until resetLoadState.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zallavia.client.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private OnLoadListener loadListener;
	private boolean isLoading = false;
	private boolean complete = false; //加载完成
	private int touchSlop;
	private int downY;
	private int upY;
	private float downX;
	private View footerView;
	private View completeView;

	public MySwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The slop scales with density; the pull and sideways thresholds below add fixed pixel
		// margins to it.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footerView = LayoutInflater.from(context).inflate(R.layout.swipelistview_footer, null, false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The ListView is looked up after layout because children inflated from XML are not yet
		// attached in the constructor; only a ListView at child index 0 is used.
		if (listView == null) {
			getListView();
		}
	}

	private void getListView() {
		int childs = getChildCount();
		if (childs > 0) {
			View childView = getChildAt(0);
			if (childView instanceof ListView) {
				listView = (ListView) childView;
				listView.setOnScrollListener(this);
				Log.d("MSG", "### 找到listview");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used, so the list's own movement does not change the
			// measured drag; upY ends as the last move position.
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			upY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canLoadMore() {
		return isAtBottom() && !this.isLoading && isPullingUp() && !isComplete();
	}

	private boolean isAtBottom() {
		return listView != null && listView.getAdapter() != null
				&& listView.getLastVisiblePosition() == (listView.getAdapter()
						.getCount() - 1);
	}

	private boolean isPullingUp() {
		// The upward drag must reach touchSlop + 40 px: with a 16 px slop, the finger has to
		// travel at least 56 px up.
		return (downY - upY) >= (touchSlop + 40);
	}

	private void triggerLoad() {
		if (loadListener != null) {
			// Loading is set before the callback, so scroll events it provokes see isLoading and
			// do not trigger again.
			setLoading(true);
			loadListener.onLoad();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (canLoadMore()) {
			// 加载更多数据
			triggerLoad();
		}
	}

	public void setLoading(boolean loading) {
		this.isLoading = loading;
		if (isLoading) {
			// Requires the ListView found in onLayout; the footer is added when loading starts and
			// removed when it ends.
			listView.addFooterView(footerView);
		} else {
			listView.removeFooterView(footerView);
			// Clearing the drag makes isPullingUp false until a new drag, so finishing one load
			// does not start another at once.
			downY = 0;
			upY = 0;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A sideways move beyond touchSlop + 20 px is not intercepted, which leaves horizontal
			// gestures to the children instead of starting a refresh pull.
			if (Math.abs(ev.getX() - downX) > (touchSlop + 20)) {
				return false;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;

	}

	public interface OnLoadListener {
		public void onLoad();
	}

	public boolean isLoading() {
		return isLoading;
	}

	//到底了
	public void setOnLoadComplate(View v) {
		setComplate(true);
		// Only the first view passed is kept; later calls reuse it.
		if (completeView == null) {
			completeView = v;
		}
		if (listView != null) {
			listView.addFooterView(completeView);
		}
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplate(boolean complate) {
		this.complete = complate;
	}
	
	public void resetLoadState() {
		setComplate(false);
		// Removing the end-of-data footer and clearing complete lets load-more trigger again.
		if (listView != null && completeView != null) {
			listView.removeFooterView(completeView);
		}
	}
}
