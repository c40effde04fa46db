/*
 * Holds the attached view and model for subclasses: attaching stores the view and builds the model
 * through initModel, and detaching clears only the view.
 */
package com.garsarel.yanxue.base;

/**
 * 封装一般BasePresenter方法，子类需要用可以自由重写。
 * 通过此类做一些管理操作，或在此封装一些特定需求方法。
 */
public abstract class BasePresenter<T extends BaseContract.BaseView, U extends BaseContract
        .BaseModel> implements BaseContract.BasePresenter<T, U> {

    protected T mView;
    protected U mModel;

    @Override
    public void attachView(T view) {
        this.mView = view;
        this.mModel = initModel();
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

}
