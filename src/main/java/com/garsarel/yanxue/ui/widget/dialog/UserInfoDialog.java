/*
 * Shows a full-width dialog at the bottom of the screen with a QR code made from the stored mobile
 * number, plus edit, help, logout and dismiss actions. initView Base64-encodes the mobile number
 * and draws it as a bitmap. Each click first closes the dialog and then, for the three named
 * actions, calls the matching listener method. The dismiss button has no case of its own, so it
 * only closes the dialog.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.utils.CreateQRcodeImage;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.UserInfoSP;

public class UserInfoDialog extends BaseDialog {
    private static final String TAG = "UserInfoDialog";
    private OnUserInfoDialogListener mOnUserInfoDialogListener;
    private ImageView dialogUserInfoQrcode;

    public UserInfoDialog(Context context) {
        super(context, R.style.userInfoDialogStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_user_info;
    }

    @Override
    protected void initView() {
        findViewById(R.id.dialog_user_info_edit).setOnClickListener(this);
        findViewById(R.id.dialog_user_info_help).setOnClickListener(this);
        findViewById(R.id.dialog_user_info_logout).setOnClickListener(this);
        findViewById(R.id.dialog_user_info_dismiss).setOnClickListener(this);
        dialogUserInfoQrcode = (ImageView) findViewById(R.id.dialog_user_info_qrcode);
        // The QR code holds the Base64 text of the mobile number's bytes in the default charset,
        // not the digits themselves. With Base64.DEFAULT that text ends in a newline.
        String content = Base64.encodeToString(UserInfoSP.getInstance(mContext).getMobile().getBytes(), Base64.DEFAULT);
        final Bitmap bitmap = CreateQRcodeImage.create(content);
        dialogUserInfoQrcode.setImageBitmap(bitmap);
    }

    @Override
    protected void bindView(View v) {
        // Dismissing before the switch means every button closes the dialog, and each listener
        // call runs after the dialog is gone.
        dismiss();
        switch (v.getId()) {
            case R.id.dialog_user_info_edit:
                if (mOnUserInfoDialogListener != null) {
                    mOnUserInfoDialogListener.onEdit();
                }
                break;
            case R.id.dialog_user_info_help:
                if (mOnUserInfoDialogListener != null) {
                    mOnUserInfoDialogListener.onHelp();
                }
                break;
            case R.id.dialog_user_info_logout:
                if (mOnUserInfoDialogListener != null) {
                    mOnUserInfoDialogListener.onLogout();
                }
                break;
        }
    }

    @Override
    public void show() {
        // Widens the window and pins it to the bottom before showing, in the same way as the group
        // picker.
        fitScreenWidth();
        mDialog.show();
    }

    private void fitScreenWidth() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = DensityUtil.getScreenWidth();
        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(p);     //设置生效
    }


    public void setOnUserInfoDialogListener(OnUserInfoDialogListener listener) {
        mOnUserInfoDialogListener = listener;
    }

    public interface OnUserInfoDialogListener {
        void onEdit();

        void onHelp();

        void onLogout();
    }
}
