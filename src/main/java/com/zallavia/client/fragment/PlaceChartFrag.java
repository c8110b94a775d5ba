package com.zallavia.client.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zallavia.client.R;

/**
 * Placeholder laid over a page while its layout and data load: a plain page with a loading
 * indicator that takes the touches. The host removes it once the page is ready.
 */
public class PlaceChartFrag extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.place_chart_frag, container, false);
    }
}
