package com.garsarel.yanxue.base;

/**
 * BasePresenter, BaseView, BseModel接口。
 * MVP模式，定义统一规范，专注自己的功能
 */
public interface BaseContract {
	//泛型 T 约束为BaseView， 泛型 U 约束为BseModel
	interface BasePresenter<T extends BaseView, U extends BaseModel> {

		/**
		 * 初始化 Model
		 */
		U initModel();

		/**
		 * attachView gives the presenter its view, and detachView releases it.
		 */
		void attachView(T view);

		void detachView();
	}

	interface BaseView {

		/**
		 * 展示加载
		 */
		void showLoading(String msg);

		/**
		 * 关闭加载
		 */
		void closeLoading();

		void toast(String text);

		/**
		 * BaseActivity returns true only for 1007, after starting login. BaseFragment always
		 * returns false.
		 */
		boolean errorResponse(int errCode);
	}

	interface BaseModel {
		// 空接口，不需要实现任何方法

	}
}
