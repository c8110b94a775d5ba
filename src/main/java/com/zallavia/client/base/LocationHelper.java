/*
 * Wraps an AMap location client and loads a city list from the server. The constructor builds a
 * first client and a listener and POSTs for the city list; initLocation swaps in a client set for
 * continuous high-accuracy fixes every 2000 ms; startLocation, stopLocation and destroyLocation
 * then drive that client. Each successful fix updates one LocationInfo and hands it to the
 * application. While no gps_city is stored, a fix with a city name also stores a shortened name
 * and the coordinates in prefs. When the city list arrives, that stored name is matched against
 * city names to save a cityId.
 */
package com.zallavia.client.base;

import android.app.Activity;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.application.Myapplication;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.CityModel;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.JsonUtil;

import java.util.ArrayList;

public class LocationHelper {
    private Activity activity = null;
    /**
     * Replaced in initLocation; the client made in the constructor never gets the listener, so
     * initLocation must run before startLocation for fixes to reach onLocationReceived.
     */
    public com.amap.api.location.AMapLocationClient locationClient = null;
    public com.amap.api.location.AMapLocationListener locationListener = null;
    public AMapLocationClientOption locationOption = null;
    private Myapplication application = null;
    /**
     * Created on the first successful fix and reused after that; until then getLocationInfo
     * returns null.
     */
    private LocationInfo locationInfo = null;
    /**
     * Null until a city list response parses, then replaced wholesale by each later one.
     */
    private ArrayList<CityModel.CityInfo> cities;
    public LocationHelper(Activity activity) {
        this.activity = activity;
        this.application = (Myapplication) activity.getApplication();
        locationClient = new com.amap.api.location.AMapLocationClient(activity);
        // The listener is only built here; initLocation attaches it to a client.
        locationListener = (AMapLocation aMapLocation) ->onLocationReceived(activity,aMapLocation);
        // The city list request starts as soon as the helper exists, with no wait for a location
        // fix.
        requestCityList();
    }

    private void onLocationReceived(Activity activity,AMapLocation aMapLocation){
        // State changes only for a non-null location whose getErrorCode() returns 0; every other callback is
        // dropped.
        if(aMapLocation!= null && aMapLocation.getErrorCode() == 0) {
            if(locationInfo == null){
                locationInfo = new LocationInfo();
            }
            // Only latitude, longitude and cityCode are written; cityCode receives the city name
            // from getCity, and the other LocationInfo fields keep their values.
            locationInfo.setLatitude(aMapLocation.getLatitude());
            locationInfo.setLongitude(aMapLocation.getLongitude());
            locationInfo.setCityCode(aMapLocation.getCity());
            // The same LocationInfo object is handed over on every fix.
            application.setCallback(locationInfo);
            String gpsCity = aMapLocation.getCity();
            // gps_city is written only while it is absent, so the first fix with a city name wins
            // and later fixes change neither the city nor the stored coordinates.
            if(PrefsHelper.getString2(activity,"gps_city") == null){
                // AMap gives an empty city (not null) when it could not look the address up, as
                // for a GPS fix without network.
                if(!TextUtils.isEmpty(gpsCity)){//确定城市编码
                    // Keeps the first two characters of the city name, so a five-character name is
                    // stored as its first two; the coordinates are stored in Double string form,
                    // e.g. 30.5 as "30.5".
                    PrefsHelper.putString2(activity,"gps_city", gpsCity.substring(0,2));
                    PrefsHelper.putString2(activity,"latitude", aMapLocation.getLatitude()+"");
                    PrefsHelper.putString2(activity,"longitude", aMapLocation.getLongitude()+"");
                }

            }
        }
    }

    public void initLocation() {
        //初始化客户端
        if (locationClient != null) {
            // Destroys the previous client, including the one from the constructor, before
            // creating its replacement.
            locationClient.onDestroy();
        }
        locationClient = new com.amap.api.location.AMapLocationClient(activity);

        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
//初始化定位参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Address lookup is requested so that fixes carry the city name that onLocationReceived
        // stores.
        locationOption.setNeedAddress(true);
        // Continuous mode: the client keeps delivering fixes at the interval set below until
        // stopLocation or destroyLocation.
        locationOption.setOnceLocation(false);
        locationOption.setWifiActiveScan(true);
        locationOption.setMockEnable(false);
//设置定位间隔,单位毫秒
        locationOption.setInterval(2000L);
//给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
    }

    /**
     * Starts the current client; callbacks arrive only once initLocation has attached the
     * listener.
     */
    public void startLocation() {
//启动定位
        locationClient.startLocation();
    }

    public void stopLocation() {
//停止定位
        locationClient.stopLocation();
    }

    /**
     * After this the client cannot be restarted; call initLocation again to get a fresh one.
     */
    public void destroyLocation() {
//销毁定位客户端
        locationClient.onDestroy();
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    /**
     * Mutable holder for one fix; onLocationReceived fills latitude, longitude and cityCode, and
     * the other fields change only through their setters.
     */
    public class LocationInfo {
        private String address;
        private Double latitude;
        private Double longitude;
        private String district;
        private String city;
        private String province;
        private String street;
        private String cityCode;
        private String adCode;
        private String poiName;
        private String aoiName;
        private String country;
        private String detail;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }

        public String getAdCode() {
            return adCode;
        }

        public void setAdCode(String adCode) {
            this.adCode = adCode;
        }

        public String getPoiName() {
            return poiName;
        }

        public void setPoiName(String poiName) {
            this.poiName = poiName;
        }

        public String getAoiName() {
            return aoiName;
        }

        public void setAoiName(String aoiName) {
            this.aoiName = aoiName;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }

    /**
     * 请求城市列表
     */
    private void requestCityList() {
        String savedUserId = PrefsHelper.getString2(activity, "User_Id");
        // A missing saved user id is sent as "0", with a timestamp from SignUtil.
        String user_id = savedUserId == null ? "0" : savedUserId;
        String[] strings = new String[]{"user_id", user_id, "timestamp", SignUtil.currentTimestamp()};
        RequestParams requestParams = new RequestParams(strings);
        requestParams.addParams(new String[]{"user_id", PrefsHelper.getString2(activity, "User_Id")});
        // Converts the wrapper into the xUtils parameter form that AccountService.requestData
        // takes.
        com.lidroid.xutils.http.RequestParams paramse = requestParams.getParams();

        // POSTs to the GETCITY endpoint; a response goes to onCityResponse and an error string to
        // onCityListError.
        AccountService.requestData(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
                paramse, ApiInfo.getInstance().getGETCITY(),
                (response) -> onCityResponse(response), (error) -> onCityListError(error));
    }

    private void onCityResponse(com.lidroid.xutils.http.ResponseInfo response) {
        // The xUtils result is read as a String; a null body is ignored and cities stays as it
        // was.
        String response2 = (String) response.result;
        if (response2 != null) {
            parseCities(response2);
        }
    }

    /**
     * Errors are dropped, so cities keeps its previous value, or null if no list ever arrived.
     */
    private static void onCityListError(String error) {
        return;
    }

    private void parseCities(String data) {
        // Replaces the whole list. A body that holds no city list leaves cities unchanged.
        CityModel model = JsonUtil.fromJsonOrNull(data, CityModel.class);
        if (model == null || model.getList() == null) {
            return;
        }
        cities = model.getList();

        // Uses gps_city stored by onLocationReceived; if the list arrives before the first fix
        // with a city name, no cityId is saved here.
        String gpsCity = PrefsHelper.getString2(activity, "gps_city");
        if(gpsCity!= null) {
            for (int i = 0; i < cities.size(); i++) {
                // Each city whose name equals gps_city writes cityId, so with duplicate names the
                // last match wins; gps_city holds at most two characters, so only a city whose
                // full name is exactly those characters matches.
                if (gpsCity.equals(cities.get(i).getName())) {//已知城市名匹配城市ID
                    PrefsHelper.putString2(activity, "cityId", cities.get(i).getId());
                }
            }
        }
    }

    public interface LocationCallback {
        void onLocated();
    }
}
