/*
 * Shows the user's own position on an AMap 2D map and streams each fix to a RongIM real-time
 * location session. The activity registers itself as the map's LocationSource, so enabling
 * my-location makes the map call activate, which starts a high-accuracy AMapLocationClient. Every
 * fix then arrives in onLocationChanged, which reports it to RongIM for the conversation named in
 * the intent and moves the map's location dot. deactivate, also called from onPause, stops and
 * destroys the client and clears the listener, while the MapView is driven through the activity
 * lifecycle methods.
 */
package com.zallavia.client.processactivity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;
import com.zallavia.client.utils.UiUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class LocationShareActivity extends Activity implements AMapLocationListener, LocationSource {
    /**
     * 地图视图
     */
    private MapView mapView;
    /**
     * 地图控制器
     */
    private AMap aMap;

    /**
     * Set by activate and cleared by deactivate; fixes that arrive while it is null are dropped.
     */
    private LocationSource.OnLocationChangedListener mapListener;

    /**
     * Null whenever no location updates are running; activate creates it only when it is null.
     */
    private AMapLocationClient locationClient;

    /**
     * Together with conversationType, identifies the conversation whose real-time location session
     * receives each fix; both come from the launching intent.
     */
    protected String targetId = null;
    protected Conversation.ConversationType conversationType;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PrivacyPrefs prefs = PrivacyPrefs.getInstance(this);
        // Umeng push starts only after the user has agreed to the privacy terms.
        if (prefs.isPrivacyAgreed()) {
            PushAgent.getInstance(this).onAppStart();
        }
        setContentView(R.layout.locationsource_activity);
        mapView = (MapView)findViewById(R.id.map);
        // The MapView needs the saved state here, before the map is fetched.
        mapView.onCreate(bundle);// 此方法必须重写
        UiUtil.setStatusBarColor(this, R.color.themecolor);
        ((ImageButton) findViewById(R.id.map_back)).setOnClickListener(v -> onBackClick(v));
        // A missing extra falls back to 0 before setValue converts it.
        int type = getIntent().getIntExtra("conversationType",0);
        targetId = getIntent().getStringExtra("targetId");
        conversationType = Conversation.ConversationType.setValue(type);
        Log.d("MSG","loactionshare");
        initMap();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Fetches and styles the map only once, so a repeated call leaves the existing setup alone.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            // 自定义系统定位蓝点
            setupLocationStyle();
        }
    }
    
    private void setupLocationStyle(){
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(
                R.drawable.location_marker));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.BLACK);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
        // Registering this activity as the source and enabling my-location below is what makes the
        // map call activate, and later deactivate.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates whenever the page leaves the foreground, so no fix is sent to
        // RongIM while it is paused.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own state into the same bundle that onCreate later passes back to
        // it.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The listener check drops fixes that arrive after deactivate has run.
        if (mapListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                Double geoLat = amapLocation.getLatitude();
                Double geoLng = amapLocation.getLongitude();
                Log.d("MSG","Lat" + amapLocation.getLatitude());
                Log.d("MSG","Lng" + amapLocation.getLongitude());
                // Each successful fix goes to RongIM first; the map dot then moves through the
                // listener.
                RongIMClient.getInstance().updateRealTimeLocationStatus(conversationType, targetId, geoLat, geoLng);
                mapListener.onLocationChanged(amapLocation);
            } else {
                // A failed fix is only logged; nothing is sent to RongIM.
                Log.d("AmapErr","定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The listener is replaced even when a client is already running.
        mapListener = listener;
        // The null check keeps a repeated activate from starting a second client.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // Updates keep arriving until deactivate stops the client.
            locationClient.startLocation();
        }

    }

    @Override
    public void deactivate() {
        mapListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        // Clearing the field lets the next activate build a fresh client.
        locationClient = null;
    }
}
