package com.zallavia.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zallavia.client.model.SeatDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A seat map. setSeatData gives the grid size and the tickets for sale; ticket i sits in grid
 * cell i, row by row, and its seat id is i. Seats are drawn under the screen name, coloured by
 * price grade. A tap picks a seat or puts it back; no more than the maximum may be picked, and
 * the listener hears each change. getSelectsSeatList gives the ids of the picked seats, in the
 * order they were picked.
 */
public class SeatTable extends View {

    private static final int[] GRADE_COLORS = {0xFFFF6633, 0xFF4A90E2, 0xFF7ED321, 0xFFBD10E0, 0xFFF5A623,
            0xFF50E3C2, 0xFF9013FE, 0xFFD0021B};
    private static final int SELECTED_COLOR = 0xFF2EBD59;

    private final Paint seatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF seatRect = new RectF();
    private final GestureDetector tapDetector;
    private final List<Integer> selectedIds = new ArrayList<Integer>();
    private final List<String> grades = new ArrayList<String>();

    private int rowCount;
    private int columnCount;
    private List<SeatDataBean.DataBean.TicketsBean> tickets = new ArrayList<SeatDataBean.DataBean.TicketsBean>();
    private String screenName = "";
    private int maxSelected = Integer.MAX_VALUE;
    private OnSeatSelectListener listener;
    private final float screenHeight;
    private final float gap;

    public SeatTable(Context context) {
        this(context, null);
    }

    public SeatTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.DKGRAY);
        screenHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int id = seatAt(e.getX(), e.getY());
                if (id >= 0) {
                    toggleSeat(id);
                }
                return id >= 0;
            }
        });
    }

    public interface OnSeatSelectListener {
        void onSeatSelected(String seatId, SeatDataBean.DataBean.TicketsBean ticket);

        void onSeatUnselected(String seatId);
    }

    public void setSeatOnSelectListener(OnSeatSelectListener listener) {
        this.listener = listener;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName == null ? "" : screenName;
        invalidate();
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    /**
     * Replaces the map and clears the picked seats. The grid grows by rows if there are more
     * tickets than cells. Only the tickets on sale are given, so every seat drawn can be picked;
     * the status list is accepted as the caller passes it, but none of its fields is read.
     */
    public void setSeatData(int rowCount, int columnCount, List<SeatDataBean.DataBean.TicketsBean> tickets, List seatStatus) {
        this.columnCount = Math.max(1, columnCount);
        this.tickets = tickets == null ? new ArrayList<SeatDataBean.DataBean.TicketsBean>() : tickets;
        this.rowCount = Math.max(rowCount, (this.tickets.size() + this.columnCount - 1) / this.columnCount);
        selectedIds.clear();
        grades.clear();
        for (SeatDataBean.DataBean.TicketsBean ticket : this.tickets) {
            if (ticket != null && !grades.contains(ticket.getGrade())) {
                grades.add(ticket.getGrade());
            }
        }
        invalidate();
    }

    public List<Integer> getSelectsSeatList() {
        return new ArrayList<Integer>(selectedIds);
    }

    /**
     * Puts a picked seat back without telling the listener (the caller has done its part).
     */
    public void unselectSeat(String seatId) {
        try {
            selectedIds.remove(Integer.valueOf(seatId.trim()));
        } catch (NumberFormatException e) {
            return;
        }
        invalidate();
    }

    private void toggleSeat(int id) {
        SeatDataBean.DataBean.TicketsBean ticket = tickets.get(id);
        if (ticket == null) {
            return;
        }
        if (selectedIds.contains(id)) {
            selectedIds.remove(Integer.valueOf(id));
            invalidate();
            if (listener != null) {
                listener.onSeatUnselected(String.valueOf(id));
            }
        } else if (selectedIds.size() < maxSelected) {
            selectedIds.add(id);
            invalidate();
            if (listener != null) {
                listener.onSeatSelected(String.valueOf(id), ticket);
            }
        }
    }

    private float cellSize() {
        if (columnCount == 0 || rowCount == 0) {
            return 0;
        }
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columnCount;
        float byHeight = (getHeight() - getPaddingTop() - getPaddingBottom() - screenHeight) / rowCount;
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    private float gridLeft(float cell) {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - cell * columnCount) / 2f;
    }

    /**
     * The id of the seat under the point, or -1.
     */
    private int seatAt(float x, float y) {
        float cell = cellSize();
        if (cell <= 0) {
            return -1;
        }
        int column = (int) Math.floor((x - gridLeft(cell)) / cell);
        int row = (int) Math.floor((y - getPaddingTop() - screenHeight) / cell);
        if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
            return -1;
        }
        int id = row * columnCount + column;
        return id < tickets.size() ? id : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        canvas.drawText(screenName, centerX, getPaddingTop() + screenHeight / 2f, textPaint);
        float cell = cellSize();
        if (cell <= 0) {
            return;
        }
        float left = gridLeft(cell);
        float top = getPaddingTop() + screenHeight;
        for (int id = 0; id < tickets.size(); id++) {
            SeatDataBean.DataBean.TicketsBean ticket = tickets.get(id);
            if (ticket == null) {
                continue;
            }
            int row = id / columnCount;
            int column = id % columnCount;
            seatRect.set(left + column * cell + gap, top + row * cell + gap,
                    left + (column + 1) * cell - gap, top + (row + 1) * cell - gap);
            if (selectedIds.contains(id)) {
                seatPaint.setColor(SELECTED_COLOR);
            } else {
                int grade = grades.indexOf(ticket.getGrade());
                seatPaint.setColor(GRADE_COLORS[Math.max(grade, 0) % GRADE_COLORS.length]);
            }
            canvas.drawRoundRect(seatRect, gap, gap, seatPaint);
        }
    }
}
