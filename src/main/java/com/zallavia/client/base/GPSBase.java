package com.zallavia.client.base;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * The device position from the system location service. Call {@link #initParams4GPS()}, then
 * {@link #startGPS()}; {@link #getmGPSData()} gives the latest fix, or null while there is none
 * (no fix yet, location off, or no location permission).
 */
public class GPSBase {
    private static final long MIN_TIME_MS = 2000L;
    private static final float MIN_DISTANCE_M = 10f;

    private final LocationManager locationManager;
    private Criteria criteria;
    private GPSModel mGPSData;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public GPSBase(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Asks for the most accurate provider at little power.
     */
    public void initParams4GPS() {
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
    }

    /**
     * Starts the updates on the main thread; the provider's last known position serves until the
     * first fix.
     */
    public void startGPS() {
        if (locationManager == null) {
            return;
        }
        if (criteria == null) {
            initParams4GPS();
        }
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            return;
        }
        try {
            setLocation(locationManager.getLastKnownLocation(provider));
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("MSG", "no location permission", e);
        }
    }

    /**
     * Stops the updates started by {@link #startGPS()}; the latest fix stays available.
     */
    public void stopGPS() {
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    private void setLocation(Location location) {
        if (location != null) {
            mGPSData = new GPSModel(location.getLatitude(), location.getLongitude());
        }
    }

    public GPSModel getmGPSData() {
        return mGPSData;
    }

    public static class GPSModel {
        private final Double mLatitude;
        private final Double mLongitude;

        public GPSModel(Double latitude, Double longitude) {
            this.mLatitude = latitude;
            this.mLongitude = longitude;
        }

        public Double getmLatitude() {
            return mLatitude;
        }

        public Double getmLongitude() {
            return mLongitude;
        }
    }
}
