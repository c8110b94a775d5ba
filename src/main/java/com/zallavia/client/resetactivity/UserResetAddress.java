/*
 * Shows the signed-in user's saved addresses in a list and lets the user pick, delete, edit or
 * mark one as default. Each server call is a signed POST sent through
 * AccountService.requestWithTokenRetry. onCreate reads the intent extras, wires the back layout
 * and row clicks, then calls loadAddresses. showAddressList stores the parsed list in the
 * addresses field, which the adapter, both back handlers and the item click all read. Picking an
 * address, or leaving while the list is non-empty, sends an update for that address and then
 * closes the screen. Delete and set-default reload the list on success, and onRestart reloads it
 * after any screen opened from here returns.
 */
package com.zallavia.client.resetactivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.dailog.CustomDialog;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResetAddress extends BaseBackActvity {

    private ApiInfo apiInfo = ApiInfo.getInstance();
    /**
     * Holds the most recent delete confirmation built by showDeleteDialog.
     */
    CustomDialog dialog = null;
    private ListView listView;
    /**
     * Null until a load returns at least one entry, and reset to null when a load returns none; a
     * null list turns the back-key and back-click selection into no-ops.
     */
    private ArrayList<UserAddressModel.Address> addresses;
    /**
     * These four fields are copied from the chosen address just before sendUpdateAddress, which
     * reads them instead of the address argument for name, mobile, address text and id.
     */
    private String addressName;
    private String mobile;
    private String addressDetail;
    private String addressId;
    /**
     * Created on the first load and reused for every reload.
     */
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userresetaddress);
        listView = (ListView) findViewById(R.id.userrestaddress_listview);
        listView.setDividerHeight(0);

        emptyView = (LinearLayout) findViewById(R.id.rl_empty_address);

        Intent orderIntent = getIntent();
        // When the caller passes this extra as true, a row tap always selects the address instead
        // of opening an editor.
        selectMode = orderIntent.getBooleanExtra("GrabTicketAddrassSelect", false);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.userresetaddress_rl);
        rl.setOnClickListener(v -> onBackClick(v));

        // Must run before any row can be tapped, because onItemClick branches on isEnsure.
        readIntentExtras();
        listView.setOnItemClickListener((parent, view, position, id) ->
                onItemClick(parent, view, position, id)
        );


        // The first fetch; later fetches come from onRestart, a successful delete and a successful
        // set-default.
        loadAddresses();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent){
        // Releasing back with a non-empty list sends the first entry as the chosen address and
        // consumes the key, so the screen closes only when onSetDefaultResult calls finish; with
        // no entries the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addresses != null && addresses.size() > 0) {
                UserAddressModel.Address defaultAddress = addresses.get(0);
                addressName = defaultAddress.getName();
                mobile = defaultAddress.getMobile();
                addressDetail = defaultAddress.getAddress();
                addressId = defaultAddress.getId();
                sendUpdateAddress(defaultAddress);
                return true;
            }
        }
        return super.onKeyUp(keyCode, keyevent);

    }

    /**
     * Same as the back key, except that with an empty or unloaded list nothing happens and the
     * screen stays open.
     */
    private void onBackClick(View rl) {
        if (addresses != null && addresses.size() > 0) {
            UserAddressModel.Address defaultAddress = addresses.get(0);
            addressName = defaultAddress.getName();
            mobile = defaultAddress.getMobile();
            addressDetail = defaultAddress.getAddress();
            addressId = defaultAddress.getId();
            sendUpdateAddress(defaultAddress);
        }
    }

    /**
     * ListView item click
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tap selects the address unless the stored ViewPagerName is "PersonalPager" and
        // selectMode is false; for example, opened from "PersonalPager" without the select extra,
        // the tap goes to an editor instead.
        if (!PrefsHelper.getString2(UserResetAddress.this, "ViewPagerName").equals("PersonalPager") || selectMode) {
            Log.i("MSG", "center edit +click");
            selectAddress(position);
        } else {
            Log.i("MSG", "center edit");
            UserAddressModel.Address address = addresses.get(position);

            // Only the exact string "0" opens ResetAddress; a null or any other isEnsure opens
            // UserResetaddressEdit.
            if ("0".equals(isEnsure)) {
                openEditAddress(address);
            } else {
                openAddressEditor(address);
            }
        }
    }

    private boolean selectMode;
    private String isEnsure;
    private String receiverName;//send intent name
    private String receiverPhone;//send intent phone
    private String receiverAddress;//send intent address
    private LinearLayout emptyView;
    private String orderId;


    /**
     * Forwards the tapped address as "info" along with the receiver details and order id this
     * screen received, then finishes so it is not left behind the editor.
     */
    private void openEditAddress(UserAddressModel.Address address) {
        Intent intent = new Intent(this, ResetAddress.class);
        intent.putExtra("info", address);
        intent.putExtra("name", receiverName);
        intent.putExtra("phone", receiverPhone);
        intent.putExtra("address", receiverAddress);
        intent.putExtra("order_id", orderId);
        startActivity(intent);
        finish();
    }

    /**
     * Any extra the caller did not supply is stored as null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        isEnsure = intent.getStringExtra("isEnsure");

        receiverName = intent.getStringExtra("name");
        receiverPhone = intent.getStringExtra("phone");
        receiverAddress = intent.getStringExtra("address");

        orderId = intent.getStringExtra("order_id");
    }


    /**
     * Create address
     */
    public void onCreateAddress(View view) {
        // Nothing is passed back from the editor; a newly added address appears because onRestart
        // reloads the list when this screen returns to the front.
        Intent intent = new Intent(this, UserResetaddressEdit.class);
        startActivity(intent);
    }

    /**
     * position comes from the ListView click and indexes straight into addresses, so it matches
     * the order of the last load.
     */
    private void selectAddress(int position) {
        if (addresses != null && addresses.size() > 0) {
            UserAddressModel.Address defaultAddress = addresses.get(position);
            addressName = defaultAddress.getName();
            mobile = defaultAddress.getMobile();
            addressDetail = defaultAddress.getAddress();
            addressId = defaultAddress.getId();
            sendUpdateAddress(defaultAddress);
        }
    }

    /**
     * Mobile, name, address text and address_id come from the fields, while specific_address, the
     * region ids and is_default come from the argument, so callers set the fields from that same
     * address first. Success goes to onSetDefaultResult and failure shows a retry toast.
     */
    protected void sendUpdateAddress(UserAddressModel.Address address) {
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"user_id",
                PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp, "address_id",
                addressId});
        params.addParams(new String[]{"mobile", mobile, "specific_address", address.getSpecific_address(),
                "province_id", address.getProvince_id(), "city_id", address.getCity_id(), "county_id",
                address.getCounty_id(), "token", PrefsHelper.getToken(this)
                , "user_id", PrefsHelper.getString2(UserResetAddress.this, "User_Id"),
                "is_default", address.getIs_default(), "address", addressDetail, "name",
                addressName, "address_id", addressId});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getUPDATAADDRESS(),
                res -> onSetDefaultResult(address, res),
                (String errorMsg) -> showUpdateError(errorMsg),this);
    }

    /**
     * A body whose result is "1" puts the address into the launching intent as "info" and returns
     * it with result code 1. A null body, any other result, or a body without a parsable "result"
     * key still reaches the final finish, so the screen closes after every response, but without
     * that result.
     */
    private void onSetDefaultResult(UserAddressModel.Address address, ResponseInfo res) {
        Log.i("MSG", "isdefault" + res.result);
        String result = (String) res.result;
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                String result1 = json.getString("result");
                if (result1.equals("1")) {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", address);
                    intent.putExtras(bundle);
                    setResult(1, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        finish();
    }

    /**
     * The extra is_default of "0" is sent with every list request; both callbacks dismiss the
     * loading dialog.
     */
    protected void loadAddresses() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在加载...");
        }
        loadingDialog.show();
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"user_id",
                PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp});
        params.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id", PrefsHelper.getString2(UserResetAddress.this, "User_Id"),
                "is_default", "0"});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getUSERRADDRESS(),
                res -> onLoadAddressesResult(res),
                (String errorMsg) -> onLoadFailed(errorMsg),this);
    }

    private void onLoadAddressesResult(ResponseInfo res) {
        Log.i("MSG", "UserAddress" + res.result);
        // The list is bound before the loading dialog is dismissed, so the dialog stays up while
        // the rows are built.
        showAddressList((String) res.result);
        loadingDialog.dismiss();
    }

    /**
     * The message is ignored, and the list or empty view from the previous load stays as it was.
     */
    private void onLoadFailed(String errorMsg) {
        loadingDialog.dismiss();
    }

    /**
     * A non-empty list replaces addresses and gets a new adapter; a missing or empty list clears
     * addresses and shows the empty view in place of the list.
     */
    protected void showAddressList(String result) {
        UserAddressModel parser = new Gson().fromJson(result,
                UserAddressModel.class);
        if (parser.getList() != null && parser.getList().size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            addresses = parser.getList();
            AddressAdapter adapter = new AddressAdapter();
            listView.setAdapter(adapter);
        } else {
            addresses = null;
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * The button labelled as confirm is registered as the negative button and cancel as the
     * positive one. Only an address whose is_default is exactly "0" is deleted; any other value
     * shows a toast and sends nothing.
     */
    private void showDeleteDialog(final String id, final String is_default) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("确认删除地址？");
        builder.setTitle("提示");
        builder.setNegativeButton("确定", (dialog, which) -> {
            // 在确定的方法中
            if (is_default.equals("0")) {
                sendDeleteAddress(id);

            } else {
                DialogUtils.showShortToast(this, "不能删除默认地址");
            }
            dialog.dismiss();
        });

        builder.setPositiveButton("取消", (dialog, which) -> {
            // 在取消的方法中
            dialog.dismiss();
        });

        // The dialog is built before hideHook is called on the builder, then shown.
        dialog = builder.create();
        builder.hideHook();
        dialog.show();
    }

    /**
     * Success reloads the list through onDeleteResult; failure shows a retry toast.
     */
    protected void sendDeleteAddress(String id) {
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"user_id",
                PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp, "address_id", id});
        params.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id",
                PrefsHelper.getString2(UserResetAddress.this, "User_Id"), "address_id", id});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getDELADDRESS(),
                res -> onDeleteResult(res),
                (String errorMsg) -> showDeleteError(errorMsg),this);
    }

    /**
     * optString gives "" when "result" is absent, so such a body skips the reload without an
     * exception; only a body that is not valid JSON reaches the catch.
     */
    private void onDeleteResult(ResponseInfo res) {
        String result = (String) res.result;
        try {
            JSONObject json = new JSONObject(result);
            String result1 = json.optString("result");
            if (result1.equals("1")) {
                loadAddresses();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    private void showDeleteError(String errorMsg) {
        DialogUtils.showShortToast(this, "服务器开小差了，请重试。");
    }

    /**
     * set as default
     */
    private void setDefaultAddress(UserAddressModel.Address address) {
        // Uses the same update endpoint as sendUpdateAddress with is_default forced to "1", but
        // takes every value from the argument instead of the shared fields, and on success reloads
        // the list instead of closing the screen.
        String timestamp = SignUtil.currentTimestamp();

        RequestParams params = new RequestParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"),
                "timestamp", timestamp, "address_id", address.getId()});
        params.addParams(new String[]{"token",
                PrefsHelper.getToken(this), "user_id", PrefsHelper.getString2(UserResetAddress.this,
                "User_Id"), "is_default", "1", "mobile", address.getMobile(),
                "address", address.getAddress(), "specific_address", address.getSpecific_address(),
                "province_id", address.getProvince_id(), "city_id", address.getCity_id(),
                "county_id", address.getCounty_id(), "name", address.getName(), "address_id", address.getId()});
        com.lidroid.xutils.http.RequestParams httpRequest = params.getParams();

        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, httpRequest, apiInfo.getUPDATAADDRESS(),
                res -> onUpdateSuccess(res),
                (String errorMsg) -> showUpdateError(errorMsg),this);

    }

    /**
     * Reloads whatever the response body says, so the list shows the server's current default.
     */
    private void onUpdateSuccess(ResponseInfo res) {
        Log.i("MSG", "USERUPDATE" + res.result);
        loadAddresses();
    }

    private void showUpdateError(String errorMsg) {
        DialogUtils.showShortToast(this, "服务器开小差了，请重试。");
    }

    /**
     * Unlike openEditAddress, this screen stays open and reloads in onRestart when the editor
     * closes.
     */
    private void openAddressEditor(UserAddressModel.Address selectedAddress) {
        Intent intent = new Intent(this, UserResetaddressEdit.class);
        Bundle data = new Bundle();
        data.putSerializable("Address", selectedAddress);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to Umeng analytics; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Picks up anything an opened editor added or changed.
        loadAddresses();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Reads the activity's addresses list directly; a new adapter is set on each non-empty load,
     * so its count matches the list it was created for.
     */
    class AddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return getAddressAt(position);
        }

        public UserAddressModel.Address getAddressAt(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not the server's address ids.
            return position;
        }

        /**
         * A null convertView is inflated and gets a new holder; otherwise its holder is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AddressViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(UserResetAddress.this,
                        R.layout.addressitme, null);
                holder = new AddressViewHolder();

                holder.nameView = (TextView) convertView
                        .findViewById(R.id.addressitem_name);
                holder.mobileView = (TextView) convertView
                        .findViewById(R.id.addressitem_mobile);
                holder.addressView = (TextView) convertView
                        .findViewById(R.id.addressitem_address);
                holder.editView = (TextView) convertView.findViewById(R.id.addressitem_edit);
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_bottomstate);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.rb_addressselect);
                holder.selectLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rg_layout);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.addressitem_del_rl);
                holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.addressitem_edit_rl);

                convertView.setTag(holder);

            } else {
                holder = (AddressViewHolder) convertView.getTag();
            }
            UserAddressModel.Address address = getAddressAt(position);
            // Icon and state text are reset because a recycled row still shows the previous
            // address; the branch below then sets both again.
            holder.selectIcon.setBackgroundResource(R.drawable.express_add_button_nor);
            holder.stateView.setText("");
            holder.nameView.setText(address.getName());
            holder.mobileView.setText(address.getMobile());
            if (address.getSpecific_address().equals("0")) {
                holder.addressView.setText(address.getAddress());
            } else {
                holder.addressView.setText(address.getAddress());
            }

            // Listeners are attached on every bind so each captures this row's address, not the
            // one the recycled view first showed.
            holder.deleteLayout.setOnClickListener((View v) -> onDeleteClick(address, v));

            // Only the exact string "1" marks the default row, which gets the grey "default" label
            // and red icon; any other value shows the set-as-default prompt.
            if (address.getIs_default().equals("1")) {

                holder.stateView.setTextColor(getResources().getColor(R.color.fontgrey));

                holder.stateView.setText("默认地址");
                holder.selectIcon.setBackgroundResource(R.drawable.express_add_button_red);
            } else {
                holder.selectIcon.setBackgroundResource(R.drawable.express_add_button_cicle);
                holder.stateView.setText("设为默认");
            }

            // Tapping this area on the row that is already the default still sends the update and
            // reloads.
            holder.selectLayout.setOnClickListener((View v) -> onSetDefaultClick(address, v));
            holder.editLayout.setOnClickListener((View v) -> onEditClick(address, v));
            return convertView;
        }

        private void onDeleteClick(UserAddressModel.Address address, View v) {
            // The default flag is passed along so the dialog can refuse to delete the default
            // address.
            showDeleteDialog(address.getId(), address.getIs_default());

        }

        private void onSetDefaultClick(UserAddressModel.Address address, View v) {
            setDefaultAddress(address);

        }

        private void onEditClick(UserAddressModel.Address address, View v) {
            Log.i("DeBug_buy01", "address item");
            openAddressEditor(address);
        }

        /**
         * Caches the row's child views in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        class AddressViewHolder {
            public TextView editView;
            TextView nameView;
            TextView mobileView;
            TextView addressView;
            RelativeLayout selectLayout;
            public RelativeLayout deleteLayout;
            public RelativeLayout editLayout;
            public TextView stateView;
            public ImageView selectIcon;

        }

    }
}
