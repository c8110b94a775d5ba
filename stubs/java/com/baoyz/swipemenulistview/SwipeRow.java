/*
 * Part of the SwipeMenuListView stand-in (com.baoyz.swipemenulistview), which no registry serves.
 * One list row: the adapter's view, with the swipe menu's buttons laid out just beyond its right
 * edge; scrolling the row to the left reveals them.
 */
package com.baoyz.swipemenulistview;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

final class SwipeRow extends ViewGroup {

    private View content;
    private final LinearLayout menuView;
    private final int menuWidth;
    int position;

    SwipeRow(final SwipeMenuListView list, View content, final SwipeMenu menu) {
        super(list.getContext());
        this.content = content;
        addView(content);
        menuView = new LinearLayout(list.getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Buttons are text only in this stub; the library's menu items can also show an icon.
            TextView button = new TextView(list.getContext());
            button.setGravity(Gravity.CENTER);
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            if (item.background != null) {
                button.setBackground(item.background);
            }
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.onMenuButtonClick(SwipeRow.this, menu, index);
                }
            });
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            width += item.width;
        }
        menuWidth = width;
        addView(menuView);
    }

    View getContent() {
        return content;
    }

    void setContent(View newContent) {
        removeView(content);
        content = newContent;
        addView(content, 0);
    }

    int getMenuWidth() {
        return menuWidth;
    }

    void swipeTo(int x) {
        scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
    }

    /**
     * Opening and closing jump straight into place here, where the library animates the menu in
     * and out.
     */
    void open() {
        scrollTo(menuWidth, 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    boolean isOpen() {
        return menuWidth > 0 && getScrollX() == menuWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = content.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = content.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        content.layout(0, 0, width, height);
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
