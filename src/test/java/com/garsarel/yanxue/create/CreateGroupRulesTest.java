/*
 * Drives CreateGroupActivity through its views and reads back the toast each check shows, so every
 * assertion names the rule that stopped the form. Each test first logs in as the seeded guide,
 * since the create screen's search dialogs ask the server that JobTest starts for every test.
 * Screens are opened the way the app opens them, through openCreate or GroupInfoActivity's edit
 * button and next. Dialogs are reached with ShadowDialog.getLatestDialog, and searches answered
 * later are awaited with waitFor before their result is checked.
 */
package com.garsarel.yanxue.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.group.info.GroupInfoActivity;
import com.garsarel.yanxue.ui.widget.MemberView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Calendar;

import static com.garsarel.yanxue.create.CreateGroupTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks of the create-group form (CreateGroupPresenter, its rows and dialogs), before any request. */
public class CreateGroupRulesTest extends JobTest {

    @Before
    public void loginGuide() {
        login(GUIDE_MOBILE, PASSWORD);
    }

    @Test
    public void groupChecksInOrder() {
        CreateGroupActivity create = openCreate();
        // The rules are met one at a time, so each save should stop on the next one: name, agency,
        // schedule, complete schedule, guide.
        assertEquals("请输入团名称", save(create));
        ((EditText) create.findViewById(R.id.et_create_group_name)).setText("测试团");
        assertEquals("请选择旅行社", save(create));

        create.findViewById(R.id.tv_create_group_agency).performClick();
        Dialog agency = ShadowDialog.getLatestDialog();
        ((EditText) agency.findViewById(R.id.et_dialog_search_agency)).setText("13900000002");
        // Typing the phone starts a search; confirm is enabled only once a result has come back,
        // so the click waits for it.
        waitFor(() -> agency.findViewById(R.id.tv_dialog_search_agency_confirm).isEnabled());
        agency.findViewById(R.id.tv_dialog_search_agency_confirm).performClick();
        assertEquals("请添加行程", save(create));

        // an empty last row is dropped; a half-filled one is refused, and no row can follow it
        ViewGroup rows = create.findViewById(R.id.ll_create_group_schedule_list);
        View addRow = create.findViewById(R.id.fl_create_group_add_schedule);
        addRow.performClick();
        // One blank row still counts as no schedule.
        assertEquals("请添加行程", save(create));
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_edit_schedule_location)).setText("故宫");
        assertEquals("请完善行程信息", save(create));
        // Reset so that, if the add tap shows nothing, the next read is null rather than the save
        // toast.
        ShadowToast.reset();
        addRow.performClick();
        assertEquals("请完善当前行程", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.tv_edit_schedule_time).performClick();
        // Next year's 1 August at 08:00, so the date lies ahead of the run date whenever the test
        // runs.
        pickTime(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.AUGUST, 1, 8, 0);
        // With the first row complete, a second row can be added.
        addRow.performClick();
        ((EditText) rows.getChildAt(1).findViewById(R.id.et_edit_schedule_location)).setText("长城");
        assertEquals("请完善行程信息", save(create));
        rows.getChildAt(1).findViewById(R.id.iv_edit_schedule_delete).performClick();
        // Deleting a row goes through a confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        assertEquals(1, rows.getChildCount());

        // the in-charge guide (the user) has no delete icon and cannot be added twice
        ViewGroup guides = create.findViewById(R.id.ll_create_group_guide_list);
        // The first guide row is the logged-in user.
        MemberView me = (MemberView) guides.getChildAt(0);
        assertFalse(me.findViewById(R.id.iv_member_delete).isShown());
        create.findViewById(R.id.fl_create_group_add_guide).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        EditText phone = guide.findViewById(R.id.et_dialog_add_guide_phone);
        View confirmGuide = guide.findViewById(R.id.tv_dialog_add_guide_confirm);
        phone.setText(GUIDE_MOBILE);
        waitFor(confirmGuide::isEnabled);
        phone.setText("13800000099");                     // nobody: the earlier result goes
        waitFor(() -> !confirmGuide.isEnabled());
        // The found-guide card hides when the new search finds nobody.
        assertEquals(View.GONE, guide.findViewById(R.id.mv_dialog_add_guide_guide).getVisibility());
        phone.setText(GUIDE_MOBILE);
        waitFor(confirmGuide::isEnabled);
        confirmGuide.performClick();
        // The refused guide is not added again, so the list keeps one row.
        assertEquals("该导游已经添加过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, guides.getChildCount());
        create.onDelete(me);                      // what a delete icon would do
        // With no guide left, save stops on the guide rule and the screen stays open.
        assertEquals("请添加导游", save(create));
        assertFalse(create.isFinishing());
    }

    /** Editing keeps the agency (not asked), so the next check is reached without one. */
    @Test
    public void agencyIsAskedOnlyOnCreate() {
        // Group 1 comes from the seeded data; waiting for its name means the group has loaded
        // before edit is tapped.
        GroupInfoActivity info = launch(GroupInfoActivity.class, new Intent().putExtra("groupId", 1));
        waitFor(() -> text(info.findViewById(R.id.tv_group_name)).equals("西安研学一团"));
        info.findViewById(R.id.tv_edit).performClick();
        // next builds the activity the info screen started, with its intent.
        CreateGroupActivity edit = next(info);
        assertFalse(edit.findViewById(R.id.tv_create_group_agency).isEnabled());
        ViewGroup rows = edit.findViewById(R.id.ll_create_group_schedule_list);
        ((EditText) rows.getChildAt(2).findViewById(R.id.et_edit_schedule_location)).setText("");
        assertEquals("请完善行程信息", save(edit));
    }

    /** A removed cover is no longer what save sends. */
    @Test
    public void coverCanBeRemoved() throws IOException {
        CreateGroupActivity create = openCreate();
        File small = new File(create.getCacheDir(), "small.jpg");          // under ignoreBy: not recompressed
        Files.write(small.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        create.findViewById(R.id.iv_create_group_add_cover).performClick();
        // Tapping add-cover starts an activity for a result; the test answers that request with
        // the small file, as if it were picked.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        // getCover is set only after the picked file has been handled, so the test waits for it.
        waitFor(() -> create.getCover() != null);
        assertEquals(View.GONE, create.findViewById(R.id.iv_create_group_add_cover).getVisibility());
        // Removing the cover also asks for confirmation, then both cover views swap back.
        create.findViewById(R.id.iv_create_group_delete_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        assertNull(create.getCover());
        assertEquals(View.GONE, create.findViewById(R.id.iv_create_group_cover).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.iv_create_group_add_cover).getVisibility());
    }

    @Test
    public void studentSearchRules() throws InterruptedException {
        CreateGroupActivity create = openCreate();
        ViewGroup students = create.findViewById(R.id.ll_create_group_student_list);
        create.findViewById(R.id.fl_create_group_add_student).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        EditText number = search.findViewById(R.id.et_dialog_search_student_num);
        View found = search.findViewById(R.id.mv_dialog_search_student_student);
        View confirm = search.findViewById(R.id.tv_dialog_search_student_confirm);

        number.setText("61011320080808011X");             // valid, but nobody has it
        // The not-found toast comes only after the search answers, hence the wait; this valid
        // number shows no invalid-number toast.
        waitFor(() -> ShadowToast.showedToast("未搜索到"));
        assertFalse(ShadowToast.showedToast("请输入有效的身份证"));
        ShadowToast.reset();
        number.setText("610113200701010577");             // wrong check digit: not searched
        // The invalid-number toast is shown at once, with no waiting.
        assertTrue(ShadowToast.showedToast("请输入有效的身份证"));
        // Time and an idle loop give any search the chance to answer; no not-found toast means
        // none was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("未搜索到"));
        assertFalse(confirm.isEnabled());

        number.setText("610113200701010576");
        // A match shows the student card and enables confirm.
        waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertTrue(confirm.isEnabled());
        found.findViewById(R.id.iv_member_delete).performClick();     // drop the result
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        assertEquals(View.GONE, found.getVisibility());
        assertFalse(confirm.isEnabled());
        // Dropping the result also clears the number field.
        assertEquals("", text(number));

        number.setText("610113200701010576");
        waitFor(confirm::isEnabled);
        // Adds the student to the form's list.
        confirm.performClick();
        create.findViewById(R.id.fl_create_group_add_student).performClick();   // the same one again
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_dialog_search_student_num)).setText("610113200701010576");
        waitFor(() -> again.findViewById(R.id.tv_dialog_search_student_confirm).isEnabled());
        again.findViewById(R.id.tv_dialog_search_student_confirm).performClick();
        // A second add of the same number is refused, and the list keeps one student.
        assertTrue(ShadowToast.showedToast("该团员已经添加过了"));
        assertEquals(1, students.getChildCount());
    }

    @Test
    public void newStudentRules() {
        CreateGroupActivity create = openCreate();
        ViewGroup students = create.findViewById(R.id.ll_create_group_student_list);
        create.findViewById(R.id.fl_create_group_add_student).performClick();
        // The search dialog's new-student entry opens the add-student dialog, which then is the
        // latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_search_student_newly).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        EditText number = add.findViewById(R.id.et_add_student_num);

        // An empty form stops on the name rule first.
        assertEquals("请输入姓名", confirm(add));
        ((EditText) add.findViewById(R.id.et_add_student_name)).setText("王小虎");
        number.setText("610113200802300118");               // 30 February
        assertEquals("请输入有效的身份证", confirm(add));
        number.setText("610113200808080110");               // wrong check digit
        assertEquals("请输入有效的身份证", confirm(add));
        // A lowercase x passes the number check; the stored value turns out upper case below.
        number.setText("61011320080808011x");
        assertEquals("请至少输入一个家长电话", confirm(add));

        // a phone typed only in the second row becomes the first parent phone
        add.findViewById(R.id.tv_add_student_parent_mobile1).performClick();
        ((EditText) add.findViewById(R.id.et_add_student_parent_mobile2)).setText("13700000009");
        // A valid student closes the dialog and adds one row, which the test waits for.
        add.findViewById(R.id.tv_add_student_confirm).performClick();
        waitFor(() -> students.getChildCount() == 1);
        assertFalse(add.isShowing());
        students.getChildAt(0).performClick();
        // Tapping the row opens another dialog for editing; the test waits until it replaces add
        // as the latest.
        waitFor(() -> ShadowDialog.getLatestDialog() != add);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("61011320080808011X", text(edit.findViewById(R.id.et_add_student_num)));
        // The phone typed in the second row is now the first, and the second row is hidden.
        assertEquals("13700000009", text(edit.findViewById(R.id.et_add_student_parent_mobile1)));
        assertEquals(View.GONE, edit.findViewById(R.id.rl_add_student_parent_mobile2).getVisibility());
    }

    /** The create screen, started the way the app starts it. */
    private static CreateGroupActivity openCreate() {
        // A plain Activity is the caller, so next receives the intent startCreateGroupActivity
        // builds with null.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CreateGroupActivity.startCreateGroupActivity(host, null);
        return next(host);
    }

    /** Taps save; the toast it gave. */
    private static String save(CreateGroupActivity create) {
        // Reset first, so a tap that shows no toast reads as null rather than an earlier message.
        ShadowToast.reset();
        create.findViewById(R.id.tv_create_group_save).performClick();
        // Idling runs work the click posted to the main looper, so a toast it posts is counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String confirm(Dialog addStudent) {
        // Same as save, for the add-student dialog's confirm button.
        ShadowToast.reset();
        addStudent.findViewById(R.id.tv_add_student_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
