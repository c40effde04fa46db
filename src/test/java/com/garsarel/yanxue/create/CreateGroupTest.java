/*
 * Runs one full pass of creating a tour group through the real screens under Robolectric. A
 * logged-in guide opens the group list and taps the new-group button. The test then fills each
 * section of the create screen through its widgets and dialogs, and saves. After saving, it checks
 * that the reloaded list and the group info screen show what was entered. Picked images, crop
 * results and QR scans are fed back by answering the activity's for-result intents through its
 * shadow. Uploaded files are checked by downloading their URLs with OkHttp. The helpers read the
 * latest dialog or the next started intent, so each must run straight after the tap that opens it.
 */
package com.garsarel.yanxue.create;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.group.info.GroupInfoActivity;
import com.garsarel.yanxue.ui.group.list.GroupListActivity;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Creating a tour group, from the group list's new-group button to the saved group. */
public class CreateGroupTest extends JobTest {

    @Test
    public void createGroupWithCoverPlateTimeAgencyItineraryGuidesAndStudents() throws Exception {
        login(GUIDE_MOBILE, PASSWORD);
        // setup() takes the list through create, start and resume. The controller is kept so the
        // list can later be cycled through stop and restart, which makes it load again.
        ActivityController<GroupListActivity> listController = Robolectric.buildActivity(GroupListActivity.class).setup();
        GroupListActivity list = listController.get();
        ListView groups = list.findViewById(R.id.lv_group_list);
        // The two groups the guide already has must be loaded first; later a count of three then
        // means the new group has arrived.
        waitFor(() -> groups.getAdapter().getCount() == 2);
        list.findViewById(R.id.fl_new_tour_group).performClick();
        // The new-group button starts the create screen, and next picks up the activity the list
        // just started.
        CreateGroupActivity create = next(list);

        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("延安研学三团");

        // cover: a picked photo, compressed before it is shown and sent
        File photo = jpeg(new File(create.getCacheDir(), "cover.jpg"), 1600, 800);
        // The add-cover tap starts an image picker. pick answers it with a 1600x800 noise JPEG,
        // whose file size the uploaded cover is compared against at the end.
        create.findViewById(R.id.iv_create_group_add_cover).performClick();
        pick(create, photo);
        View cover = create.findViewById(R.id.iv_create_group_cover);
        // The cover only becomes visible after the picked image has been processed, which does not
        // happen within the click, hence the wait.
        waitFor(() -> cover.getVisibility() == View.VISIBLE);

        // plate: the custom keyboard opens on touch; province page first, then letters and digits
        EditText plate = create.findViewById(R.id.et_create_group_car_number);
        // A down then an up at (5,5) make a touch tap. The plate field opens the custom keyboard
        // on touch, so performClick would not show it.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        KeyboardView keyboard = create.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Each label is tapped on whatever page the keyboard shows at that moment, so the province
        // key must come first. Trace: 陕, A, 1, 2, 3 give 陕A123, 删除 removes the 3, and 8 gives
        // 陕A128.
        for (String key : new String[]{"陕", "A", "1", "2", "3", "删除", "8"}) {
            tapKey(keyboard, key);
        }
        assertEquals("陕A128", plate.getText().toString());
        // With the keyboard open, back only hides it and leaves the screen running, as the next
        // two asserts check.
        create.onBackPressed();                                   // back closes the keyboard first
        assertEquals(View.GONE, keyboard.getVisibility());
        assertFalse(create.isFinishing());

        // Next year's July always lies after the current date, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        create.findViewById(R.id.tv_create_group_car_time).performClick();
        // Calendar.JULY is 6 but the field shows 07, so the month is zero-based going in and
        // one-based on screen, e.g. year-07-10 07:30.
        pickTime(year, Calendar.JULY, 10, 7, 30);
        assertEquals(year + "-07-10 07:30", text(create.findViewById(R.id.tv_create_group_car_time)));

        create.findViewById(R.id.tv_create_group_agency).performClick();
        // The agency picker is a dialog. The typed mobile is looked up on the server, and the
        // result area shows only once that lookup has answered.
        Dialog agency = ShadowDialog.getLatestDialog();
        ((EditText) agency.findViewById(R.id.et_dialog_search_agency)).setText("13900000001");
        waitFor(() -> agency.findViewById(R.id.fl_agency_layout).getVisibility() == View.VISIBLE);
        agency.findViewById(R.id.tv_dialog_search_agency_confirm).performClick();
        assertEquals("西安青少年研学旅行社", text(create.findViewById(R.id.tv_create_group_agency)));

        // Each add tap appends one row, so row i is child i of this list.
        ViewGroup schedule = create.findViewById(R.id.ll_create_group_schedule_list);
        String[] places = {"宝塔山", "枣园"};
        for (int i = 0; i < places.length; i++) {
            create.findViewById(R.id.fl_create_group_add_schedule).performClick();
            View row = schedule.getChildAt(i);
            row.findViewById(R.id.tv_edit_schedule_time).performClick();
            // Day 10 + i puts the first stop on the 10th and the second on the 11th, both at
            // 09:00.
            pickTime(year, Calendar.JULY, 10 + i, 9, 0);
            ((EditText) row.findViewById(R.id.et_edit_schedule_location)).setText(places[i]);
        }

        // guides: 赵强 by phone; 李华 by scanning the QR code of his card (the mobile in Base64)
        ViewGroup guides = create.findViewById(R.id.ll_create_group_guide_list);
        // The logged-in guide is already listed first, so after both adds the list holds three
        // names.
        addGuide(create, "13800000003");
        create.findViewById(R.id.fl_create_group_add_guide).performClick();
        Dialog scanDialog = ShadowDialog.getLatestDialog();
        scanDialog.findViewById(R.id.iv_dialog_add_guide_scan_qrcode).performClick();
        // The scan icon in the add-guide dialog starts CaptureActivity for a result, and the same
        // intent is answered twice below.
        ShadowActivity.IntentForResult scan = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // A scan result that is not a guide's code is refused with a toast, and the dialog stays
        // open for another scan.
        shadowOf(create).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "https://x.example/1"));
        assertEquals("不是导游二维码", ShadowToast.getTextOfLatestToast());
        // The accepted code is the guide's mobile encoded with Base64.DEFAULT, returned under the
        // "result" extra.
        String qr = Base64.encodeToString("13800000002".getBytes(), Base64.DEFAULT);
        shadowOf(create).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", qr));
        confirmGuide(scanDialog);
        // names ends every name with a space, hence the trailing space.
        assertEquals("王明 赵强 李华 ", names(guides));
        // Child 1 is the guide added by phone. His delete icon opens a confirm dialog, and the row
        // goes only after confirming.
        guides.getChildAt(1).findViewById(R.id.iv_member_delete).performClick();     // 赵强 leaves again
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        assertEquals("王明 李华 ", names(guides));

        // students: 钱小龙 by ID number, then a new one with an avatar
        ViewGroup students = create.findViewById(R.id.ll_create_group_student_list);
        create.findViewById(R.id.fl_create_group_add_student).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_dialog_search_student_num)).setText("610113200701010576");
        waitFor(() -> search.findViewById(R.id.mv_dialog_search_student_student).getVisibility() == View.VISIBLE);
        // Confirm is pressed only after the found student's card has become visible, meaning the
        // ID-number lookup has answered.
        search.findViewById(R.id.tv_dialog_search_student_confirm).performClick();

        create.findViewById(R.id.fl_create_group_add_student).performClick();
        // The "newly" entry in the search dialog opens a second dialog for a new student, which
        // then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_search_student_newly).performClick();
        Dialog newly = ShadowDialog.getLatestDialog();
        ((EditText) newly.findViewById(R.id.et_add_student_name)).setText("王小虎");
        ((EditText) newly.findViewById(R.id.et_add_student_num)).setText("61011320080808011X");
        ((EditText) newly.findViewById(R.id.et_add_student_parent_mobile1)).setText("13700000009");
        newly.findViewById(R.id.iv_add_student_avatar).performClick();
        // After the picked avatar comes back, the app starts a crop intent before using the image.
        pick(create, jpeg(new File(create.getCacheDir(), "face.jpg"), 640, 480));
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The test writes a 300x300 JPEG at the Uri the crop intent passed in EXTRA_OUTPUT, as a
        // crop app would. It then answers RESULT_OK with no data, so the app must read the result
        // from that path.
        File cropped = jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, newly.findViewById(R.id.iv_student_avatar).getVisibility());
        newly.findViewById(R.id.tv_add_student_confirm).performClick();
        // The new student's row appears only after the server answers the confirm. The dialog has
        // closed by then.
        waitFor(() -> students.getChildCount() == 2);
        assertFalse(newly.isShowing());
        String avatar = ((MemberView) students.getChildAt(1)).getMember().getAvatar();
        // The avatar URL serves exactly the cropped file's bytes, so the crop output is uploaded
        // without change.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), fetch(avatar));

        // edit 钱小龙: his details come from the server into the same dialog
        students.getChildAt(0).performClick();
        // Tapping a student loads his details before any dialog opens, so the wait is for a dialog
        // newer than the add dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != newly);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText editName = edit.findViewById(R.id.et_add_student_name);
        assertEquals("钱小龙", text(editName));
        // The parent's mobile was never typed for this student, so a match shows the fields were
        // filled from the server.
        assertEquals("13700000007", text(edit.findViewById(R.id.et_add_student_parent_mobile1)));
        editName.setText("钱晓龙");
        edit.findViewById(R.id.tv_add_student_confirm).performClick();
        waitFor(() -> "学生信息修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isShowing());
        // The edit renames the student in place; the order of the rows is kept.
        assertEquals("钱晓龙 王小虎 ", names(students));

        // saved with the plate keyboard open, the screen still closes
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The keyboard is opened again so that saving is tried while it shows.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        create.findViewById(R.id.tv_create_group_save).performClick();
        // Unlike back, save finishes the screen even with the keyboard open.
        waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // back on the list, which reloads: the new group, then its details from the server
        listController.pause().stop().restart().start().resume();
        waitFor(() -> groups.getAdapter().getCount() == 3);
        int row = 0;
        // The row order is not assumed, so rows are scanned by name. A missing group runs past the
        // end and fails there.
        while (!((Group) groups.getAdapter().getItem(row)).getName().equals("延安研学三团")) {
            row++;
        }
        String shown = texts(groups.getAdapter().getView(row, null, groups));
        // The row sums up two guides, since one was removed, and two students. It also shows the
        // stops joined by '-' between bars.
        assertTrue(shown, shown.contains("导游2人 学生2人") && shown.contains("|宝塔山-枣园|"));
        byte[] sent = fetch(((Group) groups.getAdapter().getItem(row)).getCover());
        // The uploaded cover must be smaller than the picked noise file and begin with FF D8, the
        // JPEG start-of-image marker. So the app re-encodes the cover as a smaller JPEG.
        assertTrue(sent.length < photo.length() && (sent[0] & 0xff) == 0xff && (sent[1] & 0xff) == 0xd8);

        groups.performItemClick(groups.getAdapter().getView(row, null, groups), row, row);
        GroupInfoActivity info = next(list);
        waitFor(() -> text(info.findViewById(R.id.tv_group_name)).equals("延安研学三团"));
        assertEquals("西安青少年研学旅行社", text(info.findViewById(R.id.tv_travelagency_name)));
        assertEquals("陕A128 ", text(info.findViewById(R.id.tv_car_number_type)));
        // The info screen writes the car time with dots (year.07.10 07:30), unlike the dashes on
        // the create screen.
        assertEquals(year + ".07.10 07:30", text(info.findViewById(R.id.tv_car_time)));
        String members = texts(info.findViewById(R.id.sgv_guide_list)) + texts(info.findViewById(R.id.sgv_student_list));
        for (String name : new String[]{"王明", "李华", "钱晓龙", "王小虎"}) {
            assertTrue(members, members.contains(name + "\n"));
        }
        // The guide removed before saving must not be part of the saved group.
        assertFalse(members, members.contains("赵强"));
    }

    /**
     * Opens the add-guide dialog, types the mobile into it and confirms once the lookup has
     * answered.
     */
    private static void addGuide(CreateGroupActivity create, String mobile) {
        create.findViewById(R.id.fl_create_group_add_guide).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_add_guide_phone)).setText(mobile);
        confirmGuide(dialog);
    }

    /**
     * Confirm counts only once the found guide's card is visible, which marks the answer to the
     * lookup.
     */
    private static void confirmGuide(Dialog dialog) {
        waitFor(() -> dialog.findViewById(R.id.mv_dialog_add_guide_guide).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.tv_dialog_add_guide_confirm).performClick();
    }

    /** Answers the image picker the activity started last with a file: Uri. */
    private static void pick(Activity activity, File image) {
        // Takes the next for-result intent, so it must directly follow the tap that started the
        // picker. That intent has to be an ACTION_GET_CONTENT picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A photo-like JPEG (noise, so it does not shrink by itself) of the given size. */
    private static File jpeg(File file, int width, int height) throws IOException {
        // Each pixel has alpha fixed at 0xff and a random 24-bit colour. The seed is the width, so
        // a given size always yields the same image.
        int[] pixels = new int[width * height];
        Random random = new Random(width);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the noise file large, which leaves room to see the app's own
            // compression.
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Taps the key with this label on the page the keyboard shows now, as KeyboardView reports it. */
    private static void tapKey(KeyboardView keyboard, String label) {
        // getOnKeyboardActionListener is protected in KeyboardView, so it is called through
        // reflection.
        KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
        for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
            // Keys drawn as icons have a null label; String.valueOf turns that into "null", which
            // matches no label used here.
            if (label.equals(String.valueOf(key.label))) {
                // Press, key and release go in the order KeyboardView reports a real tap, each
                // with the key's primary code.
                listener.onPress(key.codes[0]);
                listener.onKey(key.codes[0], key.codes);
                listener.onRelease(key.codes[0]);
                return;
            }
        }
        // Reached only when no key on the current page carries the label.
        fail("no key " + label);
    }

    /** Confirms the date dialog, then the time dialog, of the time picker just opened. */
    static void pickTime(int year, int month, int day, int hour, int minute) {
        // The field tap opens a DatePickerDialog first. Its positive button leads to the
        // TimePickerDialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the queued work, so the time dialog is showing before it is
        // read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled again so the chosen time has reached the screen before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] fetch(String url) throws IOException {
        // A blocking GET on a new client that returns the whole response body.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /**
     * Joins each row's member nick name followed by one space, in the order shown.
     */
    private static String names(ViewGroup rows) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            sb.append(((MemberView) rows.getChildAt(i)).getMember().getNick_name()).append(' ');
        }
        return sb.toString();
    }
}
