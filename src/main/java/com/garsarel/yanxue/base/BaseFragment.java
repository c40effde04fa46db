/*
 * Base fragment for MVP screens with lazy visibility callbacks. onCreate creates and attaches the
 * presenter; the root view is inflated once and kept until onDestroy, and initData runs in
 * onActivityCreated. setUserVisibleHint can arrive before the view exists, so it is ignored until
 * then and replayed from onActivityCreated; onFragmentFirstVisible then fires once until onDestroy
 * resets the flags, and onFragmentVisibleChange reports shown and hidden changes. It also offers a
 * progress dialog, a reused long toast, error-code toasts and a full-screen listener hook.
 */
package com.garsarel.yanxue.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.LogUtils;

/**
 * Fragment基类。
 * 定义setContentView, 实现基础方法。
 */
public abstract class BaseFragment<P extends BaseContract.BasePresenter> extends Fragment
        implements BaseContract.BaseView, View.OnClickListener {
    private static final String TAG = BaseFragment.class.getCanonicalName();

    /**
     * Set back to true in onDestroy, so a recreated fragment reports its first visibility again.
     */
    private boolean isFirstVisible;// 是否第一次可见;
    private boolean isFragmentVisible;// 是否可见;
    private boolean isReuseView;// 是否使用 ReuseView功能;

    /**
     * Cleared only in onDestroy, so if the view is built again before that, the same inflated root
     * is returned.
     */
    private View mRootView; // 缓冲布局
    ProgressDialog mProgressDialog;
    Toast mToast;

    protected OnFullScreenListener mOnFullScreenListener;

    protected P mPresenter;

    /**
     * Returns null before inflation or after onDestroy.
     */
    protected final <T extends View> T findViewById(@IdRes int viewId) {
        return mRootView == null ? null : mRootView.findViewById(viewId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        // 初始化Presenter
        mPresenter = createPresenter();
        // 绑定View Presenter
        attachView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 绑定布局
        inflaterView(inflater, container);
        // 初始化View
        initView(mRootView);
        // 初始化监听
        initListener();

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        // Replays the current hint now that mRootView exists, because an earlier call returned
        // early.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (mRootView == null) {
            LogUtils.d(TAG, "mRootView == null");
            LogUtils.d(TAG, "--------------------------");
            return;
        }

        LogUtils.d(TAG, "getUserVisibleHint() = " + getUserVisibleHint());

        // Example: a true hint before the view is ignored; after the replay,
        // onFragmentFirstVisible runs, then onFragmentVisibleChange(true).
        if (isFirstVisible && getUserVisibleHint()) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }

        if (getUserVisibleHint()) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }

        // Hiding is reported only after a shown state, so a repeated false hint does nothing.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detachView();
        initVariable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports visible again on each resume while the hint is true; it does not check
        // isFragmentVisible, so it can follow a call from setUserVisibleHint.
        if (getUserVisibleHint()) {
            onFragmentVisibleChange(true);
        }
    }

    protected abstract void onFragmentVisibleChange(boolean isVisible);

    /**
     * 初始化变量
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        mRootView = null;
        isReuseView = true;
    }

    /**
     * 创建、返回一个Presenter
     *
     * @return P 泛型
     */
    protected abstract P createPresenter();

    /**
     * 初始化布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initView(View rootView);

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    protected abstract void onFragmentFirstVisible();

    public abstract boolean onBackPressed();

    @Override
    public void showLoading(String msg) {
        showProgressDialog(msg);
    }

    @Override
    public void closeLoading() {
        closeProgressDialog();
    }

    @Override
    public void toast(String text) {
        if (!TextUtils.isEmpty(text)) {
            // One Toast is kept and its text replaced, so quick messages update in place instead
            // of stacking.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mToast == null) {
                        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(text);
                    }
                    mToast.show();
                }
            });
        }
    }

    @Override
    public boolean errorResponse(int code) {
        String errMsg = NetworkUtils.ERROR_CODE.get(code);
        // Unknown codes show nothing; the method returns false for every code.
        if (errMsg != null) {
            toast(errMsg);
        }
        return false;
    }

    /**
     * 绑定的点击事件回到
     */
    protected abstract void bindClick(int id);

    @Override
    public void onClick(View view) {
        final int resId = view.getId();
        bindClick(resId);
    }

    private void attachView() {
        if (mPresenter != null) mPresenter.attachView(this);
    }

    private void detachView() {
        if (mPresenter != null) mPresenter.detachView();
    }

    /**
     * 绑定视图
     */
    private void inflaterView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflates only when no cached root exists, with attachToRoot false so the framework adds
        // it to the container.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
    }

    /**
     * Called directly with no thread switch, so it must run on the UI thread; the dialog is built
     * once and reused.
     */
    protected void showProgressDialog(String msg) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        mProgressDialog.setMessage(msg);

        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    protected void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 监听全屏事件
     */
    public interface OnFullScreenListener {
        void onEnlarge();

        void onShrink();
    }

    /**
     * 设置全屏监听
     */
    public void setOnFullScreenListener(OnFullScreenListener listener) {
        mOnFullScreenListener = listener;
    }

}
