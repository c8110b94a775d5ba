/*
 * Feeds a pop-up list with one text row per string, showing items.get(position) in grid_item_tv.
 */
package com.zallavia.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.client.R;

import java.util.ArrayList;

/**
 * 弹出的listview的adapter 浮动框gridview
 */
public class PopListAdapter extends BaseAdapter {
    private ArrayList<String> items;
    private LayoutInflater inflater;
    private Context context;

    public PopListAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call and ignores convertView, so rows are not recycled.
        // Because the parent passed in is null, the layout's root layout parameters are not
        // applied.
        View gridview = inflater.inflate(R.layout.pop_list_item, null);
        TextView textView = (TextView) gridview.findViewById(R.id.grid_item_tv);
        textView.setText(items.get(position));
        return gridview;
    }
}
