/*
 * Lets the user find a student by an 18-character ID number and then either add that student or
 * ask to create a new one. Typing an 18-character number calls searchStudent, which checks it with
 * IdCardVerification before posting it. The reply goes to success or error. mStudent, the
 * MemberView's visibility and the confirm button's enabled state are always set together, in
 * success and in deleteStudent. Confirm calls onAddStudent with mStudent, the "newly" frame calls
 * onNewlyStudent, and both close the dialog.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.StudentSearchResponse;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.OnDeleteListener;
import com.garsarel.yanxue.utils.IdCardVerification;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.ParseException;

import okhttp3.Call;

public class SearchStudentDialog extends BaseDialog {
    private EditText etStudentNum;
    private MemberView mvStudent;
    private FrameLayout flNewly;
    /**
     * The student found by the last search, or null after a failed search or a delete.
     */
    private Student mStudent;
    private TextView tvConfirm;//确定
    private OnSearchStudentListener mOnSearchStudentListener;

    public SearchStudentDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_search_student;
    }

    @Override
    protected void initView() {
        DialogTitleBar titleBar = (DialogTitleBar) findViewById(R.id.dialog_title_bar);
        titleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        titleBar.setTitle("添加团员");
        etStudentNum = (EditText) findViewById(R.id.et_dialog_search_student_num);
        mvStudent = (MemberView) findViewById(R.id.mv_dialog_search_student_student);
        // Edit mode is set before the delete listener is attached, so the delete action on the
        // member card clears the search result.
        mvStudent.setType(MemberView.TYPE_EDIT);
        mvStudent.setOnDeleteListener(new OnDeleteListener() {
            @Override
            public void onDelete(View view) {
                deleteStudent();
            }
        });
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_search_student_confirm);
        tvConfirm.setOnClickListener(this);
        flNewly = (FrameLayout) findViewById(R.id.fl_dialog_search_student_newly);
        flNewly.setOnClickListener(this);

        etStudentNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search starts only when the trimmed text is exactly 18 characters, so each
                // edit that lands on 18 characters validates again and may send another request.
                String num = etStudentNum.getText().toString().trim();
                if (num.length() == 18) {
                    searchStudent(num);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Validation comes first, so a badly formed number shows a toast and never reaches the server.
     * A valid number is sent as the "phone" form field.
     */
    private void searchStudent(String num) {
        try {
            // A ParseException from the validator gets the same toast as a number that fails
            // validation, and neither is searched.
            if (!IdCardVerification.IDCardValidate(num)) {
                Toast.makeText(mContext, "请输入有效的身份证", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "请输入有效的身份证", Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpUtils
                .post()
                .url("https://app-server.example/api/student_search/")
                .addParams("phone", num)
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<StudentSearchResponse>(StudentSearchResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        error(NetworkUtils.ERROR_CODE_ERROR);
                    }

                    @Override
                    public void onResponse(StudentSearchResponse response, int id) {
                        // A null body is reported as the generic error. A body with any code other
                        // than success goes to error with that code.
                        if (response != null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                success(response.getStudent());
                            } else {
                                error(code);
                            }
                        } else {
                            error(NetworkUtils.ERROR_CODE_ERROR);
                        }
                        if (response!=null&&response.getErr_code()==0){

                        }
                    }
                });
    }

    private void success(Student student) {
        // A null student shows a toast, hides any earlier result and disables confirm.
        if (student == null) {
            Toast.makeText(mContext, "未搜索到", Toast.LENGTH_SHORT).show();
            mStudent = null;
            mvStudent.setVisibility(View.GONE);
            tvConfirm.setEnabled(false);
        } else {
            // The found student fills the member card, which is then shown, and confirm is
            // enabled.
            mStudent = student;
            mvStudent.setVisibility(View.VISIBLE);
            tvConfirm.setEnabled(true);
            mvStudent.setMember(student);
        }
    }

    private void deleteStudent() {
        mStudent = null;
        // Clearing the text fires onTextChanged with length 0, which is not 18, so no search
        // starts.
        etStudentNum.setText("");
        mvStudent.setVisibility(View.GONE);
        tvConfirm.setEnabled(false);

    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            // The listener receives mStudent as it stands, and the dialog closes even when no
            // listener is set.
            case R.id.tv_dialog_search_student_confirm:
                if (mOnSearchStudentListener != null) {
                    mOnSearchStudentListener.onAddStudent(mStudent);
                }
                dismiss();
                break;
            // Leaves the choice of how to create a new student to the listener, then closes.
            case R.id.fl_dialog_search_student_newly:
                if (mOnSearchStudentListener != null) {
                    mOnSearchStudentListener.onNewlyStudent();
                }
                dismiss();
                break;
        }
    }

    private void error(int code) {
        // Codes missing from the ERROR_CODE map show nothing.
        String errorMsg = NetworkUtils.ERROR_CODE.get(code);
        if (errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    public void setOnSearchStudentListener(OnSearchStudentListener listener) {
        this.mOnSearchStudentListener = listener;
    }

    public interface OnSearchStudentListener {
        void onAddStudent(Student student);

        void onNewlyStudent();
    }
}
