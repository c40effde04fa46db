/*
 * Base activity for MVP screens. onCreate sets the translucent status bar, builds the permission
 * manager, inflates the layout, creates and attaches the presenter, then calls the subclass hooks
 * for views, listeners and data in that order. Touch-downs that come within 300 ms of the previous
 * one are swallowed unless a subclass overrides doubleClick. Showing and closing the loading
 * dialog both go through a Handler with a 150 ms delay, and each new toast cancels the previous
 * one. Error codes become toasts, and the not-logged-in code opens the login screen, whose result
 * is routed to loginSuccess or loginError by whether a token was saved.
 */
package com.garsarel.yanxue.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.utils.PermissionManager;
import com.garsarel.yanxue.utils.StatusBarCompatLollipop;
import com.garsarel.yanxue.utils.UserInfoSP;

/**
 * Activity基类。
 * 定义setContentView, 实现基础方法.
 */
public abstract class BaseActivity<P extends BaseContract.BasePresenter> extends
        AppCompatActivity implements BaseContract.BaseView, View.OnClickListener {

    /**
     * Request codes for screens opened for a result; onActivityResult here only acts on
     * REQUEST_CODE_LOGIN, and the other codes get no handling in this class.
     */
    protected static final int REQUEST_CODE_LOGIN = 1;
    protected static final int REQUEST_CODE_ADD_GUIDE = 2;
    protected static final int REQUEST_CODE_GROUP_COVER = 3;
    protected static final int REQUEST_CODE_STUDENT_AVATAR = 4;
    protected static final int REQUEST_CODE_AVATAR = 5;
    protected static final int REQUEST_CODE_PICTURE = 6;
    protected static final int REQUEST_CODE_CROP_PHOTO = 7;

    // 防止按钮重复点击
    private long lastClickTime;

    /**
     * Created lazily on first show and then reused, so the message is swapped instead of building
     * a new dialog.
     */
    private ProgressDialog mProgressDialog;

    protected PermissionManager mPermissionManager;

    protected P mPresenter;

    /**
     * Bound to the looper of the thread that builds the activity; it delays both loading
     * runnables.
     */
    private Handler mHandler = new Handler();

    /**
     * Kept so the next toast can cancel this one instead of queuing behind it.
     */
    private Toast mToast;

    /**
     * One shared instance, so closeLoading can remove a pending show by identity; repeated
     * showLoading calls keep only the latest message.
     */
    private LoadingRunnable mShowLoadingRunnable = new LoadingRunnable();

    private Runnable mCloseLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            closeProgressDialog();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is created and attached before initView and initData, so subclass code in
        // those hooks can already use mPresenter; mPresenter may be null, which the attach and
        // model steps allow.
        super.onCreate(savedInstanceState);

        setBase(true);

        mPermissionManager = new PermissionManager(this);

        // 初始化 ContentView
        setContentView(getLayoutId());

        // 初始化 Presenter
        mPresenter = createPresenter();

        // Presenter 绑定 View
        attachView();

        // 初始化 Model
        initModel();

        // 初始化View
        initView(savedInstanceState);

        // 初始化监听
        initListener();

        // 初始化数据
        initData();
    }

    /**
     * 初始化Model
     */
    private void initModel() {
        if (mPresenter != null) {
            mPresenter.initModel();
        }
    }

    /**
     * 将View与Presenter绑定
     */
    private void attachView() {
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    /**
     * 绑定的点击事件回调
     */
    protected abstract void bindClick(int id);

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        bindClick(resId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // closeProgressDialog skips a finishing activity, so a dialog still showing goes here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 创建、返回一个Presenter.
     *
     * @return Presenter
     */
    protected abstract P createPresenter();

    /**
     * 关联布局id
     *
     * @return layoutId
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     *
     * @param savedInstanceState BundlesavedInstanceState
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();


    /**
     * 防抖动，单击间隔时间
     *
     * @return boolean
     */
    protected boolean doubleClick() {
        // Returning true in a subclass turns off the fast-click filter in dispatchTouchEvent for
        // the whole activity.
        return false;
    }

    /**
     * Activity页面沉浸式
     *
     * @param lightStatusBar boolean
     */
    protected void setBase(boolean lightStatusBar) {
        StatusBarCompatLollipop.translucentStatusBar(this, true, lightStatusBar);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is filtered; returning true consumes the down, so no view gets it and
        // the tap never becomes a click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (doubleClick()) {
                return super.dispatchTouchEvent(ev);
            }
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是不是快速点击 ,每次点击之间间隔300ms。
     *
     * @return false : 不是快速点击
     */
    public boolean isFastDoubleClick() {
        // Example: downs at 1000 ms and 1250 ms give timeD 250, which is at most 300, so the
        // second is dropped; lastClickTime moves to 1250 either way, so steady tapping keeps being
        // dropped.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD <= 300;
    }

    @Override
    public void showLoading(String msg) {
        mShowLoadingRunnable.setMessage(msg);
        // The 150 ms delay means a request that closes within that window never shows the dialog.
        mHandler.postDelayed(mShowLoadingRunnable, 150);
    }

    @Override
    public void closeLoading() {
        // Cancels a show still waiting in the queue. Example: showLoading at 0 ms and closeLoading
        // at 100 ms, so the dialog never appears and the close at 250 ms finds nothing showing.
        mHandler.removeCallbacks(mShowLoadingRunnable);
        mHandler.postDelayed(mCloseLoadingRunnable, 150);
    }

    @Override
    public void toast(String text) {
        showToast(text);
    }

    @Override
    public boolean errorResponse(int code) {
        // Codes missing from the map fall back to the fixed network-error text, so every error
        // shows a toast.
        String errMsg = NetworkUtils.ERROR_CODE.get(code);
        if (errMsg == null) {
            errMsg = "网络异常";
        }
        toast(errMsg);
        boolean result = false;
        // Only ERROR_CODE_NO_LOGIN returns true, after opening the login screen.
        if (code == NetworkUtils.ERROR_CODE_NO_LOGIN) { // 需要重新登录
            login();
            result = true;
        }
        return result;
    }

    protected void login() {
        LoginActivity.startLoginActivity(this, REQUEST_CODE_LOGIN);
    }

    protected abstract void loginSuccess();

    protected abstract void loginError();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login screen's own result code is ignored; a non-empty saved token is the only sign
        // of success.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (UserInfoSP.getInstance(this).getToken().isEmpty()) {
                loginError();
            } else {
                loginSuccess();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 权限申请回调
        mPermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Runs on the UI thread because it can be reached from the Handler runnable; a finishing
     * activity is skipped so no dialog is shown on a dying window.
     */
    private void showProgressDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(BaseActivity.this);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                }
                mProgressDialog.setMessage(msg);
                if (!isFinishing() && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        });
    }

    private void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示短时间
     *
     * @param text 要显示的文本
     */
    private void showToast(final String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
                mToast.show();
            }
        });
    }

    /**
     * Holds the message until the delayed post fires, then shows the dialog with it.
     */
    private class LoadingRunnable implements Runnable {
        private String message;

        @Override
        public void run() {
            showProgressDialog(message);
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
