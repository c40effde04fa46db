/*
 * Asks the user for a set of runtime permissions and reports when all of them are granted.
 * requestPermissions stores a map from permission to display name, checks which are still missing,
 * and either calls the listener at once or starts a system request with REQUEST_CODE. The activity
 * must forward its onRequestPermissionsResult here. The permissions are then rechecked, and if any
 * remain denied a non-cancelable dialog names them and offers to finish the activity or open the
 * app's settings page. Set the listener before requesting, since the all-granted case can call
 * back synchronously.
 */
package com.garsarel.yanxue.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.garsarel.yanxue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 权限管理类
 */
public class PermissionManager {
    /**
     * 请求权限的回调码
     */
    private final static int REQUEST_CODE = 1;
    /**
     * context 上下文环境
     */
    private Activity activity;
    /**
     * 权限管理弹出框
     */
    private AlertDialog mPermissionDialog;
    /**
     * 权限全部授予时的回调接口
     */
    private OnPermissionListener mOnPermissionListener;
    /**
     * 权限与其提示名称的集合
     */
    private HashMap<String, String> mPermissions;
    /**
     * 请求结果中未被授权的权限
     */
    private List<String> deniedPermissions = new ArrayList<>();
    /**
     * 取消按钮：关闭弹出框并结束当前Activity
     */
    @SuppressWarnings("all")
    private DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Refusing ends the activity instead of leaving it running without the permissions.
            activity.finish();
        }
    };
    /**
     * 确定按钮：打开应用程序设置界面
     */
    @SuppressWarnings("all")
    private DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Settings open before the dialog is dismissed and the activity stays open; nothing
            // here rechecks when the user returns, so a new requestPermissions call is needed to
            // see the change.
            startAppSettings();
            dialog.dismiss();
        }
    };

    /**
     * @param context 上下文环境
     */
    public PermissionManager(final Activity context) {
        activity = context;
    }

    /**
     * 请求权限
     *
     * @param permissions 传入用户请求的权限
     */
    public void requestPermissions(HashMap<String, String> permissions) {
        if (permissions != null) {
            mPermissions = permissions;
            // A dialog left over from an earlier denied round is closed before asking again.
            if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
                mPermissionDialog.dismiss();
            }
            String[] initPermission = initPermission();
            // A null result means every permission in the map is already granted, so no system
            // request is made and the listener fires immediately.
            if (initPermission != null) {
                ActivityCompat.requestPermissions(activity, initPermission, REQUEST_CODE);
            } else {
                if (mOnPermissionListener != null) {
                    mOnPermissionListener.onHasPermission();
                }
            }
        }
    }

    /**
     * 处理权限请求结果，有未授权的权限时显示弹出框
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, so the activity can forward every result
        // here. Empty arrays mean the request was interrupted, which counts as a cancellation.
        if (requestCode == REQUEST_CODE && permissions.length > 0) {
            // The list is cleared for each result so that getMessage names only the permissions
            // denied in this round.
            deniedPermissions.clear();
            for (String permission : permissions) {
                // grantResults is not read; each permission's current state is queried instead.
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                showPermissionDialog(getMessage());
            } else {
                if (mOnPermissionListener != null) {
                    mOnPermissionListener.onHasPermission();
                }
            }
        }
    }

    /**
     * 显示申请权限弹出框
     *
     * @param message 提示文字
     */
    private void showPermissionDialog(String message) {
        mPermissionDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.permission_dialog_title))
                .setMessage(message)
                .setNegativeButton(activity.getString(R.string.permission_dialog_negative), negative)
                .setPositiveButton(activity.getString(R.string.permission_dialog_positive), positive)
                .create();
        // Because the dialog is not cancelable, back presses and outside taps cannot close it, and
        // the user must choose one of the two buttons.
        mPermissionDialog.setCancelable(false);
        mPermissionDialog.show();
    }

    /**
     * @return 尚未授权的权限，全部已授权时返回null
     */
    private String[] initPermission() {
        // This local list shadows the field, so checking before a request leaves the previous
        // result's denied list untouched.
        List<String> deniedPermissions = new ArrayList<>();
        Set<String> keySet = mPermissions.keySet();
        // HashMap key order is unspecified, so the system request does not follow the caller's
        // insertion order.
        for (String permission : keySet) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        String[] permissions = null;
        // Returns null rather than an empty array when nothing is missing, which is the value
        // requestPermissions tests for.
        if (deniedPermissions.size() > 0) {
            permissions = new String[deniedPermissions.size()];
            for (int i = 0; i < deniedPermissions.size(); i++) {
                permissions[i] = deniedPermissions.get(i);
            }
        }
        return permissions;
    }

    /**
     * 获得弹出框提示文字
     *
     * @return 提示文字
     */
    private String getMessage() {
        // Callers reach this only with at least one denied permission; with none, trimming the
        // empty string would throw.
        String message = "";
        for (String permission : deniedPermissions) {
            // For denied permissions named Camera and Storage, the loop builds "Camera"、"Storage"、
            // and the substring below drops the trailing separator before the text fills the
            // permission_dialog_message format.
            message += "\"" + mPermissions.get(permission) + "\"" + "\u3001";
        }
        message = message.substring(0, message.length() - 1);
        return activity.getString(R.string.permission_dialog_message, message);
    }

    /**
     * 打开应用程序设置界面，然后用户手动设置程序权限
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 设置权限全部授予时的回调接口
     */
    public void setOnPermissionListener(OnPermissionListener onPermissionListener) {
        mOnPermissionListener = onPermissionListener;
    }

    public interface OnPermissionListener {
        /**
         * 所需权限全部已授权时的回调
         */
        void onHasPermission();
    }

}
