/*
 * Single-mode horizontal picker: inflates basescrollview_layout and sets its HorizontalWheelView
 * to offset 2, with the given items and selection 0. It keeps only non-empty lists and then calls
 * the subclass hook onInit.
 */
package com.zallavia.client.base;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.zallavia.client.R;
import com.zallavia.client.view.HorizontalWheelView;

import java.util.List;

public abstract  class WheelScrollBase {
	public View view;
	private List<String> items;
	private Activity activity;
	private HorizontalWheelView wheelView;

	/**
	 * onInit runs inside the constructor, after the wheel is set up but before subclass field
	 * initializers.
	 */
	public WheelScrollBase(Activity activity, List<String> items) {
		this.activity = activity;
		initView(items);
		if (items != null && items.size() > 0) {
			this.items = items;
		}
		onInit();
	}

	public void initView(List<String> items) {
		view = View.inflate(activity, R.layout.basescrollview_layout, null);
		setWheelView((HorizontalWheelView) view.findViewById(R.id.wview));
		getWheelView().setOffset(2);
		getWheelView().setSeletion(0);
		getWheelView().setItems(items);
	}

	public void resetOffset() {
		getWheelView().setOffset(2);
	}

	public int getSelectedIndex() {
		return getWheelView().getSeletedIndex();
	}

	public abstract void onInit();

	/**
	 * Logs each incoming item, then ignores null or empty lists, so the current items stay.
	 */
	public void updateItems(List<String> items) {
		Log.d("MSG", "notify");
		for(int i = 0;items != null && i<items.size();i++)
		{
			Log.d("MSG", "notify"+items.get(i));
		}
		if (items != null && items.size() > 0) {
			this.items = items;
			getWheelView().setItems(items);
			
		}
	}

	public HorizontalWheelView getWheelView() {
		return wheelView;
	}

	public void setWheelView(HorizontalWheelView wheelView) {
		this.wheelView = wheelView;
	}

	public List<String> getItems() {
		return items;
	}
	
	public void selectItem(int  i){
		getWheelView().setSeletion(i);
		Log.d("MSG", "selection"+i);
	}
}
