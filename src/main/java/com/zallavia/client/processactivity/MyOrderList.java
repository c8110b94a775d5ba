/*
 * Shows the user's orders as tabbed pages, with one OrderListFrag for each status title, in a
 * ViewPager linked to a TabLayout. onCreate binds the views and reads an optional starting page
 * from the launching Intent. It then builds the titles, the fragments and the adapter in that
 * order, because the fragments are made from the titles and the adapter needs both lists. Moving
 * to a page, or tapping the current tab again, asks that page's fragment to refresh. A tap on the
 * surrounding layout closes the screen.
 */
package com.zallavia.client.processactivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.adapter.OrderListVpAdapter;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.OrderListFrag;

import java.util.ArrayList;

/**
 * Description：我的订单
 */
public class MyOrderList extends BaseBackActvity {

    @BindView(R.id.center_ticket_indicator)
    TabLayout centerTicketIndicator;

    @BindView(R.id.center_tickets_viewpager)
    ViewPager centerTicketsViewpager;

    @BindView(R.id.center_tickets_rl)
    RelativeLayout centerTicketsRl;

    /**
     * Holds the starting tab index as text; "-1" means no index was given, so the first tab is
     * shown.
     */
    String pagerId = "-1";//跳转用

    private ArrayList<String> statusTitles;
    private ArrayList<OrderListFrag> fragments;

    @Override
    protected void onRestart() {
        // Stores in preferences which pager is current before the restart continues.
        PrefsHelper.putString2(this, "ViewPagerName", "PersonalPager");
        MyOrderList.super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_tickets);//订单页面
        // Binding must come before setupViewPager, which uses the three bound views.
        ButterKnife.bind(this);
        readPagerIdFromIntent();
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        setupViewPager();
    }

    private void setupViewPager() {

        centerTicketIndicator.setVisibility(View.VISIBLE);
        // The list is filled by initFragments after initStatusTitles has run, since it needs the
        // titles to exist.
        fragments = new ArrayList<>();

        initStatusTitles();
        initFragments();
        OrderListVpAdapter orderListVpAdapter = new OrderListVpAdapter(getSupportFragmentManager(), this, fragments, statusTitles);
        centerTicketsViewpager.setAdapter(orderListVpAdapter);
        centerTicketIndicator.setupWithViewPager(centerTicketsViewpager);

        //positon=-1；根据PagerId显示对应的PageItem
        if (pagerId.equals("-1")) {
            centerTicketsViewpager.setCurrentItem(0);
        } else {
            // PagerID is expected to hold a tab index from 0 to 6 as decimal text; for example,
            // "2" opens the third status tab.
            centerTicketsViewpager.setCurrentItem(Integer.parseInt(pagerId));
        }
        // Keeps up to three pages on each side of the current one alive, so nearby fragments are
        // not rebuilt on every swipe.
        centerTicketsViewpager.setOffscreenPageLimit(3);

        //处理当ViewPager切换时，TabMenu也切换
        setupListeners();
    }

    private void setupListeners() {
        centerTicketsViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The page index matches the fragment index because both lists were built in the
                // same title order.
                fragments.get(i).onRefresh();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        centerTicketIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                centerTicketsViewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected causes no page change, so the refresh
                // is started here instead.
                fragments.get(tab.getPosition()).onRefresh();
            }
        });
        centerTicketsRl.setOnClickListener(MyOrderList.this::hideLoadProgress);
    }

    private void hideLoadProgress(View v) {
        finish();
    }

    private void initFragments() {
        for (int i = 0; i < statusTitles.size(); i++) {
            // Each fragment gets the same layout and its own status title, so fragment i belongs
            // to tab i.
            fragments.add(OrderListFrag.newInstance(R.layout.buyercenter_alltickets, statusTitles.get(i)));
        }
    }

    private void initStatusTitles() {
        // Seven titles, which give seven tabs and seven fragments with indices 0 to 6.
        statusTitles = new ArrayList<>();
        statusTitles.add("进行中");
        statusTitles.add("待付款");
        statusTitles.add("待发货");
        statusTitles.add("待取票");
        statusTitles.add("已发货");
        statusTitles.add("已完成");
        statusTitles.add("已取消");
    }

    private void readPagerIdFromIntent() {
        // getStringExtra returns null when the extra is absent; TextUtils.isEmpty covers both null
        // and "", so either one falls back to the first page.
        pagerId = getIntent().getStringExtra("PagerID");

        if (TextUtils.isEmpty(pagerId)) {
            pagerId = "-1";//默认显示第一页
        }
    }
}
