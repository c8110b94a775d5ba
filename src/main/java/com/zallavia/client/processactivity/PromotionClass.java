/*
 * Shows a flash-sale ticket list with three pages, for today, tomorrow and the day after, each
 * holding its own pull-to-refresh list. Every page shares one `tickets` list and at most one
 * `TicketAdapter`. Selecting a page or pulling down clears that list, drops the adapter and calls
 * `loadTickets`, which posts a signed request with a duration code. The response goes to
 * `parseTickets`, which appends rows and binds or refreshes the adapter on whichever list
 * `tabState` marks as current. Tapping a row opens the detail screen directly, or first sends the
 * user through `Login` and resumes from `onActivityResult`.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.enteractivity.Login;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.PromotionModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 限时抢购页：按今天、明天、后天分页展示抢购票
 */
public class PromotionClass extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * The refreshable list on each page. The load callbacks pick one of these from `tabState` to
	 * end its refresh animation.
	 */
	private PullToRefreshListView allListView;
	private PullToRefreshListView unhandledListView;
	private PullToRefreshListView cancelledListView;
	private View allTicketsView;
	private View unhandledView;
	private View cancelledView;
	private LoadingDialog loadingDialog;

	/**
	 * Start index of the last requested page. Pulling up adds 20 to match the fixed count of 20
	 * sent with each request, a pull-down or page switch resets it to 0, and a failed load rolls
	 * it back by 20.
	 */
	private int offset;

	/**
	 * The most recently parsed response. Row rendering and `openTicketDetail` read its server
	 * time, so it must be set before any row is drawn.
	 */
	private PromotionModel promotionModel;

	private ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<String> pageTitles = new ArrayList<String>();
	/**
	 * Rows shown on whichever page is current. It is cleared on every page switch and pull-down,
	 * and appended to on each successful load.
	 */
	private ArrayList<PromotionModel.MyPromotionTicket> tickets = new ArrayList<PromotionModel.MyPromotionTicket>();

	/**
	 * Which page is current. Callbacks read it when a response arrives, so it decides which list
	 * view receives the adapter and the end of the refresh animation.
	 */
	private TabState tabState = new TabState();
	/**
	 * Holds three flags, and `setSelected` is called with exactly one of them true. Callers test
	 * them in the order all, unhandled, then fall through to cancelled, so the third flag is never
	 * read directly.
	 */
	public class TabState {
		public boolean allSelected = true;
		public boolean unhandledSelected = false;
		public boolean cancelledSelected = false;

		public void setSelected(boolean all, boolean unHandled, boolean canceled) {
			allSelected = all;
			unhandledSelected = unHandled;
			cancelledSelected = canceled;
		}
	}

	private ApiInfo apiInfo = ApiInfo.getInstance();
	/**
	 * Row index saved while the user is sent to log in, so `onActivityResult` can open that ticket
	 * afterwards.
	 */
	private int pendingPosition = 0;

	/**
	 * Null means the next successful parse must create a new adapter and attach it to the current
	 * page's list. Page switches and pull-downs set it back to null so that the adapter moves to
	 * the newly shown list.
	 */
	TicketAdapter ticketAdapter = null;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		// Push startup runs only after the user has accepted the privacy terms stored in
		// `PrivacyPrefs`.
		boolean shown = PrivacyPrefs.getInstance(this).isPrivacyAgreed();
		if (shown) {
			PushAgent.getInstance(this).onAppStart();
		}
		((TextView) findViewById(R.id.promotion_title)).setText("限时抢购");
		((RelativeLayout) findViewById(R.id.promotion_rl)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setupTabs();
	}

	private void setupTabs() {
		inflateTabViews();

		// The order here fixes the page index. Index 0, 1 and 2 must line up with the titles below
		// and with duration codes 1, 2 and 3 in `onPageSelected`.
		pageViews.add(allTicketsView);
		pageViews.add(unhandledView);
		pageViews.add(cancelledView);

		pageTitles.add("今天");
		pageTitles.add("明天");
		pageTitles.add("后天");

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.promotion_indicator);
		ViewPager viewPager = (ViewPager) findViewById(R.id.promotion_viewpager);

		// The listener goes on the indicator rather than the pager, because the indicator takes
		// over the pager's page-change callback once `setViewPager` is called.
		indicator.setOnPageChangeListener(this);
		viewPager.setAdapter(new TicketPagerAdapter());
		indicator.setViewPager(viewPager);
		indicator.setVisibility(View.VISIBLE);

		ImageButton btn = (ImageButton) findViewById(R.id.promotion_btn_back);
		CommonHelper.bindFinishOnClick(this, btn);
	}

	private void inflateTabViews() {
		allTicketsView = View.inflate(this, R.layout.buyercenter_alltickets_promotion, null);
		unhandledView = View.inflate(this, R.layout.buyercenter_tickets_unhandle_promotion, null);
		cancelledView = View.inflate(this, R.layout.canclelistview_promotion, null);

		allListView = (PullToRefreshListView) allTicketsView.findViewById(R.id.buyercenter_tikcets_listview_all);
		unhandledListView = (PullToRefreshListView) unhandledView
				.findViewById(R.id.buyercenter_tikcets_listview_unresovle);
		cancelledListView = (PullToRefreshListView) cancelledView.findViewById(R.id.buyercenter_tikcets_listview_cancle);
		// Loads the first page with duration 1 before any page-change event fires. This matches
		// `TabState`, whose default marks the first page as selected.
		loadTickets(0, 1);

		setupRefresh(allListView);
		setupRefresh(unhandledListView);
		setupRefresh(cancelledListView);
	}

	/**
	 * Treats `time` as a count of seconds and multiplies it by 1000 to get the milliseconds `Date`
	 * expects. A value that is not numeric makes `Long.parseLong` throw.
	 */
	public String formatDateTime(String time) {
		long lt = Long.parseLong(time);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String date = simpleDateFormat.format(new Date(lt * 1000));
		return date;
	}

	private void setupRefresh(final PullToRefreshListView listView) {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String time = formatDateTime(SignUtil.currentTimestamp());
				listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间：" + time);

				// A pull-down always restarts at index 0 and empties the shared list. Dropping the
				// adapter makes `parseTickets` attach a fresh one instead of appending to stale
				// rows.
				offset = 0;
				if (tickets != null && tickets.size() > 0) {
					tickets.clear();
				}
				if (ticketAdapter != null) {
					ticketAdapter.notifyDataSetChanged();
					ticketAdapter = null;
				}
				if (tabState.allSelected) {
					loadTickets(0, 1);

				} else if (tabState.unhandledSelected) {
					loadTickets(0, 2);
				} else {
					loadTickets(0, 3);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances by one page of 20 and requests the current page's duration code. Here
				// the adapter is kept, so `parseTickets` appends the new rows and only notifies
				// it.
				offset += 20;
				if (tabState.allSelected) {
					loadTickets(offset, 1);
				} else if (tabState.unhandledSelected) {
					loadTickets(offset, 2);
				} else {
					loadTickets(offset, 3);
				}
			}
	
		});

	}

	/**
	 * The `offset` parameter shadows the field. The error callback therefore writes the field
	 * through `PromotionClass.this` and uses the parameter as the value to roll back from.
	 */
	public void loadTickets(final int offset, int duration) {
		// A new dialog is created on each call and stored in the field, and both callbacks dismiss
		// whichever dialog the field holds at that moment.
		loadingDialog = new LoadingDialog(this, "正在加载...");
		loadingDialog.show();

		String timestamp = SignUtil.currentTimestamp();
		String[] baseParams = { "city_id", PrefsHelper.getString2(this, "cityId"), "timestamp", timestamp };
		RequestParams params = new RequestParams(baseParams);
		params.addParams(new String[] { "user_id", PrefsHelper.getString2(this, "User_Id"), // 用户id
				"city_id", PrefsHelper.getString2(this, "cityId"), // 城市id
				"token", PrefsHelper.getToken(this),
				"duration", String.valueOf(duration), // 1今天，2明天，3后天
				"start", String.valueOf(offset),
				"count", "20" });
		com.lidroid.xutils.http.RequestParams req = params.getParams();
		// Sends the POST to the flash-sale list endpoint through `AccountService`. On success the
		// raw JSON string arrives in `response.result`, and on error only a message string
		// arrives.
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, req, apiInfo.getSPECIALLIST(),
				new AccountService.SuccessListener() {
					@Override
					public void onSuccess(com.lidroid.xutils.http.ResponseInfo response) {
						String result = (String) response.result;
						Log.i("MSG", "MyOA" + result);
						loadingDialog.dismiss();
						// An empty body skips parsing but still ends the refresh animation below,
						// so the list does not stay stuck in its loading state.
						if (!result.isEmpty()) {
							parseTickets(result);
						}
						if (tabState.allSelected) {
							allListView.onRefreshComplete();

						} else if (tabState.unhandledSelected) {
							unhandledListView.onRefreshComplete();
						} else {
							cancelledListView.onRefreshComplete();
						}
					}
				}, new AccountService.ErrorListener() {

					@Override
					public void onFaile(String error) {
						loadingDialog.dismiss();
						// Undoes the `+= 20` from the pull-up that caused this request. Example:
						// offset 40 fails, so the field returns to 20 and the next pull-up asks
						// for 40 again. A failed first page (offset 0) leaves the field at 0.
						if (offset > 0) {
							PromotionClass.this.offset = offset - 20;
						}
						if (tabState.allSelected) {
							allListView.onRefreshComplete();

						} else if (tabState.unhandledSelected) {
							unhandledListView.onRefreshComplete();
						} else {
							cancelledListView.onRefreshComplete();
						}
					}
				}, PromotionClass.this);
	}

	protected void parseTickets(String result) {
		Gson gson = new Gson();
		promotionModel = gson.fromJson(result, PromotionModel.class);

		// When the list is null or empty, nothing is appended and the adapter is neither created
		// nor notified.
		ArrayList<PromotionModel.MyPromotionTicket> list = promotionModel.getTicket_list();
		Log.d("MSG", "parseData");
		if (list != null && list.size() > 0) {
			tickets.addAll(list);
			if (tabState.allSelected) {
				// The first page after a reset creates the adapter and binds it to this list.
				// Later pages only notify it, because the rows were appended to the same `tickets`
				// list the adapter reads.
				if (ticketAdapter == null) {
					ticketAdapter = new TicketAdapter();
					allListView.setAdapter(ticketAdapter);
				} else {
					ticketAdapter.notifyDataSetChanged();
				}
				// The click listener is replaced on every parse. Each page's list uses the same
				// login check before opening a ticket.
				allListView.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						String loginState = PrefsHelper.getString2(PromotionClass.this, "LoginState");
						// Only the stored state "canEnterBuyticket" opens the ticket directly. A
						// null or any other value saves the row and starts `Login` with request
						// code 1.
						if (loginState != null) {
							if (loginState.equals("canEnterBuyticket")) {
								// The list's click positions run one ahead of the row index, so
								// subtracting one maps each tapped row to the matching entry in
								// `tickets`.
								openTicketDetail(position - 1 );
							} else {
								pendingPosition = position - 1 ;
								Intent intent = new Intent(PromotionClass.this, Login.class);
								intent.putExtra("ItemDetailJump", "ItemJump");
								startActivityForResult(intent, 1);
								Log.i("MSG", "topay" + position);
							}
						} else {
							pendingPosition = position - 1 ;
							Intent intent = new Intent(PromotionClass.this, Login.class);
							intent.putExtra("ItemDetailJump", "ItemJump");
							startActivityForResult(intent, 1);
							Log.i("MSG", "topay" + position);
						}
					}
				});

			} else if (tabState.unhandledSelected) {
				if (ticketAdapter == null) {
					ticketAdapter = new TicketAdapter();
					unhandledListView.setAdapter(ticketAdapter);
				} else {
					ticketAdapter.notifyDataSetChanged();
				}
				unhandledListView.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						String loginState = PrefsHelper.getString2(PromotionClass.this, "LoginState");
						if (loginState != null) {
							if (loginState.equals("canEnterBuyticket")) {
								openTicketDetail(position - 1 );
							} else {
								pendingPosition = position - 1 ;
								Intent intent = new Intent(PromotionClass.this, Login.class);
								intent.putExtra("ItemDetailJump", "ItemJump");
								startActivityForResult(intent, 1);
								Log.i("MSG", "topay" + position);
							}
						} else {
							pendingPosition = position - 1 ;
							Intent intent = new Intent(PromotionClass.this, Login.class);
							intent.putExtra("ItemDetailJump", "ItemJump");
							startActivityForResult(intent, 1);
							Log.i("MSG", "topay" + position);
						}
					}
				});

			} else {
				if (ticketAdapter == null) {
					ticketAdapter = new TicketAdapter();
					cancelledListView.setAdapter(ticketAdapter);
				} else {
					ticketAdapter.notifyDataSetChanged();
				}
				cancelledListView.setOnItemClickListener(new ListView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						String loginState = PrefsHelper.getString2(PromotionClass.this, "LoginState");
						if (loginState != null) {
							if (loginState.equals("canEnterBuyticket")) {
								openTicketDetail(position - 1 );
							} else {
								pendingPosition = position - 1 ;
								Intent intent = new Intent(PromotionClass.this, Login.class);
								intent.putExtra("ItemDetailJump", "ItemJump");
								startActivityForResult(intent, 1);
								Log.i("MSG", "topay" + position);
							}
						} else {
							pendingPosition = position - 1 ;
							Intent intent = new Intent(PromotionClass.this, Login.class);
							intent.putExtra("ItemDetailJump", "ItemJump");
							startActivityForResult(intent, 1);
							Log.i("MSG", "topay" + position);
						}
					}
				});
			}
		} else {
			View.inflate(this, R.layout.emptylay, null);
		}
	}

	protected void openTicketDetail(int position) {
		Intent intent = new Intent(this, NewTicketDetail.class);
		// With an empty list no extras are added, and the detail screen still starts. Otherwise a
		// `position` outside the list makes `tickets.get` throw.
		if (tickets != null && tickets.size() > 0) {
			PromotionModel.MyPromotionTicket ticket = tickets.get(position);
			// Copies the response's server time onto the ticket before serializing it, so the
			// ticket passed in the bundle carries that value.
			ticket.setServer_time(promotionModel.getServer_time());
			intent.putExtra("title", ticket.getName());
			intent.putExtra("venue", ticket.getVenue_name());

			intent.putExtra("startTime", ticket.getStart_time());

			Bundle bundle = new Bundle();
			bundle.putSerializable("MyTicket", ticket);
			intent.putExtra("lantitude", ticket.getLatitude());
			intent.putExtra("longitude", ticket.getLongitude());

			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// 切换页面时清空列表并重新加载
		if (tickets != null) {
			// Empties the shared rows and restarts paging for the newly selected page.
			tickets.clear();
			offset = 0;
			Log.d("MSG", "clear list" + tickets.size() + offset + "arg0" + arg0);
		}
		if (ticketAdapter != null) {
			ticketAdapter.notifyDataSetChanged();
			ticketAdapter = null;
		}

		// Page index 0, 1 or 2 becomes duration 1, 2 or 3. `tabState` is set before `loadTickets`
		// because the response callbacks read it to choose the target list.
		if (arg0 == 0) {
			tabState.setSelected(true, false, false);
			loadTickets(0, 1);
			Log.d("MSG", "getList" + tickets.size() + arg0);

		} else if (arg0 == 1) {
			tabState.setSelected(false, true, false);
			loadTickets(0, 2);
			Log.d("MSG", "getList" + tickets.size() + arg0);

		} else {
			tabState.setSelected(false, false, true);
			loadTickets(0, 3);
			Log.d("MSG", "getList" + tickets.size() + arg0);

		}
	}

	/**
	 * Serves the three views inflated up front instead of creating pages, so the same view objects
	 * are added and removed as pages come and go.
	 */
	class TicketPagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles.get(position);
		}

		public int getCount() {
			return pageViews.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity comparison works because `instantiateItem` returns the page view itself as
			// its key.
			return arg0 == arg1;
		}
	}

	/**
	 * Caches a row's child views. It also records the state label's text and background and the
	 * progress area's visibility as first inflated, so a recycled row can be put back into its
	 * not-started look.
	 */
	class ViewHolder2 {
		TextView loveText;
		TextView loveposition;
		TextView priceMin;
		TextView sessionCount;

		TextView calendarDate;
		TextView calendarWeek;
		TextView calendarTime;
		TextView qiText;

		TextView positionState;

		LinearLayout processLayout;

		TextView processTitle;
		ProgressBar progressBar;

		CharSequence defaultStateText;
		Drawable defaultStateBackground;
		int defaultProcessVisibility;
	}

	private class TicketAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getTicket(position);
		}

		@Override
		public int getCount() {
			Log.i("JSON", "size" + tickets.size());
			return tickets.size();
		}

		public PromotionModel.MyPromotionTicket getTicket(int position) {
			return tickets.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its defaults are captured only when no recycled view is
			// passed. Otherwise the holder comes from the view's tag.
			ViewHolder2 holder;
			if (convertView == null) {
				convertView = View.inflate(PromotionClass.this, R.layout.buyticket_listview, null);
				holder = new ViewHolder2();
				holder.loveText = (TextView) convertView.findViewById(R.id.tv_lovetext);
				
				holder.loveposition = (TextView) convertView.findViewById(R.id.tv_loveposition);
				holder.priceMin = (TextView) convertView.findViewById(R.id.tv_pricemin);
				holder.sessionCount = (TextView) convertView.findViewById(R.id.tv_sessioncount);
				holder.calendarDate = (TextView) convertView.findViewById(R.id.canlender_data);
				holder.calendarWeek = (TextView) convertView.findViewById(R.id.canlender_week);
				holder.calendarTime = (TextView) convertView.findViewById(R.id.canlender_time);
				holder.positionState = (TextView) convertView.findViewById(R.id.tv_loveposition_state1);
				holder.qiText = (TextView) convertView.findViewById(R.id.text_qi);
				holder.processLayout = (LinearLayout) convertView.findViewById(R.id.process_ll);
				holder.defaultStateText = holder.positionState.getText();
				holder.defaultStateBackground = holder.positionState.getBackground();
				holder.defaultProcessVisibility = holder.processLayout.getVisibility();
				holder.processTitle = (TextView) convertView.findViewById(R.id.process_title);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// Recycled rows still show the previous ticket's text and progress, so every field is
			// cleared and the progress views are made visible again before binding.
			holder.loveText.setText("");
			holder.loveposition.setText("");
			holder.priceMin.setText("");
			holder.calendarDate.setText("");
			holder.calendarWeek.setText("");
			holder.calendarTime.setText("");
			holder.processTitle.setText("");
			holder.qiText.setText("");
			holder.sessionCount.setText("");
			holder.progressBar.setProgress(0);
			holder.processTitle.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			

			final PromotionModel.MyPromotionTicket ticket = getTicket(position);
			String name = ticket.getName();
			if (name != null) {
				// Names longer than 17 characters keep their first 17 characters followed by
				// "...". Example: a 20-character name shows 17 characters plus "...".
				if (name.length() > 17) {
					StringBuilder stringBuilder = new StringBuilder(name);
					holder.loveText.setText(stringBuilder.replace(17, name.length(), "..."));
				} else {
					holder.loveText.setText(name);
				}
			}

			// 已开抢时显示抢购进度：(1-(quantity/quantity_initial)) * 100%
			long serverTime = Long.parseLong(promotionModel.getServer_time());
			long startTime = Long.parseLong(ticket.getSpecial_start_time());
			// Both times are parsed as longs. The sale counts as started once the server time
			// reaches the special start time, and a non-numeric value makes `parseLong` throw.
			if (serverTime - startTime >= 0) {
				holder.processLayout.setVisibility(View.VISIBLE);
				
				// Example: 30 left of 120 gives 90 sold, 75.0 percent, rounded to 75. The text
				// becomes "已抢购75%" after everything from the "." onward is cut off.
				float temp1 = CommonHelper.parseInteger(ticket.getQuantity());// 余票
				float temp2 = CommonHelper.parseInteger(ticket.getQuantity_initial());// 总和
				float temp3 = temp2 - temp1;// 已抢购数量
				float temp4 = temp3 / temp2 * 100;// 百分比
				float temp5 = Math.round(temp4);// 四舍五入后的百分比
				
				String processTemp = String.valueOf(temp5);
				holder.processTitle.setText("已抢购" + processTemp.substring(0, processTemp.lastIndexOf(".")) + "%");
				// When more tickets remain than the initial count, the percentage is negative.
				// Example: 130 of 120 gives -8 in the text, but the bar receives 8.
				if (temp5 < 0) {
					temp5 = -temp5;
				}
				holder.progressBar.setProgress((int) temp5);
				holder.positionState.setText("去抢购");
				holder.sessionCount.setVisibility(View.INVISIBLE);
				// At 100 percent or more, the button turns grey with the sold-out label and the
				// progress text and bar are hidden. Below that, the regular button background is
				// set.
				if ( temp5 >= 100) {
					Drawable rawFifth = PromotionClass.this.getBaseContext().getResources().getDrawable(R.drawable.promotion_btn_grey);
					holder.positionState.setBackgroundDrawable(rawFifth);
					holder.positionState.setText("已抢完");
					holder.processTitle.setVisibility(View.INVISIBLE);
					holder.progressBar.setVisibility(View.INVISIBLE);
				} else {
					Drawable rawfourth = PromotionClass.this.getBaseContext().getResources().getDrawable(R.drawable.promotion_button);
					holder.positionState.setBackgroundDrawable(rawfourth);
					
				}
				
			} else {
				// A sale that has not started restores the captured defaults. This matters when a
				// recycled row last showed a started or sold-out ticket.
				holder.positionState.setText(holder.defaultStateText);
				holder.positionState.setBackgroundDrawable(holder.defaultStateBackground);
				holder.processLayout.setVisibility(holder.defaultProcessVisibility);
				holder.sessionCount.setVisibility(View.VISIBLE);
				holder.sessionCount.setText("10:00开抢");
			}

			holder.loveposition.setText(ticket.getVenue_name());
			// The price view is hidden only when the price string is exactly "0.00". Any other
			// form is shown after trailing zeros are trimmed.
			if (ticket.getPrice().equals("0.00")) {
				holder.priceMin.setVisibility(View.INVISIBLE);
			} else {
				holder.priceMin.setVisibility(View.VISIBLE);
				String price = CommonHelper.trimTrailingZeros(ticket.getPrice());
				holder.priceMin.setText(price);
			}
			
			// Draws the original price with a strike-through, next to the current price.
			holder.qiText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.qiText.setText("¥"+ CommonHelper.trimTrailingZeros(ticket.getOriginal_price()));
			
			String startTime2 = ticket.getStart_time();
			String timeL = formatDateMinute(startTime2);
			// The "yyyy-MM-dd-HH:mm" format splits on "-" into year, month, day and "HH:mm", so
			// `s[1]` to `s[3]` feed the date and time labels.
			String[] s = timeL.split("-");

			String week = CommonHelper.getWeekdayOfDateString(timeL);

			holder.calendarDate.setText(s[1] + "月" + s[2] + "日");
			holder.calendarWeek.setText(week);
			holder.calendarTime.setText(s[3]);
			return convertView;
		}
	}

	/**
	 * Like `formatDateTime`, this reads seconds, but it uses a dash before the time so that the
	 * result can be split into four parts.
	 */
	private String formatDateMinute(String time) {
		long lt = Long.parseLong(time);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm");

		String date = simpleDateFormat.format(new Date(lt * 1000));
		return date;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code. A result of "goCommit" reopens
		// the ticket saved in `pendingPosition` before login, and any other value does nothing.
		if (resultCode == 2) {
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			if (result != null) {
				if (result.equals("goCommit")) {
					openTicketDetail(pendingPosition);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a loading dialog that is still showing when the activity ends, since a callback
		// that would dismiss it may never arrive.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
