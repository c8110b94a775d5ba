/*
 * Draws an on/off switch from three decoded bitmaps, a track for each state and a thumb, and lets
 * the user drag or tap it. onTouch writes touch coordinates into positionX, updates the dragging
 * and checked flags, then invalidates; onDraw turns those values into a thumb x position clamped
 * to the track. The listener is notified only when a release or cancel flips the checked state.
 * setCheck sets the state from code without notifying it.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zallavia.client.R;

/**
 * 模拟 ios的开关按钮
 */
public class SlipButton extends View implements View.OnTouchListener {
    private Bitmap leftBitmap; // 开关关闭时背景图
    private Bitmap rightBitmap; // 开关开启时背景图
    private Bitmap thumbBitmap; // 开关游标
    private boolean checked = false; // 开关状态(第一次进入状态默认为关闭)
    private boolean dragging = false; // 是否正在移动游标
    private float downX; // 点击时x坐标
    private float positionX; // 移动之后游标的x坐标
    /**
     * Thumb-sized span at the left edge, whose left side (0) is the off position.
     */
    private Rect leftRect; // 故关闭状态所处Rect范围
    /**
     * Thumb-sized span at the right end of the right bitmap; its left side is the on position.
     */
    private Rect rightRect; // 故开启状态所处Rect范围
    private Matrix matrix; // 矩阵
    private Paint paint; // 画笔
    private OnChangedListener listener; // 开关监听
    private boolean hasListener = false;
    /**
     * Set by setCheck(true) and cleared by the next onDraw after it forces the on position once.
     */
    private boolean pendingRefresh;

    public SlipButton(Context context) {
        super(context);
        initView();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        matrix = new Matrix();
        paint = new Paint();

        leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.split_left_1);
        rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.split_right_1);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.split_1);

        // Both rects are derived from bitmap sizes, so replacing the drawables changes the switch
        // geometry.
        leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        rightRect = new Rect(rightBitmap.getWidth() - thumbBitmap.getWidth(), 0, rightBitmap.getWidth(), thumbBitmap.getHeight());

        setOnTouchListener(this);
    }





    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = 0;
        // Chooses which track bitmap to draw by whether positionX is left of the track's midpoint;
        // widths are ints, so each half is an integer division.
        if (positionX < leftBitmap.getWidth() / 2) {
            x = positionX - leftBitmap.getWidth() / 2 + thumbBitmap.getWidth() / 2;

            canvas.drawBitmap(rightBitmap, matrix, paint);
        } else {
            x = leftBitmap.getWidth() - leftBitmap.getWidth() / 2 + thumbBitmap.getWidth() / 2;

            canvas.drawBitmap(leftBitmap, matrix, paint);

        }

        if (dragging) { // 拖动中
            // While dragging, the thumb is centred on the finger. With a 100 px track and a 40 px
            // thumb, a finger at 70 gives x = 50, and a finger at 100 or beyond gives x = 80
            // before clamping.
            if (positionX >= leftBitmap.getWidth()) {
                x = leftBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 按钮滑动的最大边界
            } else {
                x = positionX < 0 ? 0 : positionX - thumbBitmap.getWidth() / 2;
            }

        } else { // 拖动结束
            if (checked) {
                // 保持在开启位置
                x = rightRect.left;
                canvas.drawBitmap(leftBitmap, matrix, paint);
            } else {
                // 保持在关闭位置
                x = leftRect.left;
            }
        }

        if (pendingRefresh) {
            // 刷新自身状态
            canvas.drawBitmap(leftBitmap, matrix, paint);
            x = rightRect.left;
            pendingRefresh = !pendingRefresh;
        }

        // Keeps the thumb inside the track: with the sizes above, x is limited to 0..60, so 80
        // becomes 60.
        if (x < 0) {
            x = 0;
        } else if (x > leftBitmap.getWidth() - thumbBitmap.getWidth()) {
            x = leftBitmap.getWidth() - thumbBitmap.getWidth();
        }

        canvas.drawBitmap(thumbBitmap, x, 0, paint);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                // A press outside the track bitmap's bounds returns false without invalidating,
                // leaving the event unconsumed.
                if (event.getX() > leftBitmap.getWidth() || event.getY() > leftBitmap.getHeight()) {
                    return false;
                }
                dragging = true;
                downX = event.getX();
                positionX = downX;
                break;
            case MotionEvent.ACTION_MOVE: // 滑动
                positionX = event.getX();
                break;
            case MotionEvent.ACTION_UP: // 抬起
                dragging = false;
                boolean lastChecked = checked;
                // A release at or right of the track midpoint turns the switch on. With a 100 px
                // track, a release at x = 50 sets checked and parks positionX at 100 - 20 = 80.
                if (event.getX() >= (leftBitmap.getWidth() / 2)) {
                    positionX = leftBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 按钮滑动的最大边界
                    checked = true;
                } else {
                    positionX = positionX - thumbBitmap.getWidth() / 2;
                    checked = false;
                }
                if (hasListener) {
                    if (lastChecked != checked) {
                        listener.OnChanged(checked);
                    }
                }
                break;
            // A cancel has no meaningful release point, so it decides from the last recorded
            // positionX instead of the event coordinate.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                lastChecked = checked;
                if (positionX >= (leftBitmap.getWidth() / 2)) {
                    positionX = leftBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 按钮滑动的最大边界
                    checked = true;
                } else {
                    positionX = positionX - thumbBitmap.getWidth() / 2;
                    checked = false;
                }
                if (hasListener) {
                    if (lastChecked != checked) {
                        listener.OnChanged(checked);
                    }
                }
                break;
        }
        // Every handled event redraws the view and is consumed, so the view keeps receiving the
        // rest of the gesture.
        invalidate(); // 重绘
        return true;
    }

    /**
     * 注册监听
     *
     * @param ListenerOn
     */
    public void setOnChangedListener(OnChangedListener ListenerOn) {
        hasListener = true;
        listener = ListenerOn;
    }

    /**
     * 设置初始状态
     */
    public void setCheck(boolean status) {
        // The new state and position appear on the next draw pass.
        pendingRefresh = status;
        this.checked = status;
        // On maps to the drag limit (track width minus half the thumb width), and off maps to 0.
        positionX = status ? leftBitmap.getWidth() - thumbBitmap.getWidth() / 2 : 0;
    }

    public boolean getCheck() {
        return checked;
    }

    public interface OnChangedListener {
        /**
         * 开关监听
         *
         * @param status
         */
        void OnChanged(boolean status);
    }
}
