package com.zallavia.client.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Supplies the tags of a {@link TagFlowLayout}: getView makes the view of each item, and the
 * positions given to setSelectedList (or setSelectedIds) start out selected. Positions outside the
 * list select nothing, so {-1} clears the selection.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;
    private final Set<Integer> preselected = new HashSet<Integer>();
    private OnDataChangedListener dataChangedListener;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public TagAdapter(T[] data) {
        this.data = new ArrayList<T>(Arrays.asList(data));
    }

    interface OnDataChangedListener {
        void onChanged(boolean viewsChanged);
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void setSelectedList(int... positions) {
        preselected.clear();
        for (int position : positions) {
            if (position >= 0 && position < getCount()) {
                preselected.add(position);
            }
        }
        if (dataChangedListener != null) {
            dataChangedListener.onChanged(false);
        }
    }

    public void setSelectedIds(int[] positions) {
        setSelectedList(positions);
    }

    Set<Integer> getPreCheckedList() {
        return preselected;
    }

    /**
     * Makes the layout build its tag views again.
     */
    public void notifyDataChanged() {
        if (dataChangedListener != null) {
            dataChangedListener.onChanged(true);
        }
    }
}
