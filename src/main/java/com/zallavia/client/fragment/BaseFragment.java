package com.zallavia.client.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallavia.client.BuildConfig;

/**
 * Template base of the app's fragments. A subclass builds its view in {@link #createView()}; once
 * the view exists, {@link #initListeners()} and {@link #initData()} run, then
 * {@link #loadData()}. A lazy fragment ({@link #setLazyLoad(boolean)}) loads its data only the
 * first time it is shown to the user instead, which spares the pages of a ViewPager that are
 * never opened.
 */
public abstract class BaseFragment extends Fragment {

    /** The host activity, set when the fragment is attached. */
    protected FragmentActivity activity;
    /** The same host activity, under the name some subclasses use. */
    protected FragmentActivity mActivity;

    private boolean lazyLoad;
    private boolean viewCreated;
    private boolean dataLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        initListeners();
        initData();
        if (!lazyLoad) {
            loadDataOnce();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lazyLoad && getUserVisibleHint() && !isHidden()) {
            loadDataOnce();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && lazyLoad && isResumed()) {
            loadDataOnce();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    private void loadDataOnce() {
        if (viewCreated && !dataLoaded) {
            dataLoaded = true;
            loadData();
        }
    }

    /** The fragment's view. */
    public abstract View createView();

    /** Sets the listeners on the views of {@link #createView()}. */
    public void initListeners() {
    }

    /** Fills the views once they exist. */
    public void initData() {
    }

    /** Loads the page's data; when, {@link #setLazyLoad(boolean)} says. */
    public void loadData() {
    }

    /**
     * True to load the data when the fragment is first shown rather than when its view is made.
     * Call it from createView at the latest.
     */
    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    /** Whether this is a debug build, to log more. */
    public boolean isDebug() {
        return BuildConfig.DEBUG_FLAG;
    }
}
