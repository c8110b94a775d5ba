/*
 * Supplies a ViewPager with a fixed list of order-list fragments and their tab titles, both
 * indexed by the same page position. getCount returns 0 when the fragment list is null. titles
 * must therefore hold an entry for every fragment position. destroyItem only delegates to the
 * parent class.
 */
package com.zallavia.client.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallavia.client.fragment.OrderListFrag;

import java.util.ArrayList;

public class OrderListVpAdapter extends FragmentPagerAdapter {
    private Activity activity;
    private ArrayList<OrderListFrag> fragments;
    private ArrayList<String> titles;

    public OrderListVpAdapter(FragmentManager fm, Activity activity, ArrayList<OrderListFrag> fragments, ArrayList<String> titles) {
        super(fm);
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the existing fragment instance stored at that position rather than creating a
        // new one.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
