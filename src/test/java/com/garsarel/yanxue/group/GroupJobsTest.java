/*
 * Checks the guide's group screens against the data the test account starts with. It covers the
 * list and its links, the info fields and the hand-over to the second guide. It also covers
 * creating, editing and dissolving a small group, the small-group form's checks, and editing then
 * ending a group. A @Before logs in as the same guide ahead of each test. The helpers open group
 * info for an id and return once its progress bar has gone, or cycle a controller through stop and
 * restart so the screen loads again. reloadAndEdit finds a small group's card by name and taps its
 * edit; the caller then takes the started screen with next.
 */
package com.garsarel.yanxue.group;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.group.info.GroupInfoActivity;
import com.garsarel.yanxue.ui.group.list.GroupListActivity;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.smallgroup.SmallGroupActivity;
import com.garsarel.yanxue.ui.widget.MemberView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group list, group info, hand-over, small groups, editing and ending a tour group. */
public class GroupJobsTest extends JobTest {

    @Before
    public void loginGuide() {
        // JUnit runs this before every test, so each test starts logged in as the guide.
        login(GUIDE_MOBILE, PASSWORD);
    }

    @Test
    public void groupListOpensGroupAndNewGroup() {
        HomeActivity home = launch(HomeActivity.class, null);
        // The show-all link on the home screen opens the group list.
        home.findViewById(R.id.tv_show_all).performClick();
        GroupListActivity list = next(home);
        ListView lv = list.findViewById(R.id.lv_group_list);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // The order of the two groups is not fixed. The first group's row is found by its name,
        // and the other row must hold the second group.
        int row = texts(lv.getAdapter().getView(0, null, lv)).contains("西安研学一团") ? 0 : 1;
        assertTrue(texts(lv.getAdapter().getView(1 - row, null, lv)).contains("北京研学二团"));
        String first = texts(lv.getAdapter().getView(row, null, lv));
        // A list row sums up the date range with dots, the member counts and the stops joined by
        // '-' between bars.
        assertTrue(first, first.contains("2027.07.10 - 2027.07.12") && first.contains("导游2人 学生4人")
                && first.contains("|兵马俑-大雁塔-陕西历史博物馆|"));

        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        GroupInfoActivity info = next(list);
        TextView name = info.findViewById(R.id.tv_group_name);
        waitFor(() -> name.getText().toString().equals("西安研学一团"));

        list.findViewById(R.id.fl_new_tour_group).performClick();
        // getNextStartedActivity gives the intent started after the info screen, here the create
        // screen.
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), create.getComponent().getClassName());
        // A new group is started without the groupInfo extra.
        assertFalse(create.hasExtra("groupInfo"));
    }

    @Test
    public void groupInfoShowsServerData() {
        // open returns only after the group's data has been shown.
        GroupInfoActivity info = open(1).get();
        assertEquals("西安青少年研学旅行社", text(info, R.id.tv_travelagency_name));
        assertEquals("2027.07.10 - 2027.07.12", text(info, R.id.tv_group_time));
        assertEquals("导游2人 学生4人", text(info, R.id.tv_group_member_count));
        // On the info screen the stops sit inside the bars with spaces, unlike the list row.
        assertEquals("| 兵马俑-大雁塔-陕西历史博物馆 |", text(info, R.id.tv_group_schedule));
        assertEquals("陕A12345 大巴", text(info, R.id.tv_car_number_type));
        assertEquals("2027.07.10 07:30", text(info, R.id.tv_car_time));
        assertEquals("西安市雁塔区", text(info, R.id.tv_car_location));
        ViewGroup schedule = info.findViewById(R.id.ll_group_schedule);
        assertEquals(3, schedule.getChildCount());
        assertTrue(texts(schedule.getChildAt(0)).contains("2027.07.10 08:00"));
        assertTrue(texts(schedule.getChildAt(2)).contains("陕西历史博物馆"));
        // one (default) small group: flat lists
        assertEquals(View.GONE, info.findViewById(R.id.ll_group_member_list).getVisibility());
        String guides = texts(info.findViewById(R.id.sgv_guide_list));
        String students = texts(info.findViewById(R.id.sgv_student_list));
        assertTrue(guides, guides.contains("王明") && guides.contains("李华"));
        assertTrue(students, students.contains("张小明") && students.contains("周小丽")
                && students.contains("编号：YJ00010001") && students.contains("编号：YJ00010002"));
        // The guide in charge is offered the new-small-group button.
        assertEquals(View.VISIBLE, info.findViewById(R.id.fl_new_small_group).getVisibility());
    }

    @Test
    public void handOverToGuide2() {
        GroupInfoActivity info = open(1).get();
        View makeOver = info.findViewById(R.id.fl_group_make_over);
        assertEquals(View.VISIBLE, makeOver.getVisibility());
        makeOver.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup rows = dialog.findViewById(R.id.ll_guide_list);
        // The hand-over dialog lists only the other guide, never the guide in charge.
        assertEquals(1, rows.getChildCount());
        assertEquals("李华", ((MemberView) rows.getChildAt(0)).getMember().getNick_name());
        View confirm = dialog.findViewById(R.id.tv_dialog_make_over_confirm);
        // Confirm stays disabled until a guide has been chosen.
        assertFalse(confirm.isEnabled());
        rows.getChildAt(0).performClick();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(() -> "转让成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // the screen reloads: guide 2 is now in charge, so guide 1 can neither hand over nor split
        waitFor(() -> makeOver.getVisibility() == View.GONE);
        assertEquals(View.GONE, info.findViewById(R.id.fl_new_small_group).getVisibility());
    }

    @Test
    public void createEditAndDissolveSmallGroup() {
        // The controller is kept so the screen can be reloaded after each small-group change.
        ActivityController<GroupInfoActivity> c = open(1);
        GroupInfoActivity info = c.get();
        info.findViewById(R.id.fl_new_small_group).performClick();
        View picker = info.findViewById(R.id.select_member_view);
        ViewGroup rows = picker.findViewById(R.id.ll_member_list);
        assertEquals(6, rows.getChildCount());            // guides 1, 2 and students 1-4
        for (int i = 1; i <= 3; i++) {                    // 李华, 张小明, 刘小红
            rows.getChildAt(i).performClick();
        }
        // Confirming the picker starts SmallGroupActivity with the three chosen members.
        picker.findViewById(R.id.tv_confirm).performClick();
        SmallGroupActivity sg = next(info);
        assertEquals(3, ((ViewGroup) sg.findViewById(R.id.ll_member_list)).getChildCount());
        // A small group that is still being created shows no dismiss action.
        assertEquals(View.GONE, sg.findViewById(R.id.tv_dismiss).getVisibility());
        submit(sg, "一组");

        // Reloads, waits for the new card, and taps its edit. The returned card text must hold
        // only the three chosen members.
        String shown = reloadAndEdit(c, "一组");
        assertTrue(shown, shown.contains("李华") && shown.contains("张小明")
                && shown.contains("刘小红") && !shown.contains("王明") && !shown.contains("孙小刚"));

        // Picks up the SmallGroupActivity that the edit tap in reloadAndEdit started.
        SmallGroupActivity edit = next(info);
        assertEquals("一组", ((EditText) edit.findViewById(R.id.et_small_name)).getText().toString());
        ViewGroup members = edit.findViewById(R.id.ll_member_list);
        assertEquals(3, members.getChildCount());
        // Rows are matched by name, not position. Deleting opens a confirm dialog, and the row
        // goes only after confirming.
        for (int i = 0; i < members.getChildCount(); i++) {
            MemberView row = (MemberView) members.getChildAt(i);
            if (row.getMember().getNick_name().equals("刘小红")) {
                row.findViewById(R.id.iv_member_delete).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
                break;
            }
        }
        assertEquals(2, members.getChildCount());
        submit(edit, "先锋组");

        shown = reloadAndEdit(c, "先锋组");
        assertTrue(shown, shown.contains("李华") && shown.contains("张小明") && !shown.contains("刘小红"));
        // The screen for dismissing comes from the edit tap made inside the last reloadAndEdit.
        SmallGroupActivity dismiss = next(info);
        info.findViewById(R.id.fl_new_small_group).performClick();    // the picker, closed unused
        // With a small group of two, the picker offers the others: six members less those two
        // gives four.
        assertEquals(4, rows.getChildCount());
        info.onBackPressed();
        // Dismissing asks for confirmation, then finishes the screen with a toast.
        dismiss.findViewById(R.id.tv_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        waitFor(dismiss::isFinishing);
        assertEquals("解散成功", ShadowToast.getTextOfLatestToast());

        reload(c);
        // Once no small group is left, the card list hides again and the flat lists return, with
        // the member removed earlier back among the students.
        waitFor(() -> info.findViewById(R.id.ll_group_member_list).getVisibility() == View.GONE);
        String students = texts(info.findViewById(R.id.sgv_student_list));
        assertTrue(students, students.contains("刘小红") && students.contains("张小明"));
        info.findViewById(R.id.fl_new_small_group).performClick();    // opened again: all six
        // The picker offers all six members again.
        assertEquals(6, rows.getChildCount());
    }

    /** SmallGroupPresenter's checks, then the server's 2023 (a small group needs a guide). */
    @Test
    public void smallGroupChecks() {
        GroupInfoActivity info = open(1).get();
        info.findViewById(R.id.fl_new_small_group).performClick();
        View picker = info.findViewById(R.id.select_member_view);
        ((ViewGroup) picker.findViewById(R.id.ll_member_list)).getChildAt(1).performClick();   // 李华 only
        picker.findViewById(R.id.tv_confirm).performClick();
        SmallGroupActivity sg = next(info);
        sg.findViewById(R.id.tv_submit).performClick();
        // Checks made on the form itself: an empty name, a name of only spaces and no student
        // chosen are each refused with a toast.
        assertEquals("小组名不能为空", latestToast());
        ((EditText) sg.findViewById(R.id.et_small_name)).setText("  ");
        sg.findViewById(R.id.tv_submit).performClick();
        assertEquals("小组名不能为空", latestToast());
        ((EditText) sg.findViewById(R.id.et_small_name)).setText("一组");
        sg.findViewById(R.id.tv_submit).performClick();
        assertEquals("请至少选择一名学生", latestToast());

        // students only: the new small group would have no guide
        sg.findViewById(R.id.fl_select_member_add).performClick();
        View sgPicker = sg.findViewById(R.id.select_member_view);
        ViewGroup rows = sgPicker.findViewById(R.id.ll_member_list);
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        sgPicker.findViewById(R.id.tv_confirm).performClick();
        sg.findViewById(R.id.tv_submit).performClick();
        // This submit goes past the form's own checks and is refused with a toast. The screen
        // stays open so the choice can be changed.
        waitFor(() -> "剩余小组不能没有学生或导游".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sg.isFinishing());
    }

    @Test
    public void editThenEndTourGroup() {
        ActivityController<GroupInfoActivity> c = open(1);
        GroupInfoActivity info = c.get();
        info.findViewById(R.id.tv_edit).performClick();
        CreateGroupActivity edit = next(info);
        EditText name = edit.findViewById(R.id.et_create_group_name);
        assertEquals("西安研学一团", name.getText().toString());
        name.setText("西安研学一团（改）");
        edit.findViewById(R.id.tv_create_group_save).performClick();
        waitFor(edit::isFinishing);
        // Saving an existing group finishes the edit screen with the update toast.
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        reload(c);
        // The info screen shows the new name only after reload.
        waitFor(() -> text(info, R.id.tv_group_name).equals("西安研学一团（改）"));
        // members and itinerary survive the save
        assertEquals("导游2人 学生4人", text(info, R.id.tv_group_member_count));
        assertEquals(3, ((ViewGroup) info.findViewById(R.id.ll_group_schedule)).getChildCount());

        info.findViewById(R.id.tv_edit).performClick();
        CreateGroupActivity end = next(info);
        // When the create screen is opened for an existing group, it offers the finish action.
        assertEquals(View.VISIBLE, end.findViewById(R.id.tv_finish).getVisibility());
        end.findViewById(R.id.tv_finish).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_dialog_confirm).performClick();
        waitFor(end::isFinishing);
        // A fresh list loads only the other group, so the ended group is no longer listed.
        GroupListActivity list = launch(GroupListActivity.class, null);
        ListView lv = list.findViewById(R.id.lv_group_list);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        // Waiting for any row and then checking for exactly one keeps the check from passing on a
        // list that is still empty.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("北京研学二团"));
    }

    /** Group info for a group, after its data has arrived. */
    private static ActivityController<GroupInfoActivity> open(int groupId) {
        // The group id is passed as an int extra under "groupId".
        Intent intent = new Intent().putExtra("groupId", groupId);
        ActivityController<GroupInfoActivity> c = Robolectric.buildActivity(GroupInfoActivity.class, intent).setup();
        View progress = c.get().findViewById(R.id.network_pro);
        // The progress view going GONE marks that the group's data has been shown.
        waitFor(() -> progress.getVisibility() == View.GONE);
        return c;
    }

    /** The user comes back to the screen (onStart reloads it). */
    private static void reload(ActivityController<?> c) {
        // Restarting the activity runs onStart again, which loads the group anew.
        c.pause().stop().restart().start().resume();
    }

    private static void submit(SmallGroupActivity sg, String name) {
        EditText et = sg.findViewById(R.id.et_small_name);
        et.setText(name);
        sg.findViewById(R.id.tv_submit).performClick();
        // Submitting counts as done only when the screen finishes and shows the success toast.
        waitFor(sg::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** Back on group info: waits for the small group of that name, taps its edit, returns its text. */
    private static String reloadAndEdit(ActivityController<GroupInfoActivity> c, String name) {
        reload(c);
        ViewGroup list = c.get().findViewById(R.id.ll_group_member_list);
        // A one-element array lets the lambda hand back the card it found, since a lambda can only
        // capture effectively final locals.
        View[] group = new View[1];
        waitFor(() -> {
            // The visibility test sits in the loop condition. While the card list is hidden the
            // loop does nothing and the wait goes on.
            for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
                // Matching name followed by a newline selects the card whose first line is exactly
                // that name, not one that only begins with it.
                if (texts(list.getChildAt(i)).startsWith(name + "\n")) {
                    group[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        group[0].findViewById(R.id.tv_small_group_edit).performClick();
        return texts(group[0]);
    }

    private static String latestToast() {
        // Idling the main looper runs the work the click queued, so the toast is showing before it
        // is read, with no polling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
