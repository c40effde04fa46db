/*
 * Shows one group member as a row inflated from view_member: avatar, name, status icon and text,
 * plus either a guide level and mobile or a student number and parent login text, depending on
 * whether the member is a Guide or a Student. setType picks which one of four panels is visible,
 * and setMember fills in the data. setType should come first, because setGuide reads currentType
 * to decide whether a main guide's delete icon shows. setMember always puts back the unknown
 * status icon, and setStatus, which needs a member already set, then refines it. Tapping the
 * delete icon asks for confirmation before the OnDeleteListener receives this view.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.ui.widget.dialog.HelpDialog;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.LogUtils;

public class MemberView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "MemberView";

    /**
     * 查看类型
     */
    public static final int TYPE_SHOW = 0;
    /**
     * 状态类型
     */
    public static final int TYPE_STATUS = 1;
    /**
     * 编辑类型
     */
    public static final int TYPE_EDIT = 2;
    /**
     * 选择类型
     */
    public static final int TYPE_SELECT = 3;
    /**
     * 添加类型
     */
    public static final int TYPE_ADD = 4;


    /**
     * 安全状态
     */
    public static final int MEMBER_STATUS_SAFE = 2;
    /**
     * 不安全状态
     */
    public static final int MEMBER_STATUS_UNSAFE = 3;

    /**
     * Last value given to setType. setGuide reads it, so a later setType does not change the
     * delete icon of a guide that is already bound.
     */
    private int currentType;

    private ImageView ivMemberAvatar;
    private TextView tvMemberName;
    private ImageView ivMemberStatusIcon;
    private ImageView ivMemberGuideLevel;
    private LinearLayout llMemberMobileLayout;
    private TextView tvMemberMobile;
    private FrameLayout flMemberStudentNumber;
    private TextView tvMemberStudentNumber;
    private TextView tvMemberStudentNumberNull;
    private LinearLayout llMemberStatus;
    private ImageView ivMemberDelete;
    private TextView tvMemberStatusText;
    private OnDeleteListener mOnDeleteListener;
    private TextView tvMemberViewStudentParentStatus;
    private FrameLayout flMemberViewEditLayout;
    private FrameLayout flMemberViewShowLayout;
    /**
     * Member last passed to setMember, null until then. getMember returns it, and setStatus reads
     * its absence flag and its class.
     */
    private Member mMember;
    private CheckBox cbMemberViewSelect;

    public MemberView(@NonNull Context context) {
        this(context, null);
    }

    public MemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public MemberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating into this view must happen before initView, since every findViewById there
        // looks up children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_member, this);
        initView();
        initListener();
    }

    private void initView() {
        ivMemberAvatar = (ImageView) findViewById(R.id.iv_member_avatar);
        tvMemberName = (TextView) findViewById(R.id.tv_member_name);
        ivMemberStatusIcon = (ImageView) findViewById(R.id.iv_member_status_icon);
        tvMemberStatusText = (TextView) findViewById(R.id.tv_member_status_text);
        ivMemberGuideLevel = (ImageView) findViewById(R.id.iv_member_guide_level);
        llMemberMobileLayout = (LinearLayout) findViewById(R.id.ll_member_mobile_layout);
        tvMemberMobile = (TextView) findViewById(R.id.tv_member_mobile);
        flMemberStudentNumber = (FrameLayout) findViewById(R.id.fl_member_student_number);
        tvMemberStudentNumber = (TextView) findViewById(R.id.tv_member_student_number);
        tvMemberStudentNumberNull = (TextView) findViewById(R.id.tv_member_student_number_null);
        tvMemberViewStudentParentStatus = (TextView) findViewById(R.id.tv_member_view_student_parent_status);
        llMemberStatus = (LinearLayout) findViewById(R.id.ll_member_status);
        ivMemberDelete = (ImageView) findViewById(R.id.iv_member_delete);
        flMemberViewEditLayout = (FrameLayout) findViewById(R.id.fl_member_view_edit_layout);
        flMemberViewShowLayout = (FrameLayout) findViewById(R.id.fl_member_view_show_layout);
        cbMemberViewSelect = (CheckBox) findViewById(R.id.cb_member_view_select);
    }

    private void initListener() {
        ivMemberDelete.setOnClickListener(this);
    }

    /**
     * 设置类型
     *
     * @param type
     */
    public void setType(int type) {
        // All four panels are hidden first, so changing type leaves at most one visible. For
        // example, TYPE_SHOW then TYPE_SELECT ends with only the checkbox shown, and a value
        // outside 0 to 4 leaves all four hidden.
        currentType = type;
        llMemberStatus.setVisibility(GONE);
        flMemberViewEditLayout.setVisibility(GONE);
        flMemberViewShowLayout.setVisibility(GONE);
        cbMemberViewSelect.setVisibility(GONE);
        switch (type) {
            case TYPE_SHOW:
                flMemberViewShowLayout.setVisibility(VISIBLE);
                break;
            case TYPE_STATUS:
                llMemberStatus.setVisibility(VISIBLE);
                break;
            // Adding and editing share one layout. They differ only in setGuide, where a main
            // guide gets a delete icon under TYPE_ADD.
            case TYPE_ADD:
            case TYPE_EDIT:
                flMemberViewEditLayout.setVisibility(VISIBLE);
                break;
            case TYPE_SELECT:
                cbMemberViewSelect.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置组员
     *
     * @param member
     */
    public void setMember(Member member) {
        // A null member is ignored, so the row keeps whatever it showed before.
        if (member != null) {
            // 选择状态
            cbMemberViewSelect.setChecked(member.isSelected());

            // The member is kept only when non-null. The checkbox above copies its selected flag,
            // which is how SelectMemberView redraws a toggled row.
            mMember = member;

            GlideUtils.loadCircleImage(getContext(),
                    member.getAvatar(),
                    R.drawable.icon_avatar_def,
                    ivMemberAvatar
            );
            tvMemberName.setText(member.getNick_name());

            // Every call resets the icon to the unknown drawable, and only the text differs by
            // absence. The live state comes later from setStatus, which leaves absent members at
            // 离线.
            if (member.is_absent()) {
                // 离线
                ivMemberStatusIcon.setImageResource(R.drawable.member_status_unknown);
                tvMemberStatusText.setText("离线");
            } else {
                // 未开启状态
                ivMemberStatusIcon.setImageResource(R.drawable.member_status_unknown);
                tvMemberStatusText.setText("未开启");
            }

            // A member that is neither a Student nor a Guide keeps the student or guide fields
            // from the previous binding.
            if (member instanceof Student) {
                setStudent((Student) member);
            } else if (member instanceof Guide) {
                setGuide((Guide) member);
            }
        }
    }

    /**
     * 设置老师
     *
     * @param guide
     */
    private void setGuide(Guide guide) {
        // Guides never show a student number or parent login status. A row reused from a student
        // gets its level icon and mobile back.
        LogUtils.d(TAG, "setGuide() = " + guide.getNick_name());
        flMemberStudentNumber.setVisibility(GONE);
        tvMemberViewStudentParentStatus.setVisibility(GONE);
        ivMemberGuideLevel.setVisibility(VISIBLE);
        llMemberMobileLayout.setVisibility(VISIBLE);
        // A main guide shows the delete icon only while adding, so TYPE_EDIT with isIf_charge true
        // hides it, while any other guide always shows it.
        if (guide.isIf_charge()) {
            ivMemberGuideLevel.setImageResource(R.drawable.icon_main_guide);
            if (currentType == TYPE_ADD) {
                ivMemberDelete.setVisibility(VISIBLE);
            } else {
                ivMemberDelete.setVisibility(GONE);
            }
        } else {
            ivMemberGuideLevel.setImageResource(R.drawable.icon_vice_guide);
            ivMemberDelete.setVisibility(VISIBLE);
        }
        tvMemberMobile.setText(guide.getTel());
    }

    /**
     * 设置学生
     *
     * @param student
     */
    private void setStudent(Student student) {
        // Students never show a guide level or mobile. A row reused from a guide gets its student
        // number and parent status back.
        LogUtils.d(TAG, "setStudent() = " + student.getNick_name());
        ivMemberGuideLevel.setVisibility(GONE);
        llMemberMobileLayout.setVisibility(GONE);
        flMemberStudentNumber.setVisibility(VISIBLE);
        tvMemberViewStudentParentStatus.setVisibility(VISIBLE);
        // The parent text and its colour both follow the login flag and are set on every call, so
        // a reused row never keeps the previous student's colour.
        if (student.isParent_is_login()) {
            tvMemberViewStudentParentStatus.setText("家长已登录过");
            tvMemberViewStudentParentStatus.setTextColor(Color.parseColor("#B0BAC5"));
        } else {
            tvMemberViewStudentParentStatus.setText("家长未登录过");
            tvMemberViewStudentParentStatus.setTextColor(Color.parseColor("#FE534E"));
        }
        String deviceNum = student.getEquipment_num();
        // A null or empty equipment number shows the placeholder view instead. Otherwise the
        // number is shown after the 编号： prefix, so A12 becomes 编号：A12.
        if (deviceNum != null && !deviceNum.isEmpty()) {
            tvMemberStudentNumberNull.setVisibility(GONE);
            tvMemberStudentNumber.setVisibility(VISIBLE);
            tvMemberStudentNumber.setText("编号：" + deviceNum);
        } else {
            tvMemberStudentNumberNull.setVisibility(VISIBLE);
            tvMemberStudentNumber.setVisibility(GONE);
        }
    }

    /**
     * 获取组员
     *
     * @return
     */
    public Member getMember() {
        return mMember;
    }

    /**
     * 设置状态
     *
     * @param status
     */
    public void setStatus(int status) {
        // Absent members stay at 离线 whatever status arrives, and a status other than the two
        // constants changes nothing. This must follow setMember because it reads mMember.
        if (!mMember.is_absent()) {
            switch (status) {
                case MEMBER_STATUS_SAFE:
                    ivMemberStatusIcon.setImageResource(R.drawable.member_status_safe);
                    if (mMember instanceof Student) {
                        tvMemberStatusText.setText("正常范围");
                    } else {
                        tvMemberStatusText.setText("在线");
                    }
                    break;
                // Only students have an out-of-range state. For a guide or any other member, the
                // unsafe value is shown as 离线 with the unknown icon.
                case MEMBER_STATUS_UNSAFE:
                    if (mMember instanceof Student) {
                        ivMemberStatusIcon.setImageResource(R.drawable.member_status_unsafe);
                        tvMemberStatusText.setText("超出范围");
                    } else {
                        ivMemberStatusIcon.setImageResource(R.drawable.member_status_unknown);
                        tvMemberStatusText.setText("离线");
                    }
                    break;
            }
        }
    }

    /**
     * 设置删除事件
     *
     * @param listener
     */
    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only the delete icon is registered with this listener in this class.
        switch (v.getId()) {
            case R.id.iv_member_delete: // 删除数据
                showDeleteDialog();
                break;
        }
    }

    /**
     * 显示确认删除窗口
     */
    private void showDeleteDialog() {
        // Deletion is reported only after confirmation, and with no listener set the confirmation
        // does nothing further. The listener gets this view so it can call getMember.
        HelpDialog.show(getContext(), "确定删除", new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                if (mOnDeleteListener != null) {
                    mOnDeleteListener.onDelete(MemberView.this);
                }
            }
        });
    }

    /**
     * 设置选择状态
     */
    public void setSelect() {
        // Toggles the checkbox only. The Member's selected flag is not written, so a later
        // setMember restores the checkbox from the member.
        cbMemberViewSelect.setChecked(!cbMemberViewSelect.isChecked());
    }

    /**
     * 获取选择状态
     *
     * @return
     */
    public boolean isSelect() {
        // Reads the checkbox, which may differ from the Member's flag after setSelect.
        return cbMemberViewSelect.isChecked();
    }

    /**
     * 设置选择
     * @param check
     */
    public void setSelect(boolean check) {
        cbMemberViewSelect.setChecked(check);
    }
}
