/*
 * Stand-in for AMap's AMapLocationClientOption (AMap location SDK, not served by any registry
 * here): the settings of a location client.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    long mInterval = 2000;

    /**
     * Fixes come from Android's GPS and network providers in every mode.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    /**
     * @param interval milliseconds between fixes
     */
    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    /**
     * Fixes carry no address here, whatever this says.
     */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }
}
