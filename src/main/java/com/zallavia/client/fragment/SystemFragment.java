/*
 * Shows RongCloud's standard conversation screen with its RongExtension input area (id
 * rc_extension) hidden, so messages can be read but the screen offers no input bar.
 */
package com.zallavia.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.client.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.fragment.ConversationFragment;

public class SystemFragment extends ConversationFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView( inflater,  container,  savedInstanceState);
		RongExtension rongExtension = (RongExtension) v.findViewById(R.id.rc_extension);
		rongExtension.setVisibility(View.GONE);

		return v;
	}
}
