/*
 * Foreground service that, once started with a small group id, runs several loops at once. A BLE
 * scan callback collects iBeacon sightings that match a fixed UUID into mLeDevices. Every second
 * mRunnable drains them into a RequestData and posts it as JSON, and every minute mRescanRunnable
 * restarts the scan and renews a 60-second partial wake lock. AMap location fixes, requested about
 * once a minute, go through GCJ2WGS.delta and are posted with the group id. Each report's reply
 * goes to updateDangerStudent, which alerts WarnReceiver only about students missing from the
 * previous reply, and to updateStatus, which broadcasts the whole reply inside this app.
 */
package com.garsarel.yanxue.service;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.LatLng;
import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.bean.iBeaconClass;
import com.garsarel.yanxue.bean.iBeaconClass.iBeacon;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.RequestData;
import com.garsarel.yanxue.network.bean.ResponseData;
import com.garsarel.yanxue.utils.GCJ2WGS;
import com.garsarel.yanxue.utils.GsonUtils;
import com.garsarel.yanxue.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.MediaType;

public class ScanService extends Service {
    private static final String TAG = "BeaconService";
    /**
     * Action of the alarm broadcast, which is also addressed by component to WarnReceiver.
     */
    public static final String BROADCAST_ACTION_SCANBEACON = "com.garsarel.yanxue:warn";
    public static final String BROADCAST_ACTION_STATUS = "com.garsarel.yanxue:status";
    /**
     * Signature permission of the status broadcast: only this app may send or receive it.
     */
    public static final String PERMISSION_STATUS = "com.garsarel.yanxue.permission.STATUS";
    public static final int NOTICE_ID = 100;
    /**
     * A sighting is kept only when its proximityUuid equals this text exactly; String.equals is
     * case-sensitive.
     */
    private static final String UUID
            = "00000001-0001-0001-0001-000000000001";

    /**
     * CopyOnWriteArrayList lets the per-second snapshot and removeAll run while the scan callback
     * may be adding, without ConcurrentModificationException.
     */
    private List<iBeacon> mLeDevices = new CopyOnWriteArrayList<>();
    /**
     * Student IDs from the last successful reply. For example, reply [3, 5] alarms both; then [5,
     * 7] alarms only 7; then an empty reply clears this list, so a later 3 or 5 alarms again.
     */
    private List<Integer> mOldLostStudent = new ArrayList<>();
    private BluetoothAdapter mBluetoothAdapter;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener;

    // 小组ID
    private int mSmallGroupId;
    /**
     * Acquired only in mRescanRunnable, each time with a 60 s timeout.
     */
    private PowerManager.WakeLock mWakeLock;


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "onBind()");
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate()");
        super.onCreate();
        initBle();

        Notification.Builder builder = new Notification.Builder(this);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText("ScanService is runing...");
        builder.setOngoing(false);

        // Runs the service in the foreground with notification NOTICE_ID, so the system treats it
        // as user-visible work while scanning continues.
        startForeground(NOTICE_ID, builder.build());

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Not reference counted: each acquire in mRescanRunnable renews a single lock that expires
        // after its 60 s timeout.
        mWakeLock.setReferenceCounted(false);

        // The client is only configured here; it starts in onStartCommand once a group id is
        // known.
        initLocation();
    }

    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null location or any error code other than 0 is dropped without posting.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // The posted longitude and latitude are those returned by GCJ2WGS.delta,
                        // not AMap's raw values.
                        LatLng position = GCJ2WGS.delta(
                                amapLocation.getLatitude(),
                                amapLocation.getLongitude());
                        // Sent as form parameters with the group id held at callback time. No
                        // callback is passed to execute, so nothing here reads the reply or a
                        // failure.
                        OkHttpUtils
                                .post()
                                .url("https://service.example/api/postgps/")
                                .addParams("small_tour_group_id",
                                        String.valueOf(mSmallGroupId))
                                .addParams("longitude",
                                        String.valueOf(position.getLongitude()))
                                .addParams("latitude",
                                        String.valueOf(position.getLatitude()))
                                .headers(NetworkUtils.getHeader())
                                .build()
                                .execute(null);
                    }
                }
            }
        };
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationMode.Battery_Saving);
        //设置定位间隔
        mLocationOption.setInterval(60 * 1000);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(false);


        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "onStartCommand()");
        mSmallGroupId = intent.getIntExtra("smallGroupId", -1);
        // Without a group id, no location, scan or timer starts, and the base class's return value
        // applies.
        if (mSmallGroupId == -1) {
            return super.onStartCommand(intent, flags, startId);
        }

        // 启动定位
        mLocationClient.startLocation();
        // 启动扫描
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

        // Removing both runnables first keeps a repeated start from queuing a second copy of each
        // loop. Reports then begin after 1 s and rescans after 60 s.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mRescanRunnable);
        mHandler.postDelayed(mRunnable, 1000);
        mHandler.postDelayed(mRescanRunnable, 60000);

        // The system restarts a killed service with this same intent, so mSmallGroupId is read
        // again and the loops resume.
        return START_REDELIVER_INTENT;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduled before doing the work, so the loop repeats every second until
            // onStartCommand or onDestroy removes it.
            mHandler.postDelayed(this, 1000);

            // 发送请求
            List<iBeacon> newList = new ArrayList<>();
            // Snapshot, then remove exactly the snapshot, so each sighting is sent once and one
            // that arrives in between waits for the next second. Duplicates are not merged:
            // three sightings of one beacon in a second become three identical [uuid, major,
            // minor] entries.
            newList.addAll(mLeDevices);
            mLeDevices.removeAll(newList);
            RequestData data = new RequestData();
            data.setSmall_group_id(mSmallGroupId);
            // Set explicitly so a second with no sightings still sends a report, with an empty
            // list instead of no list.
            data.setList(new ArrayList<List<String>>());
            data.setTimestamp(System.currentTimeMillis());
            for (iBeacon beacon : newList) {
                List<String> info = new ArrayList<>();

                info.add(beacon.proximityUuid);
                info.add(String.valueOf(beacon.major));
                info.add(String.valueOf(beacon.minor));

                data.add(info);
            }
            // A report goes out every second whether or not any beacon was seen.
            request(data);
        }
    };

    private Runnable mRescanRunnable = new Runnable() {
        @Override
        public void run() {
            // The check skips renewal while the lock is still held. Without reference counting,
            // one release or timeout frees it.
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire(60 * 1000); // 60秒
            }
            // Rescheduled every 60 s, matching the wake-lock timeout.
            mHandler.postDelayed(this, 60000);

            if (mBluetoothAdapter != null) {
                // Stopping and then starting restarts the scan with the same callback, so
                // sightings keep flowing into mLeDevices.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    };

    /**
     * Created without a Looper argument during the service's construction, so it is bound to the
     * main thread, where both runnables then run.
     */
    private Handler mHandler = new Handler();

    private BluetoothAdapter.LeScanCallback mLeScanCallback
            = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            iBeacon ibeacon = iBeaconClass.fromScanData(
                    device, rssi, scanRecord);
            // Scan results that yield no iBeacon or carry another UUID are ignored. Each match is
            // appended, including repeats of the same beacon within a second.
            if (ibeacon != null && UUID.equals(ibeacon.proximityUuid)) {
                mLeDevices.add(ibeacon);
            }
        }
    };

    /**
     * When BLE is missing, only a toast is shown and mBluetoothAdapter stays null. The later scan
     * calls are then skipped, while location posts go on.
     */
    private void initBle() {
        if (!getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, R.string.ble_not_supported,
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Turns Bluetooth on so the scan started in onStartCommand can deliver results.
                mBluetoothAdapter.enable();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy()");

        // 停止定位
        mLocationClient.stopLocation();
        // Frees the AMap client. A new one is only made in onCreate, so a later onStartCommand on
        // this instance would not get location again.
        mLocationClient.onDestroy();
        // 停止扫描
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // 清除Handler事件
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mRescanRunnable);
    }

    /**
     * Errors are swallowed. A failed request neither raises an alarm nor changes mOldLostStudent.
     */
    private void request(RequestData data) {
        LogUtils.d(TAG, data.toString());

        // The body is the JSON form of RequestData, sent as application/json with NetworkUtils
        // headers. GsonCallBack parses the reply into ResponseData.
        OkHttpUtils
                .postString()
                .url("https://service.example/api/PostMessage/")
                .content(GsonUtils.toJson(data))
                .headers(NetworkUtils.getHeader())
                .mediaType(MediaType.parse("application/json; charset=UTF-8"))
                .build()
                .execute(new GsonCallBack<ResponseData>(ResponseData.class) {
                             @Override
                             public void onError(Call call, Exception e, int id) {
                             }

                             @Override
                             public void onResponse(ResponseData response, int id) {
                                 // updateDangerStudent also replaces mOldLostStudent, so the next
                                 // reply is compared with this one.
                                 updateDangerStudent(response.getLost_students());

                                 updateStatus(response);
                             }
                         }
                );
    }

    /**
     * 更新通知
     *
     * @param data 这次通知包含的信息（丢失的学生老师）
     */
    private void updateStatus(ResponseData data) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_STATUS);
        // setPackage limits delivery to this app, and the permission argument requires each
        // receiver to hold PERMISSION_STATUS.
        intent.setPackage(getPackageName());
        // The whole reply travels as a Serializable extra under "data".
        intent.putExtra("data", data);
        sendBroadcast(intent, PERMISSION_STATUS);
    }

    /**
     * 更新丢失学生信息
     *
     * @param lostStudent 本次服务器返回的丢失的学生
     */
    private void updateDangerStudent(ArrayList<LostStudent> lostStudent) {
        // A null or empty reply skips the search and the broadcast, but still reaches
        // updateLastLostStudentList below, which clears the previous IDs.
        if (lostStudent != null && lostStudent.size() > 0) {
            ArrayList<LostStudent> newLostStudentList = null;

            // 搜索有没有新的告警
            for (LostStudent student : lostStudent) {
                // indexOf compares the boxed ID with equals. For example, previous IDs [3, 5] and
                // a reply holding 5 and 7 add only the student with ID 7.
                if (mOldLostStudent.indexOf(student.getId()) < 0) {
                    // The list is created only when the first new student is found, so null
                    // afterwards means nothing new and no broadcast.
                    if (newLostStudentList == null) {
                        newLostStudentList = new ArrayList<>();
                    }
                    newLostStudentList.add(student);
                }
            }

            // 有告警进行广播
            if (newLostStudentList != null) {
                Intent intent = new Intent();
                // An explicit component sends the alarm only to WarnReceiver, which reads the list
                // from the same "lost" extra.
                intent.setComponent(new ComponentName("com.garsarel.yanxue",
                        "com.garsarel.yanxue.receiver.WarnReceiver"));
                intent.setAction(BROADCAST_ACTION_SCANBEACON);
                intent.putExtra("lost", newLostStudentList);
                sendBroadcast(intent);
            }
        }

        // 将本次告警信息与上次告警信息同步
        updateLastLostStudentList(lostStudent);
    }

    /**
     * Replaces the previous IDs rather than merging, so a student missing from one reply is
     * alarmed again if a later reply reports them. A null argument just clears the list.
     */
    private void updateLastLostStudentList(ArrayList<LostStudent> lostStudent) {
        mOldLostStudent.clear();
        if (lostStudent != null) {
            for (LostStudent student : lostStudent) {
                mOldLostStudent.add(student.getId());
            }
        }
    }
}
