/*
 * Shows the user's wallet transactions in a pull-to-refresh list loaded 20 at a time. onCreate
 * requests the first page, pull-down reloads from offset 0, and pull-up raises offset by 20 before
 * asking for the next page. Each request carries its offset string into the success and failure
 * callbacks. A success for offset "0" clears the rows and resets offset; then addDetails parses
 * the JSON with Gson, appends any rows and sets a new DetailAdapter over the shared details list.
 * A failure reverses a pull-up's increment so the same page is requested next time.
 */
package com.zallavia.client.processactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.AmountDetail;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AccountDetail extends BaseBackActvity {
	private PullToRefreshListView listView;
    private int offset=0;
	private ArrayList<AmountDetail.Detail> details=new ArrayList<AmountDetail.Detail>();
	private ApiInfo apiInfo= ApiInfo.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountdetail);
		if(PrivacyPrefs.getInstance(this).isPrivacyAgreed()){
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.onAppStart();
		}
		((RelativeLayout)AccountDetail.this.findViewById(R.id.accountdetail_rl)).setOnClickListener(this::hideLoadProgress);
		// The first request goes out before listView is looked up; both callbacks call listView,
		// so it must be assigned by the time the response arrives.
		loadDetails("0");
		listView  = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_scrollview);
		setupLabels();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String time = formatTime(SignUtil.currentTimestamp());
				// 设置更新时间
				listView.getLoadingLayoutProxy()
						.setLastUpdatedLabel("上次刷新时间：" + time);
				loadDetails("0");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	           // offset tracks the start of the last page requested: after two pull-ups it is 40
	           // and the request sends start=40.
	           offset=offset+20;
			   loadDetails(offset+"");
			}

		});
	}
	private void hideLoadProgress(View v){
		finish();
	}
	public String formatTime(String timestamp){
		long lt = Long.parseLong(timestamp);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// The timestamp is in seconds and Date takes milliseconds, hence the factor of 1000; a
		// non-numeric string makes Long.parseLong throw NumberFormatException.
		Date date=new Date(lt*1000);
		return sdf.format(date);
	}
	private void loadDetails(final String offset) {
		String timestamp=SignUtil.currentTimestamp();
		String[] params= new String[]{
				"user_id",PrefsHelper.getString2(this,"User_Id"),
				"timestamp",timestamp
		};
		RequestParams requestParams=new RequestParams(params);
		// Each page asks for count 20, matching the step used by pull-up and by the rollback in
		// onDetailsFailed.
		String[] vsp=new String[]{"user_id",PrefsHelper.getString2(this,"User_Id"),
				"token",PrefsHelper.getToken(this),
				"start",offset,
				"count","20"};

		requestParams.addParams(vsp);
		com.lidroid.xutils.http.RequestParams httpRequest = requestParams.getParams();

		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
				httpRequest, apiInfo.getDETAIL(),
				r -> onDetailsLoaded(offset,r),
				s -> onDetailsFailed(offset),
				this);
	}
	/**
	 * A failed request leaves the list as it was; it ends the refresh and takes back the offset a
	 * pull-up added.
	 */
	private void onDetailsFailed(String offset) {
		if (!offset.equals("0")) {
			this.offset = this.offset - 20;
		}
		listView.onRefreshComplete();
	}
    private void onDetailsLoaded(String offset,ResponseInfo r){

		String getdetail=(String)r.result;
		Log.i("ResponsResult","GETDETAIL...."+getdetail);
		// Clearing happens only when a response arrives, so a failed pull-down leaves the old rows
		// in place.
		if (offset.equals("0")){
			this.offset=0;
		details.clear();
		listView.setAdapter(new DetailAdapter());
		}
		addDetails(getdetail);
		listView.onRefreshComplete();
	}

	private void addDetails(String getdetail) {
		Gson gson1 = new Gson();
		AmountDetail amountDetail= gson1.fromJson(getdetail,AmountDetail.class);
		ArrayList<AmountDetail.Detail> list=amountDetail.getList();
		// An empty or missing list leaves the rows and adapter untouched, so a pull-up past the
		// last page only ends the refresh.
		if (list != null && list.size() > 0) {
		details.addAll(list);
		listView.setAdapter(new DetailAdapter());
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void setupLabels(){
		// The first proxy covers only the pull-down header and the second only the pull-up footer,
		// so each end gets its own labels.
		ILoadingLayout headerLabels =listView.getLoadingLayoutProxy(true, false);
		headerLabels.setPullLabel("下拉刷新");
		headerLabels.setRefreshingLabel("正在载入...");
		headerLabels.setReleaseLabel("放开刷新");
		ILoadingLayout footerLabels =listView.getLoadingLayoutProxy(false, true);
		footerLabels.setPullLabel("加载更多");
		footerLabels.setRefreshingLabel("正在载入...");
		footerLabels.setReleaseLabel("放开刷新...");
	}
	class DetailAdapter extends BaseAdapter{

		@Override
		public Object getItem(int position) {
			return getDetail(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	@Override
	public int getCount() {
		return details.size();
	}
		public AmountDetail.Detail getDetail(int position) {
			return details.get(position) ;
		}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call rather than reusing convertView, so the red colour
		// set for a positive amount never carries over to a negative row.
		View view = View.inflate(AccountDetail.this, R.layout.mywallet_detail, null);			
		AmountDetail.Detail detail=getDetail(position);
		
		if(detail!=null){
				TextView textView6=(TextView) view.findViewById(R.id.mywallet_detail_state);
				TextView textView7=(TextView) view.findViewById(R.id.mywallet_detail_time);
				TextView textView8=(TextView) view.findViewById(R.id.mywallet_detail_myrecord);
                textView6.setText(detail.getType());
				textView7.setText(formatTime(detail.getTime()));
			String amount=detail.getAmount();
			// Amounts with a leading minus are shown as they are in the default colour; anything
			// else gets a plus sign and red text. So "12.5" shows as "+12.5元" and "-3" as "-3元".
			if(amount.startsWith("-"))
				textView8.setText(String.format("%s元",detail.getAmount()));
			else {
				textView8.setTextColor(Color.RED);
				textView8.setText(String.format("+%s元",amount));
			}
		}
		return view;
	}

	}

}
