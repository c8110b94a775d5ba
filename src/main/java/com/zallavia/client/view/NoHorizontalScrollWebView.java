/*
 * Cancels horizontal scrolling in a WebView. After every scroll change it scrolls back to x = 0
 * and keeps the new vertical offset t.
 */
package com.zallavia.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoHorizontalScrollWebView extends WebView {
	public NoHorizontalScrollWebView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public NoHorizontalScrollWebView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NoHorizontalScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoHorizontalScrollWebView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The vertical position is left as it is. Once x is already 0, a repeat call does not
		// change the position.
		scrollTo(0, t);
	}
}
