/*
 * Shows one venue on a 2D AMap and offers navigation to it. initData copies the venue name,
 * address and coordinate strings from the launching Intent, and setupLocationStyle depends on
 * those fields being set first, since it returns without adding a marker when either coordinate is
 * empty. initViews registers this activity as info-window adapter, info-window click listener and
 * map-loaded listener, then places the marker and opens its info window. The badge in that window
 * opens a chooser dialog that starts a navigation app through an intent URI. A tap on the window
 * body opens a search screen keyed by the venue title.
 */
package com.zallavia.client.processactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.DPoint;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Marker;
import com.zallavia.client.R;
import com.zallavia.client.base.BaserMapObject;

import java.net.URISyntaxException;

public class VenueNavigationActivity extends BaserMapObject
		implements com.amap.api.maps2d.AMap.InfoWindowAdapter, com.amap.api.maps2d.AMap.OnInfoWindowClickListener,
		com.amap.api.maps2d.AMap.OnMapLoadedListener {

	/**
	 * Converted venue location; set only when both coordinate extras are non-empty.
	 */
	LatLng position;
	private Marker marker;
	private MarkerOptions markerOptions;
	private String venueName;
	private String address;
	/**
	 * Last marker handed to getInfoWindow.
	 */
	private Marker infoWindowMarker;
	/**
	 * Holds the most recently created chooser dialog; all three chooser buttons dismiss through
	 * this field.
	 */
	private AlertDialog dialog;
	/**
	 * Raw coordinate strings from the "lan" and "lon" extras. navigateWithBaiduMap sends them
	 * unconverted, while navigateWithAmap parses and converts them itself.
	 */
	private String latitude;
	private String longitude;

	@Override
	public void initData() {
		venueName = getIntent().getStringExtra("venueName");
		address = getIntent().getStringExtra("address");
		latitude = getIntent().getStringExtra("lan");
		longitude = getIntent().getStringExtra("lon");
		Log.d("MSG", "msg" + venueName + address + latitude + longitude);
	}

	@Override
	public void initViews() {
		((ImageButton) findViewById(R.id.map_back)).setOnClickListener(
				(View v) -> {
					onBackClicked(v);
				});
		// One object serves all three implemented interfaces, registered once for each.
		aMap.setInfoWindowAdapter(this);

		aMap.setOnInfoWindowClickListener(this);
		aMap.setOnMapLoadedListener(this);
		// Runs after the adapter is registered, so the showInfoWindow call inside it renders
		// through this activity's getInfoWindow.
		setupLocationStyle();
	}

	private void onBackClicked(View v) {
		finish();
	}

	/**
	 * Only fixes with error code 0 reach locationListener; null and failed locations go no
	 * further.
	 */
	@Override
	public void handleLocation(AMapLocation loc) {
		if (loc != null) {
			if (loc.getErrorCode() == 0) {
				locationListener.onLocationChanged(loc);
			} else {
				String sb = "定位失败," + loc.getErrorCode() + ": "
						+ loc.getErrorInfo();
			}
		}
	}

	/**
	 * 在场馆位置添加标记并将地图移到该位置
	 */
	public void setupLocationStyle() {
		// Keeps its 0,0 value if the conversion below throws.
		DPoint point = new DPoint(0, 0);
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			DPoint p = new DPoint(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			// CoordinateConverter格式转换类
			CoordinateConverter converter = new CoordinateConverter(this);
			// 执行格式转化operation
			converter.from(CoordinateConverter.CoordType.BAIDU);
			// 执行格式转换
			try {
				converter.coord(p);
				point = converter.convert();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			position = new LatLng(point.getLatitude(), point.getLongitude());
			// The marker icon is the venuebob layout rendered to a bitmap, because the marker
			// takes a bitmap descriptor rather than a view.
			View layout = View.inflate(this, R.layout.venuebob, null);
			Bitmap b2 = viewToBitmap(layout);
			markerOptions = new MarkerOptions();
			markerOptions.position(position);
			markerOptions.title(venueName).snippet(address);
			markerOptions.draggable(false);
			markerOptions.icon(com.amap.api.maps2d.model.BitmapDescriptorFactory.fromBitmap(b2));
			marker = aMap.addMarker(markerOptions);
			CameraPosition camPos = new CameraPosition.Builder()
					.target(position).zoom(18).bearing(0)
					.tilt(30).build();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(position);
			builder.build();
			// Centres the map on the converted venue position.
			aMap.moveCamera(com.amap.api.maps2d.CameraUpdateFactory.changeLatLng(position));
			deactivate();
			// Triggers getInfoWindow, which shows the title and snippet set on the marker options
			// above.
			marker.showInfoWindow();
			Log.d("MSG", "..............setupMarkCamLocation");
			return;
		}
	}

	/**
	 * Measures the detached view with an unbounded spec so it takes its natural size, lays it out
	 * at that size, then returns its drawing cache as the bitmap.
	 */
	public static Bitmap viewToBitmap(View paramView) {
		paramView.measure(
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED));
		paramView.layout(0, 0, paramView.getMeasuredWidth(),
				paramView.getMeasuredHeight());
		paramView.buildDrawingCache();
		return paramView.getDrawingCache();
	}

	/**
	 * Inflates a fresh window for each call and fills it through renderInfoWindow.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		infoWindowMarker = marker;

		View view = getLayoutInflater().inflate(R.layout.custom_info_window,
				null);

		renderInfoWindow(marker, view);

		return view;
	}

	/**
	 * Returns null; the whole window comes from getInfoWindow.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Title is drawn black at size 13 and snippet black at size 10, with the colour span covering
	 * the full text. A null title or snippet gives empty text.
	 */
	public void renderInfoWindow(Marker marker, View view) {
		ImageView imageView = ((ImageView) view.findViewById(R.id.badge));
		imageView.setImageResource(R.drawable.button_navigation);
		imageView
				.setOnClickListener(
						(View view2) -> {
							onBadgeClicked(marker, view2);

						});

		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					titleText.length(), 0);
			titleUi.setTextSize(13);
			titleUi.setText(titleText);

		} else {
			titleUi.setText("");
		}
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
					snippetText.length(), 0);
			snippetUi.setTextSize(10);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	private void onBadgeClicked(Marker marker, View view) {
		showNavigationChooser(marker);
	}

	/**
	 * Reuses the photochoice layout and relabels its two buttons. A button is hidden when
	 * isAppInstalled returns false for its package, so with neither package only Cancel remains.
	 */
	public void showNavigationChooser(Marker marker1) {// 调用导航地图
		dialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.photochoice, null);
		Button btnCall1 = (Button) view.findViewById(R.id.photochoice_take);
		Button btnCall2 = (Button) view.findViewById(R.id.photochoice_pick);
		Button btnCancel = (Button) view.findViewById(R.id.photochoice_cancle);
		btnCall1.setText("百度地图");
		btnCall2.setText("高德地图");
		boolean isInstallBaidu = isAppInstalled("com.baidu.BaiduMap");// 判断是否安装某个应用
		boolean isInstallGaodong = isAppInstalled("com.autonavi.minimap");
		if (!isInstallBaidu) {
			btnCall1.setVisibility(View.GONE);// 若未安装应用则不显示该按钮
		}
		if (!isInstallGaodong) {
			btnCall2.setVisibility(View.GONE);
		}
		btnCall1.setOnClickListener((View v) -> {
			onBaiduChosen(marker1, v);

		});
		btnCall2.setOnClickListener((View v) -> {
			onAmapChosen(marker1, v);
		});
		btnCancel.setOnClickListener((View v) -> {
			dismissChooser(v);

		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();

	}

	/**
	 * Starts the navigation intent first, then closes the chooser.
	 */
	private void onBaiduChosen(Marker marker, View view) {
		navigateWithBaiduMap(marker);
		dialog.dismiss();
	}

	private void onAmapChosen(Marker marker, View view) {
		navigateWithAmap(marker);
		dialog.dismiss();
	}

	private void dismissChooser(View view) {
		dialog.dismiss();
	}

	/**
	 * 百度地图
	 */
	private void navigateWithBaiduMap(Marker marker) {
		StringBuilder sb = new StringBuilder();
		String latitude2 = this.latitude;
		String longitude2 = this.longitude;
		String address2 = this.address;
		sb.append("intent://map/marker?").append("location=")
				.append(latitude2).append(",").append(longitude2).append("&title=")
				.append(Uri.encode(address2)).append("&content=").append(Uri.encode(address))
				.append("&src=").append("yourCompanyName|yourAppName").append("#Intent;")
				.append("scheme=").append("bdapp;").append("package=")
				.append("com.baidu.BaiduMap;").append("end");
		Intent intent;
		try {
			// A URISyntaxException is only printed, so nothing opens and the chooser still closes.
			intent = Intent.getIntent(sb.toString());
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 高德
	 */
	private void navigateWithAmap(Marker marker) {
		StringBuilder sb = new StringBuilder();
		String latitude2 = this.latitude;
		String longitude2 = this.longitude;
		String venueName2 = this.venueName;
		String address2 = this.address;
		DPoint point = new DPoint(0, 0);
		// Parses the coordinate strings and converts them from CoordType.GPS; if the conversion
		// throws, point stays 0,0.
		DPoint p = new DPoint(Double.parseDouble(latitude2),
				Double.parseDouble(longitude2));
		// CoordinateConverter格式转换类
		CoordinateConverter converter = new CoordinateConverter(this);
		// 执行格式转化operation
		converter.from(CoordinateConverter.CoordType.GPS);
		// 执行格式转换
		try {
			converter.coord(p);
			point = converter.convert();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// GPS转化为AMai地图模式
		String title = "DemoApp";
		sb.append("androidamap://viewMap?").append("sourceApplication=")
				.append(title).append("&").append("poiname=").append(Uri.encode(venueName2))
				.append("&lat=").append(point.getLatitude()).append("&lon=")
				.append(point.getLongitude()).append("&dev=").append(0);
		Intent intent;
		try {
			intent = Intent.getIntent(sb.toString());
			startActivity(intent);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a tap on the window body arrives here; the badge has its own listener. Markers without
	 * a title are ignored, and otherwise the title becomes the "keyword" extra.
	 */
	@Override
	public void onInfoWindowClick(Marker clicked) {
		String keyword = clicked.getTitle();
		if (keyword != null) {
			Intent intent = new Intent(this, SerchTikcetPager.class);
			intent.putExtra("keyword", keyword);
			startActivity(intent);

		}

	}

	/**
	 * Empty body; the activity is registered as this listener in initViews.
	 */
	@Override
	public void onMapLoaded() {
	}
}
