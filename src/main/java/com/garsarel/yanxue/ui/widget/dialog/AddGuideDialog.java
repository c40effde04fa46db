/*
 * Shows a full-width dialog where a guide is looked up by phone number and then handed to a
 * listener. Typing into the phone field sends a POST search each time the trimmed text is exactly
 * 11 characters long. The response either fills the member view and enables confirm, or hides the
 * view, disables confirm and shows a toast. Confirm dismisses the dialog and passes the member
 * held by the member view to OnAddMemberListener.onAdd. The scan icon only forwards to onScan, and
 * setMobile feeds the same search path because setting the text fires the watcher.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GuideSearchResponse;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.OnAddMemberListener;
import com.garsarel.yanxue.utils.DensityUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * 描述：添加导游
 */

public class AddGuideDialog extends BaseDialog {
    private final static String TAG = "AddGuideDialog";

    private MemberView mvDialogAddGuide;
    private EditText etDialogAddGuidePhone;
    private TextView tvDialogAddGuideConfirm;

    /**
     * Optional, and every callback site checks it for null. With no listener, scan does nothing
     * and confirm only dismisses.
     */
    private OnAddMemberListener mOnAddMemberListener;

    public AddGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        DialogTitleBar mDialogTitleBar = findViewById(R.id.dialog_title_bar);
        mDialogTitleBar.setTitle("添加导游");
        mDialogTitleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        etDialogAddGuidePhone = findViewById(R.id.et_dialog_add_guide_phone);
        etDialogAddGuidePhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s and trims it, so surrounding spaces are not
                // counted. For example "13800000000" (11 characters) starts a search, while 10 or
                // 12 characters do not. Any edit that leaves exactly 11 characters, such as
                // replacing one digit, sends a new request. Each response updates the view
                // whenever it arrives.
                String phone = etDialogAddGuidePhone.getText().toString().trim();
                if (phone.length() == 11) //11位
                    searchGuide(phone);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mvDialogAddGuide = findViewById(R.id.mv_dialog_add_guide_guide);

        tvDialogAddGuideConfirm = (TextView) findViewById(R.id.tv_dialog_add_guide_confirm);
        tvDialogAddGuideConfirm.setOnClickListener(this);
        findViewById(R.id.iv_dialog_add_guide_scan_qrcode).setOnClickListener(this);
    }

    @Override
    public void show() {
        // The width is written to the window attributes before show, so the dialog opens at screen
        // width. This override replaces BaseDialog.show and calls mDialog.show directly.
        fitScreenWidth();
        mDialog.show();
    }

    /**
     * 设置dialog 宽度与屏幕宽度一直
     */
    private void fitScreenWidth() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参值
        p.width = DensityUtil.getScreenWidth();    //宽度等于屏幕宽度
        window.setAttributes(p);     //设置生效
    }

    /**
     * Asynchronous, with results routed through the GsonCallBack to success or error. A network
     * failure and a null parsed body both map to NetworkUtils.ERROR_CODE_ERROR. Any err_code other
     * than ERROR_CODE_SUCCESS is passed on unchanged.
     */
    private void searchGuide(String phone) {
        OkHttpUtils
                .post()
                .url("https://api.example/api/guide_search/")
                .addParams("phone", phone)
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<GuideSearchResponse>(GuideSearchResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        error(NetworkUtils.ERROR_CODE_ERROR);
                    }

                    @Override
                    public void onResponse(GuideSearchResponse response, int id) {
                        if (response != null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                success(response.getGuide());
                            } else {
                                error(code);
                            }
                        } else {
                            error(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }
                });
    }

    /**
     * A null guide with err_code 0 means no match. In that case an earlier result is hidden and
     * confirm is disabled.
     */
    private void success(Guide guide) {
        if (guide == null) {
            Toast.makeText(mContext, "未搜索到", Toast.LENGTH_SHORT).show();
            mvDialogAddGuide.setVisibility(View.GONE);
            tvDialogAddGuideConfirm.setEnabled(false);
        } else {
            mvDialogAddGuide.setVisibility(View.VISIBLE);
            mvDialogAddGuide.setType(MemberView.TYPE_SHOW);
            mvDialogAddGuide.setMember(guide);
            tvDialogAddGuideConfirm.setEnabled(true);
        }
    }

    /**
     * Looks the code up in NetworkUtils.ERROR_CODE. A code with no message there shows nothing.
     * Either way, the guide view and the confirm button keep their current state.
     */
    private void error(int code) {
        String errorMsg = NetworkUtils.ERROR_CODE.get(code);
        if (errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_add_guide;
    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_add_guide_scan_qrcode:
                if (mOnAddMemberListener != null) {
                    mOnAddMemberListener.onScan();
                }
                break;
            case R.id.tv_dialog_add_guide_confirm:
                // The dialog is dismissed before the listener runs. The member is read back from
                // the view, not from a field, so confirm passes whatever guide the last successful
                // search displayed.
                dismiss();
                if (mOnAddMemberListener != null) {
                    mOnAddMemberListener.onAdd(mvDialogAddGuide.getMember());
                }
                break;
            default:
        }
    }

    /**
     * 添加成员点击事件回调
     */
    public void setOnAddMemberListener(OnAddMemberListener listener) {
        this.mOnAddMemberListener = listener;
    }

    /**
     * Setting the text fires the TextWatcher, so an 11-character mobile starts a search at once.
     */
    public void setMobile(String mobile) {
        etDialogAddGuidePhone.setText(mobile);
    }
}
