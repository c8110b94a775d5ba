/*
 * A row that inflates a title/value layout and adds it as its only child. When built from XML, it
 * reads both texts from styleable attributes before inflating and shows whichever is non-empty;
 * setTitle and setValue update them later.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallavia.client.R;

public class MyPayCommitItemView extends RelativeLayout {

	private TextView titleView;
	private TextView valueView;
	private String title;
	private String value;
	
	public MyPayCommitItemView(Context context) {
		super(context);
		initView(context);
	}
	
	public MyPayCommitItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read before initView because initView applies the stored title and value.
		// The one-argument constructor skips this, so both stay unset.
		readAttributes(context, attrs);
		initView(context);
	}

	public MyPayCommitItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initView(context);
	}
	
	public void initView(Context context) {
		View layout = View.inflate(context, R.layout.buycommit_item, null);
		titleView = (TextView) layout.findViewById(R.id.expanditem_tv_title);
		valueView = (TextView) layout.findViewById(R.id.expanditem_tv_value);
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (!TextUtils.isEmpty(value)) {
			valueView.setText(value);
		}
		addView(layout);
	}
	
	public void readAttributes(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.expand_item_attrs);
		if (typedArray != null) {
			// Positions 0 and 1 of the expand_item_attrs styleable supply the title and the value.
			title = typedArray.getString(0);
			value = typedArray.getString(1);
			typedArray.recycle();
		}
	}
	
	public void setTitle(String title) {
		// Null or empty text is ignored, so these setters cannot clear a field.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}
	
	public void setValue(String value) {
		if (!TextUtils.isEmpty(value)) {
			valueView.setText(value);
		}
	}
	
	public void setVisible(boolean visible) {
		if (visible) {
			setVisibility(View.VISIBLE);
		} else {
			// GONE also releases the row's layout space.
			setVisibility(View.GONE);
		}
	}
	
}
