/*
 * Shows one member's profile and lets the user call a number, open a location, scan a device and
 * toggle an absence flag, passing each action out through OnMemberInfoDialogListener. setMember
 * fills the shared header (avatar, name, gender and absence check box). It then switches the body
 * to a student layout or a guide layout based on the member's runtime class, hiding the other set
 * of views. The member given to setMember is kept and later edited in place when the absence flag
 * changes, so it must be set before the confirm button is used.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import com.garsarel.yanxue.utils.GlideUtils;

public class MemberInfoDialog extends BaseDialog {

    private ImageView ivMemberAvatar;
    private TextView tvMemberName;
    private TextView tvMemberGender;
    private CheckBox cbMemberHoliday;

    private TextView tvStudentNumber;
    private LinearLayout llStudentAddDevice;
    private LinearLayout llStudentDeviceInfo;
    private TextView tvStudentDeviceNum;
    private TextView tvStudentReviseDevice;
    private LinearLayout llStudentParentMobile;
    private TextView tvStudentParentMobile1;
    private TextView tvStudentParentMobile2;
    private TextView tvStudentParentMobile3;
    private FrameLayout flStudentLocation;

    private TextView tvGuideAge;
    private LinearLayout llGuideMobile;
    private TextView tvGuideMobile;
    private LinearLayout llGuideDesc;
    private TextView tvGuideDesc;

    /**
     * Set by setMember. The confirm branch reads and writes it, and getStudent returns it when it
     * is a Student.
     */
    private Member mMember;

    private OnMemberInfoDialogListener mOnMemberInfoDialogListener;

    public MemberInfoDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_member_info;
    }

    @Override
    protected void initView() {
        ivMemberAvatar = (ImageView) findViewById(R.id.iv_dialog_member_avatar);
        tvMemberName = (TextView) findViewById(R.id.tv_dialog_member_name);
        tvMemberGender = (TextView) findViewById(R.id.tv_dialog_member_gender);
        cbMemberHoliday = (CheckBox) findViewById(R.id.cb_dialog_member_holiday);
        findViewById(R.id.iv_dialog_member_dismiss).setOnClickListener(this);

        tvStudentNumber = (TextView) findViewById(R.id.tv_dialog_student_number);
        llStudentAddDevice = (LinearLayout) findViewById(R.id.ll_dialog_student_add_device);
        llStudentAddDevice.setOnClickListener(this);
        llStudentDeviceInfo = (LinearLayout) findViewById(R.id.ll_dialog_student_device_info);
        llStudentDeviceInfo.setOnClickListener(this);
        tvStudentDeviceNum = (TextView) findViewById(R.id.tv_dialog_student_device_num);
        tvStudentReviseDevice = (TextView) findViewById(R.id.tv_dialog_student_revise_device);

        llStudentParentMobile = (LinearLayout) findViewById(R.id.ll_dialog_student_parent_mobile);
        tvStudentParentMobile1 = (TextView) findViewById(R.id.tv_dialog_student_parent_mobile1);
        tvStudentParentMobile1.setOnClickListener(this);
        tvStudentParentMobile2 = (TextView) findViewById(R.id.tv_dialog_student_parent_mobile2);
        tvStudentParentMobile2.setOnClickListener(this);
        tvStudentParentMobile3 = (TextView) findViewById(R.id.tv_dialog_student_parent_mobile3);
        tvStudentParentMobile3.setOnClickListener(this);
        flStudentLocation = (FrameLayout) findViewById(R.id.fl_dialog_student_location);
        flStudentLocation.setOnClickListener(this);

        tvGuideAge = (TextView) findViewById(R.id.tv_dialog_guide_age);
        llGuideMobile = (LinearLayout) findViewById(R.id.ll_dialog_guide_mobile);
        tvGuideMobile = (TextView) findViewById(R.id.tv_dialog_guide_mobile);
        tvGuideMobile.setOnClickListener(this);
        llGuideDesc = (LinearLayout) findViewById(R.id.ll_dialog_guide_desc);
        tvGuideDesc = (TextView) findViewById(R.id.tv_dialog_guide_desc);


        findViewById(R.id.tv_member_info_dialog_confirm).setOnClickListener(this);
    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            case R.id.fl_dialog_student_location:
                if (mOnMemberInfoDialogListener != null) {
                    mOnMemberInfoDialogListener.onShowLocation(mMember);
                }
                break;
            case R.id.iv_dialog_member_dismiss:
                dismiss();
                break;
            case R.id.tv_dialog_student_parent_mobile1:
            case R.id.tv_dialog_student_parent_mobile2:
            case R.id.tv_dialog_student_parent_mobile3:
            case R.id.tv_dialog_guide_mobile:
                // The number sent to onCall is read back from the tapped view's text, so it is
                // whatever setStudent or setGuide last displayed there.
                TextView tvMobile = (TextView) v;
                if (mOnMemberInfoDialogListener != null) {
                    mOnMemberInfoDialogListener.onCall(tvMobile.getText().toString());
                }
                break;
            case R.id.ll_dialog_student_add_device:
            // Both device rows lead to the same scan request. setDeviceNum shows the add row when
            // no device number is known and the info row when one is.
            case R.id.ll_dialog_student_device_info:
                if (mOnMemberInfoDialogListener != null) {
                    mOnMemberInfoDialogListener.onScan();
                }
                break;
            case R.id.tv_member_info_dialog_confirm:
                // Only a change is reported. If the box differs from the member's flag, the member
                // object itself is updated and passed to onAbsent, and the dialog stays open. If
                // nothing changed, confirm just closes the dialog.
                boolean absent = cbMemberHoliday.isChecked();
                if (absent != mMember.is_absent()) {
                    mMember.setIs_absent(absent);
                    if (mOnMemberInfoDialogListener != null) {
                        mOnMemberInfoDialogListener.onAbsent(mMember);
                    }
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setMember(Member member) {
        this.mMember = member;
        GlideUtils.loadCircleImage(mContext, member.getAvatar(), R.drawable.icon_avatar_def, ivMemberAvatar);
        tvMemberName.setText(member.getNick_name());

        tvMemberGender.setText(member.getGender());

        // Sex 2 gets the female icon and 1 gets the male icon. Any other value sets no drawable,
        // so the view keeps whatever left-hand icon it already had.
        Drawable drawable = null;
        switch (member.getSex()) {
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.icon_gender_female);
                break;
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.icon_gender_male);
                break;
        }
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // sized to its minimum width and height first; with empty bounds the icon would not
            // show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvMemberGender.setCompoundDrawables(drawable, null, null, null);
        }

        cbMemberHoliday.setChecked(member.is_absent());

        // A member that is neither a Student nor a Guide leaves both view sets at whatever
        // visibility they already had.
        if (member instanceof Student) {
            setStudent((Student) member);
        } else if (member instanceof Guide) {
            setGuide((Guide) member);
        }
    }

    /**
     * Hides every student-only view and shows the guide views before filling in the guide fields.
     */
    private void setGuide(Guide guide) {
        tvStudentNumber.setVisibility(View.GONE);
        llStudentAddDevice.setVisibility(View.GONE);
        llStudentDeviceInfo.setVisibility(View.GONE);
        llStudentParentMobile.setVisibility(View.GONE);
        flStudentLocation.setVisibility(View.GONE);
        tvGuideAge.setVisibility(View.VISIBLE);
        llGuideMobile.setVisibility(View.VISIBLE);

        tvGuideAge.setText(Member.getAge(guide.getAge()));
        tvGuideMobile.setText(guide.getTel());
        String desc = guide.getDesc();
        // A null or empty description hides the whole description row instead of showing a blank
        // line.
        if (desc != null && !desc.isEmpty()) {
            tvGuideDesc.setText(desc);
            llGuideDesc.setVisibility(View.VISIBLE);
        } else {
            llGuideDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the guide-only views and shows the student views. The three parent phone getters must
     * not return null here because isEmpty is called on them directly. An empty number hides its
     * line.
     */
    private void setStudent(Student student) {
        tvGuideAge.setVisibility(View.GONE);
        llGuideMobile.setVisibility(View.GONE);
        llGuideDesc.setVisibility(View.GONE);
        tvStudentNumber.setVisibility(View.VISIBLE);
        llStudentParentMobile.setVisibility(View.VISIBLE);
        flStudentLocation.setVisibility(View.VISIBLE);

        // The device rows are left out of the visibility block above because setDeviceNum shows
        // exactly one of them.
        setDeviceNum(student.getEquipment_num());

        tvStudentNumber.setText(student.getDentity_card());

        String mobile1 = student.getParent_tel();
        if (mobile1.isEmpty()) {
            tvStudentParentMobile1.setVisibility(View.GONE);
        } else {
            tvStudentParentMobile1.setVisibility(View.VISIBLE);
            tvStudentParentMobile1.setText(mobile1);
        }

        String mobile2 = student.getParent_tel1();
        if (mobile2.isEmpty()) {
            tvStudentParentMobile2.setVisibility(View.GONE);
        } else {
            tvStudentParentMobile2.setVisibility(View.VISIBLE);
            tvStudentParentMobile2.setText(mobile2);
        }

        String mobile3 = student.getParent_tel2();
        if (mobile3.isEmpty()) {
            tvStudentParentMobile3.setVisibility(View.GONE);
        } else {
            tvStudentParentMobile3.setVisibility(View.VISIBLE);
            tvStudentParentMobile3.setText(mobile3);
        }
    }

    public void setOnMemberInfoDialogListener(OnMemberInfoDialogListener listener) {
        this.mOnMemberInfoDialogListener = listener;
    }

    public interface OnMemberInfoDialogListener {

        void onCall(String phone);

        void onShowLocation(Member student);

        void onScan();

        void onAbsent(Member member);
    }

    /**
     * Can be called apart from setMember to refresh only the device rows. Null and empty both
     * count as no device and show the add row; otherwise the number goes into the info row, which
     * is shown instead.
     */
    public void setDeviceNum(String deviceNum) {
        if (deviceNum == null || deviceNum.isEmpty()) {
            llStudentAddDevice.setVisibility(View.VISIBLE);
            llStudentDeviceInfo.setVisibility(View.GONE);
        } else {
            tvStudentDeviceNum.setText(deviceNum);
            llStudentAddDevice.setVisibility(View.GONE);
            llStudentDeviceInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the stored member is a guide or any other non-student type, or when
     * setMember has not been called.
     */
    public Student getStudent() {
        if (mMember instanceof Student) {
            return (Student) mMember;
        } else {
            return null;
        }
    }
}
