/*
 * Exercises ScanService and the lost-student alarm with a simulated Bluetooth adapter, GPS and the
 * test server. Each test starts from the BLE-capable, enabled adapter set up in devices(). A lost
 * threshold of one second, combined with real sleeps of 1.2 s, lets a student who is not heard
 * become lost. tick() is the unit of progress: it optionally feeds one scan result, advances the
 * main looper by a second, and waits until a new status broadcast is recorded. Broadcast and
 * receiver counts come from the shadow application, so assertions read what the service sent
 * rather than what any screen shows.
 */
package com.garsarel.yanxue.monitor;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.bean.iBeaconClass;
import com.garsarel.yanxue.service.ScanService;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.warn.WarnActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Monitoring, the lost-student alarm, and the beacon and alarm rules under them. */
public class MonitorTest extends JobTest {

    /**
     * Only advertisements carrying this UUID are kept by the scan, as iBeaconParsingAndUuidFilter
     * shows.
     */
    private static final String OUR_UUID = "00000001-0001-0001-0001-000000000001";

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void devices() {
        // Every test gets BLE support, an enabled adapter and fine location permission;
        // withoutBleTheServiceStartsAndStops turns the feature off again after this setup.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void switchStartsScanPostsBeaconsAndGpsUpdatesStatusThenStops() throws Exception {
        // With a one-second threshold, a student not heard across a 1.2 s sleep counts as lost on
        // the next answer.
        server.setLostSeconds(1);
        HomeActivity home = home();
        Switch monitor = home.findViewById(R.id.monitor_switch);
        monitor.performClick();
        assertEquals("开", text(home, R.id.tv_monitor_switch));
        // Switching on must register exactly one receiver for the status action; a second
        // registration would double every update.
        assertEquals(1, statusReceivers());
        // another app's status broadcast, with no data, reaches no receiver of home
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(ScanService.BROADCAST_ACTION_STATUS));
        // Idling here runs any handling of the foreign broadcast before the service exists, so
        // later assertions would show its effect.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(11, start.getIntExtra("smallGroupId", -1));
        // The switch only asks for a service start. The test builds the service itself from that
        // recorded intent, which must name small group 11.
        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class, start)
                .create().startCommand(0, 1);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.2244);
        fix.setLongitude(108.9541);
        fix.setTime(System.currentTimeMillis());
        // The fix is set before the first tick so the service has a position to send along with
        // the beacon status.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Student 1 (YJ00010001) is heard every second, student 2 (YJ00010002) never.
        tick(1);
        Thread.sleep(1200);
        tick(1);
        waitFor(() -> text(home, R.id.tv_member_status).equals("学生4人，走失1人"));
        assertEquals(1, count(home.getWindow().getDecorView(), "超出范围"));
        assertEquals(3, count(home.getWindow().getDecorView(), "正常范围"));
        // the rebound rows keep both guides' mobiles in view
        String rows = texts(home.findViewById(R.id.rl_small_group_member_list));
        assertTrue(rows, rows.contains("13800000001") && rows.contains("13800000002"));
        // The latitude reaches the server asynchronously, and 34.2244 is compared at a tolerance
        // of 0.01.
        waitFor(() -> !gps().isEmpty());
        assertEquals(34.22, Double.parseDouble(gps()), 0.01);

        monitor.performClick();
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The controller built the service, so the test must destroy it; afterwards no LE scan
        // callback may remain registered.
        service.destroy();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals("关", text(home, R.id.tv_monitor_switch));
        // Two seconds of looper time plus 300 ms of real time would let a leftover timer post
        // again; an unchanged count shows none does after stopping.
        int posts = statusBroadcasts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posts, statusBroadcasts());
        assertEquals(0, count(home.getWindow().getDecorView(), "超出范围"));
    }

    @Test
    public void lostStudentsRaiseAlarmConfirmEachAndMute() throws Exception {
        server.setLostSeconds(1);
        login(GUIDE_MOBILE, PASSWORD);
        startService();
        // Passing 0 feeds no advertisement, so neither student is heard and both become lost after
        // the sleep.
        tick(0);
        Thread.sleep(1200);
        tick(0);
        waitFor(() -> warnIntent() != null);
        // setup() runs the activity through create, start and resume, so the list, sound,
        // vibration and notification exist before the assertions.
        ActivityController<WarnActivity> alarm = Robolectric.buildActivity(WarnActivity.class, warnIntent()).setup();
        WarnActivity warn = alarm.get();

        ListView list = warn.findViewById(R.id.lv_warn);
        assertEquals(2, list.getAdapter().getCount());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getNotification(1);
        assertEquals("注意！！！", shadowOf(note).getContentTitle());

        SoundPool pool = ReflectionHelpers.getField(warn, "mSoundPool");
        // Reporting the alarm resource as loaded is what lets the activity play it.
        shadowOf(pool).notifyResourceLoaded(R.raw.alarm, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.alarm));
        View mute = warn.findViewById(R.id.fl_mute);
        assertEquals(View.VISIBLE, mute.getVisibility());
        mute.performClick();
        assertEquals(View.GONE, mute.getVisibility());
        // Mute releases the sound pool and clears the field, while vibration continues until every
        // alert is confirmed.
        assertNull(ReflectionHelpers.getField(warn, "mSoundPool"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // a new alert after mute sounds again
        ArrayList<LostStudent> more = new ArrayList<>();
        more.add(new Gson().fromJson("{\"id\":3,\"name\":\"孙小刚\"}", LostStudent.class));
        alarm.newIntent(new Intent(app, WarnActivity.class).putExtra("lost", more));
        // Worked count: two alerts plus one new student makes three rows, and a fresh sound pool
        // is created, so the mute button shows again.
        assertEquals(3, list.getAdapter().getCount());
        pool = ReflectionHelpers.getField(warn, "mSoundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.alarm, true);
        assertEquals(View.VISIBLE, mute.getVisibility());
        // Each confirm removes one row: 3 to 2 here, 2 to 1 below, then 1 to 0, which finishes the
        // activity.
        row(list, 0).findViewById(R.id.tv_item_warn_confirm).performClick();

        String first = ((TextView) row(list, 0).findViewById(R.id.tv_item_warn_message)).getText().toString();
        assertTrue(first, first.endsWith("已超出安全范围"));
        row(list, 0).findViewById(R.id.tv_item_warn_confirm).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(warn.isFinishing());
        row(list, 0).findViewById(R.id.tv_item_warn_confirm).performClick();
        assertTrue(warn.isFinishing());
        assertTrue(shadowOf(vibrator).isCancelled());
        assertNull(shadowOf(nm).getNotification(1));
    }

    /** ScanService raises an alarm only for ids that the previous answer did not list. */
    @Test
    public void alarmOnlyForNewlyLostStudents() throws Exception {
        server.setLostSeconds(1);
        login(GUIDE_MOBILE, PASSWORD);
        startService();
        tick(0);
        Thread.sleep(1200);
        tick(0);                          // students 1, 2 lost: alarm for both
        tick(0);                          // still 1, 2: no alarm
        tick(1);                          // 1 heard again: only 2 lost, no alarm
        Thread.sleep(1200);
        tick(0);                          // 1 lost again: alarm for 1 only
        List<String> alarms = new ArrayList<>();
        // Alarm broadcasts are read in the order sent. The order of ids inside the first alarm is
        // not fixed, hence the two accepted forms.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (ScanService.BROADCAST_ACTION_SCANBEACON.equals(i.getAction())) {
                List<String> ids = new ArrayList<>();
                for (LostStudent s : (ArrayList<LostStudent>) i.getSerializableExtra("lost")) {
                    ids.add(String.valueOf(s.getId()));
                }
                alarms.add(String.join(",", ids));
            }
        }
        assertEquals(2, alarms.size());
        assertTrue(alarms.get(0), alarms.get(0).equals("1,2") || alarms.get(0).equals("2,1"));
        assertEquals("1", alarms.get(1));
    }

    @Test
    public void withoutBleTheServiceStartsAndStops() {
        // This overrides the feature flag that devices() set, so the service starts without BLE
        // and reports it in a toast.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        Robolectric.buildService(ScanService.class, new Intent().putExtra("smallGroupId", 11))
                .create().startCommand(0, 1).destroy();
        assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void iBeaconParsingAndUuidFilter() {
        // Worked case: major 0x0102 is written as bytes 0x01 0x02 and minor 0xfffe as 0xff 0xfe.
        // The parser must read them back unsigned, as 258 and 65534, and take tx power from the
        // last byte.
        iBeaconClass.iBeacon b = iBeaconClass.fromScanData(null, -60, record(OUR_UUID, 0x0102, 0xfffe));
        assertEquals(OUR_UUID, b.proximityUuid);
        assertEquals(0x0102, b.major);
        assertEquals(0xfffe, b.minor);
        assertEquals(-59, b.txPower);
        byte[] other = record(OUR_UUID, 1, 1);
        other[5] = 0x59;                  // another company id: not an iBeacon
        assertNull(iBeaconClass.fromScanData(null, -60, other));
        // A five-byte record with only flags is too short to hold beacon data.
        assertNull(iBeaconClass.fromScanData(null, -60, new byte[]{2, 1, 6, 0, 0}));

        ServiceController<ScanService> service = Robolectric.buildService(ScanService.class,
                new Intent().putExtra("smallGroupId", 11)).create().startCommand(0, 1);
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Of these three scans, the first has a foreign UUID and the second a foreign company id,
        // so only the third, with minor 1, is kept.
        scan.onLeScan(null, -60, record("e2c56db5-dffb-48d2-b060-d0f5a71096e0", 1, 2));
        scan.onLeScan(null, -60, other);
        scan.onLeScan(null, -60, record(OUR_UUID, 1, 1));
        List<iBeaconClass.iBeacon> kept = ReflectionHelpers.getField(service.get(), "mLeDevices");
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).minor);
        service.destroy();
    }

    private HomeActivity home() {
        login(GUIDE_MOBILE, PASSWORD);
        HomeActivity home = launch(HomeActivity.class, null);
        waitFor(() -> text(home, R.id.tv_current_group_name).contains("西安研学一团"));
        return home;
    }

    private void startService() {
        Robolectric.buildService(ScanService.class, new Intent().putExtra("smallGroupId", 11))
                .create().startCommand(0, 1);
    }

    /** Hears student 1's beacon (or nothing), lets one second pass and waits for the answer. */
    private void tick(int minor) {
        if (minor > 0) {
            shadowOf(adapter).getSingleLeScanCallback().onLeScan(null, -60, record(OUR_UUID, 1, minor));
        }
        // The count is taken before the looper advances, so the wait needs a broadcast sent during
        // this tick; the server answer arrives in real time, hence waitFor.
        final int before = statusBroadcasts();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> statusBroadcasts() > before);
    }

    private int statusReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(ScanService.BROADCAST_ACTION_STATUS)) {
                n++;
            }
        }
        return n;
    }

    private int statusBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (ScanService.BROADCAST_ACTION_STATUS.equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    private Intent warnIntent() {
        // Non-alarm intents at the head of the queue are consumed, but the alarm intent is only
        // peeked, so a second call still returns it.
        for (Intent i = shadowOf(app).peekNextStartedActivity(); i != null;
                i = shadowOf(app).peekNextStartedActivity()) {
            if (WarnActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
            shadowOf(app).getNextStartedActivity();
        }
        return null;
    }

    /** The latitude the server holds for small group 11 (no app screen reads it back). */
    private String gps() throws Exception {
        // The path through the server's fields uses their names as they stand; groups key 1 and
        // the first of its small_groups are the entry read.
        Object data = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "api"), "d");
        Map<Integer, Object> groups = ReflectionHelpers.getField(data, "groups");
        List<Object> smallGroups = ReflectionHelpers.getField(groups.get(1), "small_groups");
        return ReflectionHelpers.getField(smallGroups.get(0), "latitude");
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** An advertisement: flags, then Apple's iBeacon manufacturer data, tx power -59. */
    private static byte[] record(String uuid, int major, int minor) {
        // Bytes 9 to 24 hold the UUID, 25 and 26 the major (high byte first), 27 and 28 the minor,
        // and 29 the tx power.
        byte[] r = new byte[30];
        r[0] = 2;
        r[1] = 1;
        r[2] = 6;
        r[3] = 26;
        r[4] = (byte) 0xff;
        r[5] = 0x4c;
        r[6] = 0;
        r[7] = 2;
        r[8] = 0x15;
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one byte, so a 32-digit UUID without dashes fills
            // exactly 16 bytes.
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8);
        r[26] = (byte) major;
        r[27] = (byte) (minor >> 8);
        r[28] = (byte) minor;
        r[29] = (byte) -59;
        return r;
    }
}
