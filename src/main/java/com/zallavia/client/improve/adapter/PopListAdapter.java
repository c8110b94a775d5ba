/*
 * Fills a list-style widget with one text row per string in the supplied list, inflating a row
 * layout and setting its text view for each position.
 */
package com.zallavia.client.improve.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallavia.client.R;

import java.util.List;

public class PopListAdapter extends BaseAdapter{
	List<String> items;
	
	Activity activity;
	
	public PopListAdapter(Activity activity,List<String> items){
		this.items = items;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string; callers wanting the text must read it from
		// items.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and never reuses the convertView passed in.
		convertView = View.inflate(activity, R.layout.pop_list_item, null);
		TextView tv = (TextView) convertView.findViewById(R.id.grid_item_tv);
		tv.setText(items.get(position));
		return convertView;
	}

}
