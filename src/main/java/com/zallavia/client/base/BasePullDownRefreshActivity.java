/*
 * List screen base that inflates a pull-to-refresh layout, wires the back row to finish, then
 * calls initViews followed by loadData. Subclasses hook up pulls with initPullRefresh, which binds
 * the list, sets its header and footer labels and routes pull-down and pull-up to the two
 * callbacks. finishRefresh ends either spinner.
 */
package com.zallavia.client.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.SignUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BasePullDownRefreshActivity extends BaseBackActvity {
	public PullToRefreshListView	listView;
	public RelativeLayout			shareLayout;
	public TextView					titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basepulldownup);
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
		shareLayout = (RelativeLayout) findViewById(R.id.basepulldown_share);
		RelativeLayout bl = (RelativeLayout) findViewById(R.id.accountdetail_rl);
		bl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.pager_title);
		initViews();
		loadData();
	};

	/**
	 * Must run before finishRefresh, since listView is only assigned here. Both callbacks are used
	 * without a null check, so neither may be null.
	 */
	public void initPullRefresh(final RefreshCallback refreshCallback,
		final LoadMoreCallback loadMoreCallback) {
		listView = (PullToRefreshListView) findViewById(R.id.hotticket_pull_refresh_scrollview);

		setupLoadingLabels();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label is set before the callback runs, so it shows when this
				// pull started.
				String refleshTime = formatTimestamp(SignUtil.currentTimestamp());
				listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + refleshTime);
				refreshCallback.callBack(refreshView);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreCallback.callBack(refreshView);
			}
		});
	}

	/**
	 * Takes a seconds-since-epoch string and multiplies by 1000 for Date's milliseconds, so 1500
	 * becomes 1,500,000 ms. Output uses the device time zone, and a non-numeric string throws
	 * NumberFormatException.
	 */
	public String formatTimestamp(String stamp) {
		long ts = Long.parseLong(stamp);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date now = new Date(ts * 1000);

		return format.format(now);
	}

	public void finishRefresh() {
		listView.onRefreshComplete();
	}

	public void setupLoadingLabels() {
		// The (true, false) proxy covers only the header shown on pull-down, and (false, true)
		// only the footer shown on pull-up.
		com.handmark.pulltorefresh.library.ILoadingLayout upLabel = listView.getLoadingLayoutProxy(true, false);
		upLabel.setPullLabel("下拉刷新");
		upLabel.setRefreshingLabel("正在载入...");
		upLabel.setReleaseLabel("放开刷新");

		com.handmark.pulltorefresh.library.ILoadingLayout downLabel = listView.getLoadingLayoutProxy(false, true);
		downLabel.setPullLabel("加载更多");
		downLabel.setRefreshingLabel("正在载入...");
		downLabel.setReleaseLabel("放开刷新...");
	}

	public interface RefreshCallback {
		public void callBack(PullToRefreshBase<ListView> refreshView);
	}

	public interface LoadMoreCallback {
		public void callBack(PullToRefreshBase<ListView> refreshView);
	}

	public abstract void loadData();

	public abstract void initViews();
}
