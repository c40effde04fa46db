/*
 * Declares the login roles: the view supplies the typed user name and password and is told of
 * success, the presenter validates the input, and the model sends the request and reports through
 * a CallBack.
 */
package com.garsarel.yanxue.ui.login;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.network.bean.LoginResponse;

public interface LoginContract extends BaseContract {

    interface Model extends BaseModel {

        /**
         * 登录
         * @param userName
         * @param password
         * @param callBack 回调
         */
        void login(String userName, String password, CallBack<LoginResponse> callBack);
    }

    interface View extends BaseView {
        String getUserName();

        String getPassword();

        void loginSuccess();
    }

    interface Presenter extends BasePresenter<View, Model> {

        /**
         * 登录
         */
        void login();
    }
}
