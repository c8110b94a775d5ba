/*
 * Map screen base that shows an AMap 2D map with a custom my-location marker and acts as its
 * location source, driving an AMap location client. onCreate binds the map, passes the saved state
 * to it, then calls initMap, initData and initViews in that order. Each later lifecycle step is
 * forwarded to the MapView as well. Each location fix reaches the subclass through handleLocation.
 */
package com.zallavia.client.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.umeng.message.PushAgent;
import com.zallavia.client.R;
import com.zallavia.client.config.PrivacyPrefs;

public abstract class BaserMapObject extends BaseBackActvity implements com.amap.api.location.AMapLocationListener,
		LocationSource {

	public MapView mapView;
	public com.amap.api.maps2d.AMap aMap;
	public LocationSource.OnLocationChangedListener locationListener;
	public com.amap.api.location.AMapLocationClient locationClient;
	public AMapLocationClientOption locationOption;
	public Button deliverButton;
	public ImageButton backButton;

	public Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		if (PrivacyPrefs.getInstance(this).isPrivacyAgreed()) {
			PushAgent.getInstance(this).onAppStart();
		}
		mapView = (MapView) findViewById(R.id.map);
		// MapView must receive onCreate with the saved state before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		backButton = (ImageButton) findViewById(R.id.map_back);
		deliverButton = (Button) findViewById(R.id.btn_deliver);
		initMap();

		initData();

		initViews();

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The map's own listener saved in activate is not called here, so the marker moves only if
		// the subclass passes the fix to locationListener.
		handleLocation(location);
	}

	private void initMap() {
		// The null check keeps the style and source from being set up more than once per activity.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupLocationStyle();
		}

	}

	// 自定义系统定位小蓝点
	private void setupLocationStyle() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(com.amap.api.maps2d.model.BitmapDescriptorFactory.fromResource(
				R.drawable.icon_currentlocation));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(Color.BLACK);
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(1.0f);

		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this class as the source and enabling my-location lets the map call activate
		// with its listener.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Pausing stops and drops the client, so the next activate builds a new one.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * locationChangedListener
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		// A client that already exists is kept; only the listener is replaced.
		if (locationClient == null) {
			locationClient = new com.amap.api.location.AMapLocationClient(
					this);
			locationOption = new AMapLocationClientOption();
			// 设置定位监听
			locationClient.setLocationListener(this);
			// 低功耗定位模式
			locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			// 设置定位参数
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// With no client, only the listener is cleared. Nulling the client lets activate create it
		// again.
		locationListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();

		}
		locationClient = null;

	}

	public abstract void initViews();

	/** Whether the app with this package name is installed. */
	protected boolean isAppInstalled(String packageName) {
		// getPackageInfo throws NameNotFoundException for a package that is not installed, which
		// maps to false.
		try {
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public abstract void initData();

	public abstract void handleLocation(AMapLocation location);
}
