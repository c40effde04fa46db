/*
 * Runs the home screen for the signed-in user: it loads home page data through the presenter and
 * shows either the current tour group, with cover, dates, schedule, small groups and members, or a
 * no-group or error state. Presenter callbacks such as setData, setGroupList, setMemberInfo and
 * bindDeviceSuccess drive the views, and update fills the shared fields mCurrentGroupId,
 * mCurrentSmallGroupId and mCurrentGroupStudentCount that later clicks, the monitor switch and the
 * receiver read. Turning the monitor switch on starts ScanService for the small group the user
 * guides, and status broadcasts then mark lost students in every small-group view. Member actions
 * chain: a member click asks the presenter for details, the dialog opens, its scan starts the QR
 * scanner, and the scan result binds a device to the dialog's student.
 */
package com.garsarel.yanxue.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;
import com.garsarel.yanxue.network.bean.HomePageResponse;
import com.garsarel.yanxue.network.bean.ResponseData;
import com.garsarel.yanxue.service.ScanService;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.group.info.GroupInfoActivity;
import com.garsarel.yanxue.ui.group.list.GroupListActivity;
import com.garsarel.yanxue.ui.help.HelpActivity;
import com.garsarel.yanxue.ui.incident.IncidentsActivity;
import com.garsarel.yanxue.ui.location.LocationActivity;
import com.garsarel.yanxue.ui.picture.PictureActivity;
import com.garsarel.yanxue.ui.userinfo.UserInfoActivity;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.SmallGroupView;
import com.garsarel.yanxue.ui.widget.dialog.HelpDialog;
import com.garsarel.yanxue.ui.widget.dialog.MemberInfoDialog;
import com.garsarel.yanxue.ui.widget.dialog.SelectGroupDialog;
import com.garsarel.yanxue.ui.widget.dialog.UserInfoDialog;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.garsarel.yanxue.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomeActivity extends BaseActivity<HomePresenter> implements
        HomeContract.View,
        SmallGroupView.OnSmallGroupListener {

    /**
     * Passed to CaptureActivity and matched in onActivityResult so only the device scan result is
     * handled there.
     */
    private static final int REQUEST_CODE_SCAN_DEVICE = 100;

    /**
     * Keyed by Android permission name with a label string per entry; the whole map goes to
     * mPermissionManager.requestPermissions, both in initData when a token exists and in
     * loginSuccess.
     */
    private HashMap<String, String> mPermissions = new HashMap<String, String>() {
        {
            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
            put(Manifest.permission.CAMERA, "相机权限");
            put(Manifest.permission.READ_PHONE_STATE, "电话权限");
            put(Manifest.permission.ACCESS_FINE_LOCATION, "位置权限");

        }
    };

    /**
     * Built lazily by showUserInfoDialog and reused on later clicks until loginSuccess clears it.
     */
    private UserInfoDialog mUserInfoDialog;

    /**
     * Time in milliseconds of the back press that showed the exit hint; it starts at 0, so the
     * first press always shows the hint.
     */
    private long lastBackPressedTime;

    private ImageView ivUserAvatar;
    private TextView tvUserName;
    private TextView tvCount;
    private FrameLayout flNewTourGroup;

    private ImageView ivCurrentGroupCover;
    private TextView tvCurrentGroupName;
    private TextView tvCurrentGroupTime;
    private TextView tvCurrentGroupMemberCount;
    private TextView tvCurrentGroupSchedule;
    private TextView tvCurrentGroupAlertCount;
    private LinearLayout llCurrentGroupSmallGroupList;
    private TextView tvMemberStatus;
    private TextView tvMonitorSwitch;
    private Switch monitorSwitch;

    private NestedScrollView svContent;
    private LinearLayout llError;
    private LinearLayout llNull;
    private FrameLayout flCurrentGroupInfo;
    private RelativeLayout rlHasCurrentGroup;
    private LinearLayout llNoCurrentGroup;

    private RelativeLayout rlSelectorCurrentGroupAndShowMore;

    private SelectGroupDialog selectGroupDialog;
    private MemberInfoDialog memberInfoDialog;
    private FrameLayout flMonitorLayout;
    private LinearLayout llMemberStatusLayout;
    private ImageView ivPicture;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Starts with false; the scroll listener below switches this on and off as the cover
        // scrolls out of and back into view.
        setBase(false);

        ivUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvCount = (TextView) findViewById(R.id.tv_count);
        flNewTourGroup = (FrameLayout) findViewById(R.id.fl_new_tour_group);
        rlSelectorCurrentGroupAndShowMore = (RelativeLayout) findViewById(R.id.rl_selector_current_group_and_show_more);

        flCurrentGroupInfo = (FrameLayout) findViewById(R.id.fl_current_group_info);
        ivCurrentGroupCover = (ImageView) findViewById(R.id.iv_current_group_cover);
        tvCurrentGroupName = (TextView) findViewById(R.id.tv_current_group_name);
        tvCurrentGroupTime = (TextView) findViewById(R.id.tv_current_group_time);
        tvCurrentGroupMemberCount = (TextView) findViewById(R.id.tv_current_group_member_count);
        tvCurrentGroupSchedule = (TextView) findViewById(R.id.tv_current_group_schedule);
        tvCurrentGroupAlertCount = (TextView) findViewById(R.id.tv_current_group_alert_count);

        rlHasCurrentGroup = (RelativeLayout) findViewById(R.id.rl_has_current_group);
        llNoCurrentGroup = (LinearLayout) findViewById(R.id.ll_no_current_group);

        flMonitorLayout = (FrameLayout) findViewById(R.id.fl_monitor_layout);
        monitorSwitch = (Switch) findViewById(R.id.monitor_switch);
        tvMonitorSwitch = (TextView) findViewById(R.id.tv_monitor_switch);

        llMemberStatusLayout = (LinearLayout) findViewById(R.id.ll_member_status_layout);
        llCurrentGroupSmallGroupList = (LinearLayout) findViewById(R.id.ll_current_group_small_group_list);
        tvMemberStatus = (TextView) findViewById(R.id.tv_member_status);

        svContent = (NestedScrollView) findViewById(R.id.sv_content);
        ivPicture = (ImageView) findViewById(R.id.iv_picture);

        llError = (LinearLayout) findViewById(R.id.ll_error);
        llNull = (LinearLayout) findViewById(R.id.ll_null);
    }

    @Override
    protected void initListener() {
        svContent.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Runs on every scroll; getLocalVisibleRect returns false once no part of the
                // cover is on screen, so true is passed only while the cover is fully scrolled
                // away.
                Rect scrollBounds = new Rect();
                svContent.getHitRect(scrollBounds);
                setBase(!ivCurrentGroupCover.getLocalVisibleRect(scrollBounds));
            }
        });

        // Each id set here has a matching case in bindClick.
        findViewById(R.id.btn_reload).setOnClickListener(this);
        findViewById(R.id.show_user_info).setOnClickListener(this);
        findViewById(R.id.iv_user_avatar).setOnClickListener(this);
        findViewById(R.id.user_name_layout).setOnClickListener(this);

        findViewById(R.id.tv_show_all).setOnClickListener(this);
        findViewById(R.id.ll_show_alarm_list).setOnClickListener(this);
        findViewById(R.id.fl_new_tour_group).setOnClickListener(this);
        findViewById(R.id.fl_new_tour_group2).setOnClickListener(this);
        findViewById(R.id.tv_select_group).setOnClickListener(this);
        rlHasCurrentGroup.setOnClickListener(this);
        ivPicture.setOnClickListener(this);

        // This also fires when setChecked is called from code, so startMonitor's setChecked(false)
        // on failure runs stopMonitor.
        monitorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 开始监听
                    startMonitor();

                } else {

                    // 停止监听
                    stopMonitor();
                }
            }
        });
    }

    /**
     * Stops the service and unregisters the receiver, nulling it so onDestroy does not unregister
     * it a second time; null is then passed to every small-group view, unlike the empty list that
     * startMonitor passes.
     */
    private void stopMonitor() {
        stopService(new Intent(this, ScanService.class));

        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
            mStatusReceiver = null;
        }

        tvMonitorSwitch.setText("关");

        updateMemberListStatus(null);
    }

    /**
     * Starts scanning for the small group the user guides; -1 means updateCurrentSmallGroupId
     * found no small group listing the user as a guide, so the switch is reverted and no service
     * starts.
     */
    private void startMonitor() {
        if (mCurrentSmallGroupId == -1) {

            monitorSwitch.setChecked(false);

            toast("无法开始");

            return;
        }

        // initData 已注册过接收器时不再重复注册
        if (mStatusReceiver == null) {
            mStatusReceiver = new MemberStatusReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.garsarel.yanxue:status");
            registerReceiver(mStatusReceiver, filter, ScanService.PERMISSION_STATUS, null);
        }

        // An empty list gives every small-group view a status with no lost students before the
        // first broadcast arrives.
        updateMemberListStatus(new ArrayList<LostStudent>());

        tvMonitorSwitch.setText("开");

        Intent intent = new Intent(this, ScanService.class);
        // ScanService reads the small group id from the "smallGroupId" extra.
        intent.putExtra("smallGroupId", mCurrentSmallGroupId);
        startService(intent);
    }

    @Override
    protected void initData() {

        // 如果没有登录，就直接登录
        String token = UserInfoSP.getInstance(this).getToken();
        // An empty token sends the user to login; permissions and data then load in loginSuccess
        // instead.
        if (token.isEmpty()) {

            login();

        } else {
            // 请求权限
            mPermissionManager.requestPermissions(mPermissions);

            // 获取主页数据
            mPresenter.getData();
        }

        // Registered in both branches, so status broadcasts update the member list from the first
        // load on, and startMonitor skips registering again while this receiver is held.
        mStatusReceiver = new MemberStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garsarel.yanxue:status");
        // 只接收持有本应用签名权限的发送者（ScanService）的广播
        registerReceiver(mStatusReceiver, filter, ScanService.PERMISSION_STATUS, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // mCurrentGroupId stays 0 until update has run, so the alert count is refreshed here only
        // once a group is loaded; the result arrives in setIncidentCount.
        if (mCurrentGroupId > 0) {
            mPresenter.getIncidentCount(mCurrentGroupId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A flag other code can set on App to request a full reload; it is cleared before fetching
        // so the next start does not reload again.
        if (App.isHomeActivityRefresh()) {

            App.setHomeActivityRefresh(false);

            // 获取主页数据
            mPresenter.getData();
        }

        // Runs on every start so the stored nickname and avatar are shown again each time the
        // activity comes back into view.
        updateUserInfo();
    }

    private void updateUserInfo() {
        UserInfoSP userInfoSP = UserInfoSP.getInstance(this);
        tvUserName.setText(userInfoSP.getNickName());
        GlideUtils.loadCircleImage(this, userInfoSP.getAvatar(), R.drawable.icon_avatar_def, ivUserAvatar);
    }

    @Override
    protected void bindClick(int viewId) {
        // Cases that pass mCurrentGroupId send 0 if no group has been loaded yet.
        switch (viewId) {
            case R.id.btn_reload:
                mPresenter.getData();
                break;
            case R.id.iv_user_avatar: // 用户信息
            case R.id.user_name_layout:
            case R.id.show_user_info: // 用户信息对话框
                showUserInfoDialog();
                break;

            case R.id.fl_new_tour_group:
            case R.id.fl_new_tour_group2:
                // 创建团队
                CreateGroupActivity.startCreateGroupActivity(this, null);
                break;

            case R.id.tv_show_all:
                // 团队列表
                GroupListActivity.startGroupListActivity(this);
                break;

            case R.id.rl_has_current_group:
                // 团队详情
                GroupInfoActivity.startGroupInfoActivity(this, mCurrentGroupId);
                break;

            case R.id.tv_select_group:
                // 选择团队
                mPresenter.getGroupList();
                break;

            case R.id.ll_show_alarm_list:
                // 事件列表
                IncidentsActivity.startIncidentsActivity(this, mCurrentGroupId);
                break;

            case R.id.iv_picture:
                PictureActivity.startPictureActivity(this, mCurrentGroupId);
                break;

            default:
                break;
        }
    }

    @Override
    protected void loginSuccess() {
        // 我的名片的二维码属于登录的用户，重新登录后重建
        mUserInfoDialog = null;
        mPresenter.getData();
        mPermissionManager.requestPermissions(mPermissions);
    }

    @Override
    protected void loginError() {
        // Calls the superclass directly, so a failed login closes the screen without the
        // double-press check in this class's onBackPressed.
        super.onBackPressed();
    }

    private void showUserInfoDialog() {
        if (mUserInfoDialog == null) {
            mUserInfoDialog = new UserInfoDialog(this);
            mUserInfoDialog.setOnUserInfoDialogListener(userInfoDialogListener);
        }
        mUserInfoDialog.show();
    }

    @Override
    public void setData(HomePageResponse data) {
        // Any open group selection dialog is closed whenever new home data arrives; a null
        // tourgroup then hides the group sections and shows the empty view, while a group fills
        // them through update.
        if (selectGroupDialog != null && selectGroupDialog.isShowing()) {
            selectGroupDialog.dismiss();
        }

        rlSelectorCurrentGroupAndShowMore.setVisibility(View.VISIBLE);

        llError.setVisibility(View.GONE);

        flCurrentGroupInfo.setVisibility(View.VISIBLE);

        // The total group count is formatted into the home_group_count string in both cases.
        tvCount.setText(String.format(getResources().getString(R.string.home_group_count), data.getTourgroup_count()));

        GroupInfoResponse groupInfo = data.getTourgroup();
        if (groupInfo == null) {
            // 没有当前团队

            ivPicture.setVisibility(View.GONE);
            flNewTourGroup.setVisibility(View.GONE);

            rlHasCurrentGroup.setVisibility(View.GONE);
            llNoCurrentGroup.setVisibility(View.VISIBLE);

            flMonitorLayout.setVisibility(View.GONE);
            llMemberStatusLayout.setVisibility(View.GONE);

            llNull.setVisibility(View.VISIBLE);
            ivPicture.setVisibility(View.GONE);

        } else {
            // 有当前团队

            ivPicture.setVisibility(View.VISIBLE);
            flNewTourGroup.setVisibility(View.VISIBLE);

            rlHasCurrentGroup.setVisibility(View.VISIBLE);
            llNoCurrentGroup.setVisibility(View.GONE);

            flMonitorLayout.setVisibility(View.VISIBLE);
            llMemberStatusLayout.setVisibility(View.VISIBLE);

            llNull.setVisibility(View.GONE);

            ivPicture.setVisibility(View.VISIBLE);

            update(groupInfo);
        }

        svContent.setVisibility(View.VISIBLE);
    }

    /**
     * mCurrentGroupStudentCount is the total shown in the status line by both update and the
     * receiver; mCurrentGroupId is 0 until update sets it.
     */
    private int mCurrentGroupStudentCount;
    private int mCurrentGroupId;

    private void update(GroupInfoResponse data) {

        // Set before the status line is formatted, so both that line and later receiver updates
        // use this group's student count.
        mCurrentGroupStudentCount = data.getStudent_count();
        mCurrentGroupId = data.getId();

        tvCurrentGroupAlertCount.setText(String.format(getResources().getString(R.string.home_current_group_alert_count), data.getAlert_count()));

        // Also published on App so other code can read the current group id.
        App.setCurrentGroupId(mCurrentGroupId);

        String cover = data.getCover();
        // A transparent color is the placeholder while the cover loads.
        GlideUtils.loadImage(this, cover, R.color.transparent, ivCurrentGroupCover);

        tvCurrentGroupTime.setText(String.format(getResources().getString(R.string.home_current_group_time), data.getStartTime("yyyy.MM.dd"), data.getEndTime("yyyy.MM.dd")));
        tvCurrentGroupName.setText(String.format(getResources().getString(R.string.home_current_group_name), data.getGroup_name()));
        tvCurrentGroupMemberCount.setText(String.format(getResources().getString(R.string.home_current_group_member_count), data.getGuide_count(), mCurrentGroupStudentCount));

        // Locations are joined by "-" and wrapped in "|": locations A, B, C give "|A-B-C|", and an
        // empty list gives "||".
        StringBuilder sbSchedule = new StringBuilder("|");
        List<Schedule> schedules = data.getSchedule_list();
        for (int i = 0; i < schedules.size(); i++) {
            sbSchedule.append(schedules.get(i).getLocation());
            if (i != schedules.size() - 1) {
                sbSchedule.append("-");
            }
        }
        sbSchedule.append("|");
        tvCurrentGroupSchedule.setText(sbSchedule.toString());

        updateMemberList(data.getSmall_tourgroup());

        // The lost count starts at 0 until the receiver gets a status broadcast and writes the
        // real count.
        tvMemberStatus.setText(String.format(getResources().getString(R.string.home_current_group_member_status), mCurrentGroupStudentCount, 0));

        // Recomputed on every load, so startMonitor always uses the small group of the group now
        // shown.
        updateCurrentSmallGroupId(data.getSmall_tourgroup());
    }

    /**
     * Returns on the first small group whose guide list holds the signed-in user's id: with groups
     * id 5 (guides 3, 7) and id 6 (guide 7) and user 7, the result is 5; no match, a null list or
     * an empty list leaves -1.
     */
    private void updateCurrentSmallGroupId(List<SmallGroup> small_tourgroup) {
        int mineId = UserInfoSP.getInstance(this).getId();
        if (small_tourgroup != null && small_tourgroup.size() > 0) {
            for (SmallGroup smallGroup : small_tourgroup) {
                List<Guide> guides = smallGroup.getGuide_list();
                if (guides != null && guides.size() > 0) {
                    for (Guide guide : guides) {
                        if (guide.getId() == mineId) {
                            mCurrentSmallGroupId = smallGroup.getId();
                            return;
                        }
                    }
                }
            }
        }

        mCurrentSmallGroupId = -1;
    }

    private void updateMemberList(List<SmallGroup> small_tourgroup) {

        // Cleared first so repeated loads do not stack duplicate views.
        llCurrentGroupSmallGroupList.removeAllViews();

        if (small_tourgroup == null || small_tourgroup.size() == 0) {
            return;
        }

        // A single small group shows without its title; with several, each hides its edit control
        // and every view after the first gets a top margin of -11 dp, so they overlap slightly.
        if (small_tourgroup.size() == 1) {
            SmallGroupView smallGroupView = new SmallGroupView(this);
            smallGroupView.hideTitle();
            smallGroupView.setType(MemberView.TYPE_STATUS);
            smallGroupView.setSmallGroup(small_tourgroup.get(0));
            // Member clicks in each view come back to this activity's onItemClick.
            smallGroupView.setOnSmallGroupListener(this);
            llCurrentGroupSmallGroupList.addView(smallGroupView);
        } else {
            // One params object is shared by every view after the first.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(-11), 0, 0);
            for (int i = 0; i < small_tourgroup.size(); i++) {
                SmallGroup smallGroup = small_tourgroup.get(i);
                SmallGroupView smallGroupView = new SmallGroupView(this);
                smallGroupView.hideEdit();
                smallGroupView.setSmallGroup(smallGroup);
                smallGroupView.setOnSmallGroupListener(this);
                smallGroupView.setType(MemberView.TYPE_STATUS);
                if (i == 0) {
                    llCurrentGroupSmallGroupList.addView(smallGroupView);
                } else {
                    llCurrentGroupSmallGroupList.addView(smallGroupView, params);
                }
            }
        }
    }

    @Override
    public void showError() {
        // Hides all group sections and the picture button and shows the error view; the reload
        // case in bindClick fetches the data again.
        svContent.setVisibility(View.VISIBLE);

        flNewTourGroup.setVisibility(View.GONE);

        rlSelectorCurrentGroupAndShowMore.setVisibility(View.GONE);

        flCurrentGroupInfo.setVisibility(View.GONE);

        flMonitorLayout.setVisibility(View.GONE);
        llMemberStatusLayout.setVisibility(View.GONE);

        llNull.setVisibility(View.GONE);

        llError.setVisibility(View.VISIBLE);

        ivPicture.setVisibility(View.GONE);
    }

    @Override
    public void setGroupList(List<Group> data) {
        showSelectGroupDialog(data);
    }

    @Override
    public void setMemberInfo(Member data) {
        showMemberInfoDialog(data);
    }

    /**
     * Called after the status change requested from the dialog's onAbsent succeeds, and closes the
     * member dialog.
     */
    @Override
    public void updateMemberStatusSuccess() {
        memberInfoDialog.dismiss();
    }

    @Override
    public void bindDeviceSuccess(String device) {
        // Updates the device in the small-group view saved by onItemClick and in the open member
        // dialog, both of which exist once a member dialog has been shown.
        mCurrentSmallGroupView.updateDevice(memberInfoDialog.getStudent(), device);
        memberInfoDialog.setDeviceNum(device);
    }

    @Override
    public void setIncidentCount(int count) {
        // Replaces the alert count set by update with the count fetched in onResume.
        tvCurrentGroupAlertCount.setText(String.format(getResources().getString(R.string.home_current_group_alert_count), count));
    }

    private void showSelectGroupDialog(List<Group> data) {
        // A new dialog is built on each request; the field keeps the latest one so setData can
        // dismiss it.
        selectGroupDialog = new SelectGroupDialog(this);
        selectGroupDialog.setOnSelectGroupListener(new SelectGroupDialog.OnSelectGroupListener() {
            @Override
            public void onSelect(int groupId) {
                // Choosing the group already shown just closes the dialog; any other choice asks
                // the presenter to switch, and the dialog stays open until setData closes it.
                if (groupId == mCurrentGroupId) {
                    selectGroupDialog.dismiss();
                } else {
                    mPresenter.selectGroup(groupId);
                }
            }
        });
        selectGroupDialog.setGroupList(data, mCurrentGroupId);
        selectGroupDialog.show();
    }

    /**
     * Edit and help open their screens; logout asks for confirmation in a HelpDialog and then
     * calls login, whose result leads to loginSuccess or loginError.
     */
    private UserInfoDialog.OnUserInfoDialogListener userInfoDialogListener = new UserInfoDialog.OnUserInfoDialogListener() {

        @Override
        public void onEdit() {
            // 编辑个人信息
            UserInfoActivity.startUserInfoActivity(HomeActivity.this);
        }

        @Override
        public void onLogout() {
            HelpDialog.show(HomeActivity.this, "确定退出", new HelpDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    login();
                }
            });
        }

        @Override
        public void onHelp() {
            HelpActivity.startHelpActivity(HomeActivity.this);
        }
    };

    /**
     * The small-group view of the last clicked member, read by bindDeviceSuccess.
     */
    private SmallGroupView mCurrentSmallGroupView;
    /**
     * Id of the small group the signed-in user guides, or -1 when there is none.
     */
    private int mCurrentSmallGroupId;

    @Override
    public void onItemClick(SmallGroupView view, Member member) {
        // Saved before the request so bindDeviceSuccess can update this view once the member's
        // device is bound.
        mCurrentSmallGroupView = view;
        mPresenter.getMemberInfo(member, mCurrentGroupId);
    }


    private void showMemberInfoDialog(Member member) {
        // A new dialog per member; the field is replaced each time, and onActivityResult and
        // bindDeviceSuccess read the latest one.
        memberInfoDialog = new MemberInfoDialog(this);
        memberInfoDialog.setOnMemberInfoDialogListener(new MemberInfoDialog.OnMemberInfoDialogListener() {
            @Override
            public void onScan() {
                CaptureActivity.startActivity(HomeActivity.this, REQUEST_CODE_SCAN_DEVICE);
            }

            @Override
            public void onAbsent(Member member) {
                mPresenter.updateMemberStatus(member, mCurrentGroupId);
            }

            @Override
            public void onCall(String mobile) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
                startActivity(dialIntent);
            }

            @Override
            public void onShowLocation(Member mMember) {
                LocationActivity.startLocationActivity(HomeActivity.this, member);
            }
        });

        memberInfoDialog.setMember(member);
        memberInfoDialog.show();
    }

    /**
     * Edit taps from a SmallGroupView are ignored on this screen.
     */
    @Override
    public void onEdit(SmallGroup smallGroup) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the device scan request code is handled; any other request
        // or a cancelled scan is ignored here.
        if (requestCode == REQUEST_CODE_SCAN_DEVICE && resultCode == RESULT_OK) {

            String deviceNum = data.getExtras().getString("result");

            // A scanned value that is null or lacks the "YJ" prefix is rejected with a toast and
            // nothing is bound.
            if (deviceNum == null || !deviceNum.startsWith("YJ")) {
                toast("不是设备二维码");
                return;
            }

            Student student = memberInfoDialog.getStudent();

            // The device is bound to the student shown in the open member dialog; without a
            // student nothing is sent.
            if (student != null) {
                mPresenter.bindDevice(student, mCurrentGroupId, deviceNum);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Skipped when stopMonitor has already unregistered the receiver, since unregistering a
        // receiver twice throws IllegalArgumentException.
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
            mStatusReceiver = null;
        }
    }

    @Override
    public void onBackPressed() {

        // Two presses within 2000 ms exit: a press at 0 ms shows the hint, a second press at 1500
        // ms closes the screen, while one at 2500 ms shows the hint again and resets the time.
        if (System.currentTimeMillis() - lastBackPressedTime > 2 * 1000) {
            lastBackPressedTime = System.currentTimeMillis();
            toast("再按一次退出");
        } else {
            super.onBackPressed();
        }
    }

    private MemberStatusReceiver mStatusReceiver;
    private static final String TAG = "HomeActivity";

    /**
     * An inner class, so it updates this activity's views directly; a receiver registered without
     * a handler runs onReceive on the main thread.
     */
    private class MemberStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {

                case "com.garsarel.yanxue:status":
                    // The service's status arrives as a serialized ResponseData under the "data"
                    // extra.
                    ResponseData data = (ResponseData) intent.getSerializableExtra("data");
                    LogUtils.d(TAG, data.toString());

                    List<LostStudent> lostStudents = data.getLost_students();
                    // A null list counts as no lost students: with 30 students and 2 lost the
                    // status line is formatted with 30 and 2, and with a null list with 30 and 0.
                    if (lostStudents == null) {
                        lostStudents = new ArrayList<>();
                    }

                    int lostCount = lostStudents.size();

                    tvMemberStatus.setText(String.format(getResources().getString(R.string.home_current_group_member_status), mCurrentGroupStudentCount, lostCount));

                    updateMemberListStatus(lostStudents);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every child is cast to SmallGroupView, which holds because updateMemberList only adds
     * SmallGroupViews to this layout.
     */
    private void updateMemberListStatus(List<LostStudent> lostStudents) {
        for (int i = 0; i < llCurrentGroupSmallGroupList.getChildCount(); i++) {
            SmallGroupView smallGroupView = (SmallGroupView) llCurrentGroupSmallGroupList.getChildAt(i);
            smallGroupView.updateStatus(lostStudents);
        }
    }
}
