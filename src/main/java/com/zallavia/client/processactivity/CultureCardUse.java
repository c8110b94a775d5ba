/*
 * Lets the user pick culture cards to pay toward the amount passed in the starting intent, then
 * returns the picked card ids and the deduction to the caller. On create it reads the payment,
 * wires the buttons and loads the user's available cards with a POST through AccountService. The
 * JSON reply is parsed into cultureCard and cardList and shown through CardAdapter. Selection
 * state lives in checkedMap, checked_position and cb_id, all keyed by row position as a string;
 * each toggle re-checks whether the picked balances cover the payment and locks or unlocks the
 * other checkboxes. The ensure button sums the picks, caps them at the payment and finishes with
 * result code 1.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.model.CouponModel;
import com.zallavia.client.model.CultureCard;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.CommonHelper;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CultureCardUse extends BaseBackActvity{
	private ListView listView;

	private ArrayList<CultureCard.CardInfo> cardList;
	/**
	 * Picked cards keyed by list position as a string, such as "0" or "3". An entry exists only
	 * while that row's checkbox is checked, and the values feed both isPaymentCovered and the
	 * final total in submitSelection.
	 */
	private Map<String, CardSelection> checkedMap = new HashMap<String, CultureCardUse.CardSelection>();

	private CultureCard cultureCard;
	private EditText codeInput;
	private String exchangeCode;
	private boolean isChecked = false;
	/**
	 * Checkboxes of rows that are currently selectable (not expired, balance above zero), keyed by
	 * position; setCheckBoxesEnabled walks this map to lock or unlock them.
	 */
	private Map<String, CheckBox>  cb_id = new HashMap<String, CheckBox> ();
	private ApiInfo apiInfo = ApiInfo.getInstance();
	private ApiInfo apiInfo1 = ApiInfo.getInstance();
	/**
	 * Amount to cover, read once in readPayment; it falls back to 0 when the intent has no
	 * "payment" extra, so isPaymentCovered then returns true on any toggle.
	 */
	private Float payment;
	private CouponModel coupon;
	private ArrayList<CouponModel.Coupe> coupons;
	
	/**
	 * Positions of checked rows in the order they were checked; setCheckBoxesEnabled uses it to
	 * keep picked boxes visible and clickable while it locks the rest.
	 */
	private ArrayList<String> checked_position = new ArrayList<String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.culturecarduse);
		
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
		    PushAgent.getInstance(this).onAppStart();
		}
		// Must run before any selection, because submitSelection and isPaymentCovered unbox
		// payment and compare against it.
		readPayment();
		listView = (ListView) findViewById(R.id.culture_ticketuse_coupelist);
		((ImageButton) findViewById(R.id.tips_button)).setOnClickListener(v -> {
		    Intent i = new Intent(this, URLPager.class);
		    i.putExtra("URL", PrefsHelper.getString2(this, "url3"));
		    i.putExtra("title", "文化卡使用说明");
		    startActivity(i);
		});
		codeInput = (EditText) findViewById(R.id.culture_mywalletculture_code);
		findViewById(R.id.culturecard_ensure).setOnClickListener(v -> submitSelection());
		((RelativeLayout) findViewById(R.id.culturecarduse_rl)).setOnClickListener(v -> finish());
		findViewById(R.id.culture_mywalletculture_exchangeCoupe).setOnClickListener(v -> {
		    String e2 = codeInput.getText().toString().trim();
		    // Blank input after trimming only shows a prompt and sends nothing; otherwise the code
		    // is upper-cased and stored in exchangeCode, which exchangeCoupon reads.
		    if (!e2.isEmpty()) {
		        exchangeCode = CommonHelper.toUpperText(e2);
		        exchangeCoupon();
		    } else {
		        DialogUtils.showShortToast(this, "请填写兑换码");
		    }
		});
		loadCultureCards();

	}

	/** 提交选中文化卡组合并返回结果 */
	private void submitSelection() {
		StringBuilder ids = new StringBuilder();
		Float total = 0f;
		// Sums amountLeft of every picked card and builds a comma list of their ids, e.g. balances
		// "30" and "50" give "a,b," and a total of 80. The order follows HashMap iteration, not
		// list order.
		for (Map.Entry<String, CardSelection> entry : checkedMap.entrySet()) {
			String position = entry.getKey();
			CardSelection sel = entry.getValue();
			if (sel != null) {
				ids.append(sel.cardId).append(",");
				total += Float.parseFloat(sel.amountLeft);
			}
		}

		// The deduction never exceeds the payment: with payment 60 and a total of 80, reduce is
		// 60; with a total of 40 it stays 40.
		if (total >= payment) {
			total = payment;
		}

		// Drops the trailing comma; with no picks the ids stay empty and reduce is sent as "0.0".
		if (ids.length() > 0) {
			ids.deleteCharAt(ids.length() - 1);
		}

		logMsg("idStr" + ids.toString());
		logMsg("reduce" + total);

		// Reuses the starting intent as the result data, so coupe_id and reduce (a string such as
		// "60.0") go back alongside its existing extras.
		Intent intent = getIntent();
		logMsg("idstr" + ids.toString());
		logMsg("reduce" + total);
		intent.putExtra("coupe_id",ids.toString());
		intent.putExtra("reduce", total + "");
		setResult(1, intent);
		finish();
	}


	private void exchangeCoupon() {
		// Builds the request from user_id and a SignUtil timestamp, then adds user_id, token and
		// the upper-cased code before posting to the exchange endpoint.
		String timestamp = SignUtil.currentTimestamp();
		String[] params = { "user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp };
		RequestParams requestParams = new RequestParams(params);
		String[] params1 = { "user_id",	PrefsHelper.getString2(this, "User_Id"), "token", PrefsHelper.getToken(this),"code", exchangeCode };
		requestParams.addParams(params1);
		com.lidroid.xutils.http.RequestParams params2 = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params2, apiInfo.getEXCHANGECULTURE(), httpResponse -> {
            Log.i("JSON", "exchange culturecard" + httpResponse.result);

            String json = (String) httpResponse.result;
            // Error code 3030 is reported as an invalid code; a null reply with any other code
            // shows nothing.
            if (AccountService.getErrorCode(json) == 3030) {
                DialogUtils.showShortToast(this, "兑换码无效");
            } else if (json!= null){
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // On result "1", all selection state is cleared before the reload, since the
                    // same positions may hold different cards afterwards. Any other result, or a
                    // reply that fails to parse, shows the failure toast.
                    if( jsonObject.getString("result").equals("1")){
                        checkedMap.clear();
                        checked_position.clear();
                        cb_id.clear();
                        loadCultureCards();
                        DialogUtils.showShortToast(this, "兑换成功");
                    }else {
                        DialogUtils.showShortToast(this, "兑换失败");
                    }
                } catch (Exception e) {
                    DialogUtils.showShortToast(this, "兑换失败");
                }
            }
        }, error -> discardQuietly(error), this);
	}

	private static void discardQuietly(String s) {}



	/**
	 * Asks only for cards marked available=1 for the current user and token; a non-null reply goes
	 * to parseCards, while a null reply or an error keeps the current list.
	 */
	private void loadCultureCards() {
		String timestamp = SignUtil.currentTimestamp();
		String[] params ={"user_id",PrefsHelper.getString2(this,"User_Id"),"timestamp", timestamp };
		RequestParams requestParams = new RequestParams(params);
		String[] params1 = { "user_id",	PrefsHelper.getString2(this, "User_Id"), "token", PrefsHelper.getToken(this), "available","1"};
		requestParams.addParams(params1);
		com.lidroid.xutils.http.RequestParams params2 = requestParams.getParams();
		AccountService.requestWithTokenRetry(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, params2, apiInfo.getCultureCard(), httpResponse -> {
            Log.i("JSON", "getculturecard" + httpResponse.result);
            String json = (String) httpResponse.result;
            if (json != null){
                parseCards(json);
            }
        }, error -> discard(error), this);
	}

	private static void discard(String s) {}

	/**
	 * Replaces cultureCard and cardList from the JSON. The adapter is set only when the list is
	 * non-empty, so an empty result leaves any earlier adapter in place; getView also reads
	 * cultureCard's server time.
	 */
	protected void parseCards(String result) {
		Gson mgson = new Gson();


		cultureCard = mgson.fromJson(result, CultureCard.class);
		cardList = cultureCard.getList();

		if (cardList != null && cardList.size() > 0) {
			listView.setAdapter(new CardAdapter());
		}
	}

	/** 文化卡适配器：渲染列表与选中逻辑 */
    class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return getCardItem(position);
        }

        public CultureCard.CardInfo getCardItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                convertView = View.inflate(CultureCardUse.this, R.layout.culture_card, null);
                holder = new ViewHolder2();
                holder.feeText = (TextView) convertView.findViewById(R.id.culturecard_fee);
                holder.titleText = (TextView) convertView.findViewById(R.id.culturecard_title);
                holder.expiryText = (TextView) convertView.findViewById(R.id.culturecard_exptime);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.cuturecard_rl);
                // Keeps the row's normal background so a recycled row that was last shown as
                // expired can get its normal look back.
                holder.defaultBackground = holder.layout.getBackground();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.culturcard_cb);
                holder.stateText = (TextView) convertView.findViewById(R.id.culture_card_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            final ViewHolder2 holder2 = holder;
            final CultureCard.CardInfo card = getCardItem(position);

            // A fresh CardSelection for each bind; it is filled and stored in checkedMap only when
            // this row's box is checked.
            final CardSelection cs = new CardSelection();
            // The old listener is detached before setChecked, so restoring state from checkedMap
            // does not fire a listener bound to another position.
            holder2.checkBox.setOnCheckedChangeListener(null);
            holder2.checkBox.setChecked(checkedMap.containsKey(position + ""));
            // A recycled checkbox may still be registered under another row's position; removing
            // it here keeps cb_id to one entry per live box, and it is re-added below only if this
            // row is selectable.
            cb_id.values().removeAll(Collections.singleton(holder2.checkBox));
            holder2.checkBox.setVisibility(View.VISIBLE);
            holder2.stateText.setVisibility(View.VISIBLE);
            holder2.feeText.setText(String.format("¥%s", card.getAmount_left()));
            holder2.titleText.setText(String.format("%s元有票文化卡", CommonHelper.trimTrailingZeros(card.getAmount())));
            holder2.expiryText.setText(formatExpiry(card.getExpiry_on()));
            // A card is selectable when the server time is below its expiry and its balance is
            // above zero, e.g. server time 1000, expiry 2000, balance "5". Otherwise the checkbox
            // is hidden, the expired background is set and the state shows the expired label.
            if (Long.parseLong(cultureCard.getServer_time()) < Long.parseLong(card.getExpiry_on()) && !(Float.parseFloat(card.getAmount_left()) <= 0f)) {
                cb_id.put(position + "", holder2.checkBox);
                holder2.layout.setBackgroundDrawable(holder2.defaultBackground);
                holder2.stateText.setText(checkedMap.containsKey(position + "") ? "已选择" : "未选择");
                Log.i("MSG", "this is vaild");
            } else {
                holder2.checkBox.setVisibility(View.INVISIBLE);
                holder2.layout.setBackgroundResource(R.drawable.whk_bj_png);
                holder2.stateText.setVisibility(View.VISIBLE);
                holder2.stateText.setText("已过期");

            }
            final SelectionStatus status = new SelectionStatus();

            // Checking records the position, fills cs from the card and stores it; unchecking
            // removes both. Either way, if the picks now cover the payment, every other registered
            // box is hidden and locked and a toast says the amount is enough; otherwise all
            // registered boxes are shown again.
            holder2.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        status.label = "已选择";
                        checked_position.add(position + "");
                        cs.cardId = card.getId();
                        cs.amount = card.getAmount();
                        cs.amountLeft = card.getAmount_left();
                        checkedMap.put(position + "", cs);

                        if (isPaymentCovered()) {
                            setCheckBoxesEnabled(cb_id, false);
                            DialogUtils.showShortToast(CultureCardUse.this, "当前所选金额可以完成支付");
                        } else {
                            setCheckBoxesEnabled(cb_id, true);
                        }
                    } else {
                        status.label = "未选择";
                        checked_position.remove(position + "");
                        checkedMap.remove(position + "");
                        if (isPaymentCovered()) {
                            setCheckBoxesEnabled(cb_id, false);
                            DialogUtils.showShortToast(CultureCardUse.this, "当前所选金额可以完成支付");
                        } else {
                            setCheckBoxesEnabled(cb_id, true);
                        }
                    }
                    holder2.stateText.setText(status.label);
            });


            return convertView;
        }
    }
    
    /** 用户选中的文化卡 */
    class CardSelection {
        public String cardId;
        String amount;
        /**
         * Kept as the server's string and parsed with Float.parseFloat when summing, so a
         * non-numeric balance throws NumberFormatException.
         */
        String amountLeft;
    }
    
    /** 选中状态显示类 */
    class SelectionStatus {
        String label = "未选择";
    }

    /** 文化卡项的 ViewHolder */
    class ViewHolder2 {
        TextView feeText;
        TextView titleText;
        TextView expiryText;
        CheckBox checkBox;
        RelativeLayout layout;
        TextView stateText;
        /**
         * Set from the layout when the holder is created and restored on selectable rows.
         */
        Drawable defaultBackground;
    }
    private void readPayment() {
		// getFloatExtra returns the default 0 when the extra is absent.
		payment = getIntent().getFloatExtra("payment", 0);
		CommonHelper.logInfo("payment" + payment);
	}
	
    
	/**
	 * Treats expiry as Unix seconds, multiplies by 1000 for Date and formats yyyy-MM-dd in the
	 * default time zone; e.g. "86400" gives 1970-01-02 in UTC.
	 */
	private String formatExpiry(String expiry) {
		long exp = Long.parseLong(expiry);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		Date myDate = new Date(exp * 1000);
		return f.format(myDate);
	}
	
	
	/**
	 * Sums amountLeft over every picked card and reports coverage when payment <= total; e.g.
	 * payment 60 is covered by 30 + 30 but not by 30 + 20.
	 */
	private boolean isPaymentCovered() {
		float total = 0f;
		for (Map.Entry<String, CardSelection> entry : checkedMap.entrySet()) {
			String position = entry.getKey();
			total += Float.parseFloat(checkedMap.get(position).amountLeft);
		}

		if (payment <= total) {
			logMsg("total:true:" + total);
			
			return true;
		} else {
			logMsg("total:false:" + total);
			return false;
		}
	}

	/**
	 * The flag means enable. When true, every box in cb_id is shown and made clickable; when
	 * false, each is hidden and locked and then restored if its position is in checked_position.
	 */
	private void setCheckBoxesEnabled(Map<String, CheckBox> cb_id,boolean isChecked) {
	      Iterator entries = cb_id.entrySet().iterator();
	      if(isChecked){
	    	  while(entries.hasNext()){
	    		  Map.Entry Entry = (Map.Entry)entries.next();
	    		  String position = (String) Entry.getKey();

	    		  CheckBox cBox = (CheckBox) Entry.getValue();
	    		  cBox.setVisibility(View.VISIBLE);
	    		  cBox.setClickable(true);
	    		  Log.i("MSG", "cBox" + position + cBox);
	    	  }
	      }else{
	    	  while(entries.hasNext()){
	    		  Map.Entry Entry = (Map.Entry)entries.next();
	    		  String position = (String) Entry.getKey();

	    		  CheckBox cBox = (CheckBox) Entry.getValue();
	    		  cBox.setClickable(false);
	    		  cBox.setVisibility(View.INVISIBLE);
	    		  // Keeps picked boxes visible and clickable while the others are locked, so a
	    		  // pick can still be undone.
	    		  for(int i = 0;i<checked_position.size();i++){
	                if(position.equals(checked_position.get(i))){
	                	cBox.setClickable(true);
	                	cBox.setVisibility(View.VISIBLE);
	    		    } }
	    	  }
	      }
	}
	
	
   @Override
   protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics session spans only the time this
		// screen is in front.
		MobclickAgent.onResume(this);
   }

   @Override
   protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
   }

   /**
    * All debug output from this screen goes to the "MSG" log tag.
    */
   private void logMsg(String msg) {
		Log.i("MSG", msg);
	}
}
