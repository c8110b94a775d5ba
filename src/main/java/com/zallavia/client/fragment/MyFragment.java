/*
 * Shows the Rong IM kit's conversation screen unchanged, except that the input extension panel is
 * hidden with GONE after the parent has built the view.
 */
package com.zallavia.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallavia.client.R;

import io.rong.imkit.fragment.ConversationFragment;

public class MyFragment extends ConversationFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lookup searches the view that super.onCreateView builds for this fragment.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findViewById(view,R.id.rc_input_extension).setVisibility(View.GONE);
        return view;
    }
}
