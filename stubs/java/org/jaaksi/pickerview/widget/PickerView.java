/*
 * Stand-in for jaaksi pickerview's org.jaaksi.pickerview.widget.PickerView, which no registry
 * serves. A wheel column: sDefaultVisibleItemCount rows of sDefaultItemSize dp, the selected item
 * in the centre (sCenterTextSize sp, sCenterColor) between the centre decoration's lines, the
 * others above and below (sOutTextSize sp, sOutColor). Dragging moves the selection by whole
 * rows (wrapping round when sDefaultIsCirculation); tapping a row selects it. The listener hears
 * the new position when a gesture ends on another item.
 */
package org.jaaksi.pickerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PickerView extends View {

    public static int sDefaultVisibleItemCount = 5;
    public static int sDefaultItemSize = 50;
    public static boolean sDefaultIsCirculation = false;
    public static int sOutTextSize = 14;
    public static int sCenterTextSize = 16;
    public static int sCenterColor = Color.BLACK;
    public static int sOutColor = Color.GRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DefaultCenterDecoration decoration = new DefaultCenterDecoration();
    private final int visibleCount = sDefaultVisibleItemCount;
    private final int itemHeight;
    private final boolean circulation = sDefaultIsCirculation;
    private List<CharSequence> items = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private float downY;
    private int selectedAtDown;
    private OnSelectedListener listener;

    public PickerView(Context context) {
        super(context);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sDefaultItemSize, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<CharSequence> items, int selectedPosition) {
        this.items = items == null ? new ArrayList<CharSequence>() : items;
        this.selected = this.items.isEmpty() ? 0 : Math.max(0, Math.min(this.items.size() - 1, selectedPosition));
        this.offset = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selected;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * visibleCount, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        int half = visibleCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = indexAt(selected + i);
            if (index < 0) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            paint.setTextSize(sp(center ? sCenterTextSize : sOutTextSize));
            paint.setColor(center ? sCenterColor : sOutColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            CharSequence text = items.get(index);
            String label = text == null ? "" : text.toString();
            canvas.drawText(label, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
        int top = (int) (centerY - itemHeight / 2f);
        decoration.drawIndicator(canvas, 0, top, getWidth(), top + itemHeight);
    }

    /** The item shown at position p, or -1 when there is none. */
    private int indexAt(int p) {
        int n = items.size();
        if (n == 0) {
            return -1;
        }
        if (circulation) {
            return ((p % n) + n) % n;
        }
        return p >= 0 && p < n ? p : -1;
    }

    private void moveBy(int rows) {
        int target = selected + rows;
        if (circulation) {
            selected = indexAt(target);
        } else {
            selected = Math.max(0, Math.min(items.size() - 1, target));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = downY = event.getY();
                selectedAtDown = selected;
                return true;
            case MotionEvent.ACTION_MOVE: {
                offset += event.getY() - lastY;
                lastY = event.getY();
                while (offset > itemHeight / 2f && (circulation || selected > 0)) {
                    moveBy(-1);
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && (circulation || selected < items.size() - 1)) {
                    moveBy(1);
                    offset += itemHeight;
                }
                offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
                    // A tap: select the row under the finger.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    moveBy(rows);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (selected != selectedAtDown && listener != null) {
                    listener.onSelected(this, selected);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnSelectedListener {
        void onSelected(PickerView pickerView, int position);
    }
}
