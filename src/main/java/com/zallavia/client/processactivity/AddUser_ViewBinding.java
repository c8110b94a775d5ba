/*
 * Binds the AddUser screen's views into the activity's fields by resource id, following
 * ButterKnife's Unbinder contract. The constructor looks up each required view under a root view
 * and assigns it to the matching field on the target. It also wires the back and confirm views to
 * one debounced click handler, target.onViewClicked. unbind() reverses all of this exactly once:
 * it clears every bound field and detaches both listeners.
 */
package com.zallavia.client.processactivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.zallavia.client.R;
import com.zallavia.client.view.ClearEditText;

public class AddUser_ViewBinding implements Unbinder {
	private AddUser target;

	private View backView;
	private View yesView;

	public AddUser_ViewBinding(AddUser target) {
		// Uses the activity window's decor view as the root, so every id lookup searches the whole
		// window.
		this(target, target.getWindow().getDecorView());
	}

	public AddUser_ViewBinding(final AddUser target, View source) {
		this.target = target;

		View view;
		// Fails with the quoted description if the id is absent from the layout, so a layout
		// missing this view stops binding immediately.
		view = Utils.findRequiredView(source, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack' and method 'onViewClicked'");
		target.buyticketoncommitBtnBack = Utils.castView(view, R.id.buyticketoncommit_btn_back, "field 'buyticketoncommitBtnBack'", ImageView.class);
		// Kept so unbind() can detach this view's listener later.
		backView = view;
		// Both clickable views forward to the same onViewClicked, so the activity must tell them
		// apart by the view it receives; the debouncing base drops repeated taps that arrive in
		// quick succession.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.ticketDetailRl = Utils.findRequiredViewAsType(source, R.id.ticket_detail_rl, "field 'ticketDetailRl'", RelativeLayout.class);
		view = Utils.findRequiredView(source, R.id.btn_yes, "field 'btnYes' and method 'onViewClicked'");
		target.btnYes = Utils.castView(view, R.id.btn_yes, "field 'btnYes'", TextView.class);
		yesView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});
		target.myTitle = Utils.findRequiredViewAsType(source, R.id.my_title, "field 'myTitle'", AppBarLayout.class);
		target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
		target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", ClearEditText.class);
		target.idNum = Utils.findRequiredViewAsType(source, R.id.id_num, "field 'idNum'", ClearEditText.class);
		target.userTitle = Utils.findRequiredViewAsType(source, R.id.user_title, "field 'userTitle'", TextView.class);
	}

	@Override
	public void unbind() {
		AddUser target = this.target;
		// Clearing target before nulling the fields makes any second unbind() call throw instead
		// of running twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.buyticketoncommitBtnBack = null;
		target.ticketDetailRl = null;
		target.btnYes = null;
		target.myTitle = null;
		target.line = null;
		target.name = null;
		target.idNum = null;
		target.userTitle = null;

		// Removing the listeners drops the anonymous classes that capture target, so the views no
		// longer reach the activity.
		backView.setOnClickListener(null);
		backView = null;
		yesView.setOnClickListener(null);
		yesView = null;
	}
}
