/*
 * Wraps an android.app.Dialog so that subclasses only supply a layout id, look up views in
 * initView and handle clicks in bindView. The constructor builds the Dialog, inflates the layout
 * as its content, then calls initView. The class is itself the click listener and forwards every
 * click to bindView.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseDialog implements View.OnClickListener {

    protected Context mContext;
    protected Dialog mDialog;
    protected View mRootView;

    public BaseDialog(@NonNull Context context) {
        this(context, -1);
    }

    /**
     * getLayout and initView run inside this constructor, before a subclass's own field
     * initializers. A subclass field declared with an initializer would therefore overwrite any
     * value set in initView.
     */
    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        this.mContext = context;
        // A themeResId of 0 or less, such as the -1 passed by the one-argument constructor, uses
        // the default dialog theme.
        if (themeResId > 0) {
            mDialog = new Dialog(context, themeResId);
        } else {
            mDialog = new Dialog(context);
        }
        mRootView = LayoutInflater.from(mContext).inflate(getLayout(), null);
        mDialog.setContentView(mRootView);
        initView();
    }

    protected<T extends View> T findViewById(@IdRes int id){
        return mRootView.findViewById(id);
    }

    /**
     * 获取dialog的布局文件
     */
    protected abstract int getLayout();

    /**
     * 初始化View 内部使用findViewById
     * {@link #findViewById(int)}
     */
    protected abstract void initView();

    /**
     * 绑定mRootView 和点击事件
     */
    protected abstract void bindView(View v);

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        bindView(v);
    }
    public boolean isShowing() {
        return  mDialog != null ? mDialog.isShowing() : false;
    }
}
