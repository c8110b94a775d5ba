/*
 * Shows a letter-indexed city list fetched from the server and stores the city the user taps.
 * onCreate builds the adapter in initView and then calls loadCityList. The POST response flows
 * through handleCityResponse into showCities, which fills the adapter, adds a header of popular
 * cities and may refresh the stored cityId from the saved gps_city name. Tapping a city saves it
 * through onCityPicked and closes the screen. The back key and the back view close it with the
 * same slide animation.
 */
package com.zallavia.client.enteractivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.adapter.BannerHeaderAdapter;
import com.zallavia.client.adapter.ContactIndexAdapter;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaseBackActvity;
import com.zallavia.client.model.CityModel;
import com.zallavia.client.model.UserEntity;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.UiUtil;
import com.zallavia.client.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableLayout;

/**
 * 城市选择
 */
public class CityChoicePager extends BaseBackActvity {

    @BindView(R.id.city_list)
    IndexableLayout cityLayout;
    private ApiInfo apiInfo;
    private ContactIndexAdapter cityAdapter;

    public CityChoicePager() {
        this.apiInfo = ApiInfo.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citychoicelayout);
        ButterKnife.bind(this);
        if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }

        UiUtil.setStatusBarColor(this, R.color.themecolor);

        // initView must run first, because showCities calls cityAdapter.setDatas and the adapter
        // is only created in initView.
        this.initView();
        this.loadCityList();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key finishes with the slide-out animation, and the event is still handed on to
        // super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_left_out, R.anim.push_left_outx);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Posts user_id and timestamp to the city endpoint, with user_id falling back to "0" when
     * nothing is stored. The response is handled asynchronously, and failures go to
     * onRequestFailed.
     */
    private void loadCityList() {
        String timestamp = SignUtil.currentTimestamp();
        String userId = PrefsHelper.getString2(this, "User_Id");

        String[] param_city = new String[]{
                "user_id", userId == null ? "0" : userId,
                "timestamp", timestamp
        };

        RequestParams params = new RequestParams(param_city);
        params.addParams(new String[]{"user_id", PrefsHelper.getString2(this, "User_Id")});
        com.lidroid.xutils.http.RequestParams request = params.getParams();
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, request,
                this.apiInfo.getGETCITY(),
                response -> handleCityResponse(response),
                message -> onRequestFailed(message));
    }

    private void handleCityResponse(ResponseInfo httpResponse) {
        String json = (String) httpResponse.result;
        // A null body is ignored, so the list stays empty.
        if (json != null) {
            this.showCities(json);
        }
    }

    /**
     * Parses the JSON into CityModel; if that yields null or the model has no list, nothing is
     * shown and no header is added. Each CityInfo becomes a UserEntity of name, id and pinyin, in
     * server order.
     */
    protected void showCities(String city) {
        CityModel model = JsonUtil.fromJsonOrNull(city, CityModel.class);
        ArrayList<CityModel.CityInfo> cities = model == null ? null : model.getList();

        List<UserEntity> mDatas = new ArrayList<UserEntity>();
        if (cities != null) {
            for (int i = 0; i < cities.size(); i++) {
                mDatas.add(new UserEntity(cities.get(i).getName(), cities.get(i).getId(), cities.get(i).getPinyin()));
            }
            this.cityAdapter.setDatas(mDatas);

            List<UserEntity> hots = new ArrayList<UserEntity>();
            UserEntity his1;

            // Collects popular cities by exact name match against a fixed list of fifteen names,
            // keeping server order; a listed name the server did not send is simply absent from
            // the header.
            for(int i = 0 ;i < mDatas.size(); i++) {
                his1 = mDatas.get(i);
                String cityName = his1.getCityName();
                if(cityName.equals("北京") || cityName.equals("上海") || cityName.equals("广州") || cityName.equals("深圳") ||
                        cityName.equals("杭州") || cityName.equals("南京") || cityName.equals("苏州") || cityName.equals("成都") ||
                        cityName.equals("重庆") || cityName.equals("天津") || cityName.equals("武汉") || cityName.equals("福州") ||
                        cityName.equals("西安") || cityName.equals("长沙") || cityName.equals("宁波")) {
                    hots.add(mDatas.get(i));
                }
            }

            //更新首页城市已选城市
            String cityName = PrefsHelper.getString2(this, "gps_city");
            // If the saved gps_city name matches a city, that city's id is stored as cityId; with
            // duplicate names the last match wins. An empty or unknown name changes nothing.
            if(!TextUtils.isEmpty(cityName)) {
                for(int i=0; i<mDatas.size(); i++) {
                    if(cityName.equals(mDatas.get(i).getCityName())) {
                        PrefsHelper.putString2(this, "cityId", mDatas.get(i).getId());
                    }
                }
            }
            List<String> mHeaderDatas = new ArrayList<String>();
            // The header adapter gets a single empty item under the "↑" index, while the popular
            // cities are passed separately through setCities.
            mHeaderDatas.add("");
            BannerHeaderAdapter headerAdapter = new BannerHeaderAdapter("↑", null, mHeaderDatas, this);
            headerAdapter.setCities(hots);
            this.cityLayout.addHeaderAdapter(headerAdapter);
        }
    }

    // 请求失败时不做处理
    private static void onRequestFailed(String message) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Butterknife 对返回监听
     */
    @OnClick(R.id.city_choice_rl)
    public void onViewClicked() {
        finish();
        overridePendingTransition(R.anim.push_left_out, R.anim.push_left_outx);
    }

    public void initView() {
        cityAdapter = new ContactIndexAdapter(this);
        cityLayout.setLayoutManager(new LinearLayoutManager(this));
        // Item taps hand the tapped UserEntity to onCityPicked.
        cityAdapter.setOnItemContentClickListener((view, originalPosition, currentPosition, data) -> {
            //点击城市列表事件
            this.onCityPicked(view, originalPosition, currentPosition, data);
        });
        cityLayout.setAdapter(this.cityAdapter);       // 设置适配器
        cityLayout.setOverlayStyle_Center();
        cityLayout.setCompareMode(0);
    }

    /**
     * Saves the name under city and the id under cityId, sets rest_city to city_change, then
     * closes; when the name is null nothing is saved and the screen stays open.
     */
    private void onCityPicked(View view, int originalPosition, int currentPosition, UserEntity data) {
        String cityName = data.getCityName();
        String cityId = data.getId();
        if(cityName != null) {
            //保存重选城市
            PrefsHelper.putString2(this, "city", cityName);
            PrefsHelper.putString2(this, "cityId", cityId);
            PrefsHelper.putString2(this, "rest_city", "city_change");
            finish();
            overridePendingTransition(R.anim.push_left_out, R.anim.push_left_outx);
        }
    }
}
