/*
 * Places a ViewPager and a row of dots in a FrameLayout and moves the pager with a Runnable that
 * posts itself on the view's queue. setViewUrls rebuilds the adapter and the dots, then restarts
 * the cycle. onPageSelected keeps the bright dot on the current page. Attach, detach and touch
 * start or stop the cycle. Each post is preceded by removeCallbacks, except the task's own repost,
 * so at most one run is waiting at a time. The adapter makes a fresh ImageView for each page and
 * asks the ImageLoader to fill it.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner that shows one image per url, loaded by the given ImageLoader, with a row of dots
 * below. While it is attached and holds more than one image it moves to the next image every
 * few seconds, wrapping round at the end; a touch holds it still. A tap on an image reports the
 * image's position.
 */
public class BannerLayout extends FrameLayout {

    /**
     * The time between moves in milliseconds, and also the wait before the first move after each
     * restart.
     */
    private static final long CYCLE_DELAY_MS = 3000;

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * The banner copies the caller's list into its own, so later changes to the caller's list do
     * not reach the pager.
     */
    private final List<String> urls = new ArrayList<String>();
    private ImageLoader imageLoader;
    private OnBannerItemClickListener itemClickListener;
    /**
     * Where the current touch went down; this is used to tell an upright drag from a sideways one.
     */
    private float downX;
    private float downY;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the last page back to the first: with 3 images, the pages run 0, 1,
            // 2, 0.
            if (urls.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % urls.size(), true);
            }
            // Posting itself again keeps the cycle going until removeCallbacks takes it off the
            // queue.
            postDelayed(this, CYCLE_DELAY_MS);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The pager is added first, so the dots, added next, are drawn over it.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotsParams.bottomMargin = dp(8);
        addView(dots, dotsParams);
        // Page changes from the cycle, from a swipe and from setCurrentItem all arrive here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markDot(position);
            }
        });
    }

    public interface ImageLoader {
        void loadImage(Context context, String path, ImageView iv);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Replaces the images. The image loader should be set first, as each page asks it for its
     * image when the page is made.
     */
    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        if (viewUrls != null) {
            urls.addAll(viewUrls);
        }
        // A fresh adapter gives the pager the new list; the dots are then built and marked for the
        // first page.
        pager.setAdapter(new BannerAdapter());
        dots.removeAllViews();
        // A single image, or none, gets no dots and no cycle.
        if (urls.size() > 1) {
            for (int i = 0; i < urls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                dots.addView(dot, params);
            }
        }
        // With no dots this call does nothing.
        markDot(0);
        restartCycle();
    }

    private void markDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current page's dot is solid white and the others are half-transparent white
            // (alpha 0x80).
            shape.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    private void restartCycle() {
        removeCallbacks(cycleTask);
        // A call made before attach, such as from setViewUrls, only clears the queue;
        // onAttachedToWindow starts the cycle later.
        if (isAttachedToWindow() && urls.size() > 1) {
            postDelayed(cycleTask, CYCLE_DELAY_MS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the task on detach stops it from running and reposting while the view is off
        // screen.
        removeCallbacks(cycleTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down holds the banner still by taking the pending move off the queue.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(cycleTask);
            downX = ev.getX();
            downY = ev.getY();
            // A banner inside a list keeps its sideways drags.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // An upright drag is left to the list.
            if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                // The parent may take the gesture back once the drag turns more upright than
                // sideways, e.g. 30 px down against 10 px across.
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lifting or cancelling the touch starts a full wait again, so the next move comes
            // CYCLE_DELAY_MS after the finger leaves.
            restartCycle();
        }
        // The banner only watches touches here; they still reach the pager and its pages as usual.
        return super.dispatchTouchEvent(ev);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page gets a new ImageView. The captured position makes a tap report that page's
            // index in urls.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // With no loader set, the page stays empty; setting a loader later does not fill pages
            // already made.
            if (imageLoader != null) {
                imageLoader.loadImage(container.getContext(), urls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: a removed view is dropped and made again when the pager comes
            // back to it.
            container.removeView((View) object);
        }
    }
}
