/*
 * Drives HomeActivity under Robolectric against the test server in the inherited server field,
 * checking the group summary, group switching, member cards, leave marking, device binding by QR
 * scan, alert refresh, permission denial and re-login after an expired token. Most tests log in
 * through openHome, wait for the content view, then read views, dialogs, toasts and started
 * intents. The app takes its base URL from the yanxue.server system property, which tests point at
 * a port with no listener to force network errors and then back at the test server. openHome
 * stores controller, which alertCountRefreshesOnReturn needs in order to stop and restart that
 * same activity.
 */
package com.garsarel.yanxue.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.utils.CreateQRcodeImage;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.garsarel.yanxue.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its member card and what it asks of the user. */
public class HomeTest extends JobTest {

    /**
     * Set only by openHome; tests that start the activity through launch leave it pointing at an
     * earlier activity or null.
     */
    private ActivityController<HomeActivity> controller;

    @Test
    public void homeShowsCurrentGroup() {
        // Every expected string is the server's data for this guide account as the activity
        // formats it.
        HomeActivity home = openHome(GUIDE_MOBILE);
        assertEquals("共2个旅游团", text(home, R.id.tv_count));
        assertEquals("西安研学一团", text(home, R.id.tv_current_group_name));
        assertEquals("2027.07.10 - 2027.07.12", text(home, R.id.tv_current_group_time));
        assertEquals("导游2人 学生4人", text(home, R.id.tv_current_group_member_count));
        assertEquals("|兵马俑-大雁塔-陕西历史博物馆|", text(home, R.id.tv_current_group_schedule));
        assertEquals("报警事件 1", text(home, R.id.tv_current_group_alert_count));
        assertEquals("学生4人，走失0人", text(home, R.id.tv_member_status));
        // One child per small group of the current group; after switching to group 2 the same
        // layout holds two.
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.ll_current_group_small_group_list)).getChildCount());
        // memberRows lays the list out first, so all six rows exist and their order is the
        // adapter's order.
        assertEquals(Arrays.asList("王明", "李华", "张小明", "刘小红", "孙小刚", "周小丽"), memberNames(home));
        assertEquals(View.GONE, home.findViewById(R.id.ll_no_current_group).getVisibility());
    }

    @Test
    public void homeWithoutGroup() {
        // An account with no groups: the count reads zero, the empty views show, and the group and
        // monitor blocks are hidden.
        HomeActivity home = openHome("13800000003");
        assertEquals("共0个旅游团", text(home, R.id.tv_count));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_current_group).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_null).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_has_current_group).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fl_monitor_layout).getVisibility());
    }

    @Test
    public void errorViewThenReload() throws Exception {
        login(GUIDE_MOBILE, PASSWORD);
        // Binding port 0 picks a free port and closing the socket leaves nothing listening, so the
        // app's request is refused at once instead of waiting for a timeout.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Must be set before launch, because the activity's first load is the request that has to
        // fail.
        System.setProperty("yanxue.server", "http://127.0.0.1:" + closedPort);
        final HomeActivity home = launch(HomeActivity.class, null);
        // The failed request ends off the main thread, so the error view is waited for rather than
        // checked at once.
        waitFor(() -> home.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.fl_current_group_info).getVisibility());

        // Restored before the reload click, so the retry reaches the working server.
        System.setProperty("yanxue.server", server.getBaseUrl());
        home.findViewById(R.id.btn_reload).performClick();
        waitFor(() -> "西安研学一团".equals(text(home, R.id.tv_current_group_name)));
        assertEquals(View.GONE, home.findViewById(R.id.ll_error).getVisibility());
    }

    @Test
    public void chooseCurrentGroup() throws Exception {
        final HomeActivity home = openHome(GUIDE_MOBILE);
        home.findViewById(R.id.tv_select_group).performClick();
        // With before as null, any showing dialog that holds the group list satisfies the wait.
        final Dialog dialog = waitForDialog(null, R.id.lv_dialog_select_group_list);
        ListView list = dialog.findViewById(R.id.lv_dialog_select_group_list);
        assertEquals(2, list.getAdapter().getCount());
        // Searches by id instead of position, so the choice does not depend on the order the
        // adapter lists the groups.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Group) list.getAdapter().getItem(i)).getId() == 2) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // a failed choice leaves no loading dialog behind
        System.setProperty("yanxue.server", closedServer());
        // The dialog stays open after this failed choice, which is what lets the same confirm
        // button be clicked again below.
        dialog.findViewById(R.id.tv_dialog_select_group_confirm).performClick();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loadingShown());
        System.setProperty("yanxue.server", server.getBaseUrl());
        dialog.findViewById(R.id.tv_dialog_select_group_confirm).performClick();
        waitFor(() -> "北京研学二团".equals(text(home, R.id.tv_current_group_name)));
        // A successful choice closes the dialog and redraws home with the new group's two small
        // groups.
        assertFalse(dialog.isShowing());
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_current_group_small_group_list)).getChildCount());
    }

    @Test
    public void memberCardsAndDialling() {
        HomeActivity home = openHome(GUIDE_MOBILE);
        // A student's card: gender, student number and parent numbers show, while the guide rows
        // stay hidden.
        Dialog card = openCard(home, "孙小刚");
        assertEquals("男", text(card, R.id.tv_dialog_member_gender));
        assertEquals("610103200507210133", text(card, R.id.tv_dialog_student_number));
        // the card opens at the dialog width, with room for the name block beside the avatar
        assertTrue(card.findViewById(R.id.tv_dialog_student_number).getWidth() > 0);
        // This student has no third parent number, so that row is hidden rather than left empty.
        assertEquals(View.GONE, card.findViewById(R.id.tv_dialog_student_parent_mobile3).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ll_dialog_guide_mobile).getVisibility());
        // Tapping a number starts ACTION_DIAL with a tel: URI; assertDialled takes that intent off
        // the started-activity queue.
        card.findViewById(R.id.tv_dialog_student_parent_mobile2).performClick();
        assertDialled(home, "13700000013");
        // Dismissed so the next openCard sees a new dialog; openCard only accepts one that differs
        // from the latest before the tap.
        card.findViewById(R.id.iv_dialog_member_dismiss).performClick();

        // A guide's card: age shows, and the parent number and description rows are hidden.
        card = openCard(home, "李华");
        assertEquals("女", text(card, R.id.tv_dialog_member_gender));
        assertEquals("28岁", text(card, R.id.tv_dialog_guide_age));
        assertEquals(View.GONE, card.findViewById(R.id.ll_dialog_student_parent_mobile).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ll_dialog_guide_desc).getVisibility());
        card.findViewById(R.id.tv_dialog_guide_mobile).performClick();
        assertDialled(home, "13800000002");
    }

    @Test
    public void markOnLeaveAndBack() {
        HomeActivity home = openHome(GUIDE_MOBILE);
        // One student and one guide; each card is opened again after saving, so the checked box
        // must come from the activity's member data and not from the closed dialog.
        for (String name : new String[]{"孙小刚", "李华"}) {
            setAbsent(openCard(home, name), true);
            assertTrue(((CheckBox) openCard(home, name).findViewById(R.id.cb_dialog_member_holiday)).isChecked());
            // Closes the reopened card, which was only read.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Clearing the flag goes through the same save path, and a fresh card shows it unchecked.
        setAbsent(openCard(home, "孙小刚"), false);
        assertFalse(((CheckBox) openCard(home, "孙小刚").findViewById(R.id.cb_dialog_member_holiday)).isChecked());
    }

    @Test
    public void bindDeviceByScanning() {
        HomeActivity home = openHome(GUIDE_MOBILE);
        final Dialog card = openCard(home, "孙小刚");
        // The device block stays hidden until a device is bound.
        assertEquals(View.GONE, card.findViewById(R.id.ll_dialog_student_device_info).getVisibility());
        card.findViewById(R.id.ll_dialog_student_add_device).performClick();
        // Adding a device starts CaptureActivity for a result; the recorded intent is reused below
        // to deliver answers.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        // The capture screen is built from the recorded intent; its private camera field is read
        // by reflection so a synthetic preview frame can be fed to its callback.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        // A 640 by 480 NV21 frame carrying the QR code of the device number; decoding it is
        // expected to finish the capture screen with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(qrFrame("YJ00010004", 640, 480));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // Hands the capture screen's own result intent back to home as the answer to the original
        // request.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        waitFor(() -> card.findViewById(R.id.ll_dialog_student_device_info).getVisibility() == View.VISIBLE);
        assertEquals("YJ00010004", text(card, R.id.tv_dialog_student_device_num));

        // A second scan of a number the server reports as bound to another member ends in a toast
        // and leaves the card unchanged.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "YJ00010002"));
        waitFor(() -> "该设备已关联其他团员".equals(ShadowToast.getTextOfLatestToast()));
        // A code that is not a device number is rejected without waiting, so this check happens on
        // the main thread before any request.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "https://x.example"));
        assertEquals("不是设备二维码", ShadowToast.getTextOfLatestToast());

        // A fresh card still shows the new number, so the binding was kept in home's member data
        // and not only in the dialog.
        card.dismiss();
        assertEquals("YJ00010004", text(openCard(home, "孙小刚"), R.id.tv_dialog_student_device_num));
    }

    @Test
    public void alertCountRefreshesOnReturn() throws Exception {
        final HomeActivity home = openHome(GUIDE_MOBILE);
        assertEquals("报警事件 1", text(home, R.id.tv_current_group_alert_count));
        // Stopping first makes the later refresh come from returning to the screen, not from the
        // first load.
        controller.pause().stop();
        // 另一台手机在监控小组 11: 两名戴设备的学生 1 秒内没有信号, 服务端新增两个未处理事件
        server.setLostSeconds(1);
        postNoBeacons(11);
        // 1100 ms is longer than the one second set on the server just above, so the second post
        // falls past that limit.
        Thread.sleep(1100);
        postNoBeacons(11);
        // Restart then resume is the return path; the count must go from 1 to 3 with no reload
        // click.
        controller.restart().resume();
        waitFor(() -> "报警事件 3".equals(text(home, R.id.tv_current_group_alert_count)));
    }

    @Test
    public void deniedPermissionsShowDialog() {
        HomeActivity home = openHome(GUIDE_MOBILE);
        // The request made while the activity starts asks for four permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(4, request.requestedPermissions.length);
        // Camera and storage are granted on the application even though every result below says
        // denied, so the dialog text must follow the current grants and name only phone and
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] results = new int[4];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);

        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("\"电话权限\"") && message.contains("\"位置权限\"")
                && !message.contains("相机") && !message.contains("存储"));
        // The positive button opens this app's details page in system settings; idling the main
        // looper runs the click's queued work before the intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + home.getPackageName()), settings.getData());

        // A second denial shows the dialog again; its negative button, labelled to quit, finishes
        // the activity.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void staleTokenOpensLoginThenHomeLoads() {
        // A stored token the server will reject, so home's first request comes back as expired.
        UserInfoSP.getInstance(RuntimeEnvironment.getApplication()).setToken("stale");
        final HomeActivity home = launch(HomeActivity.class, null);
        // the permission request and the login screen are both started for a result, in either order
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(home).peekNextStartedActivityForResult();
            // A recorded result request with no component is dropped, so the wait ends only when
            // the next entry names an activity, whichever order the two arrived in.
            if (next != null && next.intent.getComponent() == null) {
                shadowOf(home).getNextStartedActivityForResult();
            }
            return next != null && next.intent.getComponent() != null;
        });
        ShadowActivity.IntentForResult relogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), relogin.intent.getComponent().getClassName());
        assertEquals("登录超时，请重新登录", ShadowToast.getTextOfLatestToast());
        // An expired token sends the user to log in and does not show the network error view.
        assertEquals(View.GONE, home.findViewById(R.id.ll_error).getVisibility());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.et_user_name)).setText(GUIDE_MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.bbtn_login).performClick();
        waitFor(login::isFinishing);
        // An OK result with no data is enough for home to load again under the token the login
        // just stored.
        shadowOf(home).receiveResult(relogin.intent, Activity.RESULT_OK, null);
        waitFor(() -> "西安研学一团".equals(text(home, R.id.tv_current_group_name)));
    }

    // ---------------------------------------------------------------- helpers

    private HomeActivity openHome(String mobile) {
        login(mobile, PASSWORD);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        final HomeActivity home = controller.get();
        // The content view turns visible once the first load has drawn the page; reading views
        // earlier would see empty text.
        waitFor(() -> home.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Casts to TextView, so an id naming another view type throws ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The member rows of the first small group, laid out so that each row exists. */
    private static List<View> memberRows(HomeActivity home) {
        // A RecyclerView creates child views only during layout, so the list is measured 720 px
        // wide and up to 10000 px high, room enough for every row, then laid out.
        RecyclerView list = home.findViewById(R.id.rl_small_group_member_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> memberNames(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (View row : memberRows(home)) {
            names.add(((TextView) row.findViewById(R.id.tv_member_name)).getText().toString());
        }
        return names;
    }

    /** Taps a member row on home and waits for that member's card. */
    private static Dialog openCard(HomeActivity home, String name) {
        // The latest dialog before the tap, so a card still recorded from an earlier open is not
        // mistaken for the new one.
        final Dialog before = ShadowDialog.getLatestDialog();
        for (View row : memberRows(home)) {
            // Every row whose name matches is clicked; names are expected to be unique within the
            // list.
            if (name.equals(((TextView) row.findViewById(R.id.tv_member_name)).getText().toString())) {
                row.performClick();
            }
        }
        Dialog card = waitForDialog(before, R.id.tv_dialog_member_name);
        assertEquals(name, text(card, R.id.tv_dialog_member_name));
        return card;
    }

    /** Waits for a dialog newer than before, showing and holding the view viewId. */
    private static Dialog waitForDialog(final Dialog before, final int viewId) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Dialogs compare by identity; when before is null and no dialog has been shown, d
            // equals before and the check stops before d is used.
            return d != before && d.isShowing() && d.findViewById(viewId) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void setAbsent(final Dialog card, boolean absent) {
        ((CheckBox) card.findViewById(R.id.cb_dialog_member_holiday)).setChecked(absent);
        // The confirm button saves the flag and closes the card, which the wait below relies on as
        // the sign the save finished.
        card.findViewById(R.id.tv_member_info_dialog_confirm).performClick();
        waitFor(() -> !card.isShowing());
    }

    private static void assertDialled(HomeActivity home, String number) {
        // Takes the next started activity off the queue, so each dial check consumes exactly one
        // intent.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + number), dial.getData());
    }

    /** A camera preview frame (NV21) showing the QR code of text in the middle of a white field. */
    private static byte[] qrFrame(String text, int width, int height) {
        Bitmap qr = CreateQRcodeImage.create(text);
        // NV21 holds a full-size luma plane then interleaved chroma at quarter resolution, so 640
        // by 480 gives 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 0xff is white; chroma 0x80 is the neutral midpoint, so the field carries no color.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // Centres the code; a 300 px wide code in a 640 px frame starts at column 170. The code
        // must fit inside the frame or the writes leave its bounds.
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                int c = qr.getPixel(x, y);
                // Integer luma with weights 0.299, 0.587 and 0.114: black gives 0 and white gives
                // 1000 * 255 / 1000 = 255.
                int luma = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
                frame[(top + y) * width + left + x] = (byte) luma;
            }
        }
        return frame;
    }

    /** What a monitoring phone posts for a small group when it hears no beacon. */
    private void postNoBeacons(int smallGroupId) throws Exception {
        // Needs a prior login, since the Authorization header carries the token held in
        // UserInfoSP.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/api/PostMessage/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.setRequestProperty("Authorization", "Token " + UserInfoSP.getInstance(RuntimeEnvironment.getApplication()).getToken());
        try (OutputStream out = c.getOutputStream()) {
            // An empty beacon list for the small group at the current time, the report that no
            // device was heard.
            out.write(("{\"ibeacon_list\":[],\"timestamp\":" + System.currentTimeMillis()
                    + ",\"small_group_id\":" + smallGroupId + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
