/*
 * Shows the venues of the saved city as markers on an AMap map and hands a chosen venue to an
 * external map app for navigation. initViews registers the activity as the map's listener and
 * starts a POST to the venue endpoint. The JSON reply is parsed into MarkInfo records, each drawn
 * as a marker with a rendered count badge, and the camera is moved to frame them before they are
 * cached by venue name. Marker taps, info-window taps and the navigation badge all look the venue
 * up again through the marker's title, so each title must match a cached name. The info window
 * built last is remembered so that a tap on bare map can close it.
 */
package com.zallavia.client.processactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lidroid.xutils.http.client.HttpRequest;
import com.google.gson.Gson;
import com.zallavia.client.R;
import com.zallavia.client.api.ApiInfo;
import com.zallavia.client.base.BaserMapObject;
import com.zallavia.client.enteractivity.PrefsHelper;
import com.zallavia.client.model.MarkBean;
import com.zallavia.client.model.MarkInfo;
import com.zallavia.client.network.AccountService;
import com.zallavia.client.request.RequestParams;
import com.zallavia.client.utils.SignUtil;
import com.zallavia.client.utils.DialogUtils;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class NavigationActivity extends BaserMapObject implements com.amap.api.maps2d.AMap.InfoWindowAdapter,
		com.amap.api.maps2d.AMap.OnInfoWindowClickListener, com.amap.api.maps2d.AMap.OnMapClickListener, com.amap.api.maps2d.AMap.OnMapLoadedListener, com.amap.api.maps2d.AMap.OnMarkerClickListener {

	boolean flag;
	private MarkerOptions markerOptions;
	private Marker selectedMarker;
	private AlertDialog mapChooserDialog;

	private ArrayList<LatLng> markerPositions = new ArrayList<LatLng>(); // 用来生成视图范围

	private ApiInfo apiInfo = ApiInfo.getInstance();

	/**
	 * Venue records keyed by name and filled after the markers are drawn. A later record with the
	 * same name replaces an earlier one. Every lookup goes through getTitle(), which addMarkers
	 * sets to that name.
	 */
	private Map<String, MarkInfo> markInfoByName = new HashMap<String, MarkInfo>();


	@Override
	public void initViews() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.map_back);
		backBtn.setOnClickListener((e) -> {
			onBackClick(e);
		});

		// These are registered before the venue request below is sent, so markers added from its
		// reply already report to these handlers.
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
		setupLocationStyle();
	}

	@Override
	public void initData() {

	}

	private void onBackClick(View v){
		finish();
	}

	@Override
	public void handleLocation(AMapLocation amapLocation) {
		// A null fix is ignored. Error code 0 means success and the fix goes to the inherited
		// listener; any other code is shown as a toast with the code and its message.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				this.locationListener.onLocationChanged(amapLocation);
			} else {
				String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
				DialogUtils.showShortToast(this, errText);
			}
		}
	}

	/*
	 * 监听泡泡被点击
	 */
	@Override
	public void onInfoWindowClick(final Marker marker) {
		// The title is the venue name set in addMarkers and becomes the search keyword for
		// SerchTikcetPager. A marker without a title opens nothing.
		String venueName = marker.getTitle();
		if(venueName != null){
			Intent intent = new Intent(this, SerchTikcetPager.class);
			intent.putExtra("keyword",venueName);
			startActivity(intent);
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Needs an entry in markInfoByName for this marker's getTitle() value. The marker is animated
		// onto the cached gd_lat/gd_lng, not onto its current position.
		String ddLat = markInfoByName.get(arg0.getTitle()).getGd_lat();
		String ddLon = markInfoByName.get(arg0.getTitle()).getGd_lng();
		// A null coordinate string becomes 0, as parseCoordinate shows.
		Double lat = parseCoordinate(ddLat);
		Double lon = parseCoordinate(ddLon);

		animateMarkerTo(arg0, new LatLng(lat, lon));
		// Returning false keeps the map's default marker handling, which includes showing the info
		// window that getInfoWindow builds.
		return false;
	}

	/**
	 * Adds one marker per venue in list order and appends each position to markerPositions, which
	 * parseVenues reads back by index to build the camera bounds.
	 */
	private void addMarkers(ArrayList<MarkInfo> markInfos) {
		for (MarkInfo info : markInfos) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.draggable(false);


			// A fresh badge layout per venue, because its text differs and it is turned into that
			// marker's bitmap below.
			View markeView = View.inflate(this, R.layout.boblayout, null);

			Double latitude = 0.0;
			Double longitude = 0.0;

			latitude = parseCoordinate(info.getGd_lat());
			longitude = parseCoordinate(info.getGd_lng());

			String venueName = info.getName();
			String address = info.getAddress();

			LatLng pos = new LatLng(latitude, longitude);
			markerPositions.add(pos);
			markerOptions.position(pos);

			markerOptions.title(venueName);

			markerOptions.snippet(address);

			float sessionCount = 0.5f;
			float sessionY = 0.5f;
			// Anchor (0.5, 0.5) puts the centre of the icon, not its bottom edge, on the venue
			// position.
			markerOptions.anchor(sessionCount,sessionY);
			TextView textView = (TextView) markeView.findViewById(R.id.session_count);
			textView.setText(info.getCount());

			// The badge view is rendered off screen into a bitmap, which becomes the marker's icon
			// once the marker has been added.
			Bitmap markBitmap = hideLoadProgress(markeView);
			Marker marker = aMap.addMarker(markerOptions);
			marker.setIcon(BitmapDescriptorFactory.fromBitmap(markBitmap));
		}
	}

	/**
	 * Turns a coordinate string into a number: null gives 0.0, "30.25" gives 30.25, and text that
	 * is not a number makes Double.parseDouble throw NumberFormatException.
	 */
	public Double parseCoordinate(String rawState) {
		return rawState == null ? 0 : Double.parseDouble(rawState);
	}

	/**
	 * Sends the venue request: first city_id and a timestamp, then user_id, city_id again and
	 * token from preferences. A missing user id or token is sent as an empty string. A reply goes
	 * to onVenueResponse and a failure shows a toast.
	 */
	public void setupLocationStyle() {
					String timestamp = SignUtil.currentTimestamp();
					RequestParams params = new RequestParams(new String[]{"city_id",
							PrefsHelper.getString2(this, "cityId"), "timestamp", timestamp});
					String User_id = PrefsHelper.getString2(this, "User_Id");
					String token = PrefsHelper.getToken(this) ;

					if(User_id==null){
						User_id="";
					}
					if(token==null){
						token="";
					}
					params.addParams(new String[]{"user_id", User_id, "city_id", PrefsHelper.getString2(this, "cityId"), "token",token});
					AccountService.requestData(HttpRequest.HttpMethod.POST, params.getParams(), apiInfo.getVENUE(),
							(r) -> {
								System.out.println("Result Msg" + r.result);
								String result = (String) r.result;
								onVenueResponse(result);
							}, (e) -> {
								DialogUtils.showShortToast(this, "场馆加载失败");
							});
	}

	private void onVenueResponse(String result) {
		// A null body is dropped and nothing is drawn.
		if (result != null) {
			parseVenues(result);
		}
	}

	/**
	 * Gson maps the JSON onto MarkBean. A null list leaves the map untouched and caches nothing.
	 */
	protected void parseVenues(String result) {
		MarkBean markBean = new Gson().fromJson(result, MarkBean.class);
		ArrayList<MarkInfo> markInfos = markBean.getList();
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		if (markInfos != null) {
			addMarkers(markInfos);
			for (int i = 0; i < markInfos.size(); i++) {
				boundsBuilder.include(markerPositions.get(i));
			}
			LatLngBounds bounds = boundsBuilder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					markerPositions.size()));
			// Caching comes after drawing, so lookups in onMarkerClick and in the navigation
			// methods succeed only once this line has run.
			cacheMarkInfos(markInfos);
		}
	}

	private void cacheMarkInfos(ArrayList<MarkInfo> markInfos) {
		for (MarkInfo info : markInfos) {
			markInfoByName.put(info.getName(), info);
		}
	}

	@Override
    public View getInfoContents(Marker marker) {
        // Returns null, so the whole window comes from getInfoWindow.
        return null;
    }

	/**
	 * Inflates a new custom_info_window view on every call and fills it from the marker.
	 */
	@Override
	public View getInfoWindow(final Marker marker) {
		// Kept so the map-tap handler onMapClick(LatLng) can act on the marker whose window was built last.
		selectedMarker = marker;
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);

		fillInfoWindow(marker, infoWindow);
		return infoWindow;
	}

	/**
	 * The badge opens the map-app chooser for this marker. Title and snippet are shown in black at
	 * sizes 13 and 10, and a null value is replaced by empty text.
	 */
	public void fillInfoWindow(final Marker arg0, View view) {
		ImageView badge = (ImageView) view.findViewById(R.id.badge);
		badge.setImageResource(R.drawable.button_navigation);
		badge.setOnClickListener((e) -> {
			onNavigateClicked(arg0, e);
		});


		String title = arg0.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (title != null) {
			// Spannable string allows us to edit the formatting of the text.
			SpannableString titleText = new SpannableString(title);
			titleText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleText.length(), 0);
			titleUi.setTextSize(13);
			titleUi.setText(titleText);
		} else {
			titleUi.setText("");
		}

		String snippet = arg0.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

		if (snippet != null) {
			SpannableString snippetText = new SpannableString(snippet);
			snippetText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, snippetText.length(), 0);
			snippetUi.setTextSize(10);
			snippetUi.setText(snippetText);
		} else {
			snippetUi.setText("");
		}
	}

	private void onNavigateClicked(Marker marker,View v){
		showMapChooser(marker);
	}

	/**
	 * Builds an intent: URI for the Baidu map app from the cached venue's latitude and longitude
	 * fields, not the gd_ fields that AMap uses. Title and address are URI-encoded.
	 * Intent.getIntent parses the URI, and a malformed URI only prints a stack trace.
	 */
	private void navigateWithBaidu(Marker marker){
		StringBuilder uri= new StringBuilder();
		String latitude=  markInfoByName.get(marker.getTitle()).getLatitude();
		String longitude= markInfoByName.get(marker.getTitle()).getLongitude();
		String venueTitle= markInfoByName.get(marker.getTitle()).getName();
		String venueAddress= markInfoByName.get(marker.getTitle()).getAddress();

		uri.append("intent://map/marker?")
				.append("location=").append(latitude).append(",").append(longitude)
				.append("&title=").append(Uri.encode(venueTitle))
				.append("&content="+Uri.encode(venueAddress))
				.append("&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
		try {
			startActivity(Intent.getIntent(uri.toString()));

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the AMap app on the venue's gd_lat/gd_lng, labelled with the venue name. Only the name
	 * is URI-encoded; the coordinates are appended as stored.
	 */
	private void navigateWithAmap(Marker marker){
		StringBuilder uri= new StringBuilder();
		String latitude=  markInfoByName.get(marker.getTitle()).getGd_lat();
		String longitude= markInfoByName.get(marker.getTitle()).getGd_lng();
		String venueTitle= markInfoByName.get(marker.getTitle()).getName();
		String venueAddress= markInfoByName.get(marker.getTitle()).getAddress();
		uri.append("androidamap://viewMap?")
				.append("sourceApplication=").append("DemoApp")
				.append("&poiname=").append(Uri.encode(venueTitle))
				.append("&lat=").append(latitude)
				.append("&lon=").append(longitude)
				.append("&dev=0");
		try {
			startActivity(Intent.getIntent(uri.toString()));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/*************** 截取一个View为Bitmap，通过BitmapDescriptorFactory.fromBitmap(bitmap)处理，设置到Marker对象 ***************/
	public static Bitmap hideLoadProgress(View view) {
		// Unspecified measure specs let the view choose its own size, which then becomes its
		// layout bounds, so the drawing cache matches the content.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Starts the marker 100 screen pixels above the target and drops it with a bounce over 1500
	 * ms, redrawing about every 16 ms. t = 0 gives the start point and t = 1 the target; at t =
	 * 0.25, lat = 0.25 * to.latitude + 0.75 * from.latitude.
	 */
	public void animateMarkerTo(final Marker marker, final LatLng to) {

		// The handler is bound to the calling thread's looper, so every frame runs on that thread.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();

		Projection proj = aMap.getProjection();
		// The start point is the target projected to the screen, moved 100 pixels up and converted
		// back to LatLng, so the drop height is the same on screen at any zoom.
		Point startPoint = proj.toScreenLocation(to);
		startPoint.offset(0, -100);
		final LatLng from = proj.fromScreenLocation(startPoint);
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed time divided by 1500 gives the curve's input: after 750 ms the input is
				// 0.5, and the bounce curve maps it to the t used below.
				float t = interpolator.getInterpolation((float) elapsed / 1500);
				double lng = t * to.longitude + (1 - t) * from.longitude;
				double lat = t * to.latitude + (1 - t) * from.latitude;
				marker.setPosition(new LatLng(lat, lng));
				aMap.invalidate();
				// Reposting stops once t reaches 1.
				if (t < 1.0) {
					// Post again 16ms later.
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	//=========================UI delgates===================
	public void showMapChooser(Marker marker) {
		// Each call creates a new dialog and stores it in the field, which the three button
		// handlers use to dismiss it.
		mapChooserDialog = new AlertDialog.Builder(this).create();
		// The photochoice layout is reused: its take and pick buttons are relabelled as the two
		// map apps, and cancel keeps its role.
		View view = View.inflate(this, R.layout.photochoice, null);
		Button bdMap = (Button) view.findViewById(R.id.photochoice_take);
		Button gdMap = (Button) view.findViewById(R.id.photochoice_pick);
		Button cancel = (Button) view.findViewById(R.id.photochoice_cancle);
		bdMap.setText("百度地图");
		gdMap.setText("高德地图");

		// Each button is hidden when its app's package is not installed; if both apps are missing,
		// only cancel stays.
		if(!isAppInstalled("com.baidu.BaiduMap")){
			bdMap.setVisibility(View.GONE);
		}

		if(!isAppInstalled("com.autonavi.minimap")){
			gdMap.setVisibility(View.GONE);
		}

		bdMap.setOnClickListener((e) -> {
			onBaiduChosen(marker, e);
		});

		gdMap.setOnClickListener((e) -> {
			onAmapChosen(marker, e);
		});

		cancel.setOnClickListener((e) -> {
			dismissChooser(e);
		});

		// Zero spacing lets the inflated layout fill the dialog.
		mapChooserDialog.setView(view, 0, 0, 0, 0);
		mapChooserDialog.show();

	}
	/**
	 * Launches the Baidu map app and then closes the chooser. A failed URI parse still closes it,
	 * because the exception is caught inside navigateWithBaidu.
	 */
	private void onBaiduChosen(Marker marker ,View v){
		navigateWithBaidu(marker);
		mapChooserDialog.dismiss();
	}

	private void onAmapChosen(Marker marker, View v){
		navigateWithAmap(marker);
		mapChooserDialog.dismiss();
	}

	private void dismissChooser(View e){
		mapChooserDialog.dismiss();
	}

	@Override
	public void onMapClick(LatLng lng) {
		// Only the marker from the last getInfoWindow call is checked, and only when its window is
		// showing.
		if (selectedMarker != null && selectedMarker.isInfoWindowShown()) {
			selectedMarker.hideInfoWindow();
		}
	}

	@Override
	public void onMapLoaded() {

	}
}
