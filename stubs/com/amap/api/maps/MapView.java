/*
 * Stand-in for AMap's MapView (AMap 3D map SDK, not served by any registry here). The real one
 * renders map tiles; this one draws nothing and only holds the AMap that keeps the markers and
 * the camera the code sets. It inflates from XML like the real view.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap mMap = new AMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * No renderer to create, resume, pause or save: these lifecycle calls have nothing to do.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Drops the markers and camera.
     */
    public void onDestroy() {
        mMap.clear();
    }
}
