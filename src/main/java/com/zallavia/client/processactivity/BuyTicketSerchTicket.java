/*
 * Runs the ticket search screen: a text box, a grid of server-supplied hot words and a grid of
 * past searches kept in preferences under "HistoryWord". Typing keeps the keyword field in step
 * with the box. Pressing Enter, tapping a hot word or tapping a history entry opens
 * SerchTikcetPager with that keyword and the incoming "from" value. Typed searches and hot-word
 * taps first append their keyword to the stored history, skipping duplicates. The history grid is
 * rebuilt from preferences on create and on every resume, so words added before a launch appear
 * when the user comes back.
 */
package com.zallavia.client.processactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.HotWordModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyTicketSerchTicket extends BaseBackActvity {

	private ImageButton serchButton;
	private EditText editText;
	private GridView HWgridview;
	private GridView HistoryGridView;
	private TextView delHClean;
	/**
	 * Read from the "from" extra, default 0, and passed unchanged to every SerchTikcetPager
	 * launch.
	 */
	private int fromDetail;

	/**
	 * Holds the trimmed text of the search box, rewritten on every edit; serchInfo refuses to
	 * search while it is empty.
	 */
	private String keyword = "";

	/**
	 * Mutated in place by reloadHistory and read directly by HistoryAdapter and the history click
	 * listener, so all three see the same contents.
	 */
	private ArrayList<String> historyList;
	private ArrayList<String> hotWordList;

	/**
	 * Replaced wholesale by parseHotWords, so it can become null if the response has no list.
	 */
	private ArrayList<HotWordModel.HotWord> hList;

	private HistoryAdapter adapter;
	private TextView infoText;

	ApiInfo apiInfo = ApiInfo.getInstance();

	private String[] serchWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nine empty strings give the hot-word grid nine blank cells until showHotWords swaps in
		// the real adapter.
		ArrayList<String> temp = new ArrayList<String>();
		this.keyword = "";
		historyList = new ArrayList<String>();
		hotWordList = new ArrayList<String>();
		hList = new ArrayList<HotWordModel.HotWord>();
		setContentView(R.layout.index_serch);
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
		this.fromDetail = getIntent().getIntExtra("from", 0);

		serchButton = (ImageButton) findViewById(R.id.index_serch_serchbutton);
		editText = (EditText) findViewById(R.id.index_serch_serchText);
		HWgridview = (GridView) findViewById(R.id.index_serch_gridview);

		// empty placeholders until the hot words are loaded
		for (int i = 0; i < 9; i++) {
			temp.add("");
		}

		// This local adapter hides the adapter field and serves only the placeholder cells.
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {

				View v = View.inflate(BuyTicketSerchTicket.this,
						R.layout.hotwordlayout, null);// 布局代码
				TextView titlehot = ((TextView) v.findViewById(R.id.titlehotword));

				titlehot.setText(temp.get(arg0));
				return v;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public Object getItem(int arg0) {

				return temp.get(arg0);
			}

			@Override
			public int getCount() {

				return temp.size();
			}
		};
		HWgridview.setAdapter(adapter);
		// Fades the hot-word grid in over 600 ms; fillAfter keeps it fully opaque once the fade
		// ends.
		AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
		alpha.setDuration(600);
		alpha.setFillAfter(true);
		HWgridview.setAnimation(alpha);

		HistoryGridView = (GridView) findViewById(R.id.index_serch_listview);
		delHClean = (TextView) findViewById(R.id.delete_history);

		// The hint depends on the page name stored under "ViewPagerName": "BuyTicketPager" asks
		// for performer, title or venue, and any other value asks for an item to sell.
		if (getPagerName().equals("BuyTicketPager")) {
			editText.setHint("请输入演员、名称、场馆...");
		} else {
			editText.setHint("请搜索项目进行卖票");
		}
		// These calls run after the findViewById calls because setupHistoryList needs
		// HistoryGridView and delHClean.
		initHistory();
		setupSearchWatcher();
		setupHistoryList();
		requestHotWords();
		onReady();
	}

	public String getPagerName() {
		String saveName = PrefsHelper.getString2(BuyTicketSerchTicket.this,
				"ViewPagerName");
		return saveName;
	}

	public void finshPager(View view) {
		finish();
		overridePendingTransition(R.anim.push_left_out,
				R.anim.push_horizontal_rightout);
	}

	/**
	 * Called from the editor action; with an empty keyword it only shows a toast and nothing is
	 * saved or opened.
	 */
	public void serchInfo(View view) {
		if (this.keyword.isEmpty()) {
			DialogUtils.showShortToast(BuyTicketSerchTicket.this, "请填写查找信息");
		} else {

			submitSearch();
		}

	}

	/**
	 * Every change stores the trimmed text and calls setupSearchAction again.
	 * setOnEditorActionListener replaces the previous listener, so only one Enter handler is
	 * active at a time.
	 */
	public void setupSearchWatcher() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				BuyTicketSerchTicket.this.keyword = s.toString().trim();
				if (s.toString() != null) {
					setupSearchAction(editText);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide transition as finshPager, then still passes
		// the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_out,
					R.anim.push_horizontal_rightout);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Builds each cell from historyList at the moment it is drawn. reloadHistory creates a new
	 * instance through setupHistoryList rather than notifying this one.
	 */
	class HistoryAdapter extends BaseAdapter {

		@Override
		public Object getItem(int arg0) {
			return getHistoryWord(arg0);
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		public String getHistoryWord(int arg0) {
			return historyList.get(arg0);
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			View v = View.inflate(BuyTicketSerchTicket.this,
					R.layout.hotwordlayout, null);// 布局代码
			TextView titlehot = ((TextView) v.findViewById(R.id.titlehotword));

			titlehot.setText(historyList.get(arg0));

			return v;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

	}

	/**
	 * Adds the keyword to the stored history only when it is not already there. For example, with
	 * [a, b], "b" leaves the list alone and "c" stores [a, b, c]. Preference errors are caught, so
	 * the results screen still opens.
	 */
	public void submitSearch() {

		try {
			@SuppressWarnings("unchecked")
			List<String> list = PrefsHelper.getList(
					BuyTicketSerchTicket.this, "HistoryWord", String.class);

			if (list == null || list.size() <= 0) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(this.keyword);
				PrefsHelper.putList(BuyTicketSerchTicket.this, "HistoryWord",
						list);
			} else {
				// Linear scan with exact, case-sensitive equals; any match blocks the append.
				boolean addFlag = true;
				for (int i = 0; i < list.size(); i++) {
					if (keyword.equals(list.get(i))) {
						addFlag = false;
					}
				}
				if (addFlag) {
					list.add(this.keyword);
					PrefsHelper.putList(BuyTicketSerchTicket.this,
							"HistoryWord", list);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent searchIntent = new Intent(BuyTicketSerchTicket.this,
				SerchTikcetPager.class);
		// The extras are copied before setText("") because clearing the box fires the watcher,
		// which resets keyword to "".
		searchIntent.putExtra("keyword", this.keyword);
		searchIntent.putExtra("from", this.fromDetail);
		this.editText.setText("");
		startActivity(searchIntent);

	}

	public void initHistory() {
		reloadHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		reloadHistory();
	}

	public void reloadHistory() {
		// Removing the list from itself empties it in place, so existing references stay valid.
		this.historyList.removeAll(this.historyList);

		try {

			@SuppressWarnings("unchecked")
			List<String> listjson = PrefsHelper.getList(
					BuyTicketSerchTicket.this, "HistoryWord", String.class);
			if (listjson != null && listjson.size() > 0) {
				this.historyList.addAll(listjson);
			}
			// Exceptions are swallowed; if reading preferences fails, the grid is not rebuilt.
			this.setupHistoryList();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Swaps the placeholder grid for one backed by hList and only then attaches the tap handler,
	 * so placeholder cells do nothing when tapped.
	 */
	public void showHotWords() {

		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {

				View v = View.inflate(BuyTicketSerchTicket.this,
						R.layout.hotwordlayout, null);
				TextView titlehot = ((TextView) v.findViewById(R.id.titlehotword));
				titlehot.setText(hList.get(arg0).getKeywords());

				return v;
			}

			@Override
			public long getItemId(int arg0) {
				return arg0;
			}

			@Override
			public Object getItem(int arg0) {

				return hList.get(arg0).getKeywords();
			}

			@Override
			public int getCount() {

				return hList.size();
			}
		};
		HWgridview.setAdapter(adapter);

		this.HWgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				openHotWord(position);
			}
		});
	}

	/**
	 * Records the tapped hot word with the same duplicate check as submitSearch, then opens the
	 * results screen with it. Nothing happens when hList is null or empty.
	 */
	protected void openHotWord(int position) {
		Log.i("MSG", "jumpgridviewout");
		if (hList != null && hList.size() > 0) {
			@SuppressWarnings("unchecked")
			List<String> listhost = PrefsHelper.getList(
					BuyTicketSerchTicket.this, "HistoryWord", String.class);
			String keywor = hList.get(position).getKeywords();
			if (listhost == null || listhost.size() <= 0) {
				if (listhost == null) {
					listhost = new ArrayList<String>();
				}
				listhost.add(keywor);
				PrefsHelper.putList(BuyTicketSerchTicket.this, "HistoryWord",
						listhost);
			} else {
				boolean addFlag = true;
				for (int i = 0; i < listhost.size(); i++) {
					if (keywor.equals(listhost.get(i))) {
						addFlag = false;
					}
				}
				if (addFlag) {
					listhost.add(keywor);
					PrefsHelper.putList(BuyTicketSerchTicket.this,
							"HistoryWord", listhost);
				}
			}
			Log.i("MSG", "jumpgridview");
			Intent hotIntent = new Intent(BuyTicketSerchTicket.this,
					SerchTikcetPager.class);
			hotIntent.putExtra("keyword", hList.get(position).getKeywords());
			hotIntent.putExtra("from", this.fromDetail);
			startActivity(hotIntent);
		}
	}

	/**
	 * Shows the clear button only when history exists. This method never hides it; cleanHistory
	 * does that.
	 */
	public void setupHistoryList() {
		if (historyList != null && historyList.size() > 0) {
			this.delHClean.setVisibility(View.VISIBLE);
		}
		this.adapter = new HistoryAdapter();

		HistoryGridView.setAdapter(adapter);

		this.HistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// This local keyword hides the field. Tapping a history entry opens the search
				// without writing to the history again.
				String keyword = historyList.get(position);

				Intent searchIntent = new Intent(BuyTicketSerchTicket.this,
						SerchTikcetPager.class);
				searchIntent.putExtra("keyword", keyword);
				searchIntent.putExtra("from", BuyTicketSerchTicket.this.fromDetail);
				startActivity(searchIntent);

			}
		});
	}

	/**
	 * Hides the clear button and reloads only when the preference key was actually removed.
	 */
	public void cleanHistory(View view) {
		boolean isDelete = PrefsHelper.removeKey(BuyTicketSerchTicket.this,
				"HistoryWord");
		if (isDelete == true) {
			this.delHClean.setVisibility(View.GONE);
			reloadHistory();

		}

	}

	/**
	 * Builds a POST with city id, a timestamp and the user id from preferences. The server reply
	 * goes to parseHotWords; on failure onHotWordError does nothing, so the placeholder grid
	 * stays.
	 */
	public void requestHotWords() {
		PrefsHelper.getString2(this, "User_Id");

		String timeStamp = SignUtil.currentTimestamp();
		String cityId = PrefsHelper.getString2(this, "cityId");

		RequestParams params = new RequestParams(new String[] { "city_id",
				cityId, "timestamp", timeStamp });
		params.addParams(new String[] { "user_id",
				PrefsHelper.getString2(BuyTicketSerchTicket.this, "User_Id"),
				"city_id",
				PrefsHelper.getString2(BuyTicketSerchTicket.this, "cityId") });

		com.lidroid.xutils.http.RequestParams requestParams = params.getParams();

		AccountService.requestData(HttpRequest.HttpMethod.POST,
				requestParams, this.apiInfo.getGETHOTWORD(),
				response -> handleRequestHotWordsResponse(response),
				message -> onHotWordError(message));

	}

	private void handleRequestHotWordsResponse(ResponseInfo response) {
		// The response result is cast to String, so the request must deliver text for the JSON
		// parse.
		String jsonStr = (String) response.result;

		Log.i("MSG", "GetHotWord...." + jsonStr);
		parseHotWords(jsonStr);
	}

	protected void parseHotWords(String jsonStr) {
		Gson gson = new Gson();
		HotWordModel model = gson.fromJson(jsonStr, HotWordModel.class);
		this.hList = model.getList();
		// The check covers a response whose list is missing or empty; in both cases the
		// placeholder grid is left in place.
		if (hList != null && hList.size() > 0) {
			showHotWords();
		}
	}

	protected void setupSearchAction(EditText editText) {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent keyEvent) {
				// Reacts only to Enter key-down events that come with a KeyEvent. It hides the
				// soft keyboard, then searches. Returning false lets the default editor handling
				// continue.
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
						&& keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							v.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					serchInfo(v);
				}
				return false;
			}
		});
	}

	private static void onHotWordError(String message) {
	}

	public void onReady() {

	}

}
