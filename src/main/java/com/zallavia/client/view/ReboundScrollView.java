/*
 * Lets the content of a ScrollView be dragged past the top or bottom by half the finger distance
 * and spring back over 300 ms on release. onFinishInflate takes the first child, and onLayout
 * records its rest bounds in contentRect. dispatchTouchEvent shifts the child's layout from those
 * bounds once an edge is reached, then restores them on up or cancel. onOverScrolled tracks which
 * edge is clamped and reports it to an optional OverScrollStateListener. Every event is still
 * passed on to ScrollView.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可以回弹的ScrollView
 */
public class ReboundScrollView extends ScrollView {
	private static final float dragRatio = 0.5f;
	private static final int reboundDuration = 300;
	private Rect contentRect = new Rect();// 存放主布局的其始位置
	private View contentView;
	private float lastTouchY;
	private PullListener edgeListener;
	private boolean canPullDown = false;
	private boolean canPullUp = false;
	private boolean pulling = false;
	private OverScrollStateListener stateListener;
	/**
	 * Starts true because a new view rests at the top.
	 */
	private boolean overScrolledTop = true;
	private boolean overScrolledBottom = false;

	public interface PullListener{
		void onPullTop();
		void onPullBottom();
	}

	public interface OverScrollStateListener{
		void onTopStateChanged(boolean overScrolledTop);
		void onBottomOverScroll(boolean overScrolled, int measuredHeight, int scrollY);
	}

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public ReboundScrollView(Context context) {
        super(context);
    }


    @Override
	protected void onFinishInflate() {
		// Only the first child is tracked. Without an inflate, contentView stays null and the view
		// behaves as a plain ScrollView.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	/**
	 * onLayout methods is at after measure methods
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView == null) {
			return;
		}
		// Rest position: every drag offset is added to these bounds, and release restores them.
		contentRect.set(contentView.getLeft(), contentView.getTop(),
				contentView.getRight(), contentView.getBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:	// 移动
				// The flags come from the down event. If no edge was reached then, each move
				// checks again, so a drag that scrolls to an edge starts pulling from there.
				if(canPullDown || canPullUp){
					// Measured from where pulling became possible, so the offset is absolute. For
					// example, 200 px down gives an offset of 100.
					int yMove = (int) (ev.getY() - lastTouchY);
					boolean shouldMove = (canPullDown && yMove > 0 ) // 正在下拉
							||(canPullUp && yMove < 0)	// 正在上拉
							||(canPullUp && canPullDown);
					if (shouldMove) {
						int offset = (int) (yMove * dragRatio);
						contentView.layout(contentRect.left, contentRect.top
								+ offset, contentRect.right, contentRect.bottom
								+ offset);
						pulling = true;
					}
				}else {
					lastTouchY = ev.getY();
					// Resetting lastTouchY here makes the pull offset start at 0 at the edge.
					canPullDown = canPullDownNow();
					canPullUp = canPullUpNow();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:		// 抬起
				if (pulling) {
					// 开启动画 使控件移动到原位置
					TranslateAnimation ta = new TranslateAnimation(0, 0, contentView.getTop(), contentRect.top); // 从现在的位置->原位置的动画
					ta.setDuration(reboundDuration);
					contentView.startAnimation(ta);
					// 设置回到正常的布局位置
					contentView.layout(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom);
					// The flags are cleared only after a pull. A release without pulling keeps
					// them until the next down.
					canPullDown = false;
					canPullUp = false;
					pulling = false;
				}
				break;
			case MotionEvent.ACTION_DOWN:	// 按下
				canPullDown = canPullDownNow();
				canPullUp = canPullUpNow();
				lastTouchY = ev.getY();
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	// 可以向下拉的条件:滚动条到了顶部或者充满不需要滑动
	private boolean canPullDownNow(){
		// For example, with a view 800 high and content 600 high, 600 < 800, so pulling down is
		// allowed.
		return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
	}

	// 可以向上拉的条件:滚动条到了底部
	private boolean canPullUpNow(){
        // For example, with a view 800 high, content 2000 high and scrollY 1200, 2000 <= 2000, so
        // the bottom counts as reached.
        return contentView.getHeight() <= getHeight() + getScrollY();
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(scrollY == 0){
			// At scrollY 0, clampedY tells whether the scroll hit the top limit. Any other
			// position is treated as the bottom side.
			overScrolledTop = clampedY;
			overScrolledBottom = false;
			if(stateListener != null){
				stateListener.onTopStateChanged(overScrolledTop);
			}
		}else{
			overScrolledTop = false;
			overScrolledBottom = clampedY;
			if(stateListener != null){
				// Passes the content height and scroll position so the listener can work out how
				// far past the end the scroll is.
				stateListener.onBottomOverScroll(overScrolledBottom, contentView.getHeight(),scrollY);
			}
		}
	}

	public boolean isOverScrolledTop() {
		return overScrolledTop;
	}

	public boolean isOverScrolledBottom() {
		return overScrolledBottom;
	}

	public void setStateListener(OverScrollStateListener stateListener) {
		this.stateListener = stateListener;
	}
}
