/*
 * Collects a student's name, identity number, up to three parent phone numbers and an optional
 * avatar, and passes the result to OnAddMemberListener as a new or updated Student. Parent phone
 * rows 2 and 3 are shown by tapping the add label of the row before. setStudent preloads an
 * existing student and reveals as many rows as it has numbers. Avatar picking is delegated through
 * onAddAvatar, and setAvatar is the way a picked image enters the dialog. Confirm builds a fresh
 * Student from the fields each time, and it calls onUpdate instead of onAdd only after setStudent
 * has been called.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.ui.widget.OnAddMemberListener;
import com.garsarel.yanxue.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：添加学生
 */

public class AddStudentDialog extends BaseDialog {

    private EditText etAddStudentName;
    private EditText etAddStudentNum;
    private RelativeLayout rlAddStudentParentMobile1;
    private EditText etAddStudentParentMobile1;
    private TextView tvAddStudentParentMobile1;
    private RelativeLayout rlAddStudentParentMobile2;
    private EditText etAddStudentParentMobile2;
    private TextView tvAddStudentParentMobile2;
    private RelativeLayout rlAddStudentParentMobile3;
    private EditText etAddStudentParentMobile3;

    private TextView tvAddStudentConfirm;
    private ImageView ivAddStudentAvatar;
    private ImageView ivStudentAvatar;
    private ImageView ivDeleteStudentAvatar;
    private OnAddMemberListener mOnAddMemberListener;

    /**
     * Set only by setStudent, and a non-null value switches confirm from onAdd to onUpdate. None
     * of its fields are copied into the Student that confirm builds, except through the text
     * fields it filled.
     */
    private Student mStudent;
    /**
     * Locally picked image, set by setAvatar and cleared by deleteAvatar. It is the only avatar
     * that createStudent passes on. A remote avatar shown by setStudent never lands here.
     */
    private Uri mAvatar;

    public AddStudentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_add_student;
    }

    @Override
    protected void initView() {
        DialogTitleBar mDialogTitleBar = findViewById(R.id.dialog_title_bar);
        mDialogTitleBar.setTitle("添加团员");
        mDialogTitleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        etAddStudentName = (EditText) findViewById(R.id.et_add_student_name);
        etAddStudentNum = (EditText) findViewById(R.id.et_add_student_num);
        rlAddStudentParentMobile1 = (RelativeLayout) findViewById(R.id.rl_add_student_parent_mobile1);
        etAddStudentParentMobile1 = (EditText) findViewById(R.id.et_add_student_parent_mobile1);
        tvAddStudentParentMobile1 = (TextView) findViewById(R.id.tv_add_student_parent_mobile1);
        rlAddStudentParentMobile2 = (RelativeLayout) findViewById(R.id.rl_add_student_parent_mobile2);
        etAddStudentParentMobile2 = (EditText) findViewById(R.id.et_add_student_parent_mobile2);
        tvAddStudentParentMobile2 = (TextView) findViewById(R.id.tv_add_student_parent_mobile2);
        rlAddStudentParentMobile3 = (RelativeLayout) findViewById(R.id.rl_add_student_parent_mobile3);
        etAddStudentParentMobile3 = (EditText) findViewById(R.id.et_add_student_parent_mobile3);

        tvAddStudentConfirm = (TextView) findViewById(R.id.tv_add_student_confirm);
        tvAddStudentConfirm.setOnClickListener(this);
        ivAddStudentAvatar = (ImageView) findViewById(R.id.iv_add_student_avatar);
        ivStudentAvatar = findViewById(R.id.iv_student_avatar);
        ivDeleteStudentAvatar = findViewById(R.id.iv_student_avatar_delete);
        ivAddStudentAvatar.setOnClickListener(this);
        ivDeleteStudentAvatar.setOnClickListener(this);
        tvAddStudentParentMobile1.setOnClickListener(this);
        tvAddStudentParentMobile2.setOnClickListener(this);
    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            case R.id.iv_add_student_avatar:
                if (mOnAddMemberListener != null) {
                    mOnAddMemberListener.onAddAvatar();
                }
                break;
            case R.id.iv_student_avatar_delete:
                deleteAvatar();
                break;
            case R.id.tv_add_student_confirm:
                createStudent();
                break;
            // Each add label hides itself and reveals the next row, so there are at most three
            // number rows. No click in this dialog hides a row again.
            case R.id.tv_add_student_parent_mobile1:
                tvAddStudentParentMobile1.setVisibility(View.GONE);
                rlAddStudentParentMobile2.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_add_student_parent_mobile2:
                tvAddStudentParentMobile2.setVisibility(View.GONE);
                rlAddStudentParentMobile3.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    /**
     * Restores the add button and drops mAvatar, so the next confirm sends no edited avatar. It
     * also hides a remote avatar shown by setStudent, but that only changes the view.
     */
    private void deleteAvatar() {
        ivAddStudentAvatar.setVisibility(View.VISIBLE);
        ivStudentAvatar.setVisibility(View.GONE);
        ivDeleteStudentAvatar.setVisibility(View.GONE);

        mAvatar = null;
    }

    /**
     * Empty name or number fields pass through as empty strings. The dialog stays open after the
     * callback.
     */
    private void createStudent() {
        Student student = new Student();
        student.setNick_name(etAddStudentName.getText().toString().trim());
        student.setDentity_card(etAddStudentNum.getText().toString().trim());
        String mobile1 = etAddStudentParentMobile1.getText().toString().trim();
        String mobile2 = etAddStudentParentMobile2.getText().toString().trim();
        String mobile3 = etAddStudentParentMobile3.getText().toString().trim();
        // Compacts the non-empty numbers to the front so blank rows leave no gaps. For example,
        // with row 1 empty, row 2 "A" and row 3 "B": parent_tel is A, parent_tel1 is B, and
        // parent_tel2 is left unset.
        List<String> mobileList = new ArrayList<>();
        if (!mobile1.isEmpty())
            mobileList.add(mobile1);
        if (!mobile2.isEmpty())
            mobileList.add(mobile2);
        if (!mobile3.isEmpty())
            mobileList.add(mobile3);
        if (mobileList.size() > 0)
            student.setParent_tel(mobileList.get(0));
        if (mobileList.size() > 1)
            student.setParent_tel1(mobileList.get(1));
        if (mobileList.size() > 2)
            student.setParent_tel2(mobileList.get(2));
        // Without a locally picked image, the Student's edit avatar stays unset.
        if(mAvatar != null)
            student.setEditAvatar(mAvatar);
        if (mOnAddMemberListener != null) {
            if (mStudent == null) {
                mOnAddMemberListener.onAdd(student);
            } else {
                mOnAddMemberListener.onUpdate(student);
            }
        }
    }

    /**
     * 添加成员点击事件回调
     */
    public void setOnAddMemberListener(OnAddMemberListener listener) {
        this.mOnAddMemberListener = listener;
    }

    /**
     * A null Uri is ignored, which keeps the current avatar state. Otherwise the image is loaded
     * as a circle, and the add button is swapped for the preview and its delete icon.
     */
    public void setAvatar(Uri image) {
        if (image != null) {
            mAvatar = image;
            GlideUtils.loadCircleImage(mContext, image, ivStudentAvatar);

            ivAddStudentAvatar.setVisibility(View.GONE);
            ivStudentAvatar.setVisibility(View.VISIBLE);
            ivDeleteStudentAvatar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the dialog into update mode and fills the fields. Numbers are compacted as in
     * createStudent, and rows 2 and 3 are first hidden, then shown to match the count. One number
     * fills row 1 only. Two numbers also reveal row 2 and hide its add label. Three numbers reveal
     * both extra rows and hide both add labels.
     */
    public void setStudent(Student student) {
        this.mStudent = student;

        String avatar = student.getAvatar();
        // A null or empty URL keeps the add button visible, so the avatar views change only when
        // there is an image to show.
        if (avatar != null && !avatar.isEmpty()) {
            GlideUtils.loadCircleImage(mContext, student.getAvatar(), R.drawable.icon_avatar_def, ivStudentAvatar);
            ivAddStudentAvatar.setVisibility(View.GONE);
            ivStudentAvatar.setVisibility(View.VISIBLE);
            ivDeleteStudentAvatar.setVisibility(View.VISIBLE);
        }
        etAddStudentName.setText(student.getNick_name());
        etAddStudentNum.setText(student.getDentity_card());
        String mobile1 = student.getParent_tel();
        String mobile2 = student.getParent_tel1();
        String mobile3 = student.getParent_tel2();
        List<String> mobileList = new ArrayList<>();
        if (!mobile1.isEmpty())
            mobileList.add(mobile1);
        if (!mobile2.isEmpty())
            mobileList.add(mobile2);
        if (!mobile3.isEmpty())
            mobileList.add(mobile3);
        rlAddStudentParentMobile2.setVisibility(View.GONE);
        rlAddStudentParentMobile3.setVisibility(View.GONE);
        if (mobileList.size() == 1) {
            etAddStudentParentMobile1.setText(mobileList.get(0));
        } else if (mobileList.size() == 2) {
            etAddStudentParentMobile1.setText(mobileList.get(0));
            etAddStudentParentMobile2.setText(mobileList.get(1));

            tvAddStudentParentMobile1.setVisibility(View.GONE);
            rlAddStudentParentMobile2.setVisibility(View.VISIBLE);
        } else if (mobileList.size() == 3) {
            etAddStudentParentMobile1.setText(mobileList.get(0));
            etAddStudentParentMobile2.setText(mobileList.get(1));
            etAddStudentParentMobile3.setText(mobileList.get(2));

            tvAddStudentParentMobile1.setVisibility(View.GONE);
            tvAddStudentParentMobile2.setVisibility(View.GONE);
            rlAddStudentParentMobile2.setVisibility(View.VISIBLE);
            rlAddStudentParentMobile3.setVisibility(View.VISIBLE);
        }
    }
}
