/*
 * Shows one contact and address next to a newly chosen address and, on save, sends the change for
 * an order to the server. onCreate reads everything from the launching Intent before refreshViews
 * fills the two groups of labels, so the info extra must be non-null. Saving builds a POST
 * carrying the order and address ids, plus a separate array of fields passed to sign, and sends it
 * through AccountService. A response whose success is true returns to NewOrderPager with
 * reset_success set.
 */
package com.zallavia.client.resetactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.orhanobut.logger.Logger;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.Config;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParamsBuilder;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.enteractivity.NewOrderPager;
import com.zalvabex.client.utils.ToastUtils;
import com.zallavia.client.utils.SignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetAddress extends BaseBackActvity {
    @BindView(R.id.buyticketoncommit_btn_back)
    ImageView buyticketoncommitBtnBack;
    @BindView(R.id.ticket_detail_rl)
    RelativeLayout ticketDetailRl;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv_name2)
    TextView tvName2;
    @BindView(R.id.tv_tel2)
    TextView tvTel2;
    @BindView(R.id.tv_address2)
    TextView tvAddress2;
    @BindView(R.id.save)
    Button save;

    private UserAddressModel.Address address;//更改后的地址信息
    /**
     * name, phone and addressText fill the first group of labels and come from the name, phone and
     * address extras; each is null if its extra is missing.
     */
    private String name;
    private String phone;
    private String addressText;
    /**
     * orderId goes both into the request pairs and into the fields passed to sign.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_address);
        ButterKnife.bind(this);
        // This must run before refreshViews, which dereferences address and throws if the info
        // extra was absent.
        readIntentExtras();
        refreshViews();
    }

    private void refreshViews() {
        tvName.setText(name);
        tvTel.setText(phone);
        tvAddress.setText(addressText);

        tvName2.setText(address.getName());
        tvTel2.setText(address.getMobile());
        tvAddress2.setText(address.getAddress());

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        address = (UserAddressModel.Address) intent.getSerializableExtra("info");
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");
        addressText = intent.getStringExtra("address");
        orderId = intent.getStringExtra("order_id");
    }

    @OnClick({R.id.buyticketoncommit_btn_back, R.id.save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buyticketoncommit_btn_back:
                finish();
                break;
            case R.id.save:
                submitReset();
                break;
        }
    }

    /**
     * 提交收货地址
     */
    private void submitReset() {
        // Both arrays are flat key, value sequences. The body carries timestamp, address_id and
        // order_id, while sign also receives token and user_id, which are not among the body
        // pairs.
        String timestamp = SignUtil.currentTimestamp();
        RequestParamsBuilder params = new RequestParamsBuilder(new String[]{"timestamp", timestamp,//
                "address_id", address.getId(),//
                "order_id", orderId
        });
        params.sign(new String[]{"token", Config.getToken(this),//
                "user_id", Config.getString(this, "User_Id"),//
                "order_id", orderId,//
                "address_id", address.getId()//
        });

        RequestParams request = params.build();

        // A successful response is routed to handleResponse and an error to onRequestError; the
        // activity itself is passed as the last argument.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, request, ApiInfo.getInstance().reSetAddress(), this::handleResponse,//
                ResetAddress::onRequestError, this);
    }

    private void handleResponse(ResponseInfo response) {
        // The result is cast to String, so the request must produce a String response body.
        String content = (String) response.result;
        // The response body is handled before the Logger.d call. A throw there would skip that call.
        handleResult(content);
        Logger.d((Object) content);

    }


    private static void onRequestError(String message) {
    }

    /**
     * 判断json返回信息
     */
    private void handleResult(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A body without success, or with success false, shows no message and leaves this
            // screen open. Only JSON that fails to parse shows the failure toast.
            if (json.has("success")) {
                boolean success = (boolean) json.get("success");
                if (success) {
                    ToastUtils.showToast(this, "修改成功");
                    Intent intent = new Intent(ResetAddress.this, NewOrderPager.class);
                    // CLEAR_TOP with SINGLE_TOP brings back an existing NewOrderPager and closes
                    // activities above it. It gets reset_success through onNewIntent instead of a
                    // new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // success is always true at this point.
                    intent.putExtra("reset_success", success);
                    startActivity(intent);
                    // finish closes this screen after NewOrderPager has been started.
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "修改失败");
        }

    }



}
