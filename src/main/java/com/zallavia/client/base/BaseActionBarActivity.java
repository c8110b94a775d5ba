/*
 * Abstract activity base over BaseActivity whose onCreate and options-item handling pass straight
 * through to the parent, adding nothing.
 */
package com.zallavia.client.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.zallavia.client.improve.ui.activity.BaseActivity;

public abstract class BaseActionBarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
