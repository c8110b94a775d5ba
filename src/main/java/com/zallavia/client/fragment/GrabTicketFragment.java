/*
 * Lets a user set up or edit a ticket grab: one original price tag, a quantity, a maximum offer, a
 * mode (order automatically below budget, or only notify) and a delivery address, which are then
 * sent to the server. The argument bundle picks the path: a session model means the detail screen
 * hosts it and a grab is created, while a saved grab alone means the list screen hosts it and that
 * grab is loaded and updated. PriceInfo gathers the choices, and checkPermission, filled by an
 * asynchronous reply, steers delivery, limits and the commit checks. onCreateView runs
 * loadArguments, initViews, then bindListeners.
 */
package com.zallavia.client.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.improve.json.RoundedCornersTransformation;
import com.zallavia.client.model.GrabCheckPermissionModel;
import com.zallavia.client.model.GrabTicketModel;
import com.zallavia.client.model.GrabTicketOrderModel;
import com.zallavia.client.model.MaxPrice;
import com.zallavia.client.model.SessionSingleModel;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.GrabTicketListActivity;
import com.zallavia.client.processactivity.URLPager;
import com.zallavia.client.processactivity.WithDrawSetWD;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.resetactivity.UserResetAddress;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.MyEditText;
import com.zallavia.client.view.NumberSelector;
import com.zallavia.client.view.ReboundScrollView;
import com.zallavia.client.view.flowlayout.FlowLayout;
import com.zallavia.client.view.flowlayout.TagAdapter;
import com.zallavia.client.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//抢票的Fragment
public class GrabTicketFragment extends Fragment{
	
	/**
	 * Host activity, set in loadArguments by casting getActivity() to the host type of the entry
	 * path; most requests, toasts and dialogs use it as their context.
	 */
	public FragmentActivity activity;
	
	/**
	 * Filled by loadArguments from the bundle. venue is read only on the list path, and on that
	 * path fragmentTitle is later replaced by the event name from handleGrabInfo.
	 */
	private String fragmentTitle;// 动态赋值
	private String venue;// 动态赋值
	private String calendar;// 动态赋值
	private String sessionId; // 动态赋值
	private String eventId; // 动态赋值
	
	/**
	 * Saved grab handed in by the list screen; with sessionModel null it selects the edit path,
	 * where updateGrab is sent instead of createGrab.
	 */
	private GrabTicketModel.GrabTicketInfoModel grabInfo;
	
	/**
	 * Session handed in by the detail screen; when non-null it selects the create path, and most
	 * branches test it before grabInfo.
	 */
	private SessionSingleModel sessionModel;
	/**
	 * Prices offered for the tags, taken from sessionModel or, on the list path, from the
	 * handleGrabInfo reply; an index here is the same as a tag position and a priceNames index.
	 */
	private ArrayList<SessionSingleModel.SessionItem> priceList;// 抢票价格列表
	
	/**
	 * One label per price, in priceList order: the price's name, or its price string when the name
	 * is empty.
	 */
	private String[] priceNames;
	/**
	 * Every tag view the adapter inflates, each tagged with its position; getView appends to it
	 * and updateTagStates recolours all of them.
	 */
	private List<View> priceViews = new ArrayList<View>();
	private TagAdapter<String> tagAdapter ; 
	private TagFlowLayout tagLayout ; 
	private RelativeLayout cashLayout;
	private RelativeLayout alertLayout;
	
	private View rootView;
	private ImageButton closeButton;// 关闭提示
	private RelativeLayout cancelAlertLayout;
	private TextView alertText;
	private RelativeLayout launchDetailLayout;
	
	private CheckBox autoCashCheck; //自动下单
	private CheckBox alertCheck; //消息提醒
	
	private NumberSelector numberSelector;
	
	private EditText offerEdit;
	private TextView postMethodText;
	private TextView phoneText;
	private TextView addressText;
	private ImageView arrowRight;
	/**
	 * Its height sets how far above the offer field showTip places the popup.
	 */
	private TextView pivotText;// 用于显示精确的pop对准点
	private TextView titleText;
	private TextView venueText;
	private TextView addressEmptyText;
	private RelativeLayout addressSelectLayout;
	
	private TextView defaultText; // 默认地址
	
	/**
	 * Parsed reply of the permission request. Commit does nothing until it exists, and its
	 * delivery, pay password and remaining grab count decide the later checks.
	 */
	private GrabCheckPermissionModel checkPermission;
	
	private ApiInfo apiInfo = ApiInfo.getInstance();
	private Button commitButton; //提交按钮
	private Button agreementButton; //协议按钮
	
	private UserAddressModel userAddressModel;
	/**
	 * Address the user picked or that handleAddress chose; commit requires it when delivery is
	 * "1".
	 */
	private UserAddressModel.Address selectedAddress;
 	
	
	/**
	 * Flags from the latest price check reply, both reset to 0 before each parse so a missing key
	 * counts as not set.
	 */
	private int ticketAvailable;
	private int priceTooLow;
	private CustomDialog confirmDialog = null;
	
	/**
	 * Tip popup now shown by showTip; each call replaces it, and onDestroy dismisses it if it is
	 * still up.
	 */
	private PopupWindow tipPopup;
	/**
	 * Pay password dialog. While it shows, a keyboard close does not start a price check, and
	 * create or update callbacks dismiss it.
	 */
	private AlertDialog inputDialog;
	
	/**
	 * Current choices; loadArguments puts a new empty one in place on every onCreateView.
	 */
	private PriceInfo priceInfo;
	/**
	 * Extra that tells the address screen it was opened to pick an address.
	 */
	public static final String ADDRESS_SELECT_KEY = "GrabTicketAddrassSelect";
	
	private ImageView caveImage;
	/**
	 * commitButton is looked up before loadArguments because the list path relabels it there;
	 * loadArguments runs before initViews, which shows the title, venue and time read from the
	 * bundle and starts requests with its session and event ids.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		rootView = inflater.inflate(R.layout.fragment_grabticket, container, false);
		commitButton = (Button) rootView.findViewById(R.id.btn_bottomCommit);
		agreementButton = (Button) rootView.findViewById(R.id.btn_agreement);
		defaultText = (TextView) rootView.findViewById(R.id.tv_defaulttext);
		launchDetailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_launchdetail);
		alertText = (TextView) rootView.findViewById(R.id.tv_alert_dailoge);
		// Uses activity, which loadArguments sets further down in this method; a click can only
		// come once the view is on screen, after that.
		agreementButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,URLPager.class);
				intent.putExtra("URL",  "https://m.ticketapp.example/article/qpprotocol.html?p=2");
				intent.putExtra("title", "抢票协议");
				activity.startActivity(intent);
				
			}
		});
		loadArguments(inflater);
		numberSelector = (NumberSelector)rootView.findViewById(R.id.numberselector);
		ReboundScrollView reboundScrollView = (ReboundScrollView) rootView.findViewById(R.id.reboundscrollview);
		initViews(inflater);
		bindListeners();
		return rootView;
	}
	
	//读取传入的参数
	private void loadArguments(LayoutInflater inflater) {
		// A new empty PriceInfo is set first so a recreated view starts without an earlier
		// selection. With no bundle, or with neither model in it, no path is chosen and no tags
		// are built.
		Bundle arguments = getArguments();
		setPriceInfo(new PriceInfo());
		if(arguments != null){
			sessionModel = (SessionSingleModel) arguments.getSerializable("naitvePriceList");
			grabInfo = (GrabTicketModel.GrabTicketInfoModel) arguments.getSerializable("GrabInfoFromList");
			if(sessionModel != null){ //详情拉起的
				activity = (BuyTicketSingleDetail) getActivity();
				fragmentTitle = arguments.getString("FragmentTitle");
				calendar = arguments.getString("calender");
				eventId = arguments.getString("event_id");
				sessionId = arguments.getString("session_id");
				grabInfo = (GrabTicketModel.GrabTicketInfoModel) arguments.getSerializable("GrabInfoFromList");
				priceList = sessionModel.getPrice_list();
				
				// An empty name falls back to the price, so a price with name "" and price "380"
				// gets the tag "380". An empty list shows a toast and builds no tags, so commit
				// later stops at its "select price" check.
				if(priceList!=null && priceList.size()>0){
					priceNames = new String[priceList.size()];
					for (int i = 0; i < priceList.size(); i++) {
						String name = priceList.get(i).getName();
						if(!TextUtils.isEmpty(name)){
							priceNames[i] = name;
						} else {
							String price = priceList.get(i).getPrice();
							priceNames[i] = price;
						}
					}
					
					setupPriceTags(inflater,rootView);
				}else{
					DialogUtils.showShortToast(activity, "该项目暂无官方原价！");
				}
			}else if(grabInfo != null){ //列表拉起的
				activity = (GrabTicketListActivity) getActivity();
				// On the list path the commit button saves changes to an existing grab.
				commitButton.setText("保存");
				calendar = arguments.getString("calender");
				eventId = arguments.getString("event_id");
				sessionId = arguments.getString("session_id");
				venue = arguments.getString("venue");
				activity = (GrabTicketListActivity) getActivity();
				// Prices for this grab come from the server, so the tags are built later in
				// handleGrabInfo; the inflater is passed along for that.
				requestGrabInfo(grabInfo.getId(), inflater);
			}
		}
	}
	
	/**
	 * Finds the remaining views and shows the bundle values, then fills the saved grab or defaults
	 * to auto order, and starts the permission and recommended price requests whose replies fill
	 * the selector, cover, delivery texts and hint.
	 */
	private void initViews(LayoutInflater inflater) {
		autoCashCheck = (CheckBox) rootView.findViewById(R.id.cb_autoCash);
		alertCheck = (CheckBox) rootView.findViewById(R.id.cb_alert);
		closeButton = (ImageButton) rootView.findViewById(R.id.ib_grab_close);
		cashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cash);
		alertLayout = (RelativeLayout) rootView.findViewById(R.id.rl_alert);
		offerEdit = (EditText) rootView.findViewById(R.id.et_offer_price);
		offerEdit.setTag("offer");
		postMethodText = (TextView) rootView.findViewById(R.id.tv_postMethod);
		phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
		addressText = (TextView) rootView.findViewById(R.id.tv_address);
		arrowRight = (ImageView) rootView.findViewById(R.id.iv_arrowright);
		pivotText = (TextView) rootView.findViewById(R.id.tv_pivot);
		addressEmptyText = (TextView) rootView.findViewById(R.id.tv_address_empty);
		titleText = (TextView) rootView.findViewById(R.id.tv_grab_title);
		venueText = (TextView) rootView.findViewById(R.id.tv_grab_venue);
		TextView timeText = (TextView) rootView.findViewById(R.id.tv_calender);
		cancelAlertLayout = (RelativeLayout) rootView.findViewById(R.id.rl_grab_head_cancle_alert);
		addressSelectLayout = (RelativeLayout) rootView.findViewById(R.id.rl_address_select);
		
		if(!TextUtils.isEmpty(fragmentTitle)){
			titleText.setText(fragmentTitle);
		}
		if(!TextUtils.isEmpty(venue)){
			venueText.setText(venue);
		}
		// The time text is cut at the first opening parenthesis, full width checked before ASCII;
		// "19:30（Wed）" shows as "19:30", and text without either is shown whole.
		if(!TextUtils.isEmpty(calendar)){
			if(calendar.contains("（")){
				timeText.setText(calendar.substring(0, calendar.indexOf("（")));
			}else if(calendar.contains("(")){
				timeText.setText(calendar.substring(0, calendar.indexOf("(")));
			}else{
				timeText.setText(calendar);
			}
		}
		caveImage = (ImageView) rootView.findViewById(R.id.iv_cave);
		
	
		// List path: restore the saved mode and offer, and let the header open the detail screen
		// for this grab's event and session.
		if (grabInfo != null) { //GrabTicketListActivity
			
			fillGrabInfo(grabInfo);
			
			launchDetailLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点击进入详情页
					Intent intent = new Intent(activity, BuyTicketSingleDetail.class);
					intent.putExtra("venueName", venue);
					intent.putExtra("mevent_id", grabInfo.getEvent_id());
					intent.putExtra("session_id", grabInfo.getSession_id());
					intent.putExtra("title",fragmentTitle);
					intent.putExtra("venue", venue);
					intent.putExtra("meventid", grabInfo.getEvent_id());
					intent.putExtra("msessionid", grabInfo.getSession_id());
					intent.putExtra("time", grabInfo.getStart_time());
					intent.putExtra("venueName", venue);
					intent.putExtra("lan", "");
					intent.putExtra("lon", "");
					intent.putExtra("startTime", grabInfo.getStart_time());
					intent.putExtra("isSellerShop", false);
					activity.startActivity(intent);
					
				}
			});
			
			
		} else if(sessionModel != null){
			autoCashCheck.setChecked(true);
		}
		// requestRapidList reads the selected price id now; on the detail path setupPriceTags has
		// already set it during loadArguments.
		checkPermissionRequest(sessionId, eventId);
		requestRapidList(sessionId, eventId);
	}

	
	/**
	 * Posts the grab id with a timestamp; the reply goes to handleGrabInfo with the inflater so
	 * the tags can be built then. A failed request is ignored and leaves the tag area empty.
	 */
	private void requestGrabInfo(String grabId,final LayoutInflater inflater) {
		String time = SignUtil.currentTimestamp();
		// Pairs alternate key and value, as in every request built in this class.
		String [] values = {"ticket_grab_id",grabId,"timestamp",time};
		RequestParams tempParams = new RequestParams(values);

		tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",PrefsHelper.getToken(activity),"ticket_grab_id",grabId});
		com.lidroid.xutils.http.RequestParams getInfo = tempParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				getInfo, //params
				apiInfo.getGRABGET(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						Log.d("MSG","get getInfo"+ data);
						handleGrabInfo(data,inflater);
						
					}
				},
	
	
				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
					}
				},activity);
		
	}
	
	
	/**
	 * Parses the reply with Gson, shows the event name as the title and builds the price tags from
	 * its price list. A null model changes nothing, and a missing or empty price list leaves the
	 * tags unbuilt.
	 */
	protected void handleGrabInfo(String data, LayoutInflater inflater) {
		Gson gson = new Gson();
		GrabTicketOrderModel model = gson.fromJson(data, GrabTicketOrderModel.class);
		if(model != null){
			if(model.getEvent() != null){
				fragmentTitle = model.getEvent().getName();
				
				if(!TextUtils.isEmpty(fragmentTitle)){
					titleText.setText(fragmentTitle);
				}
				if(!TextUtils.isEmpty(venue)){
					venueText.setText(venue);
				}
				// Delivery "2" is the pickup case (handlePermission labels it as self pickup), so
				// the venue is shown as the address.
				if(grabInfo!=null&&grabInfo.getDelivery().equals("2")){
					addressText.setText("地址: "+venue);
				}
				

				Log.d("MSG", "title" + fragmentTitle);
			}
			priceList = model.getPrice_list();
			
			if(priceList!=null && priceList.size()>0){
				priceNames = new String[priceList.size()];
				for (int i = 0; i < priceList.size(); i++) {
					String name = priceList.get(i).getName();
					if(!TextUtils.isEmpty(name)){
						priceNames[i] = name;
					} else {
						String price = priceList.get(i).getPrice();
						priceNames[i] = price;
					}
				}
				
				setupPriceTags(inflater,rootView);
			}
		}
		
		
		
	}

	/**
	 * Restores the saved mode and offer. If any of mode, quantity, offer, delivery or address id
	 * is empty, nothing is restored.
	 */
	protected void fillGrabInfo(GrabTicketModel.GrabTicketInfoModel model) {
		
		if(model != null){
			
			
			String mode =  model.getMode();
			String quantity = model.getQuantity();
			String offer =  model.getOffer();
			String delivery =  model.getDelivery();
			String address_id =  model.getAddress_id();
			

			if(TextUtils.isEmpty(mode)||TextUtils.isEmpty(quantity)||TextUtils.isEmpty(offer)
					||TextUtils.isEmpty(delivery)||TextUtils.isEmpty(address_id))
				return;
			
			// Mode "1" is auto order; any other value checks notify. The checkbox listeners are
			// bound later in bindListeners, so they do not run for this call.
			if(mode.equals("1")){
				autoCashCheck.setChecked(true);
			}else{
				alertCheck.setChecked(true);
			}
			
			// The offer is parsed as a float and cut to whole units, so "299.90" shows as 299. It
			// is stored in PriceInfo directly because the text watcher is not yet attached and
			// setText would not reach it.
			int offerInt = (int) Float.parseFloat(offer);
			offerEdit.setText(offerInt+""); //显示真正出价
			priceInfo.setMaxPrice(offerInt+"");
			
		}
	}
	
	
	
	/**
	 * Runs after initViews, so values set there trigger none of these listeners.
	 */
	private void bindListeners() {
		
		// Together these two listeners keep exactly one of the two mode boxes checked.
		CashCheckListener autoCashListener = new CashCheckListener(); //自动下单
		AlertCheckListener alertListener = new AlertCheckListener(); //未能下单的提醒
		
		autoCashCheck.setOnCheckedChangeListener(autoCashListener);
		alertCheck.setOnCheckedChangeListener(alertListener);
		
		// Every edit copies the text into PriceInfo, so clearing the field clears the offer and
		// commit then asks for a budget.
		offerEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String offer = s.toString();
				getPriceInfo().setMaxPrice(offer);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Tapping the row checks auto order and clears notify; the notify uncheck is also what
		// CashCheckListener would do.
		cashLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				autoCashCheck.setChecked(true);
				if (alertCheck.isChecked()) {
					alertCheck.setChecked(false);
				}
				Log.d("MSG", "cb_Alert" + alertCheck.isChecked() + "cb_Cash" + autoCashCheck.isChecked());
			}
		});
		
		alertLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertCheck.setChecked(true);
				
				if (autoCashCheck.isChecked()) {
					autoCashCheck.setChecked(false);
				}
				Log.d("MSG", "cb_Alert" + alertCheck.isChecked() + "cb_Cash" + autoCashCheck.isChecked());
			}
		});
		
		// Checks run in this order: price chosen, quantity above 0, offer present, permission
		// reply received, address set when delivery is "1", then mode. Each failure stops with a
		// toast, except a missing permission reply, which returns silently.
		commitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String priceId = getPriceInfo().getEventPriceId();
				
				if(TextUtils.isEmpty(priceId)){
					DialogUtils.showShortToast(getActivity(), "请选择原价！");
					return;
				}
				
				// The selector is set up in handlePermission: start 1 or the saved quantity,
				// maximum the permitted limit.
				int quantity = numberSelector.counter.getValue();
				if(quantity==0){
					DialogUtils.showShortToast(getActivity(), "请选择张数！");
					return;
				}
				
				getPriceInfo().setQuantity(numberSelector.counter.getValue()+"");
				//最高出价
				String offer = getPriceInfo().getMaxPrice();
				if(TextUtils.isEmpty(offer)){
					DialogUtils.showShortToast(getActivity(), "请填写最高预算！");
					return ;
				}
			
				if(checkPermission==null){
					return;
				}
				if("1".equals(checkPermission.getDelivery())){
					if(selectedAddress==null){
						DialogUtils.showShortToast(activity, "请设置地址！");
						return;
					}
				}
				
				// Auto order needs a pay password ("1" means set). The remaining grab count limits
				// only the detail path; at 0 or below it stops, else the password dialog opens and
				// its completion creates or updates the grab.
				if (autoCashCheck.isChecked()) { //mode:1=到价自动下单，0=到价通知
					String payPassward = checkPermission.getPay_password();
					if (payPassward.equals("1")) { //1:支付密码 	0:无支付密码
						int countLeft = Integer.parseInt(checkPermission.getGrab_count_left());
						if(sessionModel!=null&&countLeft<=0){ //session的模式才判断
							DialogUtils.showShortToast(activity, "您不能再求票,已到达求票上线!");
							return;
						}else{
							//输入框
							showInputDialog();
						}
					} else {
						//该用户还未设置密码
						showPasswordNotSetDialog();
					}
				} else if(alertCheck.isChecked()){
					
					// Notify mode needs no password, so an empty one is sent; again the remaining
					// count limits only the detail path.
					int countLeft2 = Integer.parseInt(checkPermission.getGrab_count_left());
					if(sessionModel!=null&&countLeft2<=0){ //session的模式才判断
						DialogUtils.showShortToast(activity, "您不能再求票,已到达求票上限!");
						return;
					}
					
					
					if (sessionModel != null) { //详情拉起的
						createGrab(sessionId, eventId,"");
					} else { //列表拉起的
						updateGrab("");
					}
				}else{
					DialogUtils.showShortToast(activity, "请选择求票方式!");
				}
			}
		});
			
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭提示
				cancelAlertLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the price tags, preselects one and keeps PriceInfo's price id in step with the
	 * selected tag.
	 */
	private void setupPriceTags(final LayoutInflater inflater,View view) {
		tagLayout =(TagFlowLayout) view.findViewById(R.id.id_flowlayout) ;
		// getView tags each view with its position and appends it to priceViews, which
		// updateTagStates uses for recolouring.
		tagAdapter = new TagAdapter<String>(priceNames) {
			@Override
			public View getView(FlowLayout parent, int position, String s) {	
				TextView mTextView = (TextView) inflater.inflate(
						R.layout.tv_nativeprice, null);
				mTextView.setText(s);
				mTextView.setTag(position);
				priceViews.add(mTextView);
				return mTextView;
			}
		};
		tagLayout.setAdapter(tagAdapter);
		
		//第一种直接拉起第一个原价
		if(sessionModel!=null){
			// Detail path: the first price is preselected and becomes the price id.
			tagAdapter.setSelectedList(new int[]{0});
			String  priceId = priceList.get(0).getId();
			if(!TextUtils.isEmpty(priceId)){
				getPriceInfo().setEventPriceId(priceId);
			}
		}else if(grabInfo!=null){
			//第二，三种 根据传递的模型来填充
			String event_price_id = grabInfo.getEvent_price_id();
			int position = 0;
			for (int i = 0; i < priceList.size(); i++) {
				if(event_price_id.equals(priceList.get(i).getId())){
					position = i;
				}
			}
			tagAdapter.setSelectedList(new int[]{position});
			String  priceId = priceList.get(position).getId();
			if(!TextUtils.isEmpty(priceId)){
				getPriceInfo().setEventPriceId(priceId);
			}
		}
		
		// The view's tag drives the recolouring and the adapter position picks the price id; a
		// view without a tag changes nothing. Returning true marks the click handled.
		tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
    	{
    	    @Override
    	    public boolean onTagClick(View view, int position, FlowLayout parent)
    	    {
    	    	if(view.getTag()!=null){
    	    		updateTagStates(priceViews, (Integer) view.getTag());
    	    		String  priceId = priceList.get(position).getId();
    	    		getPriceInfo().setEventPriceId(priceId);
    	    	}
    	    	return true;
    	    }
    	});

	}
	
	 /**
	  * Gives the tag whose position equals tag the checked background and white text, and every
	  * other tagged view the normal background and dark text.
	  */
	 private void updateTagStates(List<View> views, int tag) {
		 
		 for (View view : views) {
			TextView mTextView = (TextView) view;
		
			if(mTextView.getTag() != null){
				int position = (Integer)view.getTag();
				
				if(position != tag){
					mTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.natprice_normal_bg));
					mTextView.setTextColor(Color.parseColor("#1E1E1E"));
				}else{
					mTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.natprice_checked_bg));
					mTextView.setTextColor(getResources().getColor(R.color.white));
				}
			}
		}
	}
	 
	 
	 // 键盘相关的监听 —— 键盘弹起时隐藏下单按钮，收起时校验出价
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A layout change larger than a fifth of the screen height counts as the keyboard opening
		// or closing; on a 1920 px screen the threshold is 384 px.
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenHeight = display.getHeight();
		final int threshold = screenHeight / 5;
		rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Changes with a zero bottom are skipped, so the first layout pass counts as
				// neither.
				if (oldBottom != 0 && bottom != 0 && oldBottom>bottom) {
					if (oldBottom - bottom > threshold) {//监听到软键盘弹起...
						commitButton.setVisibility(View.GONE);
					}
				} else if (oldBottom != 0 && bottom != 0 && bottom>oldBottom) {
					// On close the commit button comes back, and if the offer field has focus the
					// offer is checked with the server, unless the password dialog is up.
					if (bottom - oldBottom > threshold) {//监听到软键盘关闭...
						if(commitButton.getVisibility() == View.GONE) commitButton.setVisibility(View.VISIBLE);
						
						if (offerEdit.isFocused()) {
							if (inputDialog != null && inputDialog.isShowing())
								return;
							
							checkPrice(sessionId, eventId);
						}
					}
				}
			}
		});
	}

		@Override
		public void onDetach() {
			super.onDetach();
			Log.d("MSG", "onDetach");
		}
		
		/**
		 * Tells the host the grab screen is gone, using the same path test and cast as
		 * loadArguments, then dismisses a tip popup still showing.
		 */
		@Override
	    public void onDestroy() {
			super.onDestroy();
			Log.d("MSG", "OnDestory");
			
			//判断从各个界面进入抢票页面
			if(sessionModel!=null){
				((BuyTicketSingleDetail)activity).setGrabMode(false);
			}else if(grabInfo!=null){
				((GrabTicketListActivity)activity).setShowingFragment(false);
			}
			
			
			if(tipPopup!=null ){
				if(tipPopup.isShowing()){
					tipPopup.dismiss();
				}
			}
		}

	//加载封面图
	@SuppressWarnings("deprecation")
	protected void loadCover(ImageView coverImg, String coverImgUrl) {
			Glide.with(activity)
			.load(coverImgUrl)
			.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
			.apply(RequestOptions.centerCropTransform().transform(new RoundedCornersTransformation(activity,5)).placeholder(R.drawable.cover_default))
			.into(coverImg);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
			// Every result resets the address fields, including a cancelled one with a null intent
			// or an unrelated request code. With no address returned, the default address (for a
			// grab from the list, the grab's own one) is fetched again.
			selectedAddress = intent != null ? (UserAddressModel.Address) intent.getSerializableExtra("info") : null;
			addressText.setText("");
			phoneText.setText("");
			postMethodText.setText("");
			
			// Only the address id goes into PriceInfo here; the name, phone and address are shown
			// directly from the picked entry.
			if(selectedAddress!=null){
				defaultText.setVisibility(View.VISIBLE);
				addressEmptyText.setVisibility(View.INVISIBLE);
				String address = selectedAddress.getAddress();
				String mobile = selectedAddress.getMobile();
				String addressName = selectedAddress.getName();
				addressText.setText(address);
				phoneText.setText(mobile);
				postMethodText.setText(addressName);
				getPriceInfo().setAddressId(selectedAddress.getId());
			}else{
				requestDefaultAddress();
			}
			
		
	}
	
	/**
	 * Packs values under the keys loadArguments reads. Pass a session model to open the create
	 * path, or a null one and a saved grab to open the edit path.
	 */
	public static GrabTicketFragment newInstance(String fragmentTitle, String venue, String calendar, String eventId, String sessionId,
												 SessionSingleModel sessionSingleModel,GrabTicketModel.GrabTicketInfoModel grabInfo) {
		Bundle args = new Bundle();
		args.putString("FragmentTitle", fragmentTitle);
		args.putString("venue", venue);
		args.putString("calender", calendar);
		args.putString("event_id", eventId);
		args.putString("session_id", sessionId);
		args.putSerializable("naitvePriceList", sessionSingleModel);
		args.putSerializable("GrabInfoFromList", grabInfo);
		GrabTicketFragment fragment = new GrabTicketFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	//一. 验证是否有抢票的权限
	private void checkPermissionRequest(String sessionId,String eventId) {
		
		// Posts session and event ids; the reply goes to handlePermission. A failed request is
		// ignored and leaves checkPermission null, so commit then does nothing.
		String time = SignUtil.currentTimestamp();
		String [] values = {"session_id",sessionId,"event_id",eventId,"timestamp",time};
		RequestParams tempParams = new RequestParams(values);

		tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(getActivity(),"User_Id"),"token",PrefsHelper.getToken(getActivity()),
				"session_id",sessionId,"event_id",eventId});
		com.lidroid.xutils.http.RequestParams checkPermission = tempParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				checkPermission, //params
				apiInfo.getGRABCHECKPERMISSION(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						handlePermission(data);
						
					}
				},
	
	
				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
					}
				},getActivity());
		
	}
	
	// 快速抢票 -获取推荐出价
	private void requestRapidList(String session_id, String event_id) {
		// Sends the session, event and currently selected price id, with a signature built from
		// the base values; user id becomes "0" when none is stored. The reply sets the offer hint.
		String  priceId = getPriceInfo().getEventPriceId();
		String time = SignUtil.currentTimestamp();
		String [] values = {"session_id",session_id,"event_id",event_id,"timestamp",time};
		RequestParams tempParams = new RequestParams(values);
		String User_id = PrefsHelper.getString2(activity,"User_Id");
		tempParams.addParams(new String[]{"user_id",TextUtils.isEmpty(User_id)?"0":User_id,
				"token",PrefsHelper.getToken(getActivity()),
				"platform","2",
				"event_id",event_id,
				"session_id",session_id,
				"event_price_id",priceId,
				"sign",SignUtils.encode(SignUtil.sign(values)),
				"timestamp",time,
				"version","3.1.2",
				"v","1",
				"price_unlimit","1"				
		});
		com.lidroid.xutils.http.RequestParams rapidListGet = tempParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				rapidListGet, //params
				apiInfo.getRAPIDLIST(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						showRecommendedPrice(data);
		
						
					}
				},
	
	
				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
						Logger.d((Object) errstr);
					}
				},getActivity());
		
		
	}

	//展示推荐出价
	private void showRecommendedPrice(String data) {
		// Reads list, then the selected price id, then key "1", whose text is parsed into MaxPrice
		// and shown as the offer hint. A missing key or a null price id throws inside the try and
		// leaves the hint unchanged.
		String  priceId = getPriceInfo().getEventPriceId();

		try {
			JSONObject jObject = new JSONObject(data);
			JSONObject jsonObject = jObject.getJSONObject("list").getJSONObject(priceId);
			String maxPriceStr = jsonObject.getString("1");
			
			Gson gson = new Gson();
			MaxPrice		maxPrice = gson.fromJson(maxPriceStr, MaxPrice.class);
			if(maxPrice != null){
				String price = maxPrice.getPrice();
				offerEdit.setHint("推荐出价:￥"+price);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stores the permission reply, loads the cover or a default one, sets up the quantity selector
	 * and applies the delivery type. A null reply changes nothing.
	 */
	private void handlePermission(String data) {
		Gson gson = new Gson();
		checkPermission = gson.fromJson(data, GrabCheckPermissionModel.class);
		
		if(checkPermission!=null){
			// Stays 0 when no limit is given; the selector is only set up below when the limit is
			// present anyway.
			int maxQuantity = 0;
		
			if(checkPermission.getCover()!=null){
				loadCover(caveImage, checkPermission.getCover());
			}else{
				loadCover(caveImage, "https://images.ticketapp.example//event//default.png");
			}
			
			if(!TextUtils.isEmpty(checkPermission.getQuantity_limit())){
				maxQuantity = Integer.parseInt(checkPermission.getQuantity_limit());
			}
			
			// The selector is set up only when limit, maximum count and remaining count are all
			// present: start 1 on the detail path or the saved quantity on the list path, minimum
			// 1, maximum the limit.
			if(!TextUtils.isEmpty(checkPermission.getGrab_count_max())&&!TextUtils.isEmpty(checkPermission.getGrab_count_left())
					&&!TextUtils.isEmpty(checkPermission.getQuantity_limit())){
				
				int grabCountMax = Integer.parseInt(checkPermission.getGrab_count_max()); //最多求票次数
				int grabCountLeft = Integer.parseInt(checkPermission.getGrab_count_left()); //剩余可求票次数
				
				if (sessionModel!=null ) {
					numberSelector.initWithNumber(1);
					numberSelector.setMaxNumber(maxQuantity);
					numberSelector.setMinNumber(1);
				}else if(grabInfo!=null){
					numberSelector.initWithNumber(Integer.parseInt(grabInfo.getQuantity()));
					numberSelector.setMaxNumber(maxQuantity);
					numberSelector.setMinNumber(1);
				}
				
			}
			
			if(sessionModel!=null){
				if(!TextUtils.isEmpty(checkPermission.getDelivery())){
					String delivery = checkPermission.getDelivery();
					// Delivery "1" needs a postal address, so the default one is fetched. Delivery
					// "2" is pickup: phone and default mark are hidden, the venue is shown as the
					// address and the arrow to change it is removed.
					if (delivery.equals("1")) {
						alertText.setText("(低于预算自动下单,演出前3天停止抢票)");
						requestDefaultAddress();
					} else if(delivery.equals("2")){
						alertText.setText("(低于预算自动下单,演出前1个小时停止抢票)");
						defaultText.setVisibility(View.INVISIBLE);
						phoneText.setVisibility(View.INVISIBLE);
						postMethodText.setText("自取");
						addressText.setText("地址:"+venue);
						arrowRight.setVisibility(View.GONE);
					}
				}
			}else{
				//从求票列表进入时，只根据Delivery设置
				if(grabInfo!=null){
					if(!TextUtils.isEmpty(checkPermission.getDelivery())){
						String delivery = checkPermission.getDelivery();
						if (delivery.equals("1")) {
							alertText.setText("(低于预算自动下单,演出前3天停止抢票)");
							requestDefaultAddress();
						}else if(delivery.equals("2")){
							alertText.setText("(低于预算自动下单,演出前1个小时停止抢票)");
							defaultText.setVisibility(View.INVISIBLE);
							phoneText.setVisibility(View.INVISIBLE);
							postMethodText.setText("自取");
							addressText.setText("地址:"+venue);
							arrowRight.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
	}
	
	//请求默认的地址
	protected void requestDefaultAddress() {
		// The reply goes to handleAddress; a failed request is ignored and the address texts stay
		// as they were.
		String time = SignUtil.currentTimestamp();
		String[] values = {"user_id",PrefsHelper.getString2(activity,"User_Id"),"timestamp",time};
		RequestParams rpParams = new RequestParams(values);
		
		// A grab from the list asks for all addresses, so that handleAddress can find its own one.
		rpParams.addParams(new String[]{"token",PrefsHelper.getToken(activity),"user_id",PrefsHelper.getString2(activity,"User_Id"),"is_default",grabInfo != null ? "0" : "1"});
		com.lidroid.xutils.http.RequestParams	financeVenue = rpParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				financeVenue, //params
				apiInfo.getUSERRADDRESS(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						handleAddress(data);
						
					}
				},
				
				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
					}
				},activity);
		
		
		
	}

	//处理默认地址 -- 即用户选中地址
	protected void handleAddress(String data) {
		Gson gson = new Gson();
		userAddressModel = gson.fromJson(data, UserAddressModel.class);
		
		// The request asks for the default address with is_default=1, and the first entry of the
		// list is used; for a grab from the list it asks for all of them, and the grab's own address
		// is used, else the default one. An empty or missing list clears the address and shows the
		// empty hint.
		if(userAddressModel.getList()!=null && userAddressModel.getList().size()>=1){
			ArrayList<UserAddressModel.Address> datas = userAddressModel.getList();
			addressEmptyText.setVisibility(View.INVISIBLE);
			// The first entry is the starting pick on both paths.
			selectedAddress = datas.get(0);
			//从求票列表进入时
			if(grabInfo != null){
				String defaultAddressId = grabInfo.getAddress_id();
				// Stops at the grab's saved address; before that, each default entry seen replaces
				// the pick. With [x (default), y] and saved y, y is chosen; if the saved id is
				// absent, the last default seen or else the first entry is used.
				for (UserAddressModel.Address address : datas) {
					if (address.getId().equals(defaultAddressId)) {
						selectedAddress = address;
						break;
					}
					if ("1".equals(address.getIs_default())) {
						selectedAddress = address;
					}
				}
				getPriceInfo().setAddressId(selectedAddress.getId());
				getPriceInfo().setAddressName(selectedAddress.getName());
				getPriceInfo().setMobile(selectedAddress.getMobile());
				getPriceInfo().setAddress(selectedAddress.getAddress());
			}else{
				//第一个地址
				getPriceInfo().setAddressId(datas.get(0).getId());
				getPriceInfo().setAddressName(datas.get(0).getName());
				getPriceInfo().setMobile(datas.get(0).getMobile());
				getPriceInfo().setAddress(datas.get(0).getAddress());
			}
			
			addressText.setText(getPriceInfo().getAddress());
			defaultText.setVisibility(View.VISIBLE);
			phoneText.setText(getPriceInfo().getMobile());
			postMethodText.setText(getPriceInfo().getAddressName());
		}else{
			//地址为0，清空所有内容，变成默认的
			addressText.setText("");
			phoneText.setText("");
			postMethodText.setText("");
			this.selectedAddress = null;
			defaultText.setVisibility(View.INVISIBLE);
			addressEmptyText.setVisibility(View.VISIBLE);
		}
		
		// This method runs again after every address result, so the click listener is added only
		// once.
		if(!addressSelectLayout.hasOnClickListeners()){
			addressSelectLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//点击选择地址,跳转
					Intent intent = new Intent(activity, UserResetAddress.class);
					intent.putExtra(ADDRESS_SELECT_KEY, true);
					// Started from the host activity with request code 1989; the picked address
					// comes back as the "info" extra.
					getActivity().startActivityForResult(intent, 1989);
					
				}
			});
		}
		
	}

	/**
	 * Repeats the commit checks for price, quantity and offer, then asks the server whether the
	 * offer is low or can be met. "Too low" is tested first, so a reply with both flags set shows
	 * only that tip, and a reply with neither shows no tip.
	 */
	public void checkPrice(String sessionId, String eventId) {
		
		String  priceId = getPriceInfo().getEventPriceId();
		if(TextUtils.isEmpty(priceId)){
			DialogUtils.showShortToast(getActivity(), "请选择原价！");
			return;
		}
		
		int quantity = numberSelector.counter.getValue();
		if(quantity==0){
			DialogUtils.showShortToast(getActivity(), "请选择张数！");
			return;
		}
		
		getPriceInfo().setQuantity(numberSelector.counter.getValue()+"");

		//最高出价
		String offer = getPriceInfo().getMaxPrice();
		if(TextUtils.isEmpty(offer)){
			DialogUtils.showShortToast(getActivity(), "请填写最高预算！");
			return ;
		}
		
		String time = SignUtil.currentTimestamp();
		String[] values = {"session_id",sessionId,"event_id",eventId,"quantity",quantity+"","event_price_id",priceId,
				"offer",offer,"timestamp",time};
		RequestParams rpParams = new RequestParams(values);

		rpParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",PrefsHelper.getToken(activity),
				"session_id",sessionId,"event_id",eventId,"quantity",quantity+"",
				"event_price_id",priceId,"offer",offer});
		com.lidroid.xutils.http.RequestParams financeVenue = rpParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				financeVenue, //params
				apiInfo.getGRABCHECKPRICE(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						Log.d("MSG", "checkprice" + data);
						ticketAvailable = 0;
						priceTooLow = 0;
						try {
							JSONObject jsonObject = new JSONObject(data);
							if(jsonObject.has("ticket_available")){
								ticketAvailable = jsonObject.getInt("ticket_available");
							}
							if(jsonObject.has("price_too_low")){
								priceTooLow = jsonObject.getInt("price_too_low");
							}
							
							if (priceTooLow == 1) {
								showTip(offerEdit, "当前预算过低,提高预算可提高抢票成功率");
								return;
							}
							
							if (ticketAvailable == 1) {
								showTip(offerEdit, "该价格可成交");
								return;
							}
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}
				},		
				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
					}
				},getActivity());
		
	}

	//从详情页发起“求票”
	public void createGrab(String sessionId,
			String eventId,
			String payPassward) {
		
		// Creates a grab from the current choices. Only an offer of exactly "0" is refused here.
		// The address id is sent only when delivery is "1"; auto order adds mode 1, delivery,
		// address and pay password, notify sends mode 0.
		String  priceId = getPriceInfo().getEventPriceId();
		
		int quantity = numberSelector.counter.getValue();
		
		//最高出价
		String offer = getPriceInfo().getMaxPrice();
		if(offer.equals("0")){
			DialogUtils.showShortToast(activity, "价格不能为0");
			return;
		}
		
		String delivery = "";
		String addressId = "";
		if("1".equals(checkPermission.getDelivery())){
			delivery = checkPermission.getDelivery();
			addressId = priceInfo.getAddressId();
		}else{
			delivery = checkPermission.getDelivery();
		}
		
		String time = SignUtil.currentTimestamp();
		String[] values = {"session_id",sessionId,"event_id",eventId,"quantity",quantity+"","event_price_id",priceId,
				"timestamp",time,"offer",offer};
		RequestParams tempParams = new RequestParams(values);

		if (autoCashCheck.isChecked()) {
			tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",
					PrefsHelper.getToken(activity),"session_id",sessionId,"event_id",eventId,"quantity",quantity+"",
					"event_price_id",priceId,"offer",offer,"mode","1","delivery",delivery,
					"address_id",addressId,"pay_password",payPassward
			});
		} else if (alertCheck.isChecked()) {
			tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",
					PrefsHelper.getToken(activity),"session_id",sessionId,"event_id",eventId,"quantity",quantity+"",
					"event_price_id",priceId,"offer",offer,"mode","0",
			});
		} else {
			DialogUtils.showShortToast(activity, "请选择求票方式!");
		}
		com.lidroid.xutils.http.RequestParams createGrab = tempParams.getParams();

		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				createGrab, //params
				apiInfo.getGRABCREATE(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						Log.d("MSG", "grab Create" + data);
						// Code 3002 is shown as a wrong password; other non-zero codes show the
						// server's message.
						int errorCode = AccountService.getErrorCode(data);
						if(errorCode!=0){
							if(errorCode == 3002){
								DialogUtils.showShortToast(activity, "密码错误!");
							}else{
								String errorMessage = AccountService.getErrorMessage(data);
								DialogUtils.showShortToast(activity, errorMessage);
							}
						}else{
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A reply with a grab id closes the password dialog and, on the
								// detail host, opens the grab list and removes this fragment.
								if(jsonObject.has("ticket_grab_id")){
									String ticket_grab_id = jsonObject.getString("ticket_grab_id");
									if(inputDialog!=null&&inputDialog.isShowing()){
										inputDialog.dismiss();
									}
									if(activity instanceof BuyTicketSingleDetail){
										//回到初始化页面 ——回退栈
										Intent intent = new Intent(activity,GrabTicketListActivity.class);
										activity.startActivity(intent);
										((BuyTicketSingleDetail)activity).getSupportFragmentManager().popBackStack();
										((BuyTicketSingleDetail)activity).removeGrabTicketFragment("grabticket");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
					}
				},

				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
						if(inputDialog!=null&&inputDialog.isShowing()){
							inputDialog.dismiss();
						}
						
					}
				},getActivity());
	}
	
	
	/**
	 * Shows a dialog titled with msg whose single button opens the grab list.
	 */
	private void showConfirmDialog(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("");
		builder.setTitle(msg);
		builder.showHook();
		builder.setNeutralButton("去查看", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				//进入求票列表页面
				activity.startActivity(new Intent(activity,GrabTicketListActivity.class));
				dialog.dismiss();
			}
		});
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	//更新列表中已有的“求票”
	protected void updateGrab(String payPassward) {
		
		// Updates the saved grab with the current choices; the offer, delivery and address rules
		// match createGrab, and the grab id replaces the session and event ids.
		String  priceId = getPriceInfo().getEventPriceId();
		
		int quantity = numberSelector.counter.getValue();
		
		//最高出价
		String offer = getPriceInfo().getMaxPrice();
		if(offer.equals("0")){
			DialogUtils.showShortToast(activity, "价格不能为0");
			return;
		}
		
		String delivery = "";
		String addressId = "";
		if("1".equals(checkPermission.getDelivery())){
			delivery = checkPermission.getDelivery();
			addressId = priceInfo.getAddressId();
		}else{
			delivery = checkPermission.getDelivery();
		}
		
		String ticketGrabId = grabInfo.getId();
		
		String time = SignUtil.currentTimestamp();
		String[] values = {"ticket_grab_id",ticketGrabId,"quantity",quantity+"", "timestamp",time};
		RequestParams tempParams = new RequestParams(values);
		
		if (autoCashCheck.isChecked()) {
			tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",
					PrefsHelper.getToken(activity),"ticket_grab_id",ticketGrabId,"quantity",quantity+"",
					"event_price_id",priceId,"offer",offer,"mode","1","delivery",delivery,
					"address_id",addressId,"pay_password",payPassward
			});
		} else if (alertCheck.isChecked()) {
			tempParams.addParams(new String[]{"user_id",PrefsHelper.getString2(activity,"User_Id"),"token",
					PrefsHelper.getToken(activity),"ticket_grab_id",ticketGrabId,"quantity",quantity+"",
					"event_price_id",priceId,"offer",offer,"mode","0",
			});
		} else {
			DialogUtils.showShortToast(activity, "请选择求票方式!");
		}
		com.lidroid.xutils.http.RequestParams createGrab = tempParams.getParams();
		
		AccountService.requestWithTokenRetry(
				com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, //method
				createGrab, //params
				apiInfo.getGRABUPDATE(),
				new AccountService.SuccessListener()//成功回调
				{
					@Override
					public void onSuccess(ResponseInfo response) {
						String data = (String) response.result;
						Log.d("MSG", "grab Update" + data);
						int errorCode = AccountService.getErrorCode(data);
						if(errorCode!=0){
							if(errorCode == 3002){
								DialogUtils.showShortToast(activity, "密码错误!");
							}else{
								String errorMessage = AccountService.getErrorMessage(data);
								DialogUtils.showShortToast(activity, errorMessage);
							}
						}else{
							try {
								JSONObject jsonObject = new JSONObject(data);
								// A reply with a result key closes the password dialog; the detail
								// host removes this fragment, and the list host reopens the list
								// and finishes itself.
								if(jsonObject.has("result")){
									String  result = jsonObject.getString("result");
									if(inputDialog!=null&&inputDialog.isShowing()){
										inputDialog.dismiss();
									}
									if(activity instanceof BuyTicketSingleDetail){
										//回到初始化页面 ——回退栈
										((BuyTicketSingleDetail)activity).getSupportFragmentManager().popBackStack();
										((BuyTicketSingleDetail)activity).removeGrabTicketFragment("grabticket");
										
									}else if(activity instanceof GrabTicketListActivity){
										//重新打开求票列表
										Intent intent = new Intent(activity,GrabTicketListActivity.class);
										activity.startActivity(intent);
										activity.finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						
					}
				},

				new AccountService.ErrorListener()//错误回调
				{
					@Override
					public void onFaile(String errstr) {
						if(inputDialog!=null&&inputDialog.isShowing()){
							inputDialog.dismiss();
						}
						
					}
				},getActivity());
	}
	
	/**
	 * Checking notify unchecks auto order; unchecking notify while auto order is also off checks
	 * it again, so one box stays checked. When auto order clears notify, this runs with false but
	 * sees auto order checked and does nothing.
	 */
	class AlertCheckListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				if (autoCashCheck.isChecked()) {
					autoCashCheck.setChecked(false);
				}
			} else {
				if (!autoCashCheck.isChecked()) {
					alertCheck.setChecked(true);
				}

			}
			Log.d("MSG", "cb_Alert" + alertCheck.isChecked() + "cb_Cash" + autoCashCheck.isChecked());
		}
		
	}
	
	/**
	 * Mirror of AlertCheckListener for the auto order box.
	 */
	class CashCheckListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				if (alertCheck.isChecked()) {
					alertCheck.setChecked(false);
				}
			} else {
				if (!alertCheck.isChecked()) {
					autoCashCheck.setChecked(true);
				}

			}
			Log.d("MSG", "cb_Alert" + alertCheck.isChecked() + "cb_Cash" + autoCashCheck.isChecked());
		}
		
	}
	
	//展示提示的pop
	private void showTip(View anchor, String tips) {
		// The local rootView is the popup's own content, not the fragment's root.
		View rootView = View.inflate(activity, R.layout.addbtn_popup, null);
		TextView contentText = (TextView) rootView.findViewById(R.id.tv_popcontent);
		contentText.setText(tips);
		if(tipPopup!=null&&tipPopup.isShowing()){
			tipPopup.dismiss();
		}
		// A new 120 × 60 dp popup replaces any earlier one, which is dismissed first.
		tipPopup = new PopupWindow(rootView,CommonHelper.dpToPx(activity, 120.0F),
				CommonHelper.dpToPx(activity, 60.0F));
		
		if(!tipPopup.isShowing()){
			tipPopup.setOutsideTouchable(true);
			// A background drawable is needed for outside touches to dismiss the popup on older
			// platform versions.
			tipPopup.setBackgroundDrawable(new BitmapDrawable());
			
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// 在预算输入框上方弹出
			int width = anchor.getWidth();
			if(activity!=null&&!activity.isDestroyed()&&!activity.isFinishing()){
				if(tipPopup!=null){
					// x is the anchor's left plus a third of the offer field's width, y its top
					// minus the pivot height and 15 dp. With the anchor at (40, 900), width 600,
					// pivot height 30 and 15 dp = 45 px, the popup shows at (240, 825).
					tipPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + offerEdit.getWidth() / 3, 
							location[1] - (pivotText.getHeight()+CommonHelper.dpToPx(activity, 15.0F)));
				}
				// The popup closes by itself after 2.5 seconds.
				anchor.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(tipPopup!=null){
							tipPopup.dismiss();
						}
					}
				}, 2500);
			}
		}
		
	}
	
	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(PriceInfo priceInfo) {
		this.priceInfo = priceInfo;
	}

	/**
	 * Holds the choices as strings: price id from the tags, offer from the text watcher or the
	 * saved grab, quantity from commit and checkPrice, and the address fields from the address
	 * handlers. Commit, checkPrice, createGrab, updateGrab and showInputDialog read it.
	 */
	class PriceInfo{
		private String eventPriceId ;
		private String maxPrice ; 
		private String quantity ; 
		private String eventId; 
		private String delivery; 
		private String addressId ; 
		//展示信息
		private String addressName;
		private String mobile;
		private String address ;

		public String getEventPriceId() {
			return eventPriceId;
		}

		public void setEventPriceId(String eventPriceId) {
			this.eventPriceId = eventPriceId;
			Log.d("MSG", "nativePrice" + eventPriceId);
		}

		public String getMaxPrice() {
			return maxPrice;
		}

		public void setMaxPrice(String maxPrice) {
			this.maxPrice = maxPrice;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String quantity) {
			this.quantity = quantity;
		}

		public String getDelivery() {
			return delivery;
		}

		public void setDelivery(String delivery) {
			this.delivery = delivery;
		}

		public String getAddressId() {
			return addressId;
		}

		public void setAddressId(String addressId) {
			this.addressId = addressId;
		}

		public String getAddressName() {
			return addressName;
		}

		public void setAddressName(String addressName) {
			this.addressName = addressName;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
		
	}
	//输入支付密码的弹窗
	private void showInputDialog() {
		
		// A new dialog is created on each call and stored in inputDialog, which the price check
		// and the request callbacks look at.
		inputDialog = new AlertDialog.Builder(activity, 3).create();
		View dialogView = View.inflate(activity, R.layout.inputwithdrawview, null);
		
		ImageButton closeBtn = (ImageButton) dialogView.findViewById(R.id.ib_close_showinput);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (inputDialog.isShowing())
					inputDialog.dismiss();
				
			}
		});
		 
		TextView tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
		TextView tvAlert = (TextView) dialogView.findViewById(R.id.tv_alertcash);
		
		tvContent.setText("授权金额: ");
		
		double maxPrice;
		int quantity;
		String authcash = "0";
		
		// The authorised amount is offer × quantity without trailing zeros, for example 300 × 2 =
		// 600 元 and 12.5 × 2 = 25 元. The commit handler stores the quantity before opening this
		// dialog. If either value is empty, 0 is shown.
		if (TextUtils.isEmpty(priceInfo.getMaxPrice())||(TextUtils.isEmpty(priceInfo.getQuantity()))) {
			authcash = "0";
		} else {
			maxPrice = Double.parseDouble(priceInfo.getMaxPrice());
			quantity = Integer.parseInt(priceInfo.getQuantity());
			authcash = CommonHelper.formatDecimalString(CommonHelper.multiply(maxPrice, quantity));
		}
		
		tvAlert.setText(authcash+"元");
		
		inputDialog.setView(dialogView, 0, 0, 0, 0);
		MyEditText myInputView = (MyEditText) dialogView.findViewById(R.id.myeditText);
		
		//弹出软键盘
		myInputView.postDelayed(new Runnable() {
			@Override
			  public void run() {
			  InputMethodManager inputManager = 
			  (InputMethodManager) myInputView.getFisrEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			  inputManager.showSoftInput(myInputView.getFisrEditText(), 0);
			  }
			  }, 300); 
		
		// On complete entry, the password goes to createGrab on the detail path or updateGrab on
		// the list path; the dialog stays open until that request's callback dismisses it.
		myInputView.setOnEditTextListener(new MyEditText.OnEditTextListener() {
			@Override
			public void inputComplete(int inputMode,String mText) {
				//回调方法取走值
				String payPassward =  myInputView.getEditNumber().toString();

				if (sessionModel!=null) { //详情拉起的
					createGrab(sessionId, eventId, payPassward);
				} else if(grabInfo!=null){ //列表拉起的
					updateGrab(payPassward);
				}
			}
		});
		
		//弹出dialog -- 在最下方展示给用户输入密码
		if (!inputDialog.isShowing())
			inputDialog.show();
	}
	
	//弹出软键盘
	public void showKeyboard(EditText editText,Context context) {
	    //调用系统输入法
	    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Asks the input method to show the keyboard for editText, then toggles it with forced
	    // show.
	    inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	    inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * The positive button only closes the dialog; the negative one opens the pay settings screen.
	 */
	private void showPasswordNotSetDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(activity);
		builder.setMessage("   您还未设置支付密码");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("去设置",    new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				//进入设置页面
				openPaySettings();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void openPaySettings() {
		Intent intent = new Intent(activity, WithDrawSetWD.class);
		activity.startActivity(intent);
	}

}
