/*
 * Keeps a ListView from scrolling by drag. It swallows every move event, and it passes an up or
 * cancel on to the list only if it lands on the same item position as the down. downPosition is
 * recorded on each down and read at up or cancel.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private int downPosition;

    public NoScrollListView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Returning true claims the move without passing it on, so the list never scrolls from
            // a drag.
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int currentPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Clearing the pressed state and returning true keeps the list from seeing a click.
            // pointToPosition gives INVALID_POSITION outside every item, so a down and an up that
            // are both outside items still match.
            if (currentPosition != downPosition) { // 当手指松开时，x,y坐标所在item不是按下时的item,说明未产生点击
                // ，清除pressed 状态
                setPressed(false);
                invalidate();
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

}
