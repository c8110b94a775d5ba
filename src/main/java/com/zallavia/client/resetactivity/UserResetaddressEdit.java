/*
 * Lets the user create a new delivery address or edit, save or delete an existing one, with a
 * three-level province/city/county picker filled from the server. onCreate starts the area
 * request, builds the views and the picker, then reads an optional "Address" extra that switches
 * the screen between create and edit mode. Picker selections store the three region ids and the
 * area label in fields. onSave validates the form, copies the inputs into those same fields and
 * then calls updateAddress or createAddress. Each network call is a signed POST whose success
 * callback shows a toast and closes the screen.
 */
package com.zallavia.client.resetactivity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.utils.JsonUtil;
import com.zallavia.client.model.AreaBean;
import com.zallavia.client.model.City;
import com.zallavia.client.model.County;
import com.zallavia.client.model.Province;
import com.zallavia.client.model.UserAddressModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.DialogUtils;
import com.zallavia.client.utils.IdCardUtils;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.SignUtils;
import com.zallavia.client.view.SlipButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jaaksi.pickerview.dataset.OptionDataSet;
import org.jaaksi.pickerview.picker.OptionPicker;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edit mode is editingAddress != null; every branch that differs between creating and editing
 * tests that field.
 */
public class UserResetaddressEdit extends BaseBackActvity {
    private TextView titleText;
    private TextView areaText;
    private Button deleteButton;
    private Button saveButton;
    private EditText addressEdit;
    private EditText mobileEdit;
    private EditText nameEdit;
    private RelativeLayout defaultLayout;
    private SlipButton toggleButton;
    private String contactName;
    private String contactMobile;
    private String detailAddress;
    private String addressId;
    /**
     * Holds "1" or "0" from the slide toggle, and is read only by onDelete; updates and creates
     * send other values for is_default.
     */
    private String defaultFlag = "0";
    //地址的编辑还是创建，创建为null，编辑为address
    private UserAddressModel.Address editingAddress;
    private OptionPicker pickerView;
    /**
     * The is_default value of the address being edited, kept so updateAddress resends it unchanged
     * and onDelete can refuse to remove the default address.
     */
    private String isDefault;

    /**
     * Null until the user confirms a picker choice; updateAddress then falls back to the edited
     * address's own ids.
     */
    private String provinceId;
    private String cityId;
    private String countyId;
    /**
     * Area label copied from areaText at save time and prefixed to the detail address in the
     * "address" parameter.
     */
    private String areaName;

    /**
     * Scratch lists that parseAreaData replaces for each province or city, so each entry added to
     * the outer lists is a distinct list object.
     */
    ArrayList<String> cityNames;        //二级区域集合
    ArrayList<String> countyNames;      //三级区域集合
    ArrayList<List<String>> countyNameLists;    //存放所有的三级区域
    ArrayList<String> cityIds;        //二级区域id集合
    ArrayList<String> countyIds;      //三级区域id集合
    ArrayList<List<String>> countyIdLists;    //存放所有的三级区域id

    private ApiInfo apiInfo;
    /**
     * 省级地址
     */
    ArrayList<String> provinceNames = new ArrayList<>();
    ArrayList<List<String>> cityNameLists = new ArrayList<>();
    ArrayList<List<List<String>>> allCountyNames = new ArrayList<>();
    ArrayList<String> provinceIds = new ArrayList<>();
    ArrayList<List<String>> cityIdLists = new ArrayList<>();
    ArrayList<List<List<String>>> allCountyIds = new ArrayList<>();

    public UserResetaddressEdit() {
        // Obtained at construction so requestAreas, which runs before any view exists, can already
        // read the endpoint.
        apiInfo = ApiInfo.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The response handler writes into pickerView, which initViews creates, so the picker must
        // exist by the time that response is handled.
        requestAreas(); //请求区域数据
        setContentView(R.layout.userresetdetail);
        initViews();
        initData();
    }

    /**
     * Both the toggle listener and the picker are set up here, after setContentView, because they
     * need the inflated views.
     */
    private void initViews() {
        defaultLayout = (RelativeLayout) findViewById(R.id.userrestaedit_default);
        deleteButton = (Button) findViewById(R.id.userrestaedit_delrl);
        nameEdit = (EditText) findViewById(R.id.userrestaedit_name);
        mobileEdit = (EditText) findViewById(R.id.userrestaedit_mobile);
        addressEdit = (EditText) findViewById(R.id.userrestaedit_address);
        saveButton = (Button) findViewById(R.id.userrestaedit_create);
        titleText = (TextView) findViewById(R.id.tv_title);
        areaText = (TextView) findViewById(R.id.area);
        RelativeLayout rlArea = (RelativeLayout) findViewById(R.id.rl_area);
        RelativeLayout backRl = (RelativeLayout) findViewById(R.id.userresetaddressdetail_rl);
        backRl.setOnClickListener(this::onBackClick);
        toggleButton = (SlipButton) findViewById(R.id.userrestaedit_togglebutton);

        initToggle();
        initPicker();

        // Tapping the area row calls hideLoadProgress, whose only action is to show the area
        // picker.
        rlArea.setOnClickListener(this::hideLoadProgress);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void hideLoadProgress(View view) {
        pickerView.show();
    }

    /**
     * 初始化选择地区选择器
     */
    private void initPicker() {
        // The 3 is the number of picker columns; onAreaSelected receives one selected item per
        // column, in province, city, county order.
        pickerView = new OptionPicker.Builder(this, 3, this::onAreaSelected).create();
        org.jaaksi.pickerview.dialog.DefaultPickerDialog config = pickerView.getPickerDialog();
        // Color.parseColor reads these as #AARRGGBB, so both button colours are fully opaque.
        config.getBtnConfirm().setTextColor(Color.parseColor("#FFFF6633"));
        config.getBtnConfirm().setTextSize(16);

        config.getBtnCancel().setTextColor(Color.parseColor("#FF666666"));
        config.getBtnCancel().setTextSize(16);

        config.getTitleView().setBackgroundColor(Color.WHITE);
    }

    /**
     * The casts hold because parseProvinces fills the picker with Province objects whose children
     * are City and County. For the six province names in the check the label skips the city, so
     * province "P", city "C", county "D" gives "P D"; any other province gives "P C D".
     */
    private void onAreaSelected(OptionPicker pickerView, int[] selectedIndexes, OptionDataSet[] selectedItems) {
        Province province = (Province) selectedItems[0];
        provinceId = province.getValue();
        City city = (City) selectedItems[1];
        County district = (County) selectedItems[2];
        cityId = city.getValue();
        countyId = district.getValue();
        String area;
        if ("北京".equals(province.name) || "上海".equals(province.name) || "天津".equals(province.name)
                || "重庆".equals(province.name) || "澳门".equals(province.name) || "香港".equals(province.name)) {
            area = province.name + " " + district.name;
        } else {
            // A placeholder County from parseProvinces has no name, so it is set to "" to avoid
            // the text "null" in the three-part label.
            if (district.name == null) {
                district.name = "";
            }
            area = province.name + " " + city.name + " " + district.name;
        }
        areaText.setText(area);
    }

    /**
     * Builds the object tree the picker displays. The loop runs from index 0 to size()-2.
     */
    private List<Province> parseProvinces(AreaBean areaBean) {
        List<Province> provinceList = new ArrayList<>();
        Province province;
        City city;
        County district;
        List<AreaBean.ListBean> provinceData = areaBean.getList();
        for (int i = 0; i < provinceData.size() - 1; i++) {
            province = new Province();
            province.id = provinceData.get(i).getId();
            province.name = provinceData.get(i).getName();
            province.citys = new ArrayList<>();

            List<AreaBean.ListBean.CitysBean> cityData = provinceData.get(i).getCitys();
            if (cityData == null || cityData.size() == 0) {
                // A province with no cities, or a city with no counties, gets one empty
                // placeholder child, so every branch still has an item at each of the three
                // levels.
                province.citys.add(new City());
            } else {
                for (int j = 0; j < cityData.size(); j++) {
                    city = new City();
                    city.id = cityData.get(j).getId();
                    city.name = cityData.get(j).getName();
                    city.counties = new ArrayList<>();
                    List<AreaBean.ListBean.CitysBean.ControysBean> districtData = cityData.get(j).getControys();
                    if (districtData == null || districtData.size() == 0) {
                        city.counties.add(new County());
                    } else {
                        for (int k = 0; k < districtData.size(); k++) {
                            district = new County();
                            district.id = districtData.get(k).getId();
                            district.name = districtData.get(k).getName();
                            city.counties.add(district);
                        }
                    }
                    province.citys.add(city);
                }
            }
            provinceList.add(province);
        }
        return provinceList;
    }

    /**
     * 请求区域数据
     */
    private void requestAreas() {
        String timestamp = SignUtil.currentTimestamp();
        // Alternating key/value pairs; only this first set, user_id and timestamp, goes into the
        // signature.
        String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp};
        RequestParams param = new RequestParams(params);
        // requireNonNull throws at once if SignUtil.sign returns null, rather than sending a
        // request without a signature.
        param.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id"), "sign", SignUtils.encode(Objects.requireNonNull(SignUtil.sign(params)))});
        AccountService.requestData(HttpRequest.HttpMethod.POST, param.getParams(), apiInfo.getArea(), this::onAreaResponse, UserResetaddressEdit::onAreaError);
    }

    private static void onAreaError(String msg) {

    }

    /**
     * The body is cast to String, so the request must return a text result.
     */
    private void onAreaResponse(ResponseInfo response) {
        String body = (String) response.result;
        parseAreaData(body);
    }

    /**
     * Fills the parallel name and id lists, then builds the Province tree from the same AreaBean
     * and hands it to the picker. The outer loop stops at index size()-2, as parseProvinces does.
     */
    private void parseAreaData(String body) {
        AreaBean areaBean = JsonUtil.fromJson(body, AreaBean.class);
        List<AreaBean.ListBean> provinceData = areaBean.getList();
        for (int i = 0; i < provinceData.size() - 1; i++) {
            //省级名称集合
            String provinceName = provinceData.get(i).getName();
            String provinceId = provinceData.get(i).getId();
            provinceNames.add(provinceName);
            this.provinceIds.add(provinceId);
            //二级区域名称集合
            cityNames = new ArrayList<>();
            //所有的三级区域
            countyNameLists = new ArrayList<>();
            cityIds = new ArrayList<>();
            countyIdLists = new ArrayList<>();

            List<AreaBean.ListBean.CitysBean> cityData = provinceData.get(i).getCitys();
            if (cityData == null || cityData.size() == 0) {
                // A province without cities still gets one empty name and id, keeping
                // cityNameLists and cityIdLists the same length as provinceNames.
                cityNames.add("");
                cityIds.add("");
            } else {
                for (int j = 0; j < cityData.size(); j++) {
                    String cityName = cityData.get(j).getName();
                    String cityId = cityData.get(j).getId();
                    //二级区域名称集合
                    cityNames.add(cityName);
                    cityIds.add(cityId);
                    //某个二级区域的所有三级区域
                    countyNames = new ArrayList<>();
                    countyIds = new ArrayList<>();

                    List<AreaBean.ListBean.CitysBean.ControysBean> districtData = cityData.get(j).getControys();
                    if (districtData == null || districtData.size() == 0) {
                        countyNames.add("");
                        countyIds.add("");
                    } else {
                        for (int k = 0; k < districtData.size(); k++) {
                            String districtName = districtData.get(k).getName();
                            String districtId = districtData.get(k).getId();
                            countyNames.add(districtName);
                            countyIds.add(districtId);
                        }
                    }
                    countyNameLists.add(countyNames);
                    countyIdLists.add(countyIds);
                }
                // County lists are appended here only when the province has cities, so for a
                // province with none nothing is added to allCountyNames or allCountyIds.
                allCountyNames.add(countyNameLists);
                allCountyIds.add(countyIdLists);
            }
            cityNameLists.add(cityNames);
            cityIdLists.add(cityIds);
        }
        List<Province> provinceList = parseProvinces(areaBean);
        // The empty array passes no initial values to setDataWithValues.
        pickerView.setDataWithValues(provinceList, new String[0]);
    }

    /**
     * 初始化滑块
     */
    private void initToggle() {
        toggleButton.setOnChangedListener(this::setDefault);
    }

    /**
     * The toggle reports a boolean; it is stored as the string "1" or "0".
     */
    private void setDefault(boolean checked) {
        if (checked) {
            defaultFlag = "1";
        } else {
            defaultFlag = "0";
        }
    }

    /**
     * 取出传入的Intent对象中所带的地址
     */
    private void initData() {
        // A null extra means create mode. In edit mode the stored name, mobile, address, id and
        // default flag are copied into fields and shown in the form.
        editingAddress = (UserAddressModel.Address) getIntent().getSerializableExtra("Address");
        if (editingAddress != null) {
            defaultLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
            contactName = editingAddress.getName();
            contactMobile = editingAddress.getMobile();
            detailAddress = editingAddress.getAddress();
            addressId = editingAddress.getId();
            String specificAddress = editingAddress.getSpecific_address();
            isDefault = editingAddress.getIs_default();
            nameEdit.setText(contactName);
            mobileEdit.setText(contactMobile);
            // With no specific address, the full stored address goes into the detail box and the
            // area label is cleared. onSave then rejects the form until an area is picked, for
            // example when the address was saved without a region.
            if ("".equals(specificAddress)) {
                addressEdit.setText(detailAddress);
                areaText.setText("");
            } else {
                addressEdit.setText(specificAddress);
                String project;
                // Same label rule as onAreaSelected, so a stored address and a new picker choice
                // show in the same form.
                if ("北京".equals(editingAddress.getProvince_name()) || "上海".equals(editingAddress.getProvince_name())
                        || "天津".equals(editingAddress.getProvince_name())
                        || "重庆".equals(editingAddress.getProvince_name())
                        || "澳门".equals(editingAddress.getProvince_name())
                        || "香港".equals(editingAddress.getProvince_name())) {
                    project = editingAddress.getProvince_name() + " " + editingAddress.getCounty_name();
                } else {
                    project = editingAddress.getProvince_name() + " " + editingAddress.getCity_name()
                            + " " + editingAddress.getCounty_name();
                }
                areaText.setText(project);
            }
        } else {
            // In create mode the default toggle row stays hidden, so defaultFlag keeps its initial
            // "0" unless the toggle fires.
            defaultLayout.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            titleText.setText("添加地址");
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, mobile
     * present, mobile format on the trimmed text, area, detail address. The emptiness checks do
     * not trim, so a mobile of spaces passes the first check and fails the format check.
     */
    public void onSave(View view) {
        if (nameEdit.getText().toString().isEmpty()) {
            DialogUtils.showShortToast(this, "请填写收货人姓名");
            return;
        }
        if (mobileEdit.getText().toString().isEmpty()) {
            DialogUtils.showShortToast(this, "请填写手机号码");
            return;
        }
        Log.i("DeBug_buy01", "USERUPDATEok");
        if (!isValidMobile(mobileEdit.getText().toString().trim())) {
            Log.i("DeBug_buy01", "USERUPDATEfalse");
            DialogUtils.showShortToast(this, "手机号格式不正确");
            return;
        }
        if (areaText.getText().toString().isEmpty()) {
            DialogUtils.showShortToast(this, "请选择所在区域");
            return;
        }
        if (addressEdit.getText().toString().isEmpty()) {
            DialogUtils.showShortToast(this, "请输入详细地址，如街道、门牌号等");
            return;
        }
        // Copied into fields before dispatching because updateAddress and createAddress read only
        // these fields, not the views.
        contactName = nameEdit.getText().toString();
        contactMobile = mobileEdit.getText().toString();
        detailAddress = addressEdit.getText().toString();
        areaName = areaText.getText().toString();
        if (editingAddress != null) {
            updateAddress(editingAddress);
        } else {
            createAddress();
        }
    }

    public void onDelete(View view) {
        // defaultFlag changes only through the toggle. While it is "1", or while this is the
        // default address, the delete request is never sent.
        if (defaultFlag.equals("0") && !"1".equals(isDefault)) {
            deleteAddress();
        } else {
            DialogUtils.showShortToast(this, "不能删除默认使用的地址");
        }
    }

    /**
     * The address_id pair goes both into the signed set and into the added parameters. Example:
     * areaName "P C D" and detail "Room 1" send address "P C D Room 1" and specific_address "Room
     * 1".
     */
    protected void updateAddress(UserAddressModel.Address editingAddress) {
        String timestamp = SignUtil.currentTimestamp();
        String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp, "address_id", addressId};
        RequestParams param = new RequestParams(params);
        Log.i("DeBug_buy01", "mobile" + contactMobile);
        // is_default resends the loaded isDefault value rather than defaultFlag, so saving an edit
        // keeps the address's default state.
        param.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id",
                PrefsHelper.getString2(this, "User_Id"), "is_default", isDefault, "mobile", contactMobile,
                "address", areaName + " " + detailAddress, "specific_address", detailAddress,
                "province_id", provinceId == null ? editingAddress.getProvince_id() : provinceId,
                "city_id", cityId == null ? editingAddress.getCity_id() : cityId,
                "county_id", countyId == null ? editingAddress.getCounty_id() : countyId,
                "name", contactName, "address_id", addressId});
        // The activity is passed as the last argument next to the success and error callbacks.
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, param.getParams(), apiInfo.getUPDATAADDRESS(),
                this::onUpdateResponse, this::onUpdateError, this);
    }

    private void onUpdateResponse(ResponseInfo response) {
        Log.i("DeBug_buy01", "USERUPDATE" + response.result);
        try {
            JSONObject jsonObject = new JSONObject((String) response.result);
            // The screen closes only when "result" is exactly "1"; any other value or missing key
            // leaves the form open without a message, and malformed JSON is only logged.
            if (jsonObject.has("result")) {
                String result = jsonObject.getString("result");
                if (!TextUtils.isEmpty(result)) {
                    if (result.equals("1")) {
                        DialogUtils.showShortToast(this, "地址修改成功");
                        finish();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUpdateError(String msg) {
        DialogUtils.showShortToast(this, "服务器开小差了，请重试。");
    }

    /**
     * The ids come only from picker fields. In this class areaText is set only by onAreaSelected
     * and by initData's edit branch, so in create mode passing onSave's area check means a
     * selection was made.
     */
    protected void createAddress() {
        String timestamp = SignUtil.currentTimestamp();
        String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp};
        RequestParams param = new RequestParams(params);
        Log.i("DeBug_buy01", "mobile" + contactMobile);
        // New addresses always send is_default "0", whatever the toggle shows.
        param.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id",
                PrefsHelper.getString2(this, "User_Id"), "is_default", "0", "mobile", contactMobile,
                "address", areaName + " " + detailAddress, "specific_address", detailAddress,
                "province_id", provinceId, "city_id", cityId, "county_id", countyId, "name", contactName});
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, param.getParams(), apiInfo.getCREATEADDRESS(),
                this::onCreateResponse, this::onCreateError, this);
    }

    private void onCreateResponse(ResponseInfo response) {
        Log.i("DeBug_buy01", "USERUPDATE" + response.result);
        try {
            JSONObject jsonObject = new JSONObject((String) response.result);
            // A non-empty address_id in the reply counts as success. Otherwise, among error codes
            // only 3005 produces a message, the one about the address count limit; other replies
            // show nothing.
            if (jsonObject.has("address_id")) {
                if (!TextUtils.isEmpty(jsonObject.getString("address_id"))) {
                    DialogUtils.showShortToast(this, "地址添加成功");
                    finish();
                }
            } else if (jsonObject.has("error_code")) {
                String errorCode = jsonObject.getString("error_code");
                if (errorCode != null) {
                    if (errorCode.equals("3005")) {
                        DialogUtils.showShortToast(this, "添加地址的数量超过最大限制");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onCreateError(String msg) {
        DialogUtils.showShortToast(this, "服务器开小差了，请重试。");
    }

    /**
     * Reachable only through onDelete and the delete button, which is visible only in edit mode,
     * so addressId comes from the loaded address.
     */
    protected void deleteAddress() {
        String timestamp = SignUtil.currentTimestamp();
        String[] params = {"user_id", PrefsHelper.getString2(this, "User_Id"), "timestamp", timestamp, "address_id", addressId};
        RequestParams param = new RequestParams(params);
        Log.i("DeBug_buy01", "mobile" + contactMobile);
        param.addParams(new String[]{"token", PrefsHelper.getToken(this), "user_id",
                PrefsHelper.getString2(this, "User_Id"), "address_id", addressId});
        AccountService.requestWithTokenRetry(HttpRequest.HttpMethod.POST, param.getParams(), apiInfo.getDELADDRESS(),
                this::onDeleteResponse, this::onDeleteError, this);
    }

    /**
     * Closes the screen for any successful response, without reading the body.
     */
    private void onDeleteResponse(ResponseInfo response) {
        Log.i("DeBug_buy01", "delete" + response.result);
        finish();
    }

    private void onDeleteError(String msg) {
        DialogUtils.showShortToast(this, "服务器开小差了，请重试。");
    }

    /**
     * Validation is delegated to IdCardUtils; callers pass the trimmed mobile text.
     */
    private boolean isValidMobile(String phone) {
        return IdCardUtils.isValidMobile(phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the analytics session for this screen opens
        // and closes with the activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
