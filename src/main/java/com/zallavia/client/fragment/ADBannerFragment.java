/*
 * Shows a fixed banner layout as a fragment: onCreateView ignores its container and returns
 * layout_ad_banner inflated with no parent, leaving the fragment manager to attach it.
 */
package com.zallavia.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallavia.client.R;

public class ADBannerFragment extends Fragment
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return createBannerView();
    }
    
    
    private View createBannerView()
    {
        return View.inflate(getActivity(), R.layout.layout_ad_banner, null);
    }

  

}
