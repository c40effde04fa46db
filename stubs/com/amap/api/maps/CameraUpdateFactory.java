/*
 * Stand-in for AMap's CameraUpdateFactory (AMap 3D map SDK, not served by any registry here).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    /**
     * A camera showing the bounds with the given padding in pixels (left, right, top, bottom).
     */
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int paddingLeft, int paddingRight,
                                                   int paddingTop, int paddingBottom) {
        return new CameraUpdate(bounds, paddingLeft, paddingRight, paddingTop, paddingBottom);
    }
}
