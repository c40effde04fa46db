/*
 * Stand-in for AMap's AMapLocationClient (AMap location SDK, not served by any registry here). The
 * fixes come from Android's LocationManager: startLocation() asks the GPS and network providers
 * that exist for updates at the option's interval, and hands each fix (and first the latest known
 * one) to the listener on the main thread with error code 0. Without the location permission the
 * listener gets one fix with AMap's error code 12.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;

    private final LocationListener mProviderListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        mLocationManager.removeUpdates(mProviderListener);
        try {
            List<String> providers = mLocationManager.getAllProviders();
            Location latest = null;
            for (String provider : PROVIDERS) {
                if (providers.contains(provider)) {
                    mLocationManager.requestLocationUpdates(provider, mOption.mInterval, 0,
                            mProviderListener, Looper.getMainLooper());
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null && (latest == null || last.getTime() > latest.getTime())) {
                        latest = last;
                    }
                }
            }
            if (latest != null) {
                deliver(new AMapLocation(latest));
            }
        } catch (SecurityException e) {
            AMapLocation error = new AMapLocation("");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            deliver(error);
        }
    }

    public void stopLocation() {
        mLocationManager.removeUpdates(mProviderListener);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    /**
     * Hands a fix to the listener through the main looper.
     */
    private void deliver(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(location);
                }
            }
        });
    }
}
