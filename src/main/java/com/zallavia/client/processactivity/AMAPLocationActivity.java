/*
 * Shows a map screen that either displays a received location or lets the user send their own.
 * With a "location" extra, initData shows the carried LocationMessage as a marker and hides
 * deliverButton. Without it, handleLocation keeps replacing locationMessage with each successful
 * fix, and pressing deliverButton passes the latest one to the location callback held by
 * GroupCache. backButton, deliverButton, aMap and locationListener are used here but set up by
 * BaserMapObject.
 */
package com.zallavia.client.processactivity;

import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Marker;
import com.zallavia.client.base.BaserMapObject;
import com.zallavia.client.utils.GroupCache;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

public class AMAPLocationActivity extends BaserMapObject implements com.amap.api.maps2d.AMap.InfoWindowAdapter,
        com.amap.api.maps2d.AMap.OnInfoWindowClickListener, com.amap.api.maps2d.AMap.OnMapLoadedListener {

    private LocationMessage locationMessage;

    private BitmapDescriptor markerIcon;

    @Override
    public void initViews() {
      backButton.setOnClickListener(this::onCancelClick);
      deliverButton.setOnClickListener(this::hideLoadProgress);
    }

    private void onCancelClick(View v) {
	    finish();
    }
    private void hideLoadProgress(View v){
      // On success the callback is cleared after use so it is not invoked twice. With no fix yet,
      // it reports failure but stays registered and the activity stays open, so the user can press
      // again once a fix arrives.
      if (locationMessage != null) {
        GroupCache.getInstance().getLocationCallback().onSuccess(locationMessage);
        GroupCache.getInstance().setLocationCallback((RongIM.LocationProvider.LocationCallback) null);
        finish();
      }
      else
          GroupCache.getInstance().getLocationCallback().onFailure("定位失败");
    }

   @Override
   public void initData() {
		if(getIntent().hasExtra("location")) {
            locationMessage = getIntent().getParcelableExtra("location");
            deliverButton.setVisibility(View.GONE);
            LatLng latLng = new LatLng(locationMessage.getLat(), locationMessage.getLng());
            Log.d("MSG", "btn_delvierButton");
            // The marker is centred on the point (anchor 0.5, 0.5), and its snippet shows the raw
            // "lat,lng" text.
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).title(locationMessage.getPoi()).snippet(locationMessage.getLat() + "," + locationMessage.getLng()));
        }else{
          deliverButton.setVisibility(View.VISIBLE);
          Log.d("MSG", "VISIBLE");
          Log.d("MSG", "AmapLoaction");
        }
   }

   @Override
    public void handleLocation(AMapLocation amapLocation) {
        // A message is built only when getErrorCode() returns 0. Otherwise locationMessage keeps whatever it
        // held before.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            locationListener.onLocationChanged(amapLocation);
            double lat = amapLocation.getLatitude();
            double lng = amapLocation.getLongitude();
            // The address text is road, street and POI name joined with no separator.
            locationMessage = LocationMessage.obtain(lat, lng, amapLocation.getRoad() + amapLocation.getStreet() + amapLocation.getPoiName(), buildStaticMapUri(lat, lng));
        } else if (amapLocation != null) {
            String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
            Log.e("MSG", errText);
        }
    }
    private Uri buildStaticMapUri(double lat, double lng){
       // The static map query puts longitude before latitude in both location and markers. It
       // requests a 150*150 image at zoom 17 and scale 2, centred on the point, with a marker
       // labelled A.
       return Uri.parse("http://restapi.amap.com/v3/staticmap?" + "location=" + lng + "," + lat + "&" +
                  "zoom=17" + "&" + "scale=2" + "&" + "size=" + 150 + "*" + 150 + "&" + "markers=mid,,A:" + lng + "," + lat + "&" + "key=YOUR_AMAP_KEY");

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onMapLoaded() {

    }

}
