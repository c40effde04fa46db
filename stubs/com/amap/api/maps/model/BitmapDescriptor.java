/*
 * Stand-in for AMap's BitmapDescriptor (AMap 3D map SDK, not served by any registry here): a
 * marker icon's picture.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
