/*
 * Builds one TextView row per padded item in a vertical LinearLayout and measures the scroll view
 * to show 2 * offset + 1 rows. A real row r is in the middle when scrollY is r * itemHeight,
 * because the offset padding rows come first. After a touch ends, scrollCheck polls the scroll
 * position until it stops. snapTo then clamps to a real row, stores its padded index in
 * selectedIndex and tells the listener. onScrollChanged recolours the row under the middle while
 * scrolling, and highlight recolours from selectedIndex.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical wheel picker, with the same calls as {@link HorizontalWheelView}: items sit in a
 * column of fixed-height rows, offset rows show above and below the middle one, and after a drag
 * the scroll snaps to the nearest row, whose item becomes the selection. setItems pads the list
 * with offset empty strings at each end, so getItems().size() - 2 * getOffset() real items.
 */
public class WheelView extends ScrollView {

    public static final int DEFAULT_OFFSET = 2;

    /**
     * Read when setItems pads the list and whenever indices are converted, so it must be set
     * before setItems.
     */
    private int offset = DEFAULT_OFFSET;
    private List<String> items;
    private final LinearLayout container;
    private int itemHeight;
    // Index into the padded list.
    private int selectedIndex = DEFAULT_OFFSET;
    private int lastScrollY = -1;
    private OnWheelViewListener listener;

    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // The scroll has held still for one 50 ms check; with itemHeight 120, y = 250 rounds
            // to row 2.
            snapTo(Math.round(y / (float) itemHeight));
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> list) {
        if (items == null) {
            items = new ArrayList<String>();
        }
        items.clear();
        items.addAll(list);
        // With offset 2, [a, b, c] becomes ["", "", a, b, c, "", ""]: 7 rows, 3 of them real.
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        container.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item);
            container.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        requestLayout();
        highlight();
        final int rowToShow = selectedIndex - offset;
        // Posted so the scroll runs after the new rows are laid out; before that the content is
        // too short to scroll.
        post(() -> scrollTo(0, rowToShow * itemHeight));
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Selects the real item at index and scrolls it to the middle row.
     */
    public void setSeletion(final int index) {
        selectedIndex = offset + index;
        highlight();
        // index is a real index, so index * itemHeight puts padded row offset + index in the
        // middle.
        post(() -> smoothScrollTo(0, index * itemHeight));
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shows the middle row and offset rows on each side.
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A lastScrollY of -1 makes the first check see a change and wait another 50 ms;
            // dropping any pending check first keeps a single poll running.
            lastScrollY = -1;
            removeCallbacks(scrollCheck);
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // A third of the velocity, so flings travel shorter.
        super.fling(velocityY / 3);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The middle row holds padded child row + offset, recoloured live before any snap.
        int row = Math.round(t / (float) itemHeight);
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == row + offset ? Color.parseColor("#FF6633") : Color.parseColor("#bbbbbb"));
        }
    }

    private void snapTo(int row) {
        int realCount = items == null ? 0 : items.size() - offset * 2;
        if (realCount <= 0) {
            return;
        }
        // Clamped into the real range, so padding rows can never be chosen.
        row = Math.max(0, Math.min(row, realCount - 1));
        smoothScrollTo(0, row * itemHeight);
        selectedIndex = row + offset;
        highlight();
        if (listener != null) {
            // The listener gets the padded index: real row 0 with offset 2 arrives as 2.
            listener.onItemSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void highlight() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#FF6633") : Color.parseColor("#bbbbbb"));
        }
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return listener;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    /**
     * Subclassed rather than implemented; the default does nothing.
     */
    public static class OnWheelViewListener {

        public void onItemSelected(int selectedIndex, String item) {
        }
    }
}
