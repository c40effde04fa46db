/*
 * Shows a one-off message dialog with two buttons, built and displayed in one call through the
 * static show. Either button dismisses it, and only the confirm button calls the optional
 * listener.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsarel.yanxue.R;

public class HelpDialog extends BaseDialog {

    private TextView tvMessage;

    private OnConfirmListener mOnConfirmListener;

    /**
     * Private, so instances come only from the static show, which builds a new dialog on every
     * call.
     */
    private HelpDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_help;
    }

    @Override
    protected void initView() {
        //事件监听
        findViewById(R.id.tv_delete_dialog_clear).setOnClickListener(this);
        findViewById(R.id.tv_delete_dialog_confirm).setOnClickListener(this);
        tvMessage = findViewById(R.id.tv_help_dialog_message);
    }

    @Override
    protected void bindView(View v) {
        // Runs before dispatch, so every click wired to this dialog closes it. The clear button
        // does nothing else.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_delete_dialog_confirm:
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirm();
                }
                break;
        }
    }

    public static void show(Context context, String message, OnConfirmListener listener) {
        HelpDialog mHelpDialog = new HelpDialog(context);
        // tvMessage already exists here because initView ran inside the constructor.
        mHelpDialog.setMessage(message);
        mHelpDialog.setOnConfirmListener(listener);
        mHelpDialog.show();
    }

    private void setMessage(String message) {
        tvMessage.setText(message);
    }


    /**
     * 确认按钮点击事件回调
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.mOnConfirmListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
