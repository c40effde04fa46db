/*
 * Stand-in for AMap's Marker (AMap 3D map SDK, not served by any registry here): a point on the map
 * with its icon.
 */
package com.amap.api.maps.model;

public final class Marker {

    private LatLng mPosition;
    private final float mAnchorU;
    private final float mAnchorV;
    private BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mAnchorU = options.anchorU;
        mAnchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }
}
