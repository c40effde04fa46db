/*
 * Shows the details of one tour group and lets the group's main guide manage it. Each onStart asks
 * the presenter for the group info, and the presenter answers through update(). update() caches
 * the response, works out the main guide and the default small group, and then fills the header,
 * car, schedule and member sections. A tap on a member goes through the presenter to
 * setMemberInfo(), which opens a member dialog. Scanning a device code from that dialog binds the
 * device, and bindDeviceSuccess() then updates the small-group view that was tapped last. The
 * title bar changes style depending on whether the group name is still visible in the scroll view.
 */
package com.garsarel.yanxue.ui.group.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.location.LocationActivity;
import com.garsarel.yanxue.ui.smallgroup.SmallGroupActivity;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.ScheduleView;
import com.garsarel.yanxue.ui.widget.SelectMemberView;
import com.garsarel.yanxue.ui.widget.SmallGroupView;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.ui.widget.dialog.MakeOverDialog;
import com.garsarel.yanxue.ui.widget.dialog.MemberInfoDialog;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.TimeUtils;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.garsarel.yanxue.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the View of the group-info contract and also receives item-click and edit callbacks from
 * every SmallGroupView it shows.
 */
public class GroupInfoActivity extends BaseActivity<GroupInfoContract.Presenter> implements GroupInfoContract.View,
        SmallGroupView.OnSmallGroupListener {

    /**
     * Sent with the scan activity and matched again in onActivityResult so the scan result is
     * handled as a device code.
     */
    private static final int REQUEST_CODE_SCAN_DEVICE = 100;

    private FrameLayout flTitleLayout;
    private ImageView ivActionBarBack;
    private TextView tvTitle;
    private TextView tvEdit;
    private NestedScrollView svContent;
    private View networkPro;
    private TextView tvTravelagencyName;
    private ImageView ivGroupCover;
    private TextView tvGroupTime;
    private TextView tvGroupName;
    private TextView tvGroupMemberCount;
    private TextView tvGroupSchedule;
    private LinearLayout llCarInfo;
    private TextView tvCarNumberType;
    private TextView tvCarTime;
    private TextView tvCarLocation;
    private LinearLayout llGroupSchedule;
    private TextView tvMemberList;
    private LinearLayout llGroupMemberList;
    private TextView tvGuideList;
    private SmallGroupView sgvGuideList;
    private TextView tvStudentList;
    private SmallGroupView sgvStudentList;
    private FrameLayout flNewSmallGroup;
    private SelectMemberView mSelectMemberView;
    private FrameLayout flGroupMakeOver;
    /**
     * Read from the "groupId" intent extra and passed to every presenter call; it is -1 when the
     * extra is missing.
     */
    private int groupId;
    /**
     * Null until update() runs; onStart resets it, and loginSuccess/loginError treat null as
     * "nothing loaded yet".
     */
    private GroupInfoResponse mGroupInfoResponse;
    /**
     * The first guide flagged if_charge, searching small groups and then their guides in list
     * order; null if no guide is flagged.
     */
    private Guide mainGuide;
    /**
     * The first small group whose name is null or empty; its members are the candidates offered
     * when creating or editing small groups.
     */
    private SmallGroup mDefSmallGroup;
    private MemberInfoDialog memberInfoDialog;
    /**
     * The view whose member was last tapped; bindDeviceSuccess writes the new device into it.
     */
    private SmallGroupView mCurrentSmallGroupView;
    /**
     * The guides the group can be transferred to, rebuilt on every updateMember call.
     */
    private List<Member> mGuideList;
    private MakeOverDialog makeOverDialog;

    /**
     * The extra key must match the one read in initData, or the screen gets -1 and leaves.
     */
    public static void startGroupInfoActivity(Context context, int groupId) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected GroupInfoContract.Presenter createPresenter() {
        return new GroupInfoPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Starts in the same base state that updateTitle uses when the group name is visible,
        // which is the case at scroll position zero.
        setBase(false);
        initTitleBar();

        svContent = (NestedScrollView) findViewById(R.id.sv_content);
        networkPro = findViewById(R.id.network_pro);
        tvTravelagencyName = (TextView) findViewById(R.id.tv_travelagency_name);
        ivGroupCover = (ImageView) findViewById(R.id.iv_group_image);
        tvGroupTime = (TextView) findViewById(R.id.tv_group_time);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        tvGroupMemberCount = (TextView) findViewById(R.id.tv_group_member_count);
        tvGroupSchedule = (TextView) findViewById(R.id.tv_group_schedule);
        llCarInfo = (LinearLayout) findViewById(R.id.ll_car_info);
        tvCarNumberType = (TextView) findViewById(R.id.tv_car_number_type);
        tvCarTime = (TextView) findViewById(R.id.tv_car_time);
        tvCarLocation = (TextView) findViewById(R.id.tv_car_location);
        llGroupSchedule = (LinearLayout) findViewById(R.id.ll_group_schedule);
        tvMemberList = (TextView) findViewById(R.id.tv_member_list);
        llGroupMemberList = (LinearLayout) findViewById(R.id.ll_group_member_list);
        tvGuideList = (TextView) findViewById(R.id.tv_guide_list);
        sgvGuideList = (SmallGroupView) findViewById(R.id.sgv_guide_list);
        tvStudentList = (TextView) findViewById(R.id.tv_student_list);
        sgvStudentList = (SmallGroupView) findViewById(R.id.sgv_student_list);
        flNewSmallGroup = (FrameLayout) findViewById(R.id.fl_new_small_group);
        mSelectMemberView = (SelectMemberView) findViewById(R.id.select_member_view);
        flGroupMakeOver = (FrameLayout) findViewById(R.id.fl_group_make_over);
    }

    private void initTitleBar() {
        flTitleLayout = (FrameLayout) findViewById(R.id.fl_title_layout);
        ivActionBarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        // Pads the title layout by the status bar height so its contents sit below the status bar.
        flTitleLayout.setPadding(0, TitleBar.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initListener() {
        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getHitRect fills the rect with the scroll view's bounds; getLocalVisibleRect
                // then returns whether any part of the group name is still on screen, and that
                // flag picks the title style.
                Rect scrollBounds = new Rect();
                svContent.getHitRect(scrollBounds);
                updateTitle(tvGroupName.getLocalVisibleRect(scrollBounds));
            }
        });
        tvEdit.setOnClickListener(this);
        ivActionBarBack.setOnClickListener(this);
        flNewSmallGroup.setOnClickListener(this);
        flGroupMakeOver.setOnClickListener(this);
        mSelectMemberView.setOnSelectedListener(new SelectMemberView.OnSelectedListener() {
            @Override
            public void onSelected(ArrayList<Member> selected) {
                // Clears the selection first so the selector starts empty next time; a null small
                // group tells SmallGroupActivity that a new group is being made from the selected
                // members.
                mSelectMemberView.clear();
                SmallGroupActivity.startSmallGroupActivity(GroupInfoActivity.this, selected, null, groupId);
            }
        });
        sgvGuideList.setOnSmallGroupListener(this);
        sgvStudentList.setOnSmallGroupListener(this);
    }

    /**
     * While the group name is visible, the bar is transparent with white icons and text over the
     * cover; once it scrolls away, the bar turns white with dark text and a blue edit button.
     */
    private void updateTitle(boolean localVisibleRect) {
        setBase(!localVisibleRect);
        if (localVisibleRect) {
            flTitleLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            ivActionBarBack.setImageResource(R.mipmap.action_bar_back_p);
            tvTitle.setTextColor(getResources().getColor(R.color.base_color_white));
            tvEdit.setTextColor(getResources().getColor(R.color.base_color_white));
            tvEdit.setBackgroundResource(R.drawable.rectangle_solid_transparent_stroke_white);
        } else {
            flTitleLayout.setBackgroundColor(getResources().getColor(R.color.base_color_white));
            ivActionBarBack.setImageResource(R.mipmap.action_bar_back_n);
            tvTitle.setTextColor(getResources().getColor(R.color.base_color_text));
            // A literal ARGB blue, fully opaque, that matches the blue stroke drawable set on the
            // next line.
            tvEdit.setTextColor(0xff2ea6fe);
            tvEdit.setBackgroundResource(R.drawable.rectangle_solid_transparent_stroke_blue);
        }
    }

    @Override
    protected void initData() {
        groupId = getIntent().getIntExtra("groupId", -1);
        // Without a group id there is nothing to load, so the screen backs out right away.
        if (groupId == -1) {
            GroupInfoActivity.this.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every onStart so changes made in the edit or small-group screens appear on
        // return; clearing the cache first marks the screen as not loaded until update() runs.
        mGroupInfoResponse = null;
        mPresenter.getGroupInfo(groupId);
    }

    @Override
    public void onBackPressed() {
        // Back closes the member selector before it leaves the screen.
        if (mSelectMemberView.isShow()) {
            mSelectMemberView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.iv_action_bar_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                // Passes the cached response, which is null if the button is tapped before
                // update() has run.
                CreateGroupActivity.startCreateGroupActivity(GroupInfoActivity.this, mGroupInfoResponse);
                break;
            case R.id.fl_new_small_group:
                // Seeds the selector with the default small group, whose members are the only ones
                // that can be picked.
                mSelectMemberView.setSmallGroup(mDefSmallGroup);
                mSelectMemberView.show();
                break;
            case R.id.fl_group_make_over:
                showMakeOverDialog();
                break;
        }
    }

    @Override
    protected void loginSuccess() {
        // After login, data is fetched only if no load has succeeded yet; a successful load is not
        // repeated.
        if (mGroupInfoResponse == null) {
            mPresenter.getGroupInfo(groupId);
        }
    }

    @Override
    protected void loginError() {
        // If login fails before any data has arrived, the screen has nothing to show, so it backs
        // out.
        if (mGroupInfoResponse == null) {
            onBackPressed();
        }
    }

    @Override
    public void update(GroupInfoResponse data) {
        // Hides the loading view once data arrives.
        networkPro.setVisibility(View.GONE);
        mGroupInfoResponse = data;
        tvTravelagencyName.setText(data.getTravelagency_name());
        // mainGuide and mDefSmallGroup must be computed first because updateMember and
        // updateNewSmallBtn read them.
        mainGuide = getMainGuide();
        updateDefMember();
        updateGroupInfo(data);
        updateCarInfo(data);
        updateSchedule(data.getSchedule_list());
        updateMember(data.getSmall_tourgroup());
        updateNewSmallBtn();
    }

    @Override
    public void setMemberInfo(Member data) {
        showMemberInfoDialog(data);
    }

    @Override
    public void updateMemberStatusSuccess() {
        // Closes the dialog that showMemberInfoDialog last created.
        memberInfoDialog.dismiss();
    }

    private void showMakeOverDialog() {
        // With no candidates, a toast says there is no one to transfer to and no dialog opens.
        if (mGuideList == null || mGuideList.size() == 0) {
            toast("暂无可转让对象");
            return;
        }
        makeOverDialog = new MakeOverDialog(GroupInfoActivity.this);
        makeOverDialog.setOnMakeOverListener(new MakeOverDialog.OnMakeOverListener() {
            @Override
            public void onMakeOver(int id) {
                // Sends the guide id picked in the dialog; on success makeOverSuccess closes the
                // dialog and reloads the group.
                mPresenter.makeOver(groupId, id);
            }
        });
        makeOverDialog.setGuideList(mGuideList);
        makeOverDialog.show();
    }

    @Override
    public void makeOverSuccess() {
        makeOverDialog.dismiss();
        mPresenter.getGroupInfo(groupId);
    }

    @Override
    public void bindDeviceSuccess(String device) {
        // If this is the group the app treats as current, the home screen is flagged to refresh
        // because device data changed.
        if (groupId == App.getCurrentGroupId()) {
            App.setHomeActivityRefresh(true);
        }
        // Depends on the view and dialog recorded by the last member tap, and uses the student
        // shown in that dialog.
        mCurrentSmallGroupView.updateDevice(memberInfoDialog.getStudent(), device);
        memberInfoDialog.setDeviceNum(device);
    }

    private void showMemberInfoDialog(Member member) {
        // A new dialog is built for each member, replacing the field that other callbacks use.
        memberInfoDialog = new MemberInfoDialog(GroupInfoActivity.this);
        memberInfoDialog.setOnMemberInfoDialogListener(new MemberInfoDialog.OnMemberInfoDialogListener() {
            @Override
            public void onScan() {
                //扫描二维码用的
                CaptureActivity.startActivity(GroupInfoActivity.this, REQUEST_CODE_SCAN_DEVICE);
            }

            @Override
            public void onAbsent(Member member) {
                mPresenter.updateMemberStatus(member, groupId);
            }

            @Override
            public void onCall(String mobile) {
                // ACTION_DIAL opens the dialer with the number filled in, so the user still has to
                // place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                startActivity(dialIntent);
            }

            @Override
            public void onShowLocation(Member mMember) {
                LocationActivity.startLocationActivity(GroupInfoActivity.this, member);
            }
        });
        memberInfoDialog.setMember(member);
        memberInfoDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; the scanned text is read from the "result" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN_DEVICE:
                    String deviceNum = data.getExtras().getString("result");
                    // Only codes starting with "YJ" count as devices, so "YJ123" is bound to the
                    // dialog's student and "ABC" shows the not-a-device toast.
                    if (null != deviceNum && deviceNum.startsWith("YJ")) {
                        //接受用户信息
                        Student student = memberInfoDialog.getStudent();
                        if (student != null) {
                            mPresenter.bindDevice(student, groupId, deviceNum);
                        }
                    } else {
                        toast("不是设备二维码");
                    }
                    break;
            }
        }
    }

    private void updateDefMember() {
        List<SmallGroup> smallGroups = mGroupInfoResponse.getSmall_tourgroup();
        // Stops at the first small group with a null or empty name; if there is none, the previous
        // value is kept.
        for (SmallGroup smallGroup : smallGroups) {
            if (smallGroup.getName() == null || smallGroup.getName().isEmpty()) {
                mDefSmallGroup = smallGroup;
                break;
            }
        }
    }

    private void updateNewSmallBtn() {
        // The button shows only when there are at least 2 guides and 2 students, the logged-in
        // user is the main guide, and the default small group exists and has members; for example,
        // a guide_count of 1 hides it at once.
        if (mGroupInfoResponse.getGuide_count() < 2 || mGroupInfoResponse.getStudent_count() < 2) {
            flNewSmallGroup.setVisibility(View.GONE);
        } else if (mainGuide == null) {
            flNewSmallGroup.setVisibility(View.GONE);
        } else if (mainGuide.getId() != UserInfoSP.getInstance(GroupInfoActivity.this).getId()) {
            flNewSmallGroup.setVisibility(View.GONE);
        } else if (mDefSmallGroup == null) {
            flNewSmallGroup.setVisibility(View.GONE);
        } else if (mDefSmallGroup.getMemberList().size() == 0) {
            flNewSmallGroup.setVisibility(View.GONE);
        } else {
            flNewSmallGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns on the first if_charge guide found, so a second flagged guide is never seen.
     */
    private Guide getMainGuide() {
        List<SmallGroup> smallGroups = mGroupInfoResponse.getSmall_tourgroup();
        for (SmallGroup smallGroup : smallGroups) {
            List<Guide> guides = smallGroup.getGuide_list();
            for (Guide guide : guides) {
                if (guide.isIf_charge()) {
                    return guide;
                }
            }
        }
        return null;
    }

    private void updateGroupInfo(GroupInfoResponse data) {
        //显示封面
        GlideUtils.loadImage(GroupInfoActivity.this, data.getCover(), ivGroupCover);
        //显示团组的时间段
        tvGroupTime.setText(String.format(getResources().getString(R.string.home_current_group_time), data.getStartTime("yyyy.MM.dd"), data.getEndTime("yyyy.MM.dd")));
        //显示团组的名称
        tvGroupName.setText(String.format(getResources().getString(R.string.home_current_group_name), data.getGroup_name()));
        //领队数量和学生数量
        tvGroupMemberCount.setText(String.format(getResources().getString(R.string.home_current_group_member_count), data.getGuide_count(), data.getStudent_count()));
        // Joins the schedule locations with "-" between bars, so A, B, C gives "| A-B-C |"; an
        // empty schedule gives just the opening and closing bars.
        StringBuilder sbSchedule = new StringBuilder("| ");
        List<Schedule> schedules = data.getSchedule_list();
        for (int i = 0; i < schedules.size(); i++) {
            sbSchedule.append(schedules.get(i).getLocation());
            if (i != schedules.size() - 1) {
                sbSchedule.append("-");
            }
        }
        sbSchedule.append(" |");
        tvGroupSchedule.setText(sbSchedule.toString());
    }

    private void updateCarInfo(GroupInfoResponse data) {
        //判断是否需要显示出车信息（当出车信息都为空时,隐藏)
        String time = data.getTour_cat_pk_time();
        // An empty pickup time hides the time row.
        if (time.isEmpty()) {
            tvCarTime.setVisibility(View.GONE);
        } else {
            tvCarTime.setVisibility(View.VISIBLE);
            // Tries to parse the server time; if parsing gives null, the raw string is shown as
            // is.
            Date date = NetworkUtils.getNetworkTime(time);
            if (date != null) {
                time = TimeUtils.getTime(date, "yyyy.MM.dd HH:mm");
            }
            tvCarTime.setText(time);
        }
        String num = data.getTour_car_num();
        String type = data.getTour_car_type();
        // The row is hidden only when both number and type are empty; with an empty number and
        // type "bus", it shows " bus" with a leading space.
        if (num.isEmpty() && type.isEmpty()) {
            tvCarNumberType.setVisibility(View.GONE);
        } else {
            tvCarNumberType.setVisibility(View.VISIBLE);
            tvCarNumberType.setText(num + " " + type);
        }
        String location = data.getTour_car_start_place();
        if (location.isEmpty()) {
            tvCarLocation.setVisibility(View.GONE);
        } else {
            tvCarLocation.setVisibility(View.VISIBLE);
            tvCarLocation.setText(location);
        }
        // The whole car block is hidden only when all four values are empty.
        if (time.isEmpty() && num.isEmpty() && type.isEmpty() && location.isEmpty()) {
            llCarInfo.setVisibility(View.GONE);
        } else {
            llCarInfo.setVisibility(View.VISIBLE);
        }
    }

    private void updateSchedule(List<Schedule> schedule_list) {
        // Cleared first so repeated updates do not stack duplicate schedule rows.
        llGroupSchedule.removeAllViews();
        ScheduleView scheduleView;
        for (Schedule schedule : schedule_list) {
            scheduleView = new ScheduleView(GroupInfoActivity.this);
            scheduleView.setSchedule(schedule);
            llGroupSchedule.addView(scheduleView);
        }
    }

    private void updateMember(List<SmallGroup> small_tourgroup) {
        llGroupMemberList.removeAllViews();
        // Starts a fresh candidate list on every call; it stays empty when there are no small
        // groups.
        mGuideList = new ArrayList<>();
        if(small_tourgroup==null||small_tourgroup.size()==0){
            return;
        }
        // With one small group, the member list is flat: the two SmallGroupViews from the layout
        // show guides and students with their own titles hidden, and each section header shows
        // only when its list is non-empty.
        if (small_tourgroup.size() == 1) {
            SmallGroup smallGroup = small_tourgroup.get(0);
            tvMemberList.setVisibility(View.GONE);
            llGroupMemberList.setVisibility(View.GONE);
            sgvGuideList.setVisibility(View.VISIBLE);
            List<Member> guideList = new ArrayList<>();
            if (smallGroup.getGuide_list() != null && smallGroup.getGuide_list().size() > 0) {
                tvGuideList.setVisibility(View.VISIBLE);
                guideList.addAll(smallGroup.getGuide_list());
                // Only guides are collected as make-over candidates.
                mGuideList.addAll(smallGroup.getGuide_list());
            } else {
                tvGuideList.setVisibility(View.GONE);
            }
            sgvGuideList.setMemberList(guideList);
            sgvGuideList.hideTitle();
            sgvStudentList.setVisibility(View.VISIBLE);
            List<Member> studentList = new ArrayList<>();
            if (smallGroup.getStudent_list() != null && smallGroup.getStudent_list().size() > 0) {
                tvStudentList.setVisibility(View.VISIBLE);
                studentList.addAll(smallGroup.getStudent_list());
            } else {
                tvStudentList.setVisibility(View.GONE);
            }
            sgvStudentList.setMemberList(studentList);
            sgvStudentList.hideTitle();
        } else {
            // With several small groups, one SmallGroupView is created per group, and each reports
            // clicks and edits back to this activity.
            tvMemberList.setVisibility(View.VISIBLE);
            llGroupMemberList.setVisibility(View.VISIBLE);
            tvGuideList.setVisibility(View.GONE);
            sgvGuideList.setVisibility(View.GONE);
            tvStudentList.setVisibility(View.GONE);
            sgvStudentList.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every view after the first gets a -11dp top margin so neighbouring group cards
            // overlap slightly.
            params.setMargins(0, DensityUtil.dip2px(-11), 0, 0);
            for (int i = 0; i < small_tourgroup.size(); i++) {
                SmallGroup smallGroup = small_tourgroup.get(i);
                mGuideList.addAll(smallGroup.getGuide_list());
                SmallGroupView smallGroupView = new SmallGroupView(GroupInfoActivity.this);
                smallGroupView.setOnSmallGroupListener(GroupInfoActivity.this);
                // Editing small groups is offered only to the logged-in main guide.
                if (mainGuide == null || mainGuide.getId() != UserInfoSP.getInstance(GroupInfoActivity.this).getId()) {
                    smallGroupView.hideEdit();
                }
                smallGroupView.setSmallGroup(smallGroup);
                smallGroupView.setType(MemberView.TYPE_SHOW);
                if (i == 0) {
                    llGroupMemberList.addView(smallGroupView);
                } else {
                    llGroupMemberList.addView(smallGroupView, params);
                }
            }
        }
        // The main guide cannot transfer to themselves, so the first if_charge guide is removed
        // from the candidates; for any other user the list is emptied, which also hides the
        // make-over button.
        if (mainGuide != null && mainGuide.getId()==UserInfoSP.getInstance(GroupInfoActivity.this).getId()) {
            int mainGuideIndex = -1;
            for (int i = 0; i < mGuideList.size(); i++) {
                // The cast holds because mGuideList is filled only from guide lists.
                Guide guide = (Guide) mGuideList.get(i);
                if (guide.isIf_charge()) {
                    mainGuideIndex = i;
                    break;
                }
            }
            if (mainGuideIndex != -1) {
                mGuideList.remove(mainGuideIndex);
            }
        } else {
            mGuideList.clear();
        }
        // The make-over button appears only when at least one candidate remains.
        if (mGuideList.size() == 0) {
            flGroupMakeOver.setVisibility(View.GONE);
        } else {
            flGroupMakeOver.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(SmallGroupView view, Member member) {
        // Records the view before the request so bindDeviceSuccess can update that view later.
        mCurrentSmallGroupView = view;
        mPresenter.getMemberInfo(member, groupId);
    }

    @Override
    public void onEdit(SmallGroup smallGroup) {
        // Passes the default group's members as candidates along with the group being edited. With
        // no default group there are no candidates.
        SmallGroupActivity.startSmallGroupActivity(GroupInfoActivity.this,
                mDefSmallGroup == null ? null : mDefSmallGroup.getMemberList(), smallGroup, groupId);
    }
}
