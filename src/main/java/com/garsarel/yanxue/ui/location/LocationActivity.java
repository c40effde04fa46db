/*
 * Shows a map with two markers: one follows the device's own position from the AMap location
 * client, and one follows a member's position that the presenter pushes once a second. Each
 * marker's icon is drawn from a LocationView. The marker is stored as the view's tag, and
 * onLoadFinish turns the loaded view into that marker's icon. When the second of the two markers
 * is first added, the camera is fitted around both. Location updates run between onStart and
 * onStop, and the MapView is driven through the matching lifecycle callbacks.
 */
package com.garsarel.yanxue.ui.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.ui.widget.LocationView;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.UserInfoSP;

public class LocationActivity extends BaseActivity<LocationContract.Presenter>
        implements LocationContract.View, LocationView.OnViewLoadListener {

    private static final String TAG = "LocationActivity";
    private MapView mMapView;
    private AMap aMap;
    public AMapLocationClient mLocationClient;
    public AMapLocationListener mLocationListener;
    /**
     * Each marker is created on its side's first position and only moved after that, so a null
     * marker means that side has not reported yet.
     */
    private Marker mGuideMarker, mStudentMarker;
    private Member mMember;//待定位的学员信息

    /**
     * The member is put into the intent only when non-null; initData reads it back under the same
     * "member" key.
     */
    public static void startLocationActivity(Context context, Member member) {
        Intent intent = new Intent(context, LocationActivity.class);
        if (member != null) {
            intent.putExtra("member", member);
        }
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected LocationContract.Presenter createPresenter() {
        return new LocationPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        mMapView = (MapView) findViewById(R.id.map_view);
        // The MapView must receive onCreate with the saved state before getMap is used; the
        // lifecycle overrides below forward the other callbacks to it.
        mMapView.onCreate(savedInstanceState);

        // 初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        //获取待定位学生的基本信息
        mMember = (Member) getIntent().getSerializableExtra("member");
        if (mMember == null){
            onBackPressed();
        }

        initLocation();
    }

    private void initLocation() {
        // The client is only configured here; startLocation runs in onStart, so fixes arrive only
        // between onStart and onStop.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位监听
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // Error code 0 marks a successful fix; failed fixes are dropped and the marker
                // stays where it was.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                    updateMineLocation(amapLocation);
                }
            }
        };

        //设置定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // The interval is in milliseconds, so this asks for one fix per second, the same pace as
        // the presenter's member polling.
        mLocationOption.setInterval(1000);
        mLocationOption.setNeedAddress(false);
//给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);

//设置监听
        mLocationClient.setLocationListener(mLocationListener);

    }

    private void updateMineLocation(AMapLocation amapLocation) {
        if (aMap != null) {
            final LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            if (mGuideMarker == null) {
                LogUtils.d(TAG, latLng.toString());

                LocationView locationView = new LocationView(LocationActivity.this);
                locationView.setOnViewLoadListener(LocationActivity.this);
                // Anchor (0.5, 0.87) puts the map point at the icon's horizontal centre, 87% of
                // the way down, near its bottom edge.
                mGuideMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.87f));
                // The marker travels as the view's tag so onLoadFinish can turn this view into its
                // icon once loading is done.
                locationView.setTag(mGuideMarker);
                locationView.setMember(UserInfoSP.getInstance(LocationActivity.this).getMine());
                // The camera zooms only once both markers exist, so whichever side reports second
                // triggers the fit; later moves do not re-zoom.
                if (mStudentMarker != null){
                    setMapZoomTo(latLng, mStudentMarker.getPosition());
                }
            } else {
                mGuideMarker.setPosition(latLng);
            }
        }
    }

    @Override
    protected void bindClick(int viewId) {

    }


    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
        mMapView.onDestroy();

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //启动定位
        mLocationClient.startLocation();

        // This is requested again on every onStart, pairing with stopLocation in onStop, so
        // polling resumes when the screen comes back.
        if (mMember != null){
            mPresenter.getMemberLocation(mMember);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocationClient.stopLocation();
        // This also cancels the presenter's repeating poll, which would otherwise keep posting
        // while the screen is stopped.
        mPresenter.stopLocation();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public void onLoadFinish(View view) {
        Object tag = view.getTag();
        // Views whose tag is not a Marker are ignored.
        if (tag != null && tag instanceof Marker){
            LogUtils.d(TAG, "onLoadFinish()");
            Marker marker = (Marker) tag;
            // The loaded view is rendered into a bitmap that replaces the marker's icon.
            marker.setIcon(BitmapDescriptorFactory.fromView(view));
        }

    }

    @Override
    public void updateStudentLocation(final com.garsarel.yanxue.bean.LatLng data) {
        // Converts the app's own LatLng bean into the map library's LatLng type.
        final LatLng latLng = new LatLng(data.getLatitude(), data.getLongitude());

        if (mStudentMarker == null){
            LocationView locationView = new LocationView(this);
            mStudentMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.87f));
            locationView.setOnViewLoadListener(this);
            locationView.setTag(mStudentMarker);
            locationView.setMember(mMember);
            if (mGuideMarker != null){
                setMapZoomTo(latLng,  mGuideMarker.getPosition());
            }

        }else {
            mStudentMarker.setPosition(latLng);
        }
    }

    /**
     * Fits the camera so every given point lies inside the screen area left after padding of a
     * quarter of its width and height on each side.
     */
    private void setMapZoomTo(LatLng ... latLngs) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng latLng : latLngs) {
            builder.include(latLng);
        }
        LatLngBounds latLngBounds = builder.build();

        int horizontalPadding = DensityUtil.getScreenWidth()/4;
        int verticalPadding = DensityUtil.getScreenHeight()/4;
        // Padding is in pixels, in the order left, right, top, bottom, and 53dp is moved from the
        // bottom padding to the top. For example, on a 1080x1920 screen where 53dp is 159px, this
        // gives 270 left and right, 639 top and 321 bottom, so the fitted area sits lower on the
        // screen.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(latLngBounds, horizontalPadding,
                horizontalPadding, verticalPadding + DensityUtil.dip2px(53), verticalPadding - DensityUtil.dip2px(53)));



    }
}
