/*
 * Stand-in for AMap's AMapLocation (AMap location SDK, not served by any registry here): one fix,
 * an android.location.Location plus AMap's error code (0 = a valid fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /**
     * AMap's code for a missing location permission.
     */
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int mErrorCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
