/*
 * Stand-in for AMap's AMap controller (AMap 3D map SDK, not served by any registry here): keeps
 * the markers added to the map and the last camera the code moved to. Nothing is drawn.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;

    AMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /**
     * Moves the camera at once (there is no animation to run).
     */
    public void animateCamera(CameraUpdate update) {
        mCamera = update;
    }

    void clear() {
        mMarkers.clear();
        mCamera = null;
    }
}
