/*
 * Lets the user look up a travel agency by an 11-character phone number, shows the match in a card
 * and hands it to a listener on confirm. Typing calls search, which posts the number to the
 * server, and the callback routes the reply to success or error. success stores the agency in
 * mAgency and calls updateAgency, which redraws the card and the confirm button from that field.
 * The delete icon clears mAgency through the same updateAgency path, so the card and the confirm
 * state always follow mAgency.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Agency;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.AgencySearchResponse;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.utils.GlideUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class SearchAgencyDialog extends BaseDialog {
    private EditText etAgency;
    private FrameLayout flAgencyLayout;
    private ImageView ivLogo, ivDelete;
    private TextView tvName, tvPhone;
    private TextView tvConfirm;
    /**
     * The agency currently shown in the card; null means no card and a disabled confirm button
     * once updateAgency has run.
     */
    private Agency mAgency;
    private OnSearchAgencyListener mOnSearchAgencyListener;

    public SearchAgencyDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_search_agency;
    }

    @Override
    protected void initView() {
        DialogTitleBar titleBar = (DialogTitleBar) findViewById(R.id.dialog_title_bar);
        titleBar.setTitle("选择旅行社");
        titleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });

        etAgency = (EditText) findViewById(R.id.et_dialog_search_agency);
        flAgencyLayout = (FrameLayout) findViewById(R.id.fl_agency_layout);
        ivLogo = (ImageView) findViewById(R.id.iv_agency_logo);
        tvName = (TextView) findViewById(R.id.tv_agency_name);
        tvPhone = (TextView) findViewById(R.id.tv_agency_phone);
        ivDelete = (ImageView) findViewById(R.id.iv_agency_delete);
        ivDelete.setOnClickListener(this);
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_search_agency_confirm);
        tvConfirm.setOnClickListener(this);
        etAgency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search runs only when the trimmed text is exactly 11 characters: typing the
                // 11th digit searches, a 12th does not, and deleting back to 11 searches again.
                String content = etAgency.getText().toString().trim();
                if (content.length() == 11) {
                    search(content);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void search(final String content) {
        // The number goes out as the "phone" form field with the shared headers, and each
        // qualifying edit sends its own request.
        OkHttpUtils
                .post()
                .url("https://app-server.example/api/agency_search/")
                .addParams("phone", content)
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<AgencySearchResponse>(AgencySearchResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        error(NetworkUtils.ERROR_CODE_ERROR);
                    }

                    @Override
                    public void onResponse(AgencySearchResponse response, int id) {
                        // A null body counts as the generic error. A reply with a non-success code
                        // is passed on so that error can look up its message.
                        if (response != null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                success(response.getAgency());
                            } else {
                                error(code);
                            }
                        } else {
                            error(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }
                });
    }

    private void success(Agency agency) {
        // A reply with no agency only shows a toast, so any agency found earlier stays in mAgency
        // and on the card.
        if (agency == null) {
            Toast.makeText(mContext, "未搜索到", Toast.LENGTH_SHORT).show();
        } else {
            mAgency = agency;
            updateAgency();
        }
    }

    private void updateAgency() {
        // The confirm button is enabled only while there is an agency to hand over.
        tvConfirm.setEnabled(mAgency != null);
        if (mAgency == null) {
            flAgencyLayout.setVisibility(View.GONE);
        } else {
            flAgencyLayout.setVisibility(View.VISIBLE);
            GlideUtils.loadCircleImage(mContext, mAgency.getCover(), R.drawable.icon_avatar_def, ivLogo);
            tvName.setText(mAgency.getName());
            tvPhone.setText(mAgency.getTel());
        }
    }

    private void error(int code) {
        // Codes with no entry in the ERROR_CODE map are dropped without any message.
        String errorMsg = NetworkUtils.ERROR_CODE.get(code);
        if (errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            // The listener receives whatever mAgency holds, and the dialog closes whether or not a
            // listener is set.
            case R.id.tv_dialog_search_agency_confirm:
                if (mOnSearchAgencyListener != null) {
                    mOnSearchAgencyListener.onSearch(mAgency);
                }
                dismiss();
                break;
            case R.id.iv_agency_delete:
                // Clears the selection and lets updateAgency hide the card and disable confirm.
                mAgency = null;
                updateAgency();
                break;
        }
    }

    public void setOnSearchAgencyListener(OnSearchAgencyListener listener) {
        mOnSearchAgencyListener = listener;
    }

    public interface OnSearchAgencyListener {
        void onSearch(Agency agency);
    }
}
