/*
 * Draws a divider drawable after every visible RecyclerView child but the last. In VERTICAL mode
 * it draws horizontal lines under rows, and in HORIZONTAL mode vertical lines to the right of
 * columns. getItemOffsets reserves matching space so the lines do not cover item content. With a
 * positive inset, vertical-mode lines start that many pixels in from the left, and the skipped
 * strip is painted white first.
 */
package com.zallavia.client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.client.R;

public class CustomDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic height (vertical mode) or intrinsic width (horizontal mode) sets both the
     * thickness drawn and the offset reserved.
     */
    private Drawable divider;

    /**
     * description: divider左侧缩进的距离，大于0时缩进部分用白色填充
     **/
    private int dividerInset;

    private Paint dividerPaint;

    //记录分割线的方向是：横向，竖向
    private int orientation;

    //可以画的线的方向是：横向，竖向
    private static final int HORIZONTAL = 0;
    /**
     * setOrientation accepts only 0 and 1; HORIZONTAL is private, so callers outside this class
     * pass 0 for that mode.
     */
    public static final int VERTICAL = 1;


    public CustomDecoration(Context context, int orientation, int drawIdRes, int dividerInset) {
        divider = context.getResources().getDrawable(drawIdRes);
        this.dividerInset = dividerInset;
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.white));//白色
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setAntiAlias(true);
        // Routed through setOrientation so the constructor also rejects any value but 0 or 1 with
        // IllegalArgumentException.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    //这个是画线，如果不设置offsets，则有可能遮盖表格内容
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    //画横的线
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        // Lines span the parent's width inside its left and right padding.
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last visible child, so no line follows it; with
        // zero or one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and is as tall as the drawable:
            // a child bottom of 200, a margin of 4 and a 2-pixel drawable give top 204 and bottom
            // 206.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            if (dividerInset > 0) {
                // The white rectangle spans the full row, so the inset strip left of the divider
                // shows white rather than whatever lies behind it.
                canvas.drawRect(left, top, right, bottom, dividerPaint);
                divider.setBounds(left + dividerInset, top, right, bottom);
            } else {
                divider.setBounds(left, top, right, bottom);
            }
            divider.draw(canvas);
        }
    }

    //画竖的线
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each vertical line sits just past the child's right margin, is as wide as the
            // drawable, and spans the parent's height inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    //如果不加此条，这个划的线能遮住表格内容
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //竖线占的长度等于divider的高度
        if (orientation == VERTICAL) {
            // Each item is pushed apart from the next by the divider height, the same space the
            // line drawn in drawVertical occupies.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {//横线占的长度等于divider的宽度
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
