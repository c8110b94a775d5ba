/*
 * Lets the user pick a coupon to apply to an order, or redeem an exchange code for a new one. The
 * launching intent supplies the order id and total, which are read before the coupon list is
 * requested. The JSON reply is parsed with Gson into one list, usable coupons first and
 * server-disabled ones after, and a ListView adapter renders it. A tap checks the chosen coupon
 * against expiry, used status and the order total, then returns its id, amount and type to the
 * caller with result code 1. A successful exchange reloads the whole list, so the activity's
 * `coupons` field is shared by the parser, the adapter and the tap handler.
 */
package com.zallavia.client.processactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.CouponModel;
import com.zallavia.client.model.CouponModel.Coupe;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FreeTicketUse extends BaseBackActvity {
    private ListView couponListView;
    private CouponModel couponModel;

    /**
     * Rows map one-to-one to indexes here, so the adapter and the tap handler both read this list
     * by position. It stays null until the first list reply is parsed.
     */
    private ArrayList<Coupe> coupons;
    private Float payment;
    private EditText codeInput;

    private boolean loaded = false;
    private ImageButton shareButton;
    private String exchangeCode;
    private ApiInfo exchangeApi = ApiInfo.getInstance();
    /**
     * Filled from the "arg_order_id" extra, which can be null if the caller omits it. It is sent
     * as order_id in the list request.
     */
    String orderId = "";
    private ApiInfo couponApi = ApiInfo.getInstance();
    /**
     * The order total from the "totalPay" extra, 0 when absent. Each coupon's threshold is
     * compared against it both when a row is drawn and when a coupon is chosen.
     */
    private Float totalPay;
    private int page = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ticketuse);
        // Umeng
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        couponListView = (ListView) findViewById(R.id.ticketuse_coupelist);
        codeInput = (EditText) findViewById(R.id.ticketuse_code);
        shareButton = (ImageButton) findViewById(R.id.buyticket_btn_share);
        shareButton.setOnClickListener(v -> onShareClick(v));
        // 关闭优惠券页面
        ((RelativeLayout) findViewById(R.id.ticketuse_rl)).setOnClickListener(v -> onCloseClick(v));
        findViewById(R.id.ticketuse_exchangeCoupe).setOnClickListener(v -> onExchangeClick(v));
        couponListView.setOnItemClickListener((p,v,pos,id) -> onCouponItemClick(p,v,pos,id));
        // 读取数据
        readIntentExtras();
        // 加载优惠券列表
        loadCoupons();
    }

    private void onShareClick(View v) {
        Intent intent = new Intent(this, URLPager.class);
        intent.putExtra("URL", PrefsHelper.getString2(this, "url0"));
        Log.d("MSG", "url" + PrefsHelper.getString2(this, "url3"));
        intent.putExtra("title", "规则说明");
        startActivity(intent);
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onExchangeClick(View v) {
        String code = codeInput.getText().toString().trim();
        // Input is trimmed first, so a code made only of spaces counts as empty and shows the
        // prompt toast instead of sending a request.
        if (!code.isEmpty()) {
            this.exchangeCode = code;
            exchangeCoupon();
        } else {
            DialogUtils.showShortToast(this, "请填写兑换码");
        }
    }

    private void onCouponItemClick(AdapterView<?> parent, View v, int arg2, long id) {
        if (couponModel != null) {
            // Before any list reply couponModel is null and taps do nothing; arg2 is the row
            // position and indexes straight into coupons.
            if (coupons != null && coupons.size() > 0) {
                Coupe useCoupe = coupons.get(arg2);
                if (useCoupe.isDisabled()) {
                    DialogUtils.showShortToast(this, "该优惠券不可使用");
                } else {
                    useCoupon(useCoupe);
                }
            }
        }
    }

    private void exchangeCoupon() {
        String timestamp = SignUtil.currentTimestamp();
        RequestParams p = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp});
        p.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token", PrefsHelper.getToken(this), "code", exchangeCode});
        AccountService.requestWithTokenRetry( com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, p.getParams(), exchangeApi.getEXCHANGECOUPON(), 
        httpResponse -> onExchangeResult(httpResponse), errorMsg -> onExchangeError(errorMsg), this);
    }

    private static void onExchangeError(String errorMsg) {
    }

    private void onExchangeResult(ResponseInfo resp) {
        Log.i("JSON", "exchange" + resp.result);
        String res = (String) resp.result;
        // Error code 3030 is checked before the null check and before JSON parsing, and it ends
        // handling with the invalid-code toast.
        int errCode = AccountService.getErrorCode(res);
        if (errCode == 3030) { // invalid code
            DialogUtils.showShortToast(this, "兑换码无效");
            return;
        }
        if (res != null) {
            try {
                JSONObject jo = new JSONObject(res);
                // Success needs the "result" field to be the string "1". Any other value shows the
                // failure toast, and so does a missing key or bad JSON, which throw into the
                // catch. On success the list is requested again so the new coupon appears.
                if (jo.getString("result").equals("1")) {
                    // 兑换成功
                    loadCoupons();
                    DialogUtils.showShortToast(this, "兑换成功");
                } else {
                    // 兑换失败
                    DialogUtils.showShortToast(this, "兑换失败");
                }
            } catch (Exception e) {
                DialogUtils.showShortToast(this, "兑换失败");
            }
        }
    }

    // 选择使用优惠券
    private void useCoupon(Coupe coupe) {
        // The checks run in order: expired, then used (status "1"), then threshold. An empty limit
        // means 0, so the coupon has no minimum. Example: limit "100" with totalPay 80 fails the
        // third check and shows a toast containing 100.0, because the Float is joined into the
        // text.
        Float reduce = Float.parseFloat(coupe.getAmount());
        Float limit = TextUtils.isEmpty(coupe.getLimit()) ? 0f : Float.parseFloat(coupe.getLimit());
        // end_on holds epoch seconds. A coupon whose end equals the current second already counts
        // as expired, matching the row rendering.
        if (SignUtil.currentTimeSeconds() >= Long.parseLong(coupe.getEnd_on())) {
            DialogUtils.showShortToast(this, "优惠券已过期");
        } else if (coupe.getStatus().equals("1")) {
            DialogUtils.showShortToast(this, "优惠券已使用");
        } else if (limit > totalPay) {
            DialogUtils.showShortToast(this, "优惠券满" + limit + "起使用");
        } else {
            // The launching intent is reused as the result, so its own extras go back to the
            // caller too. The "reduce" extra is the raw amount string, not the truncated integer
            // shown in the row.
            Intent intent = getIntent();
            String id = coupe.getId();
            String typeName = coupe.getAmount();
            intent.putExtra("coupe_id", id);
            intent.putExtra("reduce", typeName);
            String type = coupe.getType();
            // ticket_type is added only when the type is non-empty: "1" gives true and any other
            // value gives false.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("1"))
                    intent.putExtra("ticket_type", true);
                else
                    intent.putExtra("ticket_type", false);
            }
            // The caller receives result code 1, not RESULT_OK.
            setResult(1, intent);
            finish();
        }
    }

    private void readIntentExtras() {
        payment = getIntent().getFloatExtra("payment", 0);
        totalPay = getIntent().getFloatExtra("totalPay", 0);
        orderId = getIntent().getStringExtra("arg_order_id");
    }

    private void loadCoupons() {
        String timestamp = SignUtil.currentTimestamp();
        // Always requests page 0 with a count of 40, with available set to "0". Both callers,
        // onCreate and a successful exchange, use this same request.
        RequestParams p = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp, "order_id", orderId});
        p.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "token", PrefsHelper.getToken(this),
                "available", "0", "page", "0", "count", "40", "order_id", orderId});
        AccountService.requestWithTokenRetry( com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, p.getParams(), couponApi.getCOUPONNEWLIST(), 
        httpResponse -> onCouponsResult(httpResponse), errorMsg -> onCouponsError(errorMsg), this);
    }

    private static void onCouponsError(String errorMsg) {
    }

    private void onCouponsResult(ResponseInfo resp) {
        Log.i("MSG", "freeticket" + resp.result);
        // A null result leaves the current list and adapter as they are.
        String res = (String) resp.result;
        if (res != null) {
            parseCoupons(res);
        }
    }

    /**
     * end_on is in seconds and Date needs milliseconds, so 1700000000 becomes 1700000000000 before
     * it is formatted as yyyy-MM-dd in the device's default locale and time zone.
     */
    private String formatDate(String date) {
        long timestamp = Long.parseLong(date);
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        res = simpleDateFormat.format(new Date(timestamp * 1000));
        return res;
    }

    private void parseCoupons(String res) {
        Gson gson = new Gson();
        // Gson returns null for an empty body, and that case returns early without touching the
        // shown list.
        couponModel = gson.fromJson(res, CouponModel.class);
        if (couponModel == null) {
            return;
        }
        coupons = couponModel.getList();
        if (coupons == null) {
            coupons = new ArrayList<>();
        }

        // 不可用的优惠券
        ArrayList<Coupe> disableCoupes = couponModel.getDisable_list();
        if (disableCoupes != null) {
            for (int i = 0; i < disableCoupes.size(); i++) {
                disableCoupes.get(i).setDisabled(true);
            }
            coupons.addAll(disableCoupes);
        }
        // A fresh adapter is set only when the merged list is non-empty, so an empty reply leaves
        // any earlier adapter showing its old list.
        if (couponModel != null) {
            if (coupons != null && coupons.size() > 0) {
                couponListView.setAdapter(new CouponAdapter());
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

    /**
     * Cached in each row's tag, so recycled rows skip the findViewById lookups.
     */
    class CouponViewHolder {
        TextView amountView;
        TextView nameView;
        TextView descView;
        TextView limitView;
        TextView dateView;
        TextView stateView;
        RelativeLayout rootLayout;
    }

    class CouponAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getCoupon(i);
        }

        @Override
        public int getCount() {
            // Reads the activity's current list, which parseCoupons replaces before setting a new
            // adapter.
            return coupons.size();
        }

        public Coupe getCoupon(int i) {
            return coupons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View reuseView, ViewGroup conView) {
            View view = null;
            CouponViewHolder holder = null;

            if (reuseView == null) {
                view = View.inflate(FreeTicketUse.this, R.layout.mywalletaccountcoup_item, null);

                holder = new CouponViewHolder();

                holder.amountView = (TextView) view.findViewById(R.id.mywalletcoupe_coupfee);
                holder.nameView = (TextView) view.findViewById(R.id.textView1);
                holder.limitView = (TextView) view.findViewById(R.id.textView2);
                holder.descView = (TextView) view.findViewById(R.id.textView3);
                holder.dateView = (TextView) view.findViewById(R.id.textView5);
                holder.stateView = (TextView) view.findViewById(R.id.tv_use_state);
                holder.rootLayout = (RelativeLayout) view.findViewById(R.id.mywalletaccountrl);

                view.setTag(holder);
            } else {
                view = reuseView;
                holder = (CouponViewHolder) view.getTag();
            }

            // 初始化
            holder.amountView.setText("");
            holder.nameView.setText("");
            holder.limitView.setText("");
            holder.descView.setText("");
            holder.dateView.setText("");
            holder.stateView.setText("");

            Coupe coupe = getCoupon(position);
            Float limit = TextUtils.isEmpty(coupe.getLimit()) ? 0f : Float.parseFloat(coupe.getLimit());

            // The amount is truncated for display, so "12.5" shows as 12.
            int amount = (int) Float.parseFloat(coupe.getAmount());
            holder.amountView.setText("" + amount);
            holder.nameView.setText(coupe.getName());

            if (!TextUtils.isEmpty(coupe.getDescription())) {
                holder.descView.setText(coupe.description);
            }
            if (!TextUtils.isEmpty(coupe.getLimit())) {
                // Shows the raw limit string, for example "100" gives 满¥100可用.
                holder.limitView.setText("满¥" + coupe.getLimit() + "可用");
            }
            holder.dateView.setText(formatDate(coupe.getEnd_on()));
            // 判断优惠券的状态
            if (SignUtil.currentTimeSeconds() < Long.parseLong(coupe.getEnd_on())
                    && !coupe.getStatus().equals("1")) { // 有效券
                String string;
                if (limit > totalPay) {
                    holder.rootLayout.setBackgroundResource(R.drawable.coupdownxx);
                    string = "";
                } else { //满足使用条件
                    holder.rootLayout.setBackgroundResource(R.drawable.coupxx);
                    string = "";
                }
                holder.stateView.setText(string);
                Log.i("MSG", "this is vaild");
            } else { // 已过期或已使用
                holder.rootLayout.setBackgroundResource(R.drawable.coupdownxx);
                // Invalid coupons get a used or expired label, chosen only by whether status is
                // "1".
                holder.stateView.setText(coupe.getStatus().equals("1") ? "已使用" : "已过期");
            }

            // 不可用的券
            if (coupe.isDisabled()) {
                holder.rootLayout.setBackgroundResource(R.drawable.coupdownxx);
                holder.stateView.setText("");
            }
            return view;
        }

    }

}
