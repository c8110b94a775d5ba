/*
 * Lets a buyer pick a price tier and a ticket quantity for one event session, shows the unit and
 * total price, and opens the order screen for the chosen offer. loadData reads the arguments and
 * requests the session detail; that response sets the section-map mode and seat image, then
 * requests the tier list, which builds the tier tags and requests the per-quantity offers of the
 * first tier. Those offers fill priceObjects, quantityKeys and priceObjectMap, which the number
 * selector steps through. The chosen price id and quantity are kept in the host activity's
 * SelectionHolder, which its section map also reads.
 */
package com.zallavia.client.improve.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lidroid.xutils.HttpUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.zallavia.client.R;
import com.zallavia.client.SwitchButtonWidget.SwitchButton;
import com.zallavia.client.adapter.FlowLayoutAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.fragment.BaseFragment;
import com.zallavia.client.improve.bean.GridListPriceBean;
import com.zallavia.client.improve.bean.PriceLevelBean;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.improve.json.ViewHelper;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.NewTicketDetail;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.ToastHelper;
import com.zallavia.client.view.CircularProgress;
import com.zallavia.client.view.FullScreenDialog;
import com.zallavia.client.view.LoadingCircleDialog;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.PinchImageView;
import com.zallavia.client.view.flowlayout.TagAdapter;
import com.zallavia.client.view.flowlayout.TagFlowLayout;
import com.zallavia.client.listener.WebPageClient;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of callbacks: the section-map page finishing (onFinished), a row chosen on
 * the activity's section map (onRowSelected), and the number selector's plus and minus buttons
 * (onclick).
 */
public class FreeSelectSessionFragment extends BaseFragment implements WebPageClient.PageFinishListener,
		BuyTicketSingleDetail.SectionSelectListener, NumberSelector.OnButtonClickListener {

	/**
	 * Means no tier, no quantity or no list position. A tier tag whose view tag holds this value
	 * is treated as sold out in onFlowItemClick and updateTagStyles.
	 */
	private static final int NONE = -1;
	LinearLayout rootContent;
	private WebView webView;
	private Button payButton;
	private ImageButton grabButton;
	private TextView identityView;
	private TextView priceLabel;
	private TextView priceValue;
	Button seatMapButton;
	private NumberSelector numberSelector;
	private TextView totalLabel;
	RelativeLayout overlayLayout;
	SwitchButton switchButton;
	private TextView noTicketLabel;
	private TextView unitLabel;
	private RecyclerView flowRecyclerView;
	/**
	 * Filled only when the session detail enables sections and the switch bar is hidden.
	 */
	private String sectionUrl = "";
	private FullScreenDialog imageDialog;
	private String seatImageUrl;
	private String sessionId;
	private String cateId;
	private String eventId;
	private boolean showSwitchBar;
	private String title;
	private TagAdapter<String> tagAdapter;
	private List<View> tagViews = new ArrayList<View>();
	private List<Integer> tagIndexes = new ArrayList<Integer>();
	/**
	 * Index into priceList of the chosen tier. It stays NONE until a tier is chosen, and onclick
	 * then falls back to tier 0 for the package flag.
	 */
	private int selectedIndex = NONE;
	TagFlowLayout tagFlowLayout;
	/**
	 * One label per tier: the tier name, or the formatted price followed by "票档" when the name is
	 * blank.
	 */
	private String[] priceNames;
	ApiInfo apiInfo = ApiInfo.getInstance();
	/**
	 * True only when the session detail's section_enabled is exactly "1". Tier changes are then
	 * also sent to the activity's section map.
	 */
	private boolean sectionEnabled = false;
	/**
	 * Offers of the current tier for quantities 1 to 6, in ascending quantity order. Index i here
	 * matches index i of quantityKeys.
	 */
	private List<JSONObject> priceObjects = new ArrayList<JSONObject>();
	/**
	 * Keyed by quantity string. TreeMap orders keys as strings, and because the keys are single
	 * digits "1" to "6" that order equals numeric order.
	 */
	private Map<String, JSONObject> priceObjectMap = new TreeMap<String, JSONObject>();
	private String venue;
	private String startTime;
	private String latitude;
	private String longitude;
	/**
	 * Quantity strings present in the current tier's offers, ascending, parallel to priceObjects.
	 */
	private List<String> quantityKeys = new ArrayList<String>();
	LoadingCircleDialog loadingDialog;
	private CircularProgress loadingProgress;
	/**
	 * Tiers from the last price-list response; a pull-to-refresh replaces it.
	 */
	private List<GridListPriceBean.ListBean> priceList;
	private RelativeLayout imageScaleLayout;
	private String flowerMessage;

	private boolean pendingRefresh;
	/**
	 * 最后一个／第一个Tag 可选张数和被选中张数记录者
	 */
	private int firstIndex = NONE;
	/**
	 * Both hold quantities from 1 to 6, not list positions. For offer keys "2", "3" and "5",
	 * firstIndex is 2 and lastIndex is 5.
	 */
	private int lastIndex = NONE;
	/**
	 * Position in quantityKeys and priceObjects of the quantity on screen. It is 0 after a
	 * response containing price_object and NONE otherwise.
	 */
	private int currentPosition = NONE;
	private View rootView;
	private String lastTitle;
	/**
	 * Id of the last chosen tier, or "" for none. onRowSelected compares against it so that
	 * choosing the same row twice clears the choice.
	 */
	String selectedPriceId = "";
	CustomDialog dialog = null;

	/**
	 * Result holder for findFirstAvailable. Its -1 defaults equal NONE, so a selectedIndex of -1
	 * means no tier with tickets was found.
	 */
	public static class PriceSelection {

		private String priceId;
		private int selectedIndex = -1;
		private int tagIndex = -1;
		private List<GridListPriceBean.ListBean> priceList = new ArrayList<GridListPriceBean.ListBean>();
		private int quantity = 0;
		private int limit = -1;

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		public int getTagIndex() {
			return tagIndex;
		}

		public void setTagIndex(int tagIndex) {
			this.tagIndex = tagIndex;
		}

		public List<GridListPriceBean.ListBean> getPriceList() {
			return priceList;
		}

		public void setPriceList(List<GridListPriceBean.ListBean> priceList) {
			this.priceList = priceList;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public String getPriceId() {
			return priceId;
		}

		public void setPriceId(String priceId) {
			this.priceId = priceId;
		}

	}

	@Override
	public View createView() {
		// Only binds views and opens the loading dialog; the network requests start later in
		// loadData.
		rootView = View.inflate(getActivity(), R.layout.free_select_session_layout, null);
		setLazyLoad(true);
		this.numberSelector = (NumberSelector) rootView.findViewById(R.id.numberselector);
		this.imageScaleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_image_scale);
		this.rootContent = (LinearLayout) rootView.findViewById(R.id.ll_root_content);
		this.webView = (WebView) rootView.findViewById(R.id.wv_section);
		this.loadingProgress = (CircularProgress) rootView.findViewById(R.id.web_cp_loading);
		this.payButton = (Button) rootView.findViewById(R.id.btn_ongopay);
		this.grabButton = (ImageButton) rootView.findViewById(R.id.btn_grab);
		this.identityView = (TextView) rootView.findViewById(R.id.iv_show_identywin);
		this.priceLabel = (TextView) rootView.findViewById(R.id.tv_price);
		this.priceValue = (TextView) rootView.findViewById(R.id.price);
		this.seatMapButton = (Button) rootView.findViewById(R.id.btn_showMapImage);
		this.totalLabel = (TextView) rootView.findViewById(R.id.tv_total);
		this.noTicketLabel = (TextView) rootView.findViewById(R.id.tv_no_ticket);
		this.unitLabel = (TextView) rootView.findViewById(R.id.tv_unit);
		this.numberSelector.setOnButtonClickListener(this);
		this.initNumberSelector();
		// Dismissed in showContent once the price list first parses, when the session detail or
		// the first price list fails, or in onDestroy.
		this.showLoadingDialog();
		bindClickListeners();
		return rootView;
	}

	/**
	 * Registering with the host activity routes rows chosen on its section map to onRowSelected.
	 * The registration is skipped when the fragment has no activity yet.
	 */
	private void bindClickListeners() {
		payButton.setOnClickListener((view) -> onPayClick(view));
		BuyTicketSingleDetail buyTicketSingleDetail = (BuyTicketSingleDetail) activity;
		if (buyTicketSingleDetail != null) {
			buyTicketSingleDetail.setSectionSelectListener(this);
		}
		grabButton.setOnClickListener((view) -> onGrabClick(view));
	}

	/**
	 * Paying needs a login, a non-empty offer list for the current tier, and a selector value
	 * other than NONE. That value is the quantity key that openTicketDetail looks up.
	 */
	private void onPayClick(View view) {
		if (isLoggedIn()) {
			int currentVaule = numberSelector.getCurrentVaule();
			if (priceObjects != null && priceObjects.size() > 0 && currentVaule != NONE) {
				openTicketDetail(currentVaule);
			}
		} else {
			// When not logged in, the user is sent to the activity's login and told by toast to
			// log in first.
			BuyTicketSingleDetail buyTicketSingleDetail = (BuyTicketSingleDetail) activity;
			if (buyTicketSingleDetail != null) {
				buyTicketSingleDetail.goToLogin();
			}
			DialogUtils.showShortToast(activity, "请先登录账号！");
		}
	}

	private void onGrabClick(View view) {
		if (isLoggedIn()) {
			BuyTicketSingleDetail buyTicketSingleDetail = (BuyTicketSingleDetail) activity;
			if (buyTicketSingleDetail != null) {
				// Passes selectedIndex as it stands, which is NONE if no tier has been chosen.
				buyTicketSingleDetail.startGrab(selectedIndex);
			}
		} else {
			BuyTicketSingleDetail buyTicketSingleDetail = (BuyTicketSingleDetail) activity;
			if (buyTicketSingleDetail != null) {
				buyTicketSingleDetail.goToLogin();
			}
			DialogUtils.showShortToast(activity, "请先登录账号！");
		}
	}

	/**
	 * The login counts only when the stored "LoginState" equals "canEnterBuyticket"; a missing or
	 * empty value returns false.
	 */
	private boolean isLoggedIn() {
		String loginState = PrefsHelper.getString2(activity, "LoginState");
		if (!TextUtils.isEmpty(loginState)) {
			return loginState.equals("canEnterBuyticket");
		}
		return false;
	}

	/**
	 * Reads the keys written by newInstance; "lan" and "lon" fill latitude and longitude. Both
	 * requests start only when arguments exist.
	 */
	private void readArguments() {
		Bundle argument = getArguments();
		if (argument != null) {
			this.eventId = argument.getString("event_id");
			this.sessionId = argument.getString("session_id");
			this.title = argument.getString("FragmentTitle");
			this.venue = argument.getString("venue");
			this.startTime = argument.getString("startTime");
			this.latitude = argument.getString("lan");
			this.longitude = argument.getString("lon");
			this.showSwitchBar = argument.getBoolean("show_switch_bar");
			this.cateId = argument.getString("cate_id");
			// Requests the session detail first; its handler goes on to request the price list.
			loadSingleBuyPrice(eventId, sessionId);
			this.fetchFlowerMessage();
		}
	}

	/**
	 * Casts the host to BuyTicketSingleDetail, so the fragment must sit in that activity. The
	 * holder returned is shared state with the activity.
	 */
	public BuyTicketSingleDetail.SelectionHolder getSelectionHelper() {
		BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
		return mActivity.getSlideMenuHolder();
	}

	/**
	 * Does nothing while the fragment is detached.
	 */
	public void setSelectionIds(String priceId, String sectionId) {
		if (activity != null) {
			BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
			BuyTicketSingleDetail.SelectionHolder selectionHolder = mActivity.getSlideMenuHolder();
			selectionHolder.setPriceId(priceId);
			selectionHolder.setSectionId(sectionId);
		}
	}

	/**
	 * readArguments must run before initSwitchBar, because initSwitchBar reads the showSwitchBar
	 * flag that readArguments sets.
	 */
	@Override
	public void loadData() {
		super.loadData();
		readArguments();
		initSwitchBar();
		ViewHelper.setupWebView(webView, loadingProgress, activity);
	}

	/**
	 * The bundle holds only the "freeselectSessionFragment" key, so every getString in
	 * readArguments returns null for this instance.
	 */
	public static FreeSelectSessionFragment newEmptyInstance() {
		Bundle arg = new Bundle();
		arg.putSerializable("freeselectSessionFragment", "");
		FreeSelectSessionFragment fragment = new FreeSelectSessionFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	/**
	 * 处理选座票价标签
	 */
	private void initFlowLayout(View view) {
		// Runs only on the first load and only when tiers exist. The first tier is preselected and
		// its offers requested before the adapter is attached.
		flowRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_flows);
		if (priceNames != null && priceNames.length > 0) {
			FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getActivity());
			layoutManager.setFlexDirection(FlexDirection.ROW);
			layoutManager.setFlexWrap(FlexWrap.WRAP);
			layoutManager.setAlignItems(AlignItems.STRETCH);
			flowRecyclerView.setLayoutManager(layoutManager);
			FlowLayoutAdapter flowLayoutAdapter = new FlowLayoutAdapter(getActivity(), priceNames, priceList, true);
			flowLayoutAdapter.setSelectedPosition(0);
			// priceNames is non-empty only after a non-empty priceList was parsed, so index 0
			// exists here.
			final String id = priceList.get(0).getId();
			if (!TextUtils.isEmpty(id)) {
				getSelectionHelper().setPriceId(id);
				selectedPriceId = id;
				loadPriceObject(eventId, sessionId, id, 0);
			}
			flowRecyclerView.setAdapter(flowLayoutAdapter);
			flowLayoutAdapter.setOnItemClickListener((position, itemView) -> onFlowItemClick(position, itemView));
			flowLayoutAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * A view tag of NONE marks a sold-out tier: the pay button turns grey and unclickable, and the
	 * no-ticket label replaces the prices. The tier is still selected and its offers are still
	 * requested.
	 */
	private void onFlowItemClick(int position, View itemView) {
		if (itemView.getTag() != null) {
			if (((Integer) itemView.getTag()).intValue() == NONE) {
				payButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
				payButton.setClickable(false);
				setPriceVisible(false);
			} else {
				if (isAdded()) {
					payButton.setBackground(getResources().getDrawable(R.drawable.shape_fade_btn_derict));
				}
				payButton.setClickable(true);
				setPriceVisible(true);
			}
			updateTagStyles(tagViews, ((Integer) itemView.getTag()).intValue(), position);
			selectedIndex = position;
			// Blanked until parsePriceObject fills it from the new tier's offers.
			priceValue.setText(" ");
			final String id = priceList.get(position).getId();
			if (!TextUtils.isEmpty(id)) {
				getSelectionHelper().setPriceId(id);
				selectedPriceId = id;
				loadPriceObject(eventId, sessionId, id, position);
				if (sectionEnabled) {
					notifyPriceChosen(id);
				}
			}
		}
	}

	/**
	 * Shows either the total, price and unit views or the no-ticket label, never both at once.
	 */
	private void setPriceVisible(boolean visible) {
		if (!visible) {
			totalLabel.setVisibility(View.GONE);
			priceLabel.setVisibility(View.GONE);
			priceValue.setVisibility(View.GONE);
			unitLabel.setVisibility(View.GONE);
			noTicketLabel.setVisibility(View.VISIBLE);
		} else {
			totalLabel.setVisibility(View.VISIBLE);
			priceLabel.setVisibility(View.VISIBLE);
			priceValue.setVisibility(View.VISIBLE);
			unitLabel.setVisibility(View.VISIBLE);
			noTicketLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing when no tier has tickets. Quantities are requested with the found tier's index,
	 * so the package flag comes from that tier.
	 */
	private void selectFirstAvailable(List<GridListPriceBean.ListBean> priceList) {
		PriceSelection selection = findFirstAvailable(priceList);
		// NONE means no tier reported a quantity above zero, and in that case the selection is
		// left as it was.
		if (selection.getSelectedIndex() != NONE) {
			selectedIndex = selection.getSelectedIndex();
			if (tagAdapter != null) {
				tagAdapter.setSelectedList(new int[] { selection.getSelectedIndex() });
			}
			if (tagFlowLayout != null) {
				tagFlowLayout.getSelectedList();
			}
			// A blank id skips the offer request, and the section map is told only in section
			// mode.
			if (!TextUtils.isEmpty(selection.getPriceId())) {
				getSelectionHelper().setPriceId(selection.getPriceId());
				selectedPriceId = selection.getPriceId();
				loadPriceObject(eventId, sessionId, selection.getPriceId(), selection.getSelectedIndex());
				if (sectionEnabled) {
					notifyPriceChosen(selection.getPriceId());
				}
			}
		}
	}

	/**
	 * Linear scan for the tier with this id; if none matches, nothing changes, and every tier id
	 * must be non-null here. Quantities are requested with the matched tier's index, so
	 * parsePriceObject reads the package flag from that tier.
	 */
	private void selectPriceById(final List<GridListPriceBean.ListBean> priceList, String priceId) {
		// The match position is kept as a string, with "" meaning no match. For tier ids "11",
		// "12" and "13" and priceId "13", it becomes "2" and selectedIndex 2.
		String selectedPostion = "";
		if (priceList != null && priceList.size() > 0) {
			int position = -1;
			String tempPriceId = "";
			for (GridListPriceBean.ListBean item : priceList) {
				position++;
				tempPriceId = item.getId();
				if (tempPriceId.equals(priceId)) {
					selectedPostion = position + "";
					Log.d("MSG", "equal" + tempPriceId);
					break;
				}
			}
		}
		if (!TextUtils.isEmpty(selectedPostion)) {
			selectedIndex = Integer.parseInt(selectedPostion);
			// The tag highlight is posted with runOnUiThread, so the views are touched on the main
			// thread whichever thread delivered the row choice.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (tagAdapter != null) {
						tagAdapter.setSelectedList(new int[] { selectedIndex });
					}
					if (tagFlowLayout != null) {
						tagFlowLayout.getSelectedList();
					}
				}
			});
			if (!TextUtils.isEmpty(priceId)) {
				loadPriceObject(eventId, sessionId, priceId, selectedIndex);
			}
		}

	}

	/**
	 * 找到第一个有票的标签
	 */
	private PriceSelection findFirstAvailable(List<GridListPriceBean.ListBean> list) {
		// Scans every tier but records only the first whose quantity parses above 0; blank
		// quantities are skipped. For quantities "", "0", "3" and "5" it returns index 2 and that
		// tier's id.
		PriceSelection selection = new PriceSelection();
		int position = -1;
		for (GridListPriceBean.ListBean item : list) {
			position++;
			if (!TextUtils.isEmpty(item.getQuantity())) {
				if (Integer.parseInt(item.getQuantity()) > 0) {
					if (selection.getSelectedIndex() == NONE) {
						Log.d("MSG", "message" + item.getName());
						selection.setSelectedIndex(position);
						selection.setPriceId(item.getId());
					}
				}
			}
		}
		return selection;
	}

	/**
	 * Fetches the session detail. The first array gives RequestParams the event, the session and
	 * the current timestamp; addParams adds the form fields, with user and city read from prefs,
	 * is_seller "0" and the other filters left blank.
	 */
	protected void loadSingleBuyPrice(final String eventId, final String sessionId) {
		RequestParams params = new RequestParams(new String[] { "event_id", eventId, "session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp() });
		params.addParams(new String[] { "user_id", PrefsHelper.getString2(activity, "User_Id"), "event_id", eventId,
				"session_id", sessionId, "city_id", PrefsHelper.getString2(activity, "cityId"), "is_seller", "0",
				"ready", "", "exact_section", "", "premium", "", "quantity", "", "offer_min", "", "offer_max", "",
				"event_price_id", " ", "section_id", "" });
		com.lidroid.xutils.http.RequestParams mParams = params.getParams();
		String postUrl = apiInfo.getGETITEMSingleBuy();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, mParams, postUrl,
				new AccountService.SuccessListener() {

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo responseInfo) {
				String listBeans = (String) responseInfo.result;
				Log.i("MSG", "listBeans" + (String) responseInfo.result);
				// A blank body goes no further, and the loading dialog then stays open.
				if (!TextUtils.isEmpty(listBeans)) {
					handleSessionDetail(listBeans);
				}
			}
		}, new AccountService.ErrorListener() {

			@Override
			public void onFaile(String error) {
				// A failed session request ends the load: the dialog closes, a load-failed toast
				// appears, and no price list is requested.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				DialogUtils.showShortToast(activity, "加载失败！");
			}
		}, activity);
	}

	/**
	 * isrefresh separates the first load from a pull-to-refresh, and the flag is carried into
	 * parsePriceList and the error handling.
	 */
	protected void loadFreePriceList(final String eventId, final String sessionId, final boolean isrefresh) {

		RequestParams params = new RequestParams(new String[] { "event_id", eventId, "session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp() });
		String userId = PrefsHelper.getString2(activity, "User_Id");
		// A missing user id is sent as "0".
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		params.addParams(new String[] { "user_id", userId, "event_id", eventId, "session_id", sessionId });
		com.lidroid.xutils.http.RequestParams mParams = params.getParams();
		String postUrl = apiInfo.getFREEPRICELIST();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, mParams, postUrl, (response) -> {
			String action4GridListData = (String) response.result;
			Log.i("MSG", "action4GridListData" + response.result);
			if (!TextUtils.isEmpty(action4GridListData)) {
				parsePriceList(action4GridListData, isrefresh);
			}
		}, (error) -> {
			// A refresh failure only stops the spinner. A first-load failure closes the dialog and
			// shows a toast, but only if the dialog is still showing.
			if (isrefresh) {
				stopRefreshing();
			} else if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				DialogUtils.showShortToast(activity, "加载失败！");
			}
		}, activity);
	}

	/**
	 * 获取列表中的标签数据
	 * 
	 * @param value
	 *            数据参数
	 * @param isrefresh
	 *            如果不是刷新操作，才获取相应标签数据
	 */
	private void parsePriceList(String value, boolean isrefresh) {
		// An unparseable body gives a null bean, and then nothing changes, including the loading
		// dialog.
		GridListPriceBean priceBean = JsonUtil.fromJson(value, GridListPriceBean.class);
		if (priceBean != null) {
			priceList = priceBean.getList();
			if (priceList != null) {
				if (priceList.size() > 0) {
					priceNames = new String[priceList.size()];
					// Labels are built only on the first load.
					if (!isrefresh) {
						for (int i = 0; i < priceList.size(); i++) {
							String name = priceList.get(i).getName();
							if (!TextUtils.isEmpty(name)) {
								priceNames[i] = name;
							} else {
								String price = priceList.get(i).getPrice();
								priceNames[i] = CommonHelper.formatDecimalString(price) + "票档";
							}
						}
					}
				}
			}
			// The first load builds the tier tags, attaches pull-to-refresh and reveals the
			// content; a refresh only stops the spinner.
			if (!isrefresh) {
				initFlowLayout(rootView);
				initRefresh();
				showContent();
				// In section mode the activity switches to price mode "2", and this fragment
				// becomes the web page's finish listener, so onFinished runs when the map page
				// loads.
				if (sectionEnabled) {
					BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
					mActivity.setPriceMode("2");
					if (mActivity.getWebViewClient() != null) {
						mActivity.getWebViewClient().setFinishListener(this);
					}
				}
			} else {
				Log.i("MSG", "isrefresh");
				stopRefreshing();
			}
		}
	}

	/**
	 * Asks the activity's section map to show the tier with this price id.
	 */
	private void notifyPriceChosen(String value) {
		BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
		mActivity.showPriceSection(value);
	}

	/**
	 * A null model ends the chain here, and no price list is requested.
	 */
	private void handleSessionDetail(String value) {
		SessionSingleModel mSessionSingleModel = JsonUtil.fromJson(value, SessionSingleModel.class);
		if (mSessionSingleModel != null) {
			if (!TextUtils.isEmpty(mSessionSingleModel.getSection_enabled())) {
				sectionEnabled = mSessionSingleModel.getSection_enabled().equals("1");
				if (sectionEnabled) {
					if (!TextUtils.isEmpty(mSessionSingleModel.getSection_url())) {
						// The section URL is kept only when the switch bar is hidden; the
						// image-scale area is hidden in both cases.
						if (!showSwitchBar) {
							sectionUrl = mSessionSingleModel.getSection_url();
							imageScaleLayout.setVisibility(View.GONE);
						} else {
							imageScaleLayout.setVisibility(View.GONE);
						}
					}
				} else {
					// With sections disabled, a non-empty seat image URL shows the seat-map
					// button, which opens the image full screen.
					if (imageScaleLayout.getVisibility() == View.VISIBLE) {
						imageScaleLayout.setVisibility(View.GONE);
						Log.d("MSG", "setgone");
					}
					seatImageUrl = mSessionSingleModel.getSeat_img();
					if (!TextUtils.isEmpty(seatImageUrl)) {
						if (seatMapButton.getVisibility() == View.GONE) {
							seatMapButton.setVisibility(View.VISIBLE);
						}
						// fetchFlowerMessage may later replace this listener, so the response that
						// arrives last decides what the button does.
						seatMapButton.setOnClickListener((view) -> onSeatMapClick(view));
					}
				}
			}
			Log.d("MSG_ON_ITEM", "fragemt_session_ID" + sessionId);
			// The price list is requested only after the session detail arrives, so sectionEnabled
			// is already known when parsePriceList checks it. If the session request fails, its
			// error listener closes the loading dialog and says so, and no price list is requested.
			loadFreePriceList(eventId, sessionId, false);
		}
	}

	private void onSeatMapClick(View view) {
		showSeatImage(seatImageUrl);
	}

	/**
	 * Fetches the per-quantity offers of one tier. index is the tier's position in priceList and
	 * is carried to parsePriceObject for the package flag. A missing user id or token is sent as
	 * "0", and failures are ignored, so the previous offers stay on screen.
	 */
	protected void loadPriceObject(final String eventId, final String sessionId, final String priceId, final int index) {
		String userId = PrefsHelper.getString2(activity, "User_Id");
		String token = PrefsHelper.getToken(activity);
		if (TextUtils.isEmpty(userId)) {
			userId = "0";
		}
		if (TextUtils.isEmpty(token)) {
			token = "0";
		}
		final String userIdValue = userId;
		final String tokenValue = token;
		RequestParams params = new RequestParams(new String[] { "event_id", eventId, "session_id", sessionId,
				"timestamp", SignUtil.currentTimestamp() });
		params.addParams(new String[] { "user_id", userIdValue, "token", tokenValue, "event_id", eventId,
				"session_id", sessionId, "event_price_id", priceId, "v", "1" });
		com.lidroid.xutils.http.RequestParams mParams = params.getParams();
		String postUrl = apiInfo.getFREEPRICEOBJECT();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, mParams, postUrl, (value) -> {
			String action4GridListData = (String) value.result;
			if (isDebug()) {
				Log.i("MSG", "pricelist" + value.result);
			}
			if (!TextUtils.isEmpty(action4GridListData)) {
				parsePriceObject(action4GridListData, priceId, index);
			}
		}, (error) -> ignoreError(error), activity);
	}

	/**
	 * Turns one tier's offer response into the quantity lists and sets the unit price, the total
	 * and the selector range.
	 */
	private void parsePriceObject(String value, String price_id, final int index) {
		String is_package = priceList.get(index).getIs_package();
		// The response keys the offers by price id; renaming that key lets parsePriceObjects read
		// a fixed name. For price_id "57", the text {"57":{ becomes {"price_object":{.
		String imapKey = "{\"" + price_id + "\":{";
		// The match is on exact text, so a response that formats the key any other way updates
		// nothing.
		if (value.contains(imapKey)) {
			value = value.replace(imapKey, "{\"price_object\":{");
			if (isDebug()) {
				Log.d("MSG", "resultRepace" + value);
			}
			parsePriceObjects(value);
			if (priceObjects != null && priceObjects.size() > 0) {
				// A selector value of NONE counts as one ticket for the total.
				int quanity = numberSelector.getCurrentVaule();
				if (quanity == NONE) {
					quanity = 1;
				}
				// An empty section id in the holder means no quantity has been chosen yet, so the
				// smallest offered quantity is used.
				if (TextUtils.isEmpty(getSelectionHelper().getSectionId())) {
					String price = priceObjects.get(0).optString("price");
					if (!TextUtils.isEmpty(price)) {
						// The total is the unit price times the smallest quantity, which the
						// selector is set to below. A unit price of 380 with 2 tickets shows 760.
						String totalPrice = CommonHelper.multiply(
								Double.parseDouble(CommonHelper.formatDecimalString(price)), firstIndex);
						priceLabel.setText(CommonHelper.trimTrailingZeros(totalPrice));
						if (is_package != null && is_package.equals("1")) {
							priceValue.setText(String.format("%s元/套", CommonHelper.formatDecimalString(price)));

						} else {
							priceValue.setText(String.format("%s元/张", CommonHelper.formatDecimalString(price)));
						}
					}
					// In this fragment the holder's section id slot carries the chosen quantity as
					// a string.
					getSelectionHelper().setSectionId(firstIndex + "");
					setNumberRange(numberSelector, firstIndex, lastIndex, firstIndex);
					if (isDebug()) {
						Log.d("MSG", "无选中张数" + firstIndex + " 金额" + price + "initNumberSelector" + currentPosition);
					}
				} else {
					// A quantity chosen earlier is kept if the new tier still offers it. With keys
					// "2", "3" and "5" and a stored "5", the price comes from the "5" entry.
					int canChooseIndex = Integer.parseInt(getSelectionHelper().getSectionId());
					if (!TextUtils.isEmpty(getSelectionHelper().getPriceId())) {
						if (priceObjectMap != null && priceObjectMap.size() > 0) {
							JSONObject quntity1 = priceObjectMap.get(canChooseIndex + "");
							if (quntity1 != null) {
								String price = quntity1.optString("price");
								if (!TextUtils.isEmpty(price)) {
									// Here the total uses the selector's value, not the stored
									// quantity: a unit price of 200 with the selector at 3 shows
									// 600.
									String totalPrice = CommonHelper.multiply(
											Double.parseDouble(CommonHelper.formatDecimalString(price)), quanity);
									priceLabel.setText(CommonHelper.trimTrailingZeros(totalPrice));
									if (is_package != null && is_package.equals("1")) {
										priceValue.setText(String.format("%s元/套", CommonHelper.formatDecimalString(
												price)));

									} else {
										priceValue.setText(String.format("%s元/张", CommonHelper.formatDecimalString(
												price)));
									}
								}
								getSelectionHelper().setSectionId(canChooseIndex + "");
								setNumberRange(numberSelector, canChooseIndex, lastIndex, firstIndex);
								// Walks the sorted map keys to find the position of the stored
								// quantity. For keys "2", "3" and "5" and a stored "5",
								// currentPosition becomes 2.
								int value2 = 0;
								for (String key : priceObjectMap.keySet()) {
									if (key.equals(canChooseIndex + "")) {
										currentPosition = value2;
										if (isDebug()) {
											Log.d("MSG", "已有选中张数initNumberSelector " + currentPosition);
										}
										break;
									} else {
										value2++;
										if (isDebug()) {
											Log.d("MSG", "已有选中张数imapkey " + key);
										}
									}
								}
								if (isDebug()) {
									Log.d("MSG", "已有选中张数" + canChooseIndex + " 金额" + price + "initNumberSelector"
											+ currentPosition);
								}
							} else {
								// The stored quantity is not offered by this tier, so the smallest
								// quantity and its price take over.
								String price = priceObjects.get(0).optString("price");
								if (!TextUtils.isEmpty(price)) {
									String totalPrice = CommonHelper.multiply(
											Double.parseDouble(CommonHelper.formatDecimalString(price)), firstIndex);
									priceLabel.setText(CommonHelper.trimTrailingZeros(totalPrice));
									if (is_package != null && is_package.equals("1")) {
										priceValue.setText(String.format("%s元/套", CommonHelper.formatDecimalString(
												price)));

									} else {
										priceValue.setText(String.format("%s元/张", CommonHelper.formatDecimalString(
												price)));
									}
								}
								getSelectionHelper().setSectionId(firstIndex + "");
								setNumberRange(numberSelector, firstIndex, lastIndex, firstIndex);
								if (isDebug()) {
									Log.d("MSG", "已有选中张数但无该张数" + canChooseIndex + " 金额" + price
											+ "initNumberSelector" + currentPosition);
								}

							}

						}
					}
				}

			}
		}
	}

	/**
	 * Rebuilds the quantity lists from scratch by checking keys "1" to "6" of list.price_object in
	 * ascending order. Other keys and values that are not objects are ignored, so keys "2", "3",
	 * "5" and "8" give quantityKeys "2", "3", "5".
	 */
	private void parsePriceObjects(String value) {
		if (priceObjects.size() > 0) {
			priceObjects.clear();
		}
		if (quantityKeys.size() > 0) {
			quantityKeys.clear();
		}
		if (priceObjectMap != null && priceObjectMap.size() > 0) {
			priceObjectMap.clear();
		}
		// Resetting first means a response without price_object leaves empty lists and NONE
		// markers, not the previous tier's offers.
		firstIndex = NONE;
		lastIndex = NONE;
		currentPosition = NONE;
		try {
			JSONObject jsonObjectPrice = new JSONObject(value);
			/**
			 * 获取list集合
			 */
			if (jsonObjectPrice.has("list")) {
				JSONObject list = jsonObjectPrice.optJSONObject("list");
				if (list != null) {
					if (list.has("price_object")) {
						JSONObject price_object = list.optJSONObject("price_object");
						if (price_object != null) {
							if (price_object.has("1")) {
								JSONObject quntity1 = price_object.optJSONObject("1");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 1;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("1", quntity1);
									lastIndex = 1;
									quantityKeys.add("1");
								}
							}
							if (price_object.has("2")) {
								JSONObject quntity1 = price_object.optJSONObject("2");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 2;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("2", quntity1);
									lastIndex = 2;
									quantityKeys.add("2");
								}
							}
							if (price_object.has("3")) {
								JSONObject quntity1 = price_object.optJSONObject("3");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 3;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("3", quntity1);
									lastIndex = 3;
									quantityKeys.add("3");
								}
							}
							if (price_object.has("4")) {
								JSONObject quntity1 = price_object.optJSONObject("4");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 4;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("4", quntity1);
									lastIndex = 4;
									quantityKeys.add("4");
								}
							}
							if (price_object.has("5")) {
								JSONObject quntity1 = price_object.optJSONObject("5");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 5;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("5", quntity1);
									lastIndex = 5;
									quantityKeys.add("5");
								}
							}
							if (price_object.has("6")) {
								JSONObject quntity1 = price_object.optJSONObject("6");
								if (quntity1 != null) {
									if (firstIndex == NONE) {
										firstIndex = 6;
									}
									priceObjects.add(quntity1);
									priceObjectMap.put("6", quntity1);
									lastIndex = 6;
									quantityKeys.add("6");
								}
							}
						}

						// Set to 0 whenever price_object is present, even if none of keys 1 to 6
						// matched. onclick then finds an empty list and shows the no-ticket toast.
						currentPosition = 0;
					}
				}

			}
		} catch (JSONException e) {
			// On malformed JSON the lists stay as they were just cleared.
			e.printStackTrace();
		}

	}

	/**
	 * Closes the loading dialog only while the activity is alive, then reveals the content with a
	 * fade-in.
	 */
	private void showContent() {
		if (activity != null && !activity.isFinishing()) {
			if (loadingDialog != null) {
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		}
		if (rootContent.getVisibility() == View.INVISIBLE) {
			rootContent.setVisibility(View.VISIBLE);
		}
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.abc_fade_in);
		rootContent.setAnimation(animation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Opens the seat image in a full-screen dialog with a pinch-zoom view, loaded by ImageLoader;
	 * the close button dismisses it.
	 */
	private void showSeatImage(String imageUrl) {
		new AlertDialog.Builder(activity, 3);
		imageDialog = new FullScreenDialog(activity);
		View image_View = View.inflate(activity, R.layout.taostimageview, null);
		ImageButton btnClose = (ImageButton) image_View.findViewById(R.id.ib_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (imageDialog != null && imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
			}
		});
		PinchImageView mImageView = (PinchImageView) image_View.findViewById(R.id.image_toast);
		imageDialog.setContentView(image_View);
		ImageLoader.getInstance().displayImage(imageUrl, mImageView);
		if (!imageDialog.isShowing()) {
			imageDialog.show();
		}
	}

	/**
	 * Stores every value under the key that readArguments reads back, with lan and lon as the
	 * location coordinates.
	 */
	public static FreeSelectSessionFragment newInstance(String event_id, String session_id, String title,
			String venue, String startTime, String lan, String lon, boolean showSwitchBar, String mflowerId,
			String cat_id) {
		Bundle args = new Bundle();
		args.putString("event_id", event_id);
		args.putString("session_id", session_id);
		args.putString("FragmentTitle", title);
		args.putString("venue", venue);
		args.putString("startTime", startTime);
		args.putString("lan", lan);
		args.putString("lon", lon);
		args.putBoolean("show_switch_bar", showSwitchBar);
		args.putString("mflower_id", mflowerId);
		args.putString("cate_id", cat_id);
		FreeSelectSessionFragment fragment = new FreeSelectSessionFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Pulling down reloads the price list in refresh mode, which replaces priceList but does not
	 * rebuild the tier tags.
	 */
	private void initRefresh() {
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.themecolor, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadFreePriceList(eventId, sessionId, true);
			}
		});
	}

	/**
	 * The parameter order is current, max, min. Callers pass (firstIndex, lastIndex, firstIndex),
	 * so the selector starts at the smallest offered quantity.
	 */
	private void setNumberRange(NumberSelector numberSelector, int currentValue, int maxValue, int minValue) {
		numberSelector.initWithNumber(currentValue);
		numberSelector.setMaxNumber(maxValue);
		numberSelector.setMinNumber(minValue);
	}

	private void initNumberSelector() {
		numberSelector.setSubButtonStyle(R.drawable.shape_select_number, "#969696");
		numberSelector.setAddButtonStyle(R.drawable.shape_select_number, "#969696");
		numberSelector.setTextColor("#353535");
	}

	/**
	 * 停止刷新 关闭刷新控件
	 */
	private void stopRefreshing() {
		// Refreshes the tag adapter, then hides the spinner after 500 ms.
		if (tagAdapter != null) {
			tagAdapter.notifyDataChanged();
		}
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		}, 500);
	}

	/**
	 * Checks each tag view against the position: a tag equal to it is styled as checked. A
	 * sold-out tag (NONE) is also styled checked when its own index equals the position and greyed
	 * otherwise, and every other tag gets the normal dark style. Views without an Integer tag are
	 * skipped, and nothing changes while the fragment is detached.
	 */
	private void updateTagStyles(List<View> mTagViews, int gotTag, int currentIndex) {
		for (int i = 0; i < mTagViews.size(); i++) {
			TextView tagview = (TextView) mTagViews.get(i);
			if (tagview.getTag() != null) {
				int tag = ((Integer) mTagViews.get(i).getTag()).intValue();
				if (isAdded()) {
					if (tag != currentIndex) {
						if (tag == NONE) {
							if (i == currentIndex) {
								tagview.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.free_selection_item_checked_bg));
								tagview.setTextColor(getResources().getColor(R.color.themecolor));
							} else {
								tagview.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.free_selection_normal_bg));
								tagview.setTextColor(Color.parseColor("#e5e5e5"));
							}
						} else {
							tagview.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.free_selection_normal_bg));
							tagview.setTextColor(Color.parseColor("#1E1E1E"));
						}
					} else {
						tagview.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.free_selection_item_checked_bg));
						tagview.setTextColor(getResources().getColor(R.color.themecolor));
					}
				}
			}
		}
	}

	/**
	 * 显示加载动画 loading
	 */
	private void showLoadingDialog() {
		// The dialog is created once and reused on later calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingCircleDialog(activity);
		}
		loadingDialog.show();
	}

	/**
	 * The grab button is shown either way. Without the switch bar, the switch is made unclickable
	 * and its seat text greyed.
	 */
	protected void initSwitchBar() {
		RelativeLayout controlBar = (RelativeLayout) rootView.findViewById(R.id.layout_switch_bar);
		this.switchButton = (SwitchButton) rootView.findViewById(R.id.sbt_switch);
		if (showSwitchBar) {
			grabButton.setVisibility(View.VISIBLE);
		} else {
			grabButton.setVisibility(View.VISIBLE);
			switchButton.setClickable(false);
			TextView mSeatText = (TextView) controlBar.findViewById(R.id.tv_seat_text);
			if (isAdded()) {
				mSeatText.setTextColor(getResources().getColor(R.color.fontgrey));
			}
		}

	}

	@Override
	public void onclick(boolean pluse) {

		// The package flag is taken from the selected tier in priceList, or the first when none is
		// selected, so priceList must be loaded and non-empty before the selector buttons are used.
		final String is_package = priceList.get(selectedIndex == NONE ? 0 : selectedIndex).getIs_package();
		// Plus moves to the next offered quantity in quantityKeys, not to value + 1: with keys
		// "2", "3" and "5", the selector goes 2, 3, 5.
		if (pluse) {
			// The next position must exist. With an empty list, currentPosition is NONE or 0, this
			// test fails, and the else branch shows the no-ticket toast.
			if (currentPosition < priceObjects.size() - 1) {
				currentPosition++;
				final String value = quantityKeys.get(currentPosition);
				getSelectionHelper().setSectionId(value);
				numberSelector.setCurrentETText(Integer.valueOf(value));
				JSONObject secondItem = priceObjects.get(currentPosition);
				JSONObject firstItem = priceObjects.get(currentPosition - 1);
				if (secondItem != null) {
					if (secondItem.has("price")) {
						String secondPrice = secondItem.optString("price");
						if (!TextUtils.isEmpty(secondPrice)) {
							// The total is the new quantity's unit price times the selector value
							// read after setCurrentETText has been given the new key.
							String price = CommonHelper.multiply(
									Double.parseDouble(CommonHelper.formatDecimalString(secondPrice)),
									numberSelector.getCurrentVaule());
							priceLabel.setText(CommonHelper.trimTrailingZeros(price));
							if (is_package != null && is_package.equals("1")) {
								priceValue.setText(String.format("%s元/套", CommonHelper
										.formatDecimalString(secondPrice)));

							} else {
								priceValue.setText(String.format("%s元/张", CommonHelper
										.formatDecimalString(secondPrice)));
							}
						}
						// 与前一个张数的单价不同时提示价格波动
						if (firstItem != null) {
							if (firstItem.has("price")) {
								String firstPrice = firstItem.optString("price");
								if (firstPrice != null && secondPrice != null) {
									if (!firstPrice.equals(secondPrice)) {
										ToastHelper.getInstance(getActivity()).showShort(getActivity(), "票源来自不同商家，价格有所波动");
									}
								}
							}
						}
					}

				}
			} else {
				// At the top quantity the toast names the largest offered quantity; with no offers
				// it says the tier has no tickets.
				if (quantityKeys != null && quantityKeys.size() > 0) {
					final String value = quantityKeys.get(currentPosition);
					DialogUtils.showShortToast(activity, "已达到最大选择张数" + value);
				} else {
					DialogUtils.showShortToast(activity, "该票档暂无售票");
				}

			}
		} else {
			// Minus steps back one offered quantity and updates the holder, the selector and the
			// prices, but shows no price-change notice.
			if (currentPosition > 0) {
				currentPosition--;
				final String value = quantityKeys.get(currentPosition);
				getSelectionHelper().setSectionId(value);
				numberSelector.setCurrentETText(Integer.valueOf(value));
				JSONObject secondItem = priceObjects.get(currentPosition);
				Log.d("MSG", "value" + value);
				if (secondItem != null) {
					if (secondItem.has("price")) {
						String secondPrice = secondItem.optString("price");
						if (!TextUtils.isEmpty(secondPrice)) {
							String price = CommonHelper.multiply(
									Double.parseDouble(CommonHelper.formatDecimalString(secondPrice)),
									numberSelector.getCurrentVaule());
							priceLabel.setText(CommonHelper.trimTrailingZeros(price));
							if (is_package != null && is_package.equals("1")) {
								priceValue.setText(String.format("%s元/套", CommonHelper
										.formatDecimalString(secondPrice)));

							} else {
								priceValue.setText(String.format("%s元/张", CommonHelper
										.formatDecimalString(secondPrice)));
							}
						}

					}

				}
			} else {
				// At position 0 the toast names the smallest offered quantity.
				if (quantityKeys != null && quantityKeys.size() > 0) {
					final String value = quantityKeys.get(currentPosition);
					DialogUtils.showShortToast(activity, "已达到最小选择张数" + value);
				} else {
					DialogUtils.showShortToast(activity, "该票档暂无售票");
				}
			}
		}
	}

	/**
	 * Runs when the section-map page finishes loading; it switches the activity to price mode "2"
	 * and shows the section for the holder's price id.
	 */
	@Override
	public void onFinished() {
		BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
		mActivity.setPriceMode("2");
		mActivity.showPriceSection(getSelectionHelper().getPriceId());
	}

	/**
	 * value is the quantity key chosen on the selector. The matching offer's fields are copied
	 * into a serializable bean along with the session id.
	 */
	protected void openTicketDetail(final int value) {

		Intent intent = new Intent(activity, NewTicketDetail.class);
		JSONObject currentItem = null;
		if (priceObjectMap != null && priceObjectMap.size() > 0) {
			if (priceObjectMap.containsKey(value + "")) {
				currentItem = priceObjectMap.get(value + "");
			}
		}
		// With no offer for that quantity, the order screen is still started, but without the
		// ticket and event extras.
		if (currentItem != null) {
			intent.putExtra("typeFrom", "isFromFreePager");
			intent.putExtra("FragmentTitle", title);
			intent.putExtra("venue", venue);
			intent.putExtra("cate_id", cateId);
			intent.putExtra("startTime", startTime);
			Bundle bundle = new Bundle();
			PriceLevelBean.ListBean.PriceObjectBean.Quntity1 myFreeTicket = new PriceLevelBean.ListBean.PriceObjectBean.Quntity1();
			if (currentItem.has("original_price")) {
				myFreeTicket.setOriginal_price(currentItem.optString("original_price"));
			}
			if (currentItem.has("price")) {
				myFreeTicket.setPrice(currentItem.optString("price"));
			}
			if (currentItem.has("row")) {
				myFreeTicket.setRow(currentItem.optString("row"));
			}
			if (currentItem.has("delivery")) {
				myFreeTicket.setDelivery(currentItem.optString("delivery"));
			}
			if (currentItem.has("deposit")) {
				myFreeTicket.setDeposit(currentItem.optString("deposit"));
			}
			if (currentItem.has("section")) {
				myFreeTicket.setSection(currentItem.optString("section"));
			}
			if (currentItem.has("leave_single")) {
				myFreeTicket.setLeave_single(currentItem.optString("leave_single"));
			}
			if (currentItem.has("splits")) {
				myFreeTicket.setSplits(currentItem.optString("splits"));
			}
			if (currentItem.has("splits_number")) {
				myFreeTicket.setSplits_number(currentItem.optString("splits_number"));
			}
			if (value != NONE) {
				Log.d("MSG", "value" + value);
				myFreeTicket.setQuantity(value + "");
			}
			if (currentItem.has("note")) {
				myFreeTicket.setNote(currentItem.optString("note"));
			}
			if (currentItem.has("id")) {
				myFreeTicket.setId(currentItem.optString("id"));
			}
			if (currentItem.has("event_id")) {
				myFreeTicket.setEvent_id(currentItem.optString("event_id"));
			}
			if (currentItem.has("wenhui")) {
				myFreeTicket.setWenhui(currentItem.optString("wenhui"));
			}
			if (currentItem.has("premium")) {
				myFreeTicket.setPremium(currentItem.optString("premium"));
			}
			myFreeTicket.setSessionID(sessionId);
			bundle.putSerializable("MyFreeTicket", myFreeTicket);
			intent.putExtra("lantitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	/**
	 * Choosing a different row selects that tier. Choosing the same row again clears the choice
	 * and falls back to the first tier that has tickets.
	 */
	@Override
	public void onRowSelected(String priceId) {
		Log.d("MSG", "priceID" + priceId);
		if (!TextUtils.isEmpty(priceId)) {
			// 判断选中的ID是否一致，一致则改去初始选项
			if (!selectedPriceId.equals(priceId)) {
				getSelectionHelper().setPriceId(priceId);
				selectedPriceId = priceId;
				selectPriceById(priceList, priceId);
			} else {
				selectedPriceId = "";
				getSelectionHelper().setPriceId("");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						selectFirstAvailable(priceList);
					}
				});
			}
		}

	}

	/**
	 * With isShowOn false the dialog has two buttons, "确定" and "取消"; otherwise it has a single
	 * "知道了" button. Every button only dismisses the dialog.
	 */
	private void showConfirmDialog(String msgTitle, String msgContent, boolean isShowOn) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage(msgContent);
		builder.setTitle(msgTitle);
		if (!isShowOn) {
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setNeutralButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}

		dialog = builder.create();
		builder.hideHook();
		dialog.show();
	}

	/**
	 * Builds a GET URL from the user id, token, show time, platform "2" and event id, appending
	 * the values without URL encoding.
	 */
	private void fetchFlowerMessage() {
		String baseUrl = apiInfo.getServerurlHttp() + "/happymh/get-drama/";
		StringBuffer buffer = new StringBuffer();
		SignUtil.currentTimestamp();
		buffer.append(baseUrl);
		buffer.append("?");
		buffer.append("user_id=");
		buffer.append(PrefsHelper.getString2(activity, "User_Id"));
		buffer.append("&token=");
		buffer.append(PrefsHelper.getToken(activity));
		buffer.append("&show_time=");
		buffer.append(startTime);
		buffer.append("&platform=");
		buffer.append("2");
		buffer.append("&event_id=");
		buffer.append(eventId);
		Log.d("MSG", "stringBuffer" + baseUrl);

		new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, buffer.toString(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> response) {
				String flowerTitle = response.result;
				Log.d("MSG", "on sucess" + flowerTitle);
				if (!TextUtils.isEmpty(flowerTitle)) {
					try {
						// Only a non-empty result.message changes the screen; other bodies leave
						// the button as it was.
						JSONObject baseObject = new JSONObject(flowerTitle).optJSONObject("result");
						if (baseObject != null && baseObject.has("message")) {
							flowerMessage = baseObject.optString("message");
						}
						Log.d("MSG", "mflower" + flowerMessage);
						if (!TextUtils.isEmpty(flowerMessage)) {
							if (seatMapButton.getVisibility() == View.GONE) {
								seatMapButton.setVisibility(View.VISIBLE);
							}
							BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
							seatMapButton.setText("选座购买");
							Log.d("MSG", "选座购买");
							// This replaces the seat-image listener set in handleSessionDetail, so
							// the button opens the activity's seat selection.
							seatMapButton.setOnClickListener((view) -> onSeatSelectClick(view));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			private void onSeatSelectClick(View view) {
				BuyTicketSingleDetail mActivity = (BuyTicketSingleDetail) activity;
				if (mActivity != null) {
					mActivity.openSeatSelection();
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String msg) {
				Log.d("MSG", "on error" + msg);
			}
		});
	}

	/**
	 * Error listener for the offer request; failures there are dropped on purpose.
	 */
	private static void ignoreError(String error) {

	}

}
