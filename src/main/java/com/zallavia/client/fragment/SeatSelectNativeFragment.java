/*
 * Shows a seat map for one show, keeps a list and a running price of the seats the user picks, and
 * turns that pick into an order. On creation it reads three IDs from its arguments and chains
 * three GET requests: seat statuses, then the seat layout with grades, then a price formula with a
 * discount factor and package text. Each selection or deselection updates selectedTickets and
 * PriceCounter, then sends every distinct price with its seat count to a local JavaScript page
 * through settle. Results that the page passes to ShareJsInterface.show are discounted and summed.
 * Committing joins the selected seat IDs, asks for an order ID with a signed GET, posts that ID to
 * fetch the order, and opens the confirmation screen.
 */
package com.zallavia.client.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.SeatDataBean;
import com.zallavia.client.model.SeatTitcketStatusBean;
import com.zallavia.client.model.TicketBuyInfo;
import com.zallavia.client.model.TicketOrder;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.processactivity.BuyTicketSingleDetail;
import com.zallavia.client.processactivity.EnsureCommit;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.CircularProgress;
import com.zallavia.client.view.LoadingDialog;
import com.zallavia.client.view.OriginPriceTextView;
import com.zallavia.client.view.SeatTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the seat table's selection listener, so SeatTable calls onSeatSelected and
 * onSeatUnselected as seats are tapped.
 */
public class SeatSelectNativeFragment extends BaseFragment implements SeatTable.OnSeatSelectListener{

	LinearLayout ll_op_container;
	TextView notice;

	private SeatTable seatView;
	private View  mRootView;
	private RelativeLayout rl_infoBar;
	TextView tv_totalPrice;

	private List<String> unusedList = new ArrayList<>();
	
	/**
	 * Filled by fetchSeatMap with every ticket in the layout and the price info per grade;
	 * gradeInfoList also feeds the legend.
	 */
	private List<SeatDataBean.DataBean.TicketsBean> ticketList;
    private List<SeatDataBean.DataBean.GradeInfoBean> gradeInfoList;


	/**
	 * One entry per currently selected seat, in selection order; it backs SeatAdapter and is
	 * searched by seat ID on deselection.
	 */
	private List<TicketBuyInfo> selectedTickets = new ArrayList<>();
	ListView listview_expandlist;
	private TextView tv_notice;
	private TextView tv_logo;
	private ImageView icon_arrow;
	
	/**
	 * IDs from the arguments; mflowerID goes into the status, layout, formula and order-ID
	 * requests as drama_id, and the value "0" means no seat map is shown.
	 */
	private String mflowerID;
	private String meventID;
	private String msessionID;

	private CircularProgress cp_progress;
    
	private String unusedText;
	private CustomDialog ConfirmDialog = null;
	private LoadingDialog loadDialog;
	private TicketOrder ticketOrder;
	private String orderId;
	private WebView webView;
    
	/**
	 * Package text set by fetchPriceFormula and shown by onCouponClick; it stays null until that
	 * request succeeds.
	 */
	private String couponInfo;
	
	SeatAdapter seatAdapter;
	
    /**
     * Formula string passed to the page's settle function; while it is empty no settle call is
     * made, so the shown total does not change.
     */
    String priceFormula;
    float discountRate = 0f;

	/**
	 * Created on the first selection and kept for the fragment's life; holds the price of each
	 * selected seat and the running total.
	 */
	private PriceCounter priceCounter;
	private ApiInfo apiInfo = ApiInfo.getInstance();
	/**
	 * Discount factor as a decimal string, multiplied into every result the page reports; it must
	 * parse as a float by the time show runs.
	 */
	String ypDiscount;
	
	@Override
	public  View createView() {
		
		// Must run first, because mflowerID is tested below and would be null without arguments,
		// making the equals call throw.
		readArguments();
		
		mRootView = View.inflate(mActivity, R.layout.seat_fragment_layout, null);
		
		ll_op_container = (LinearLayout) mRootView.findViewById(R.id.ll_op_container);
		
		FrameLayout empty =  (FrameLayout) mRootView.findViewById(R.id.empty_fl);
		ll_op_container.setGravity(Gravity.CENTER_VERTICAL);
		
		cp_progress = (CircularProgress) mRootView.findViewById(R.id.cp_seat_loading);
		seatView = (SeatTable) mRootView.findViewById(R.id.seatView);
		rl_infoBar = (RelativeLayout) mRootView.findViewById(R.id.rl_infoBar);
		Button btn_commit  = (Button) mRootView.findViewById(R.id.btn_commit);
		
		
		// A flower ID of "0" shows the empty view instead of a map and starts no network request.
		if (mflowerID.equals("0")) {
            empty.setVisibility(View.VISIBLE);
            seatView.setVisibility(View.GONE);
            cp_progress.setVisibility(View.GONE);
            rl_infoBar.setVisibility(View.GONE);
        }else{

			// Starts the status, layout, formula chain; the spinner is hidden only by that chain's
			// callbacks.
			fetchSeatStatus();

			empty.setVisibility(View.GONE);
			seatView.setVisibility(View.VISIBLE);
			rl_infoBar.setVisibility(View.VISIBLE);
			seatView.setScreenName("舞台方向");//设置屏幕名称
			seatView.setMaxSelected(6);//设置最多选中
		}
		
		btn_commit.setOnClickListener(this :: onCommitClick);
		
		icon_arrow = (ImageView) mRootView.findViewById(R.id.iv_arrow);

		icon_arrow.setOnClickListener(this :: onArrowClick);

		tv_totalPrice = (TextView) mRootView.findViewById(R.id.tv_totalPrice);
		tv_totalPrice.setOnClickListener(this :: onTotalPriceClick);
		listview_expandlist = (ListView) mRootView.findViewById(R.id.listview_expandlist);

		seatView.setSeatOnSelectListener(SeatSelectNativeFragment.this);
		tv_notice = (TextView) mRootView.findViewById(R.id.tv_notice);
		tv_logo = (TextView) mRootView.findViewById(R.id.tv_logo);
		
		//套餐券优惠
		TextView tv_couponInfo = (TextView) mRootView.findViewById(R.id.tv_dialoge);
		tv_couponInfo.setOnClickListener(this::onCouponClick);

		// Nothing is selected yet, so the total, logo and arrow stay hidden and the notice shows;
		// showSelectionBar and hideSelectionBar switch these four views later.
		tv_totalPrice.setVisibility(View.INVISIBLE);
		tv_totalPrice.setText(" ");
		
		tv_notice.setVisibility(View.VISIBLE);
		tv_logo.setVisibility(View.INVISIBLE);
		icon_arrow.setVisibility(View.INVISIBLE);

		// Loaded up front so the page is ready before the first settle call from a seat selection.
		initWebView();//套餐优惠算法web页面
		
		return mRootView;
	}

	private void onCommitClick(View view) {
		Log.d("MSG","post id");
		// An empty or null selection sends nothing; seats 12, 15 and 40 go out as "12^15^40".
		List<Integer> list = seatView.getSelectsSeatList();
		if (list != null  && list.size() > 0) {
		    String tids = joinSeatIds(list);
		    Log.d("MSG","post id"+tids);
            requestOrder(tids,mflowerID);
        }

	}

	/**
	 * Toggles the selected-seat list and turns the arrow with it, but does nothing while no seat
	 * is selected, so an empty list never opens.
	 */
	private void onArrowClick(View view) {
		if (listview_expandlist != null) {
			if (listview_expandlist.getVisibility() == View.GONE) {
				if (selectedTickets != null && selectedTickets.size() > 0) {
					listview_expandlist.setVisibility(View.VISIBLE);
					rotateArrowDown(icon_arrow);
				} else {
					return;
				}
			} else {

				if (listview_expandlist != null && listview_expandlist.getVisibility() == View.VISIBLE) {
					if (selectedTickets != null && selectedTickets.size() > 0) {
						listview_expandlist.setVisibility(View.GONE);
						rotateArrowUp(icon_arrow);
					} else {
						return;
					}

				}

			}

		}
	}

	/**
	 * Same toggle as onArrowClick, so tapping the total and tapping the arrow behave alike.
	 */
	private void onTotalPriceClick(View view) {
		if (listview_expandlist != null) {
			if (listview_expandlist.getVisibility() == View.GONE) {
				if (selectedTickets != null && selectedTickets.size() > 0) {
					listview_expandlist.setVisibility(View.VISIBLE);
					rotateArrowDown(icon_arrow);
				} else {
					return;
				}
			} else {

				if (listview_expandlist != null && listview_expandlist.getVisibility() == View.VISIBLE) {
					if (selectedTickets != null && selectedTickets.size() > 0) {
						listview_expandlist.setVisibility(View.GONE);
						rotateArrowUp(icon_arrow);
					} else {
						return;
					}

				}

			}

		}
	}

	/**
	 * Shows the package text from fetchPriceFormula in an info dialog with one dismiss button.
	 */
	private void onCouponClick(View view) {
		showConfirmDialog("套票优惠", couponInfo, true);
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {

			// Keys must match those written by newInstance.
			mflowerID = arguments.getString("mflower_ID");
			meventID = arguments.getString("mevent_ID");
			msessionID =  arguments.getString("msession_ID");
			Log.d("MSG","mFlowerID" + mflowerID);
		} 
	}
	
	/**
	 * Maps a grade letter to the icon on each row of the selected list; unlike getSeatDrawableRes,
	 * any code past H falls back to gray.
	 */
	private int seatColorForGrade(String status) {
        switch(status) {
            case "A"://橙
                return R.drawable.seat_orang;
            case "B"://粉
                return R.drawable.seat_pink;
            case "C"://棕
                return R.drawable.seat_brown;
            case "D"://深蓝
                return R.drawable.seat_bblue;
            case "E"://黄
                return R.drawable.seat_yellow;
            case "F"://浅蓝
                return R.drawable.seat_ablue;
            case "G"://绿
                return R.drawable.seat_green;
            case "H"://紫色
                return R.drawable.seat_purple;
            default://灰色
                return R.drawable.seat_gray;

        }
    }
	/**
	 * Needs at least three values, in the order flower, event, session; fewer throws
	 * ArrayIndexOutOfBoundsException while the bundle is built.
	 */
	public static SeatSelectNativeFragment newInstance(String ... flowerEvent) {
		Bundle bundle = new Bundle();
		bundle.putString("mflower_ID", flowerEvent[0]);//flower
		bundle.putString("mevent_ID", flowerEvent[1]);//event
		bundle.putString("msession_ID", flowerEvent[2]);//session
		SeatSelectNativeFragment fragment = new SeatSelectNativeFragment();
		fragment.setArguments(bundle);
		return fragment;	
	}

	/**
	 * Puts "^" between IDs but not after the last one; a single ID 7 gives "7", and an empty or
	 * null list gives "".
	 */
	private String joinSeatIds(List<Integer> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i);
                if (i == list.size() - 1) {

                    sb.append(id);

                } else {
                    sb.append(id);
                    sb.append("^");
                }

            }
        }
        Log.d("MSG","tids" + sb.toString());
        return sb.toString();
    }
    private void requestOrder(String tids,String flowerID) {
        // Only the URL copy of the IDs gets the caret percent-encoded; the signature below is
        // computed over the raw "^"-joined string.
        String encodedTids = tids.replace("^","%5E");
	    // The loading dialog is created once and reused; it stays up until the order request
	    // settles, an error arrives, or parsing fails.
	    if (loadDialog == null) {
            loadDialog = new LoadingDialog(mActivity, "正在加载...");
        }
        if (!loadDialog.isShowing()) {
            loadDialog.show();
        }
        StringBuilder requestUrl = new StringBuilder();

        String baseUrl = apiInfo.getServerurlHttp() + "/ticket/happy-pay/";
        String timestamp = SignUtil.currentTimestamp();
        // The signature covers seat_ids, drama_id, timestamp and platform only; user_id, token,
        // s_id and e_id are appended unsigned, and the same timestamp value goes into both the
        // signature and the URL.
        String sign = SignUtil.sign(new String[]{"seat_ids", tids, "drama_id", flowerID, "timestamp", timestamp, "platform", "2"});
        String signUpperCase = SignUtils.encode(sign);

        requestUrl.append(baseUrl);
        requestUrl.append("?");

        requestUrl.append("user_id=");
        requestUrl.append(PrefsHelper.getString2(mActivity, "User_Id"));
        requestUrl.append("&token=");
        requestUrl.append(PrefsHelper.getToken(mActivity));
        requestUrl.append("&seat_ids=");
        requestUrl.append(encodedTids);
        requestUrl.append("&drama_id=");
        requestUrl.append(flowerID);
        requestUrl.append("&timestamp=");
        requestUrl.append(timestamp);
        requestUrl.append("&sign=");
        requestUrl.append(signUpperCase);
        requestUrl.append("&platform=");
        requestUrl.append("2");
        requestUrl.append("&s_id=");
        requestUrl.append(msessionID);
        requestUrl.append("&e_id=");
        requestUrl.append(meventID);
        Log.d("MSG","stringBuffer" + requestUrl.toString());

        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, requestUrl.toString(), new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                String result = httpResponse.result;
                Logger.d((Object) result);
                if (!TextUtils.isEmpty(result)){

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A non-empty order_id starts createOrder and leaves the loading dialog
                        // showing, because onOrderResponse or onOrderError dismisses it.
                        if (jsonObject.has("result")){
                            JSONObject data = jsonObject.optJSONObject("result");
                            orderId = data.optString("order_id");
                            if (!TextUtils.isEmpty(orderId)) {
                                createOrder(orderId);
                            }
                        }
                        // An error object shows the server's message as a toast and ends the wait.
                        if (jsonObject.has("error")) {
                            String errorMsg = jsonObject.optString("error_msg");
                            DialogUtils.showLongToast(mActivity, errorMsg);
                            if (loadDialog.isShowing()) {
                                loadDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                    }
                }
                }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                Log.d("MSG","on error" + s);
                if (loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
            }
        });
    }

	private void initWebView() {
		webView = (WebView) mRootView.findViewById(R.id.wv_web_seat);
		WebSettings settings = webView.getSettings();
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Exposes ShareJsInterface to the page's scripts under the name androidShare; JavaScript
		// must be enabled for this bridge and for the settle calls.
		webView.addJavascriptInterface(new ShareJsInterface(), "androidShare");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});
		// Local asset page that performs the package price calculation.
		String url = "file:///android_asset/cal.html";
		webView.loadUrl(url);
	}

	/**
	 * Runs the page's settle function with one price, its seat count and the formula; quote wraps
	 * the formula as a JSON string so quotes or backslashes in it cannot break the script. For
	 * example, 180f, 2 and formula f become javascript:settle(180.0,2,"f").
	 */
	private void callSettle(float x, int y,String formula) {
		webView.loadUrl("javascript:settle(" + x + "," + y + "," + JSONObject.quote(formula) + ")");
	}
    /**
     * Records a newly selected seat and recomputes the total from scratch. The seat's price is
     * appended to PriceCounter and the total is reset to zero. Then each distinct price is sent
     * once to settle with the number of selected seats at that price, and targetCount is set to
     * the number of distinct prices, so applyChange reports completion only after that many
     * results. Example: seats at 180, 180 and 280 give prices [180, 180, 280], targetCount 2, and
     * the calls settle(180.0, 2, f) and settle(280.0, 1, f).
     */
    @Override
    public void onSeatSelected(String TSeat, SeatDataBean.DataBean.TicketsBean ticket) {

        if (priceCounter == null) {
            priceCounter = new PriceCounter();
        }
        TicketBuyInfo ticketBuyInfo = new TicketBuyInfo();
        String grade = ticket.getGrade();
        // The same sale price is stored as both sale and original price, so both columns in the
        // list show it.
        ticketBuyInfo.setsPirce(ticket.getPrice());
        ticketBuyInfo.setTicektInfo(ticket.getSeat_remark());
        ticketBuyInfo.setType(grade);
        ticketBuyInfo.setTid(TSeat);

        // Reset before the settle calls, because the results added by show must sum to the new
        // total rather than add onto the previous one.
        priceCounter.setTotal(0f);
        priceCounter.addPrice(ticket.getPrice());

        for (SeatDataBean.DataBean.GradeInfoBean gradeBean : gradeInfoList) {
            if (gradeBean.getGrade() != null && gradeBean.getGrade().equals(grade)) {
                String original = gradeBean.getOriginal();
            }
        }

        ticketBuyInfo.setoPrice(ticket.getPrice());

        if (selectedTickets != null) {
            selectedTickets.add(ticketBuyInfo);
        }
        // The adapter is created on the first selection; later selections only refresh it, since
        // it reads selectedTickets directly.
        if (seatAdapter == null) {
            seatAdapter = new SeatAdapter();
            listview_expandlist.setAdapter(seatAdapter);
        } else {
            seatAdapter.notifyDataSetChanged();
        }
        // Distinct prices come back in HashSet order, which is unspecified; the order of settle
        // calls does not affect the result because the results are summed.
        List<String> distinctPrice = priceCounter.distinctPrices();
        int targetCount = distinctPrice.size();//不同票价数
        if (targetCount > 0) {
            priceCounter.setTargetCount(targetCount);
            mActivity.runOnUiThread(() -> showSelectionBar());
        }
        for (String keyPrice: distinctPrice) {
            // Empty prices are skipped, and nothing is sent until the formula has loaded; a
            // non-numeric price would throw NumberFormatException here.
            if (!TextUtils.isEmpty(keyPrice) && !TextUtils.isEmpty(priceFormula)) {
                float price = Float.parseFloat(keyPrice);
                int count = priceCounter.countPrice(keyPrice);
                callSettle(price,count, priceFormula);
                Log.d("MSG"," 1debug add x" + price + "y" + count);
            }
        }

    }

    /**
     * Swaps the notice for the total, logo and arrow; hideSelectionBar reverses these four
     * changes.
     */
    private void showSelectionBar() {
        tv_totalPrice.setVisibility(View.VISIBLE);

        tv_notice.setVisibility(View.INVISIBLE);
        tv_logo.setVisibility(View.VISIBLE);
        icon_arrow.setVisibility(View.VISIBLE);
    }


    @Override
    public void onSeatUnselected(String T) {
        deselectSeat(T, 0);
    }

    /**
     * Removes one seat from the selection and recomputes the total the same way onSeatSelected
     * does. priceCounter is created in onSeatSelected, so a seat must have been selected before
     * this runs.
     */
    private void deselectSeat(String seat, int fromList) {
        priceCounter.setTotal(0f);
        int index = -1;
		String removeKey = "";
        if (selectedTickets.size() > 0) {
            // If several entries share the ID, the last one found is removed; if none matches,
            // nothing is removed but the total is still recomputed.
            for (int i = 0; i < selectedTickets.size(); i++) {
                TicketBuyInfo ticketBuyInfo = selectedTickets.get(i);
                if (ticketBuyInfo.getTid().equals(seat)) {
                    removeKey = ticketBuyInfo.getsPirce();
                    index = i;
                }
            }
        }
        if (index != -1) {
            selectedTickets.remove(index);

            // Removes one occurrence of the seat's price, so removing one of two 180 seats leaves
            // one 180 behind.
            priceCounter.removePrice(removeKey);
        }
        if (seatAdapter != null ) {

            seatAdapter.notifyDataSetChanged();
        }
        List<String> distinctKeys = priceCounter.distinctPrices();
        // With no prices left, the bar is hidden and no settle call is made, leaving the total at
        // zero.
        if (distinctKeys.size() == 0) {
            priceCounter.setTotal(0f);
            Log.d("MSG","remove debug add0.0");
            mActivity.runOnUiThread(() -> hideSelectionBar());
        } else {

           int targetCount = distinctKeys.size();
            if (targetCount > 0) {
                priceCounter.setTargetCount(targetCount);
            }
        }
        // Re-sends every remaining price; removing the 280 seat from 180, 180, 280 sends only
        // settle(180.0, 2, f) with targetCount 1.
        for (String  keyPrice : distinctKeys ) {
            if (!TextUtils.isEmpty(keyPrice) && !TextUtils.isEmpty(priceFormula)) {
                float price = Float.parseFloat(keyPrice);
                int count = priceCounter.countPrice(keyPrice);
                callSettle(price, count, priceFormula);
                Log.d("MSG"," remove 1debug add x" + price + "y" + count);
            }

        }

    }

    private void hideSelectionBar() {

        tv_totalPrice.setVisibility(View.INVISIBLE);

        tv_notice.setVisibility(View.VISIBLE);
        tv_logo.setVisibility(View.INVISIBLE);
        icon_arrow.setVisibility(View.INVISIBLE);
    }
	/**
	 * Last request of the chain; stores the formula, discount factor and package text, and hides
	 * the spinner on any response or failure.
	 */
	private void fetchPriceFormula() {
		String url = apiInfo.getServerurlHttp() + "/happymh/get-package/?drama_id=" + mflowerID;

		new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
				String result = httpResponse.result;
				Log.d("获取售价计算MSG", "result" + result);
				if (!TextUtils.isEmpty(result)) {
					if (TextUtils.isEmpty(result)) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Fields missing from the data object become empty strings through
						// optString.
						JSONObject dataObject = jsonObject.optJSONObject("data");
						priceFormula = dataObject.optString("formula");
						ypDiscount = dataObject.optString("yp_discount");
						couponInfo = dataObject.optString("info");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				cp_progress.setVisibility(View.GONE);

			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				Log.d("MSG", "on error" + s);
				cp_progress.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * First step of a chain: seat status, then the seat map, which needs the statuses, then the
	 * price formula. The progress spinner is hidden when that last request returns, whether it
	 * succeeds or fails, or when the seat status or seat map request fails.
	 */
	private void fetchSeatStatus() {
		String url = apiInfo.getServerurlHttp() + "/happymh/get-seat-status/?drama_id=" + mflowerID;
		new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
				String result = httpResponse.result;
				if (!TextUtils.isEmpty(result)) {

					Log.d("MSG", "result" + result);
					Gson gson = new Gson();
					if (TextUtils.isEmpty(result)) {
						return;
					}
					SeatTitcketStatusBean statusBean = gson.fromJson(result, SeatTitcketStatusBean.class);
					if (statusBean != null) {
						// The status list is only passed along; fetchSeatMap hands it to SeatTable
						// together with the layout.
						List<SeatTitcketStatusBean.DataBean> statusBeanDatas = statusBean.getData();
                        fetchSeatMap(statusBeanDatas);
					}
				}


			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
				Log.d("MSG", "on error" + s);
				cp_progress.setVisibility(View.GONE);
			}
		});
	}

    /**
     * Second request: loads the layout and grades, stores them in ticketList and gradeInfoList,
     * draws the map on the UI thread, then starts fetchPriceFormula. An empty response returns
     * before that call, so the formula is not fetched.
     */
    private void fetchSeatMap(List<SeatTitcketStatusBean.DataBean> statusBeanDatas) {
        String url = apiInfo.getServerurlHttp() + "/happymh/get-seat/?drama_id=" + mflowerID;
        new HttpUtils().send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, url, new com.lidroid.xutils.http.callback.RequestCallBack<String>() {

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> httpResponse) {
                String result = httpResponse.result;
                Gson gson = new Gson();
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                SeatDataBean bean = gson.fromJson(result, SeatDataBean.class);
                if (bean != null) {

                    // Stored in fields before drawing, because showSeatMap and onSeatSelected read
                    // them from there.
                    gradeInfoList = bean.getData().getGrade_info();
                    ticketList = bean.getData().getTickets();
                    mActivity.runOnUiThread(() -> showSeatMap(bean, statusBeanDatas));

                }

                fetchPriceFormula();
            }

            // Adds the legend, then sizes the grid from the first other_info entry's max_x and
            // max_y, which must be integer strings; without that entry, no seat data is given to
            // the table.
            private void showSeatMap(SeatDataBean bean, List list) {
                addPriceLegend(gradeInfoList);


                List<SeatDataBean.DataBean.OtherInfoBean> otherInfo = bean.getData().getOther_info();//获取座位行数
                if (otherInfo != null && otherInfo.size() > 0) {

                    int rowCount = Integer.parseInt(otherInfo.get(0).getMax_x());
                    int colCount = Integer.parseInt(otherInfo.get(0).getMax_y());
					seatView.setSeatData(rowCount,colCount,ticketList,list);
                }

            }

            @Override
            public void onFailure(com.lidroid.xutils.exception.HttpException e, String s) {
                Log.d("MSG", "on error" + s);
                cp_progress.setVisibility(View.GONE);
            }
        });
    }




	/**
	 * Builds one legend entry per listed grade, then appends the selected and unavailable entries,
	 * all in ll_op_container. Nothing is added when gradeInfo is null or empty.
	 */
	private void addPriceLegend(List<SeatDataBean.DataBean.GradeInfoBean> gradeInfo) {

	if  (gradeInfo != null && gradeInfo.size() > 0 ) {

		for (int i = 0; i < gradeInfo.size(); i ++) {

				OriginPriceTextView tvLegend = new  OriginPriceTextView(mActivity);
				int padding = getLegendPadding();
			tvLegend.setPadding(padding, 0,0, 0);// 图例左边距
			String price = gradeInfo.get(i).getPrice() + "";
			String grade = gradeInfo.get(i).getGrade();
			String original = gradeInfo.get(i).getOriginal();
				// A grade with a non-empty original is listed only when it equals that original:
				// grade A with original A shows, but grade B with original A is skipped. A grade
				// with an empty original is listed if the grade itself is non-empty.
				if (!TextUtils.isEmpty(original)) {
				if (grade.equals(original)) {

				tvLegend.setPriceWithIcon(price, getSeatDrawableRes(grade));
				tvLegend.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (ll_op_container != null )	{

				ll_op_container.addView(tvLegend);
			}
			}
			} else {
				if (!TextUtils.isEmpty(grade)) {
				tvLegend.setPriceWithIcon(price, getSeatDrawableRes(grade));
				tvLegend.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			if (ll_op_container != null )	{

				ll_op_container.addView(tvLegend);
			}
			}
		}

		}
			// These two fixed entries always come after the grade entries.
			OriginPriceTextView seat = new  OriginPriceTextView(mActivity);
			int padding = getLegendPadding();
			seat.setPadding(padding, 0,0, 0);// 图例左边距
			seat.setPriceWithIcon("已选", getSeatDrawableRes("SELECTED"));
			seat.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
			OriginPriceTextView unseat = new  OriginPriceTextView(mActivity);
			unseat.setPadding(getLegendPadding(), 0,0, 0);// 图例左边距
			unseat.setPriceWithIcon("不可选", getSeatDrawableRes("UNSELECTED"));
			unseat.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (ll_op_container != null )	{

			ll_op_container.addView(seat);
			ll_op_container.addView(unseat);
		
		}
		}
	
	}

/**
 * 15 dp converted to pixels; at density 2.0 this is 30 px, truncated toward zero.
 */
private int getLegendPadding() {
	return (int) (15f * getResources().getDisplayMetrics().density);
}
/**
 * Icon for a legend entry: A to H have their own colors, SELECTED and UNSELECTED have their state
 * icons, and every other code, listed or not, uses purple. A null status throws
 * NullPointerException, as any switch on a String does.
 */
private int getSeatDrawableRes(String status) {
	switch (status) {
	case "A":
		return R.drawable.seat_orang;
	case "B":
		return R.drawable.seat_pink;
	case "C":
		return R.drawable.seat_brown;
	case "D":
		return R.drawable.seat_bblue;
	case "E":
		return R.drawable.seat_yellow;
	case "F":
		return R.drawable.seat_ablue;
	case "G":
		return R.drawable.seat_green;
	case "H":
		return R.drawable.seat_purple;
		case "I":
			return R.drawable.seat_purple;
		case "2TI":
			return R.drawable.seat_purple;
		case "3TI":
			return R.drawable.seat_purple;
		case "2TL":
			return R.drawable.seat_purple;
		case "3TL":
			return R.drawable.seat_purple;
		case "2TN":
			return R.drawable.seat_purple;
		case "3TN":
			return R.drawable.seat_purple;
		case "L":
			return R.drawable.seat_purple;
		case "N":
			return R.drawable.seat_purple;
		case "J":
			return R.drawable.seat_purple;
		case "O":
			return R.drawable.seat_purple;
	case "SELECTED":
		return R.drawable.seat_selected;
	case "UNSELECTED"://灰
		return R.drawable.seat_gray;

	default:
		return R.drawable.seat_purple;
				
	}

}

    /**
     * Info dialogs get a single neutral button; otherwise two buttons are shown. Every button only
     * dismisses the dialog. The last dialog built is kept in ConfirmDialog.
     */
    private void showConfirmDialog(String title,String message, boolean isInfo) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setMessage(message);
        builder.setTitle(title);
        if (!isInfo) {

            builder.setNegativeButton("确定", SeatSelectNativeFragment::onDialogConfirm);
            builder.setPositiveButton("取消", SeatSelectNativeFragment::onDialogCancel);
        } else {
            builder.setNeutralButton("知道了", SeatSelectNativeFragment::onDialogKnow);
        }
        ConfirmDialog = builder.create();
        builder.hideHook();
        ConfirmDialog.show();

    }
    private static void onDialogKnow(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private static void onDialogCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private static void onDialogConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Posts the order ID with user ID, token and a fresh timestamp through AccountService;
     * onOrderResponse or onOrderError receives the outcome and closes the loading dialog.
     */
    private void createOrder(String order_id) {
		String[] params = {"order_id", order_id, "timestamp", SignUtil.currentTimestamp()};
		RequestParams requestParams = new RequestParams(params);
		requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(mActivity, "User_Id"), "token", PrefsHelper.getToken(mActivity), "order_id", order_id});
		com.lidroid.xutils.http.RequestParams params1 = requestParams.getParams();
	AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params1, apiInfo.getGETTICKETNODELIVER(), this :: onOrderResponse, this :: onOrderError, mActivity);
	}

	/**
	 * Parses the order and opens the next screen before dismissing the loading dialog, which is
	 * also closed for an empty response.
	 */
	private void onOrderResponse(com.lidroid.xutils.http.ResponseInfo response) {
		String result = (String) response.result;
		Log.d("MSG","orderResult"+result);
		if (!TextUtils.isEmpty(result)) {
			parseOrder(result);
		}
		if (loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}


	private void onOrderError(String request) {
		if (loadDialog.isShowing()) {
			loadDialog.dismiss();
		}
	}
	/**
	 * A null parse result opens nothing.
	 */
	private void parseOrder(String result) {
		Gson gson = new Gson();
		ticketOrder = gson.fromJson(result, TicketOrder.class);
		if (ticketOrder != null) {

			openEnsureCommit();
		}
	}

	/**
	 * Passes the orderId field saved by requestOrder, plus order details, to EnsureCommit. The
	 * host activity must be a BuyTicketSingleDetail, or the cast after startActivity throws
	 * ClassCastException.
	 */
	private void openEnsureCommit() {
		Log.e("Tag", "SeatSelectNativeFragment");
		Intent intent = new Intent(mActivity, EnsureCommit.class);

		if (ticketOrder != null) {
			TicketOrder.TicketGet order = ticketOrder.order;

			intent.putExtra("orderID",orderId);
			intent.putExtra("devlier", order.getDelivery());
			intent.putExtra("startTime", order.getStart_time());//开场时间
			intent.putExtra("post_user_id", order.getSeller_user_id());
			intent.putExtra("post_user_name", order.getSeller_user_name());
			intent.putExtra("from", "mahua");
			intent.putExtra("lan", " ");
			intent.putExtra("lon", " ");
			intent.putExtra("eventid", order.event_id);
		}
		mActivity.startActivity(intent);
		((BuyTicketSingleDetail) mActivity).hideSeatSelection();
	}

	/**
	 * Both rotations run for 300 ms; up turns from -180 to 0 degrees and down from 0 to -180, so
	 * alternate calls undo each other.
	 */
	private void rotateArrowUp(View view) {
		new ObjectAnimator();
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", -180.0f, 0.0f);
		animator.setDuration(300);
		animator.start();
		arrowExpanded = true;
		Log.d("MSG","up");
	}

	boolean arrowExpanded = true;
	private void rotateArrowDown(View view) {
		new ObjectAnimator();
		arrowExpanded = false;
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0.0f, -180.0f);
		animator.setDuration(300);
		animator.start();
		Log.d("MSG","Down");

	}

	@Override
	public void initData() {
	
	}
	

	 /**
	  * Lists the selected seats straight from selectedTickets, so notifyDataSetChanged must follow
	  * every change to that list.
	  */
	 public class SeatAdapter extends BaseAdapter {

	
		@Override
		public int getCount() {
			return selectedTickets.size();
		}

		@Override
		public Object getItem(int position) {
			return getTicketInfo(position);
		}

		 public TicketBuyInfo getTicketInfo(int position) {
			 return selectedTickets.get(position);
		 }

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position,  View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.yp_seatinfo_item, null);
				holder = new ViewHolder();
				holder.top_seat_info = (TextView) convertView.findViewById(R.id.tv_center_seatinfo);
				holder.sell_original_price = (TextView) convertView.findViewById(R.id.tv_origin_price);
				holder.sell_price = (TextView) convertView.findViewById(R.id.tv_sellprice);
				holder.seat_logo = (ImageView) convertView.findViewById(R.id.iv_seatlogo);
				holder.close_bar= (ImageView) convertView.findViewById(R.id.iv_closebar);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows are blanked before binding, so values from another seat do not show.
			holder.sell_price.setText(" ");
			holder.sell_original_price.setText(" ");
			holder.top_seat_info.setText(" ");
			holder.seat_logo.setImageBitmap(null);
			if (selectedTickets != null && selectedTickets.size() > 0) {
				TicketBuyInfo info = selectedTickets.get(position);
				if (info != null ) {
					holder.sell_price.setText(info.getsPirce());
					holder.sell_original_price.setText(info.getsPirce());
					holder.top_seat_info.setText(info.getTicektInfo());
					holder.seat_logo.setBackgroundResource(seatColorForGrade(info.getType()));
					// The listener captures this binding's position; notifyDataSetChanged after
					// each removal rebinds the rows, which keeps positions current.
					holder.close_bar.setOnClickListener(view -> {
						
						onCloseClick(position,view);
						
					});
					
				}
				
			}
			return convertView;
		}

		private void onCloseClick(int position,View view) {
			  removeTicket(position);
		}

		/**
		 * Ignores out-of-range positions. Otherwise it clears the seat on the map, removes it from
		 * the selection and the price counter, and refreshes the list.
		 */
		void removeTicket(int position) {

			if (selectedTickets.size() > 0 && position < selectedTickets.size() && position >= 0 ) {

				String tid = selectedTickets.get(position).getTid();
				TicketBuyInfo info = selectedTickets.get(position);
				if (info != null) {
					seatView.unselectSeat(tid);
					deselectSeat(tid, 1);
					notifyDataSetChanged();

				}

			}

		}
	}

	/**
	 * 已选票列表项中的视图
	 */
	class ViewHolder {
		TextView top_seat_info;//区域
		TextView sell_original_price;//原价
		TextView sell_price;//售价
		ImageView seat_logo;
		ImageView close_bar;

	}
	/**
	 * Methods marked JavascriptInterface are called by the WebView on its own thread, not the UI
	 * thread, so counter and view updates are posted to the UI thread.
	 */
	public class ShareJsInterface {

		@JavascriptInterface
		public void show(String total) {
			
			// Applies the discount to each result: total "360" with ypDiscount "0.9" adds 324.0.
			// If either string fails to parse, NumberFormatException is thrown.
			Float tempTotal = Float.parseFloat(total) * Float.parseFloat(ypDiscount) ;
			mActivity.runOnUiThread(() -> {
				// The type must be set before every applyChange, which clears it; the text is
				// refreshed only when this result completes the expected set.
				priceCounter.setPendingType(PriceCounter.TYPE_ADD);
				if (priceCounter.applyChange(tempTotal, priceCounter.getTargetCount())) {
					updateTotalText();
				}
			});
			Log.d("MSG","debug add" + tv_totalPrice.getText().toString());
		}

		private void updateTotalText() {

			tv_totalPrice
					.setText(String.format("%s", CommonHelper.formatDecimalString(priceCounter.getTotal() + "")));
		}
	}
	
	
	/**
	 * Tracks the price of each selected seat, duplicates included, and sums the per-price results
	 * the page reports. targetCount is how many results make up one full total, and count is the
	 * 1-based number of the next expected result.
	 */
	class  PriceCounter {

		static final int TYPE_ADD = 1;
		static final int TYPE_REMOVE = 2;
		private List<String> prices = new ArrayList<>();
		private Float total = 0f;
		private int targetCount = -1;
		private int pendingType = 0;
		int count = 1 ;
		int getTargetCount() {
			return targetCount;
		}
		void setTargetCount(int targetCount) {
			this.targetCount = targetCount;
		}

		void addPrice(String price) {
			prices.add(price);
			Log.d("MSG","size" + prices.size() + "price" + price);
		}

		void removePrice(String keyPrice) {
			int removeKey = -1;
			if (prices.size() > 0 && prices.contains(keyPrice)) {
				removeKey = prices.indexOf(keyPrice);
			}
			if (removeKey != -1 ) {
				prices.remove(removeKey);
				Log.d("MSG","remove");

			}
		}

		public List<String> getPrices() {
			return prices;
		}
		public void setPrices(List<String> prices) {
			this.prices = prices;
		}
		
		/**
		 * Adds or subtracts num according to pendingType, clears the type, and returns true only
		 * on the targetCount-th call, resetting count to 1. With targetCount 2, the first call
		 * returns false and sets count to 2, and the second returns true. In remove mode, a zero
		 * or negative num resets total to 0. With no type set, total is unchanged but the call
		 * still counts.
		 */
		boolean applyChange(Float num,int targetCount) {
            if (pendingType == TYPE_ADD) {
                total += num;
                Log.d("MSG","debug add TYPE_ADD" + count);
            } else if (pendingType == TYPE_REMOVE) {
				total -= num;
				if (num <= 0 ) {
					total = 0f;
				}
			} else {
                Log.d("MSG","null type");
            }
            pendingType = 0;
            if (count == targetCount) {
                count = 1;
				Log.d("MSG","debug add TYPE_ADD" + targetCount + "num"+count);
				return true;
            } else {
				count++;
				return false;
			}
            
		}

		/**
		 * Compares as floats, so "180" and "180.0" count as equal; with prices 180, 180, 280,
		 * countPrice("180") gives 2.
		 */
		int countPrice(String keyPrice) {

			float sPrice = Float.parseFloat(keyPrice);
			int count =0 ;
			if (prices.size() > 0 ) {
				for (String price: prices) {
					Float valueKey = Float.parseFloat(price);
					Log.d("MSG","valueKey" + valueKey + "keyPrice" + keyPrice);
					if ( sPrice == valueKey) count++;
				}
			}
			return count;
		}
		/**
		 * Returns the distinct prices and keeps prices unchanged. dedupe empties and refills the
		 * original list object, which is returned, while prices is pointed at the copy taken
		 * first. The order of the result follows the HashSet and is unspecified.
		 */
		List<String> distinctPrices() {
            List<String> old = new ArrayList<String>(prices);//原列表
            List<String> distincted = dedupe(prices);
            prices = old;
            return distincted;
        }

        /**
         * Changes its argument in place and returns that same list.
         */
        List dedupe(List list) {
            HashSet h = new HashSet(list);
            list.clear();
            list.addAll(h);
            return list;
        }

        Float getTotal() {
            return total;
        }

        void setTotal(Float num) {
            this.total = num;
        }

        public int getPendingType() {
            return pendingType;
        }

        public void setPendingType(int pendingType) {
            this.pendingType = pendingType;
        }
    }
}
