/*
 * Gives BaseFragment a view inflated from the empty_frag layout, with no parent.
 */
package com.zallavia.client.fragment;

import android.view.View;

import com.zallavia.client.R;

public class EmptyFragment extends BaseFragment{
    @Override
    public View createView() {
        return View.inflate(getActivity(), R.layout.empty_frag,null);
    }
}
