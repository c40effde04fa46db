/*
 * Stand-in for AMap's MarkerOptions (AMap 3D map SDK, not served by any registry here): where a
 * new marker goes and which point of its icon sits on that spot.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * @param u fraction of the icon's width, from the left
     * @param v fraction of the icon's height, from the top
     */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }
}
