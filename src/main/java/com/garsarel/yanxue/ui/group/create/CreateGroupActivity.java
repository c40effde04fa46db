/*
 * Runs the screen for creating or editing a tour group: a form with name, cover, tour-car fields,
 * travel agency, schedule rows, guide rows and student rows. initData opens it in edit mode when a
 * GroupInfoResponse extra is present, with mGroupId set to that group's id. Otherwise it opens in
 * create mode with id -1 and seeds the logged-in user as the in-charge guide. The presenter pulls
 * the form through the View getters, which read the row views directly, and its success callbacks
 * close the screen. Image picking, QR scanning and cropping go out through startActivityForResult,
 * and their request codes route results in onActivityResult.
 */
package com.garsarel.yanxue.ui.group.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Base64;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.garsarel.yanxue.App;
import com.garsarel.yanxue.Config;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Agency;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.matisse.MatisseUtils;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;
import com.garsarel.yanxue.ui.widget.EditScheduleView;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.OnAddMemberListener;
import com.garsarel.yanxue.ui.widget.OnDeleteListener;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.ui.widget.dialog.AddGuideDialog;
import com.garsarel.yanxue.ui.widget.dialog.AddStudentDialog;
import com.garsarel.yanxue.ui.widget.dialog.HelpDialog;
import com.garsarel.yanxue.ui.widget.dialog.SearchAgencyDialog;
import com.garsarel.yanxue.ui.widget.dialog.SearchStudentDialog;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.KeyboardUtil;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.TimeUtils;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.garsarel.yanxue.utils.compress.ImageCompress;
import com.garsarel.yanxue.utils.compress.OnCompressListener;
import com.garsarel.yanxue.zxing.CaptureActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Also listens for deletions from every schedule, guide and student row (onDelete) and for focus
 * loss on the text fields (onFocusChange), where it hides whichever keyboard that field uses.
 */
public class CreateGroupActivity extends BaseActivity<CreateGroupContract.Presenter> implements CreateGroupContract.View, OnDeleteListener, View.OnFocusChangeListener {

    private static final String TAG = "CreateGroupActivity";

    private FrameLayout flCreateGroupAddGuide, flCreateGroupAddStudent, flCreateGroupAddSchedule;
    /**
     * The children of these three lists are the only record of schedules, guides and students; the
     * getters the presenter calls rebuild their lists from the children each time.
     */
    private LinearLayout llCreateGroupStudentList, llCreateGroupScheduleList, llCreateGroupGuideList;
    /**
     * Points at the newest schedule row. addScheduleView refuses another row until this one passes
     * check(), and deleteScheduleView re-points it at the last remaining row, or null.
     */
    private EditScheduleView mCurrentEditScheduleView;
    private ImageView ivCreateGroupCover, ivCreateGroupAddCover, ivCreateGroupDeleteCover;
    private EditText etCreateGroupName, etCreateGroupCarNumber, etCreateGroupCarType, etCreateGroupCarLocation;
    private TextView tvCreateGroupCarTime, tvCreateGroupSave, tvCreateGroupAgency, tvFinish;
    // 车牌号设置键盘
    private KeyboardView keyboardView;
    /**
     * Stays null until the plate field is first touched, which is why onBackPressed and
     * onFocusChange null-check it.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Kept in a field because the QR scan launched from this dialog returns later in
     * onActivityResult, which writes the decoded mobile into it.
     */
    private AddGuideDialog mAddGuideDialog;
    private SearchAgencyDialog searchAgencyDialog;
    /**
     * Holds the most recently opened student dialog; the add and update success callbacks dismiss
     * it, and the crop result sets its avatar.
     */
    private AddStudentDialog mAddStudentDialog;
    /**
     * Null until an agency is picked in the search dialog; getCreateGroupTravelagencyId turns null
     * into -1.
     */
    private Agency mAgency;
    private GroupInfoResponse groupInfo;
    /**
     * -1 means a new group; otherwise it is the id of the group being edited. addGuide compares it
     * with -1, and the presenter reads it through getGroupId.
     */
    private int mGroupId;
    private int mCurrentType;
    /**
     * Null unless a new cover was picked and compressed in this session; the cover loaded from a
     * URL in edit mode does not set it, and deleteCover clears it.
     */
    private Image mGroupCover;
    /**
     * One LayoutParams instance is shared by every guide and student row.
     */
    private LinearLayout.LayoutParams memberListParams;
    /**
     * Target file of the current crop; startPhotoZoom sets it, and the REQUEST_CODE_CROP_PHOTO
     * result reads it.
     */
    private Uri imageUri;

    /**
     * A null groupInfo opens create mode. Otherwise the object travels as a Serializable extra
     * under "groupInfo", the same key initData reads back.
     */
    public static void startCreateGroupActivity(Context context, GroupInfoResponse groupInfo) {
        Intent intent = new Intent(context, CreateGroupActivity.class);
        if (groupInfo != null) {
            intent.putExtra("groupInfo", groupInfo);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected CreateGroupContract.Presenter createPresenter() {
        return new CreateGroupPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitle();
        etCreateGroupName = findViewById(R.id.et_create_group_name);
        ivCreateGroupAddCover = findViewById(R.id.iv_create_group_add_cover);
        ivCreateGroupCover = findViewById(R.id.iv_create_group_cover);
        ivCreateGroupDeleteCover = findViewById(R.id.iv_create_group_delete_cover);
        etCreateGroupCarNumber = findViewById(R.id.et_create_group_car_number);
        etCreateGroupCarNumber.setLongClickable(false);
        keyboardView = findViewById(R.id.keyboard_view);
        etCreateGroupCarType = findViewById(R.id.et_create_group_car_type);
        tvCreateGroupCarTime = findViewById(R.id.tv_create_group_car_time);
        etCreateGroupCarLocation = findViewById(R.id.et_create_group_car_location);
        tvCreateGroupAgency = findViewById(R.id.tv_create_group_agency);
        flCreateGroupAddSchedule = findViewById(R.id.fl_create_group_add_schedule);
        llCreateGroupScheduleList = findViewById(R.id.ll_create_group_schedule_list);
        flCreateGroupAddGuide = findViewById(R.id.fl_create_group_add_guide);
        llCreateGroupGuideList = findViewById(R.id.ll_create_group_guide_list);
        flCreateGroupAddStudent = findViewById(R.id.fl_create_group_add_student);
        llCreateGroupStudentList = findViewById(R.id.ll_create_group_student_list);
        tvFinish = findViewById(R.id.tv_finish);
        // Every member row gets these params; the negative bottom margin pulls each following row
        // up over the one before it.
        memberListParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        memberListParams.setMargins(0, 0, 0, DensityUtil.dip2px(-30));


    }

    private void initTitle() {
        FrameLayout flTitleLayout = findViewById(R.id.fl_title_layout);
        // Top padding equal to the status bar height keeps the title content below the status bar.
        flTitleLayout.setPadding(0, TitleBar.getStatusBarHeight(), 0, 0);
        tvCreateGroupSave = findViewById(R.id.tv_create_group_save);
    }

    @Override
    protected void initListener() {
        // Both callbacks refuse to create an action mode, so the plate field never shows a
        // selection or paste menu; together with disabled long-click, plate text can only come
        // from the custom keyboard. The insertion callback exists only from API 23.
        etCreateGroupCarNumber.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            etCreateGroupCarNumber.setCustomInsertionActionModeCallback(new ActionModeCallbackInterceptor());
        }
        etCreateGroupCarNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 隐藏系统键盘
                int inputType = etCreateGroupCarNumber.getInputType();
                etCreateGroupCarNumber.setInputType(InputType.TYPE_NULL);

                // The KeyboardUtil is built once, on the first touch, and only that first time
                // calls hideSoftInputMethod; later touches just show the existing keyboard.
                if (keyboardUtil == null) {
                    //创建自定义软键盘对象
                    keyboardUtil = new KeyboardUtil(CreateGroupActivity.this, keyboardView, etCreateGroupCarNumber);
                    keyboardUtil.hideSoftInputMethod();
                    keyboardUtil.showKeyboard();
                } else {
                    //软键盘对象已存在，直接显示
                    keyboardUtil.showKeyboard();
                }
                //恢复inputType
                etCreateGroupCarNumber.setInputType(inputType);
                //这里返回false，表示可以在点击按钮的同时让edittext获得焦点去显示光标，不然无法显示光标
                return false;
            }
        });

        // All four text fields report focus loss to onFocusChange, so moving between them closes
        // the keyboard of the field being left.
        etCreateGroupCarNumber.setOnFocusChangeListener(this);
        etCreateGroupCarType.setOnFocusChangeListener(this);
        etCreateGroupName.setOnFocusChangeListener(this);
        etCreateGroupCarLocation.setOnFocusChangeListener(this);

        // The activity itself is the click listener for these views, and bindClick switches on the
        // clicked view's id.
        ivCreateGroupAddCover.setOnClickListener(this);
        ivCreateGroupDeleteCover.setOnClickListener(this);
        tvCreateGroupCarTime.setOnClickListener(this);
        findViewById(R.id.iv_create_group_car_time).setOnClickListener(this);

        findViewById(R.id.iv_action_bar_back).setOnClickListener(this);
        flCreateGroupAddSchedule.setOnClickListener(this);
        flCreateGroupAddGuide.setOnClickListener(this);
        flCreateGroupAddStudent.setOnClickListener(this);
        tvCreateGroupSave.setOnClickListener(this);
        tvCreateGroupAgency.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode before any menu is built, so
     * the other callbacks have nothing to do.
     */
    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    @Override
    protected void initData() {
        groupInfo = (GroupInfoResponse) getIntent().getSerializableExtra("groupInfo");
        mGroupId = -1;
        // Member views start as TYPE_EDIT. addGuide may override it for the in-charge guide.
        mCurrentType = MemberView.TYPE_EDIT;
        if (groupInfo != null) {
            // The agency cannot be changed for an existing group: the view is greyed, disabled and
            // shows the stored agency name, so mAgency stays null in edit mode.
            tvCreateGroupAgency.setTextColor(0xffd6dbe0);
            tvFinish.setVisibility(View.VISIBLE);
            tvCreateGroupAgency.setEnabled(false);
            tvCreateGroupAgency.setText(groupInfo.getTravelagency_name());
            // Must be assigned before the guide loop below, because addGuide's in-charge rule
            // tests mGroupId against -1.
            mGroupId = groupInfo.getId();
            etCreateGroupName.setText(groupInfo.getGroup_name());
            String coverUrl = groupInfo.getCover();
            if (coverUrl != null && !coverUrl.isEmpty()) {
                ivCreateGroupCover.setVisibility(View.VISIBLE);
                ivCreateGroupDeleteCover.setVisibility(View.VISIBLE);
                ivCreateGroupAddCover.setVisibility(View.GONE);
                GlideUtils.loadImage(this, coverUrl, ivCreateGroupCover);
            }
            etCreateGroupCarNumber.setText(groupInfo.getTour_car_num());
            etCreateGroupCarType.setText(groupInfo.getTour_car_type());
            etCreateGroupCarLocation.setText(groupInfo.getTour_car_start_place());

            // The server time field is parsed by NetworkUtils; when it yields null the time view
            // keeps its initial text.
            Date date = NetworkUtils.getNetworkTime(groupInfo.getTour_cat_pk_time());
            if (date != null) {
                tvCreateGroupCarTime.setText(TimeUtils.getTime(date, "yyyy-MM-dd HH:mm"));
            }

            List<Schedule> scheduleList = groupInfo.getSchedule_list();
            if (scheduleList != null && scheduleList.size() > 0) {
                // Loaded schedules go through addScheduleView, so each one is subject to the same
                // check on the previous row as a row the user adds.
                for (Schedule schedule : scheduleList) {
                    addScheduleView(schedule);
                }
            }

            List<SmallGroup> smallGroupList = groupInfo.getSmall_tourgroup();
            if (smallGroupList != null && smallGroupList.size() > 0) {

                // Guides and students of every small group are merged into one guide list and one
                // student list; an id seen in an earlier small group is dropped, with a toast, by
                // the duplicate checks in addGuide and addStudent.
                for (SmallGroup smallGroup : smallGroupList) {
                    if (smallGroup != null) {

                        List<Guide> guideList = smallGroup.getGuide_list();

                        if (guideList != null && guideList.size() > 0) {
                            for (Guide guide : guideList) {
                                addGuide(guide);
                            }
                        }
                        List<Student> studentList = smallGroup.getStudent_list();
                        if (studentList != null && studentList.size() > 0) {
                            for (Student student : studentList) {
                                addStudent(student);
                            }
                        }
                    }
                }
            }
        } else {
            tvFinish.setVisibility(View.GONE);
            UserInfoSP userInfoSP = UserInfoSP.getInstance(this);
            // Builds the seed guide from the stored user profile and marks it in charge; since
            // mGroupId is still -1, addGuide shows this row as TYPE_SHOW.
            Guide guide = new Guide();
            guide.setNick_name(userInfoSP.getNickName());
            guide.setTel(userInfoSP.getMobile());
            guide.setAvatar(userInfoSP.getAvatar());
            guide.setId(userInfoSP.getId());
            guide.setIf_charge(true);
            addGuide(guide);
        }
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.iv_action_bar_back:
                onBackPressed();
                break;
            case R.id.iv_create_group_add_cover:
                // REQUEST_CODE_GROUP_COVER sends the picked image to the cover branch of
                // onActivityResult.
                MatisseUtils.matisse(this, REQUEST_CODE_GROUP_COVER);
                break;
            case R.id.iv_create_group_delete_cover:
                showDeleteDialog();
                break;
            case R.id.iv_create_group_car_time:
            case R.id.tv_create_group_car_time:
                // The picker opens at whatever time text the field shows now, which is empty
                // before a time is chosen.
                showSelectTimeDialog(tvCreateGroupCarTime.getText().toString());
                break;
            case R.id.tv_create_group_agency:
                showSearchAgencyDialog();
                break;
            case R.id.fl_create_group_add_schedule:
                addScheduleView(null);
                break;
            case R.id.fl_create_group_add_guide:
                showAddGuideDialog();
                break;
            case R.id.fl_create_group_add_student:
                showSearchStudentDialog();
                break;
            case R.id.tv_create_group_save:
                // The presenter collects the form through the View getters below; the confirm
                // dialog guards only the finish action, not saving.
                mPresenter.createGroup();
                break;
            case R.id.tv_finish:
                // The group is finished only after the user confirms; groupFinishSuccess then
                // closes the screen.
                HelpDialog.show(this, "结束后该团将不再显示\n确定结束", new HelpDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        mPresenter.groupFinish();
                    }
                });
                break;
        }
    }


    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }


    /**
     * Chooses the picker's start date and preselected value. Unparseable text gives null, so both
     * become now. A stored time one hour ago is earlier than now, so the range starts at that hour
     * and the old value stays selectable. A stored time one hour ahead leaves the range starting
     * now, with the stored time preselected.
     */
    private void showSelectTimeDialog(String time) {
        Date currentTime = new Date();
        Date settingTime = TimeUtils.getTime(time, "yyyy-MM-dd HH:mm");
        if (settingTime == null) {
            LogUtils.d(TAG, "setting = null");
            settingTime = currentTime;
        } else if (settingTime.getTime() < currentTime.getTime()) {
            // 如果设置的日期比现在的日期还小
            // 那就把设置的时间作为日期选择器开头的日期
            currentTime = settingTime;
        }


        //时间选择器
        //时间范围  开始时间到2050年底
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        Calendar endDate = Calendar.getInstance();
        // The range ends on the last day of 2050.
        endDate.set(2050, Calendar.DECEMBER, 31);

        Calendar setting = Calendar.getInstance();
        setting.setTime(settingTime);
        LogUtils.d(TAG, setting.getTime().toString());

        // The chosen time is written back with the same "yyyy-MM-dd HH:mm" pattern that this
        // method parses, so reopening the picker restores it; the sixth false flag hides seconds.
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tvCreateGroupCarTime.setText(TimeUtils.getTime(date, "yyyy-MM-dd HH:mm"));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})// 显示年月日时分
                .setLabel("年", "月", "日", "时", "分", "")
                .setDate(setting)
                .setRangDate(calendar, endDate)
                .isCenterLabel(false)
                .build();

        pvTime.show();

    }

    /**
     * The dialog is built once and reused; each pick replaces mAgency and the shown name.
     */
    private void showSearchAgencyDialog() {
        if (searchAgencyDialog == null) {
            searchAgencyDialog = new SearchAgencyDialog(this);
            searchAgencyDialog.setOnSearchAgencyListener(new SearchAgencyDialog.OnSearchAgencyListener() {
                @Override
                public void onSearch(Agency agency) {
                    mAgency = agency;
                    tvCreateGroupAgency.setText(agency.getName());
                }
            });
        }
        searchAgencyDialog.show();
    }

    private void showDeleteDialog() {
        // Removal happens only when the user confirms; dismissing the dialog keeps the cover.
        HelpDialog.show(this, "确定删除", new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                deleteCover();
            }
        });
    }

    /**
     * Clearing mGroupCover makes getCover return null, and the visibility swap brings back the add
     * button.
     */
    private void deleteCover() {
        mGroupCover = null;
        ivCreateGroupCover.setVisibility(View.GONE);
        ivCreateGroupDeleteCover.setVisibility(View.GONE);
        ivCreateGroupAddCover.setVisibility(View.VISIBLE);
    }

    /**
     * ImageCompress reports the compressed cover here; only onSuccess acts, so a failed
     * compression leaves the current cover as it was.
     */
    private OnCompressListener<Image> addCoverListener = new OnCompressListener<Image>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Image data) {
            addCover(data);
        }

        @Override
        public void onError() {

        }
    };

    /**
     * A null image clears mGroupCover but leaves the three views as they were.
     */
    private void addCover(Image image) {
        mGroupCover = image;
        if (mGroupCover != null) {
            ivCreateGroupCover.setVisibility(View.VISIBLE);
            ivCreateGroupDeleteCover.setVisibility(View.VISIBLE);
            ivCreateGroupAddCover.setVisibility(View.GONE);
            GlideUtils.loadImage(this, mGroupCover.getUri(), ivCreateGroupCover);
        }
    }

    /**
     * Pairs the first path with the first Uri; returns null when either list is null or empty.
     */
    private Image getImage(List<Uri> mSelected, List<String> mSelectPath) {
        if (mSelected != null && mSelected.size() > 0 && mSelectPath != null && mSelectPath.size() > 0) {
            return new Image(mSelectPath.get(0), mSelected.get(0));
        }
        return null;
    }

    /**
     * Tapping a student row asks the presenter for that member's full data, which comes back
     * through setMemberInfo and opens the edit dialog.
     */
    private View.OnClickListener studentItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MemberView memberView = (MemberView) view;
            Member member = memberView.getMember();
            mPresenter.getMemberInfo(member);
        }
    };

    private void showSearchStudentDialog() {
        // A new search dialog is built on each tap. A found student goes through addStudent's
        // duplicate check, while asking for a new student opens a blank AddStudentDialog.
        SearchStudentDialog searchStudentDialog = new SearchStudentDialog(this);
        searchStudentDialog.setOnSearchStudentListener(new SearchStudentDialog.OnSearchStudentListener() {
            @Override
            public void onAddStudent(Student student) {
                addStudent(student);
            }

            @Override
            public void onNewlyStudent() {
                showAddStudentDialog();
            }
        });
        searchStudentDialog.show();
    }

    /**
     * Each call replaces mAddStudentDialog, so later success callbacks and the crop result act on
     * this newest dialog. A non-null student prefills it for editing; onAdd and onUpdate pass the
     * entered Student to the presenter.
     */
    private void showAddStudentDialog(Student student) {
        mAddStudentDialog = new AddStudentDialog(this);
        mAddStudentDialog.setOnAddMemberListener(new OnAddMemberListener() {
            @Override
            public void onScan() {

            }

            @Override
            public void onAdd(Member data) {
                mPresenter.addStudent((Student) data);
            }

            @Override
            public void onAddAvatar() {
                // REQUEST_CODE_STUDENT_AVATAR sends the picked avatar to the crop step.
                MatisseUtils.matisse(CreateGroupActivity.this, REQUEST_CODE_STUDENT_AVATAR);
            }

            @Override
            public void onUpdate(Member data) {
                mPresenter.updateStudent((Student) data);
            }
        });
        if (student != null) {
            mAddStudentDialog.setStudent(student);
        }
        mAddStudentDialog.show();
    }


    private void showAddStudentDialog() {
        showAddStudentDialog(null);
    }




    /**
     * A student whose id already has a row is refused with a toast; otherwise a row is appended,
     * wired for deletion through onDelete and for taps through studentItemClick.
     */
    private void addStudent(Student data) {
        if (studentExists(data)) {
            toast("该团员已经添加过了");
            return;
        }
        MemberView studentView = new MemberView(this);
        studentView.setOnDeleteListener(this);
        studentView.setType(mCurrentType);
        studentView.setOnClickListener(studentItemClick);

        studentView.setMember(data);
        llCreateGroupStudentList.addView(studentView, memberListParams);
    }

    /**
     * Scans the ids of the current student rows; with rows for ids 3 and 7, a student with id 7
     * returns true and one with id 5 returns false.
     */
    private boolean studentExists(Student student) {
        List<Integer> studentIdList = getCreateGroupStudentIdList();
        if (studentIdList.size() != 0) {
            for (Integer id : studentIdList) {
                if (student.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 扫码2 导游个人二维码
     */
    private void showAddGuideDialog() {

        // Built anew on each tap and kept in mAddGuideDialog, which is where the scanned mobile is
        // delivered.
        mAddGuideDialog = new AddGuideDialog(this);
        mAddGuideDialog.setOnAddMemberListener(new OnAddMemberListener() {
            @Override
            public void onScan() {
                // REQUEST_CODE_ADD_GUIDE sends the scan result back to mAddGuideDialog.
                CaptureActivity.startActivity(CreateGroupActivity.this, REQUEST_CODE_ADD_GUIDE);
            }

            @Override
            public void onAdd(Member data) {
                // A guide entered in the dialog is added to the list at once, through the same
                // duplicate check as loaded guides.
                addGuide((Guide) data);
            }

            @Override
            public void onAddAvatar() {

            }

            @Override
            public void onUpdate(Member data) {

            }
        });
        mAddGuideDialog.show();
    }

    /**
     * A guide whose id already has a row is refused with a toast; otherwise the row gets
     * mCurrentType, or TYPE_SHOW under the in-charge rule below.
     */
    private void addGuide(Guide data) {
        if (guideExists(data)) {
            toast("该导游已经添加过了");
            return;
        }
        MemberView memberView = new MemberView(this);
        memberView.setOnDeleteListener(this);
        memberView.setType(mCurrentType);
        if (data.isIf_charge()) {
            // The in-charge guide gets TYPE_SHOW when the group is still new (id -1), or when that
            // guide is not the logged-in user. Only the current user, as in-charge guide of an
            // existing group, keeps mCurrentType.
            if (mGroupId == -1 || data.getId() != UserInfoSP.getInstance(this).getId()) {
                memberView.setType(MemberView.TYPE_SHOW);
            }
        }
        memberView.setMember(data);
        llCreateGroupGuideList.addView(memberView, memberListParams);
    }

    /**
     * Compares against the ids of the current guide rows only, so a removed guide can be added
     * again.
     */
    private boolean guideExists(Guide guide) {
        List<Integer> guideIdList = getCreateGroupGuideIdList();
        if (guideIdList.size() != 0) {
            for (Integer id : guideIdList) {
                if (guide.getId() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After removal the last remaining row becomes current, whichever row was deleted; with no
     * rows left the next addScheduleView is always allowed.
     */
    private void deleteScheduleView(View view) {
        llCreateGroupScheduleList.removeView(view);
        int childCount = llCreateGroupScheduleList.getChildCount();
        if (childCount > 0) {
            mCurrentEditScheduleView = (EditScheduleView) llCreateGroupScheduleList.getChildAt(childCount - 1);
        } else {
            mCurrentEditScheduleView = null;
        }
    }

    /**
     * The first row is always allowed; later rows need the current row to pass check(), otherwise
     * a toast asks to finish it. A null schedule gives a blank row, and the new row becomes the
     * current one.
     */
    private void addScheduleView(Schedule data) {
        if (mCurrentEditScheduleView == null || mCurrentEditScheduleView.check()) {
            mCurrentEditScheduleView = new EditScheduleView(this);
            if (data != null) {
                mCurrentEditScheduleView.setSchedule(data);
            }
            mCurrentEditScheduleView.setOnDeleteListener(this);
            llCreateGroupScheduleList.addView(mCurrentEditScheduleView);
        } else {
            toast("请完善当前行程");
        }
    }

    @Override
    public void onBackPressed() {
        // While the plate keyboard is showing, back only hides it; the next back leaves the
        // screen.
        if(keyboardUtil != null && keyboardUtil.isShow()){
            keyboardUtil.hideKeyboard();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void onDelete(View view) {
        // The list that contains the view decides how it is removed; schedule rows also re-point
        // mCurrentEditScheduleView. A view found in no list is ignored.
        if (llCreateGroupScheduleList.indexOfChild(view) >= 0) {
            deleteScheduleView(view);
        } else if (llCreateGroupGuideList.indexOfChild(view) >= 0) {
            llCreateGroupGuideList.removeView(view);
        } else if (llCreateGroupStudentList.indexOfChild(view) >= 0) {
            llCreateGroupStudentList.removeView(view);
        }
    }

    @Override
    public void addStudentSuccess(Student data) {
        // Flags the home screen for refresh only when the edited group is the app's current group.
        if (mGroupId == App.getCurrentGroupId()) {
            App.setHomeActivityRefresh(true);
        }

        mAddStudentDialog.dismiss();
        // The new student still passes through the duplicate-id check in addStudent.
        addStudent(data);
    }

    /**
     * These getters are read by the presenter when saving; trimming means a name of only spaces
     * comes back empty. The car time is returned untrimmed in "yyyy-MM-dd HH:mm" form, or empty if
     * never set.
     */
    @Override
    public String getCreateGroupName() {
        return etCreateGroupName.getText().toString().trim();
    }

    @Override
    public String getCreateGroupCarNum() {
        return etCreateGroupCarNumber.getText().toString().trim();
    }

    @Override
    public String getCreateGroupCarType() {
        return etCreateGroupCarType.getText().toString().trim();
    }

    @Override
    public String getCreateGroupCarLocation() {
        return etCreateGroupCarLocation.getText().toString().trim();
    }

    @Override
    public String getCreateGroupCarTime() {
        return tvCreateGroupCarTime.getText().toString();
    }

    @Override
    public int getCreateGroupTravelagencyId() {
        // Returns -1 when no agency was picked in this session, which is always the case in edit
        // mode.
        return mAgency != null ? mAgency.getId() : -1;
    }

    @Override
    public List<Schedule> getCreateGroupItineraryList() {
        // Returns null rather than an empty list when there are no schedule rows; otherwise
        // schedules are in row order.
        List<Schedule> scheduleList = null;
        int count = llCreateGroupScheduleList.getChildCount();
        if (count != 0) {
            scheduleList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                EditScheduleView editItineraryView = (EditScheduleView) llCreateGroupScheduleList.getChildAt(i);
                Schedule schedule = editItineraryView.getSchedule();
                scheduleList.add(schedule);
            }
        }
        return scheduleList;
    }

    @Override
    public List<Integer> getCreateGroupGuideIdList() {
        return getMemberIdList(llCreateGroupGuideList);
    }

    /**
     * Every child is cast to MemberView; rows without a member are skipped. The result is never
     * null and may be empty.
     */
    private List<Integer> getMemberIdList(LinearLayout linearLayout) {
        List<Integer> idList = new ArrayList<>();
        int childCount = linearLayout.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                MemberView memberView = (MemberView) linearLayout.getChildAt(i);
                Member member = memberView.getMember();
                if (member != null) {
                    idList.add(member.getId());
                }
            }
        }
        return idList;
    }

    @Override
    public List<Integer> getCreateGroupStudentIdList() {
        return getMemberIdList(llCreateGroupStudentList);
    }

    @Override
    public Image getCover() {
        // Null both when no cover is set and when the cover only came from the stored URL.
        return mGroupCover;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public void createSuccess() {
        toast("创建成功");
        // Leaves the screen at once: onBackPressed would only close an open plate keyboard.
        finish();
    }

    @Override
    public void updateSuccess() {
        toast("更新成功");
        finish();
    }

    @Override
    public void groupFinishSuccess() {
        finish();
    }

    @Override
    public void setMemberInfo(Member data) {
        // Only Student data opens the edit dialog; other member types are ignored.
        if (data instanceof Student) {
            showAddStudentDialog((Student) data);
        }
    }

    @Override
    public void updateStudentSuccess(Student student) {
        // Same home-refresh rule as addStudentSuccess.
        if (mGroupId == App.getCurrentGroupId()) {
            App.setHomeActivityRefresh(true);
        }
        // Replaces only the first row whose member has the same id. The old row's equipment number
        // is copied into the returned student first, so the row keeps that value.
        for (int i = 0; i < llCreateGroupStudentList.getChildCount(); i++) {
            MemberView memberView = (MemberView) llCreateGroupStudentList.getChildAt(i);
            if (memberView.getMember().getId() == student.getId()) {
                Student member = (Student) memberView.getMember();
                student.setEquipment_num(member.getEquipment_num());
                memberView.setMember(student);
                break;
            }
        }
        mAddStudentDialog.dismiss();
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Acts only on focus loss. The plate field hides the custom keyboard if one exists; any
        // other field hides the system IME.
        if (!b) {
            if (view == etCreateGroupCarNumber) {
                if (keyboardUtil != null) {
                    keyboardUtil.hideKeyboard();
                }
            } else {
                // 关闭键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }


    /**
     * Writes the crop into a new file named by the current time in milliseconds, under the avatar
     * folder. imageUri is kept in a field because the result for REQUEST_CODE_CROP_PHOTO reads it.
     */
    private void startPhotoZoom(Uri uri) {
        // mkdirs and the file setup do not stop on failure: an IOException is printed and the crop
        // still starts with this file as output.
        File fileDir = new File(Config.SETTING_STUDENT_AVATAR_PATH);
        fileDir.mkdirs();// 创建文件夹
        File file = new File(fileDir, System.currentTimeMillis() + ".jpg");
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageUri = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // 获取文件的Uri
        intent.setDataAndType(uri, "image/*");
        //给目标应用一个临时授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Grants the crop activity read access to the source Uri on API 26 and above.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", true);
        intent.putExtra("scale", true);
        //设置宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // 输出图片大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        // With no returned bitmap, the crop is written only to imageUri, which is why the result
        // branch reads that field instead of the intent.
        intent.putExtra("return-data", false);// 不需要数据返回（不用Bitmap保存）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 图片输出地址
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // REQUEST_CODE_CROP_PHOTO is handled in onActivityResult, which hands imageUri to the
        // student dialog.
        startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results fall through silently, so a cancelled scan, pick or crop changes
        // nothing.
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_GUIDE) {
                //处理扫描结果（在界面上显示）
                String scanResult = data.getExtras().getString("result");
                // The scan result is Base64-decoded into text that is filled in as the guide's
                // mobile number. A missing result or one that is no Base64 is refused.
                String mobile;
                try {
                    // Base64.decode throws IllegalArgumentException on bad input, and a null
                    // scanResult is caught as NullPointerException; both end with a toast and no
                    // change to the dialog.
                    mobile = new String(Base64.decode(scanResult, Base64.DEFAULT));
                } catch (IllegalArgumentException | NullPointerException e) {
                    toast("不是导游二维码");
                    return;
                }
                mAddGuideDialog.setMobile(mobile);
            } else if (requestCode == REQUEST_CODE_GROUP_COVER) {
                // Only the first picked image is compressed; the result reaches addCoverListener,
                // which sets the cover.
                List<Image> images = MatisseUtils.obtainImageResult(data);
                if (images != null && images.size() > 0) {
                    ImageCompress.with(this).load(images.get(0)).setOnCompressListener(addCoverListener).ignoreBy(200).build().start();
                }
            } else if (requestCode == REQUEST_CODE_STUDENT_AVATAR) {

                List<Image> images = MatisseUtils.obtainImageResult(data);
                if (images != null && images.size() > 0) {
                    // The first picked avatar goes to cropping first; the dialog gets the image
                    // only after the crop returns.
                    startPhotoZoom(images.get(0).getUri());
                }
            } else if (requestCode == REQUEST_CODE_CROP_PHOTO) {
                // The avatar is the crop file made in startPhotoZoom, passed to the newest student
                // dialog.
                mAddStudentDialog.setAvatar(imageUri);
            }
        }
    }
}
