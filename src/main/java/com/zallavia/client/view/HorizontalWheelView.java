/*
 * A horizontal picker. setItems pads the list with offset blank entries at each end and lays out
 * one fixed-width TextView per entry in a horizontal LinearLayout, sizing both the strip and this
 * view to show 2 × offset + 1 slots. Every scroll change recolours and enlarges the entry nearest
 * the centre slot. When the finger lifts, it polls getScrollX every scrollDelay ms until two reads
 * match, then snaps to the nearest slot boundary, stores the padded selectedIndex and tells the
 * listener. A replacement background draws divider lines around the centre slot.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalWheelView extends HorizontalScrollView {
	public static final String TAG = HorizontalWheelView.class.getSimpleName();

	public static final int DEFAULT_OFFSET = 2;

	// 词条偏移量，显示几个条目由此决定
	int offset = DEFAULT_OFFSET;

	private Context context;

	private LinearLayout container;

	/**
	 * Last horizontal offset reported to onScrollChanged; populateItems uses it to highlight after
	 * a rebuild.
	 */
	private int scrollX = 0;

	private static final int SCROLL_UP = 0;
	private static final int SCROLL_DOWN = 1;
	private int scrollDirection = -1;

	private List<String> items;

	private OnWheelViewListener listener;

	int visibleCount;

	int[] lineXs;
	Paint linePaint;
	int viewWidth;

	Runnable scrollRunnable;

	/**
	 * Pixel extent of one slot along the scroll axis; it stays 0 until the first createItemView
	 * call, and every slot division below needs it non-zero, so setItems must run first.
	 */
	int itemHeight = 0;

	/**
	 * Offset sampled at the previous poll; checkScrollStopped compares it with the current one to
	 * tell whether scrolling has settled.
	 */
	int scrollPosition;

	// 顯示的是第幾項
	int selectedIndex = 1;
	/**
	 * Polling interval in milliseconds between stop checks.
	 */
	int scrollDelay = 50;

	public HorizontalWheelView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalWheelView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> list) {
		if (items == null) {
			items = new ArrayList<String>();
		}
		// The caller's entries are copied into this view's own list and then padded: with offset
		// 2, [A, B, C] becomes ["", "", A, B, C, "", ""], so the first real entry sits in the
		// centre slot at scroll 0.
		items.clear();
		items.addAll(list);

		// 前面和后面补全
		for (int i = 0; i < offset; i++) {
			items.add(0, "");
			items.add("");
		}

		populateItems();
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	private void init(Context context) {
		this.context = context;
		Log.d(TAG, "parent: " + getParent());
		this.setHorizontalScrollBarEnabled(false);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);

		scrollRunnable = () -> checkScrollStopped();

	}

	/**
	 * 放手时，检测滑动位置。
	 */
	private void checkScrollStopped() {
		int w = getScrollX();
		// Two samples scrollDelay ms apart being equal means the scroll has stopped; otherwise the
		// new sample is stored and polling repeats.
		if (scrollPosition - w == 0) {
			// With itemHeight 100 and offset 2, a rest at 230 gives remainder 30 and divided 2, so
			// it snaps back to 200 and selects padded index 4; at 270 the remainder 70 exceeds 50,
			// so it snaps forward to 300 and selects 5.
			int remainder = scrollPosition % itemHeight;
			int divided = scrollPosition / itemHeight;

			Log.d("MSG", "remainder" + remainder + "divided" + divided);
			if (remainder == 0) {
				selectedIndex = divided + offset;

				notifySelection();

			} else {
				if (remainder > itemHeight / 2) {
					post(() -> snapForward(remainder, divided));

				} else {
					post(() -> snapBackward(remainder, divided));
				}
			}

		} else {
			scrollPosition = getScrollX();
			postDelayed(scrollRunnable, scrollDelay);
		}
	}

	/**
	 * 向后滑动
	 * @param remainder 距离上一个选中位置的偏移值 。 
	 * @param divided
	 */
	private void snapForward(int remainder, int divided) {
		// Goes to the next slot boundary; the smooth scroll fires onScrollChanged, which moves the
		// highlight with it.
		smoothScrollTo(scrollPosition - remainder + itemHeight, 0);
		selectedIndex = offset + divided + 1;
		notifySelection();
	}

	/**
	 * 向前滑动
	 * @param remainder 距离上一个选中位置的偏移值 。 
	 * @param divided 
	 */
	private void snapBackward(int remainder, int divided) {
		smoothScrollTo(scrollPosition - remainder, 0);
		selectedIndex = offset + divided;
		notifySelection();
	}

	/**
	 * 滑动后检测，滑动是否已经停止  。
	 */
	public void startScrollCheck() {
		// Called on finger lift. While a fling is still moving, the next sample differs, so
		// polling continues until it stops.
		scrollPosition = getScrollX();
		postDelayed(scrollRunnable, scrollDelay);
	}

	/**
	 * 初始化数据
	 */
	private void populateItems() {
		// Computed before any createItemView call, because the first call uses it to size the
		// strip and this view.
		visibleCount = offset * 2 + 1;

		if (container.getChildCount() > 0) {
			container.removeAllViews();
		}

		for (String item : items) {
			TextView tv = createItemView(item);
			container.addView(tv);
			Log.d("MSG", "create item");
		}

		updateHighlight(scrollX);
		Log.d("MSG", "init data" + scrollX);
	}

	private TextView createItemView(String item) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		tv.setSingleLine(true);
		// Each entry is 50 dp wide, the same as the 50 dp itemHeight set below, so entry edges
		// fall on multiples of itemHeight.
		tv.setWidth(dpToPx(50));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setText(item);
		tv.setTextColor(Color.parseColor("#bbbbbb"));
		tv.setGravity(Gravity.CENTER);
		int padding = dpToPx(12);
		Log.d("MSG", "padding"+padding);

		tv.setPadding(0, padding, 0, padding);

		int height = measureWidth(tv);
		Log.d("MSG", "heigh tsize"+tv.getWidth() + "==" + height);
		// Only the first call sizes the layout: the strip and this view both become itemHeight ×
		// visibleCount wide, for example 100 px × 5 = 500 px with offset 2 at density 2. The cast
		// expects this view's layout params to already be LinearLayout.LayoutParams; their height
		// is kept.
		if (itemHeight==0) {
			itemHeight = dpToPx(50);
			Log.d("MSG", "itemHeight total: " + itemHeight * visibleCount);
			container.setLayoutParams(new FrameLayout.LayoutParams(itemHeight * visibleCount, FrameLayout.LayoutParams.MATCH_PARENT));
			LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) this.getLayoutParams();
			LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(itemHeight * visibleCount, scrollParams.height);
			this.setLayoutParams(scrollLayoutParams);
			Log.d("MSG", "itemHeight total: " + itemHeight * visibleCount);
		}

		return tv;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Log.d("MSG", "on scroll change" + l+"t" +t+ "oldl" +oldl + "oldt" +oldt);
		// Runs on every scroll step, including flings and snap animations, so the highlight
		// follows the motion.
		this.scrollX = l;
		updateHighlight(scrollX);
		Log.d("MSG", "init data" + "t" +scrollX);
		if (t > oldt) {
			scrollDirection = SCROLL_DOWN;
		} else {
			scrollDirection = SCROLL_UP;
		}
	}

	/**
	 * 更新那个选项是选中状态
	 * @param scrollY
	 */
	private void updateHighlight(int scrollY) {
		Log.d("MSG", "y" + scrollY);

		// 選中的狀態
		int tag = scrollY / itemHeight + offset;
		int mod = scrollY % itemHeight;
		int destIndex = scrollY / itemHeight;

		// Picks the padded index of the entry nearest the centre: with itemHeight 100 and offset
		// 2, scroll 160 has mod 60 > 50, so tag is 1 + 2 + 1 = 4, while scroll 140 keeps 1 + 2 =
		// 3.
		if (mod == 0) {
			tag = destIndex+offset;
		} else if (mod > itemHeight / 2) {
			tag = destIndex+offset+1;
		}

		int childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TextView item = (TextView) container.getChildAt(i);
			// A missing child ends the pass, leaving later entries unchanged.
			if (item == null) {
				return;
			}

			// The centre entry turns orange at 1.2× scale; every other entry reverts to grey at
			// normal size.
			if (tag == i) {
				item.setTextColor(Color.parseColor("#FF6633"));
				item.setScaleX(1.2f);
				item.setScaleY(1.2f);
			} else {
				item.setTextColor(Color.parseColor("#bbbbbb"));
				item.setScaleX(1.0f);
				item.setScaleY(1.0f);
			}
		}
	}

	private int[] getLinePositions() {
		// Worked out on the first call and cached: the edges of the centre slot, offset ×
		// itemHeight and (offset + 1) × itemHeight, for example 200 and 300.
		if (lineXs == null) {
			lineXs = new int[2];
			lineXs[0] = itemHeight * (offset);
			lineXs[1] = itemHeight * (offset + 1);
			Log.d("MSG", "b0"+lineXs[0]+"b1"+lineXs[1]);
		}
		return lineXs;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable drawable) {

		// The drawable argument is ignored and this view's own background is installed instead.
		// The paint is made once: black at alpha 25 of 255, 1 dp wide.
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setColor(Color.parseColor("#000000"));
			linePaint.setAlpha(25);
			linePaint.setStrokeWidth(dpToPx(1));
		}
		super.setBackgroundDrawable(new Drawable(){

			@Override
			public void draw(Canvas canvas) {
				int contentHeight = container.getHeight();
				int contentTop = container.getTop();
				int contentRight = container.getRight();
				int contentDown = container.getBottom();
				Log.d("MSG", "canves" + getLinePositions()[0] + "he"+container.getHeight());
				//draw line
				canvas.drawLine(getLinePositions()[0], contentHeight / 4, getLinePositions()[0], 3*(contentHeight/4), linePaint);
				canvas.drawLine(getLinePositions()[1], contentHeight / 4, getLinePositions()[1], 3*(contentHeight/4), linePaint);
				canvas.drawLine(0, contentTop,  contentRight, contentTop, linePaint);
				canvas.drawLine(0, contentDown, contentRight, contentDown, linePaint);
			}

			@Override
			public void setAlpha(int alpha) {

			}

			@Override
			public void setColorFilter(ColorFilter colorFilter) {

			}

			@Override
			public int getOpacity() {
				return 0;
			}});

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
		viewWidth = w;

		// Reinstalls the divider background after each size change; the argument is not used.
		setBackgroundDrawable(null);
	}

	private void notifySelection() {
		if (listener != null) {
			// Reports the padded index, which counts the leading blanks, together with that
			// entry's text.
			listener.onItemSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	/**
	 * 设置选中哪一位  。 
	 * @param index 要选中的索引  。
	 */
	public void setSeletion(final int index) {
		// Stores the padded index at once, but posts the scroll to the view's message queue; the
		// scroll to index × itemHeight puts that entry in the centre slot.
		selectedIndex = offset+index;
		post(() -> scrollToIndex(index));
	}

	private void scrollToIndex(int index) {
		smoothScrollTo(index * itemHeight, 0);
	}

	public void reset() {

	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public int getSeletedIndex() {
		// Converts the stored padded index back to a position in the caller's list.
		return selectedIndex-offset; //因为前面有两个空白占位
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX / 3); // 这里使得滑动速度缩小至原来的1/3，使之能较稳的停在某个选项上
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only lifting the finger starts stop polling; every event still goes to the scroll view.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			startScrollCheck();
		}
		return super.onTouchEvent(event);
	}

	public OnWheelViewListener getOnWheelViewListener() {
		return listener;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks are plain methods with no-op defaults, so a subclass overrides only what it needs.
	 */
	public static class OnWheelViewListener {

		public void onItemSelected(int selectedIndex, String item) {
		}

	}

	private int dpToPx(float dp) {
		float scaledDensity = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, cast to 3.
		return (int) (dp * scaledDensity + 0.5f);
	}

	private int measureHeight(View view) {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Width is unconstrained and height has a very large AT_MOST bound, so the result is the
		// view's natural height.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
				(1 << 29) - 1, View.MeasureSpec.AT_MOST);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return view.getMeasuredHeight();
	}

	private int measureWidth(View view) {
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Both dimensions are unspecified, so the result is the width the view asks for, here its
		// setWidth value.
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		return view.getMeasuredWidth();
	}
}
