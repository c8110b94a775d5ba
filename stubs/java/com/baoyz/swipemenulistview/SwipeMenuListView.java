/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView, which no registry serves.
 * A ListView whose rows can be swiped to the left to reveal buttons made by the SwipeMenuCreator;
 * a tap on a button calls the OnMenuItemClickListener with the row's position, its menu and the
 * button's index, and closes the row. Without a creator it behaves as a plain ListView.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    private static final int IDLE = 0;
    private static final int SWIPING = 1;
    private static final int SWALLOWED = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;

    private int state = IDLE;
    private float downX;
    private float downY;
    private int startScroll;
    private SwipeRow touchRow;
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuButtonClick(SwipeRow row, SwipeMenu menu, int index) {
        row.close();
        if (openRow == row) {
            openRow = null;
        }
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(row.position, menu, index);
        }
    }

    private SwipeRow rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchRow = rowAt(downX, downY);
        startScroll = touchRow == null ? 0 : touchRow.getScrollX();
        state = IDLE;
        if (openRow != null) {
            boolean onOpenMenu = touchRow == openRow && downX >= getWidth() - openRow.getMenuWidth();
            if (!onOpenMenu) {
                // A touch anywhere but on the open row's buttons just closes that row.
                openRow.close();
                openRow = null;
                state = SWALLOWED;
            }
        }
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return touchRow != null && touchRow.getMenuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                if (state == SWALLOWED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == IDLE && startsSwipe(ev)) {
                    state = SWIPING;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (state == SWALLOWED) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == SWALLOWED) {
                    return true;
                }
                if (state == IDLE && startsSwipe(ev)) {
                    state = SWIPING;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (state == SWIPING) {
                    touchRow.swipeTo(startScroll - (int) (ev.getX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == SWALLOWED) {
                    state = IDLE;
                    return true;
                }
                if (state == SWIPING) {
                    state = IDLE;
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** Wraps the app's adapter so that each row carries its swipe menu. */
    private final class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeRow row;
            if (convertView instanceof SwipeRow) {
                row = (SwipeRow) convertView;
                View content = inner.getView(position, row.getContent(), parent);
                if (content != row.getContent()) {
                    row.setContent(content);
                }
                if (row == openRow) {
                    openRow = null;
                }
            } else {
                // A creator is asked once per new row view, and its menu carries no view type, so
                // every row gets the same buttons. The library sets the row's view type on the
                // menu so the creator can tell rows apart.
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new SwipeRow(SwipeMenuListView.this, inner.getView(position, null, parent), menu);
            }
            row.position = position;
            row.close();
            return row;
        }
    }
}
