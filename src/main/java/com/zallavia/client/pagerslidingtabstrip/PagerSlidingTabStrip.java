/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and draws the
 * baseline, indicator and dividers itself in onDraw. The listener installed by setViewPager writes
 * currentPosition and currentOffset; onDraw reads them to place the indicator, and updateTabStyles
 * reads them to mark the selected tab. setViewPager must come before notifyDataSetChanged, because
 * rebuilding reads the pager's adapter, and after an adapter change notifyDataSetChanged must run
 * again. The styling setters update a field and then restyle the tabs or redraw.
 */
package com.zallavia.client.pagerslidingtabstrip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of the pager, titled by the adapter's getPageTitle. The tab of the
 * current page is selected (so a colour state list shows it) and underlined; the underline follows
 * the pager while it scrolls, and a tap on a tab switches the pager to that page. Page changes are
 * passed on to the listener given with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child; child i is the tab of page i, which both onDraw and the page
     * listener rely on.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Receives each page callback after this strip has handled it; it may stay null.
     */
    private ViewPager.OnPageChangeListener delegateListener;

    /**
     * The page whose tab is selected and underlined; set by setViewPager and by the page
     * callbacks.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the scroll from currentPosition toward the next page; 0 when the
     * pager is settled.
     */
    private float currentOffset = 0f;

    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor = 0xFFFF6633;
    private int underlineColor = 0x1A000000;
    /**
     * Sizes are in pixels: the constructor sets them from dp, while the public setters take pixels
     * as given.
     */
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private ColorStateList tabTextColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when it is narrower, so the weights set in
        // onMeasure have space to share.
        setFillViewport(true);
        // Scroll views skip onDraw by default; without this the baseline, indicator and dividers
        // would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        dividerPadding = dp(12);
        tabPadding = dp(12);
        dividerPaint.setStrokeWidth(dp(1));
        dividerPaint.setColor(0x1A000000);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Read before rebuilding so the tab of the pager's current page comes out selected.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter yields no tabs, and onDraw then returns early.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab so tab indices stay aligned with pages.
            addTab(i, title == null ? "" : title);
        }
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setFocusable(true);
        // Each tab captures its own position; the pager then fires onPageSelected, which restyles
        // the tabs.
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Tabs that fit share the width equally; otherwise each keeps its own width and the row
     * scrolls.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass with natural widths, to learn the row's total width.
        setTabWeights(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Under an exact or at-most width, a row that fits gets width 0 and weight 1 per tab and
        // is measured again, so the tabs share the space equally: three 80 px tabs in 360 px
        // become 120 px each. Otherwise tabs keep their widths and the row scrolls.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
                && tabsContainer.getMeasuredWidth() <= available) {
            setTabWeights(true);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void setTabWeights(boolean expand) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The cast holds because every child was added by addTab with LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
            params.width = expand ? 0 : LayoutParams.WRAP_CONTENT;
            params.weight = expand ? 1.0f : 0f;
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // Without a colour list, tabs keep TextView's default colour, and the current tab
            // shows only through the indicator.
            if (tabTextColor != null) {
                tab.setTextColor(tabTextColor);
            }
            tab.setSelected(i == currentPosition);
        }
    }

    /**
     * offset is in pixels past the left edge of the tab at position.
     */
    private void scrollToChild(int position, int offset) {
        View child = tabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        int newScrollX = child.getLeft() + offset;
        // Only the first tab at rest scrolls to its exact left; any other scrolls 52 dp short,
        // e.g. a tab at 300 px at density 2 gives 196. scrollTo clamps values out of range.
        if (position > 0 || offset > 0) {
            // Keeps the previous tab partly in sight.
            newScrollX -= dp(52);
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // Skipped in the layout editor and when there are no tabs, since the indicator needs a tab
        // to sit under.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        rectPaint.setColor(underlineColor);
        // Baseline across the whole row; it is drawn in content coordinates, so it scrolls with
        // the tabs.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab != null) {
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Between two pages the underline slides from one tab towards the next.
            if (currentOffset > 0f && currentPosition < tabCount - 1) {
                View nextTab = tabsContainer.getChildAt(currentPosition + 1);
                // Linear blend: at offset 0.25 from a tab spanning 0–100 toward one spanning
                // 100–220, the indicator spans 25–130.
                lineLeft = currentOffset * nextTab.getLeft() + (1f - currentOffset) * lineLeft;
                lineRight = currentOffset * nextTab.getRight() + (1f - currentOffset) * lineRight;
            }
            rectPaint.setColor(indicatorColor);
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
        }

        // One divider at the right edge of each tab except the last, inset by dividerPadding at
        // top and bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the left page of the visible pair, so position plus offset tracks
            // the scroll continuously.
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls the row in step with the pager, by the same fraction of the current
                // tab's width.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, aligns the row to the settled page with no partial offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Cleared so the indicator sits fully under the new tab until the next scroll
            // callback.
            currentOffset = 0f;
            updateTabStyles();
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }
    }

    public void setTextColorStateListResource(int resId) {
        // Applied to the existing tabs now; tabs built later get it through notifyDataSetChanged.
        this.tabTextColor = ContextCompat.getColorStateList(getContext(), resId);
        updateTabStyles();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setDividerWidth(int width) {
        dividerPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDividerPadding(int padding) {
        this.dividerPadding = padding;
        invalidate();
    }

    public void setUnderlineHeight(int height) {
        this.underlineHeight = height;
        invalidate();
    }

    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        updateTabStyles();
    }

    private int dp(float dp) {
        // Converts dp to pixels by screen density, truncating the result: 2 dp at density 1.5
        // gives 3 px, and 52 dp at 2.75 gives 143.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
