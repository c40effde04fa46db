/*
 * Binds the reset screen's three roles together. The View supplies the trimmed field text and
 * receives the outcome of each request, the Presenter validates input and drives the requests, and
 * the Model performs the network calls and reports back through CallBack.
 */
package com.garsarel.yanxue.ui.password;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;

public interface PasswordContract extends BaseContract {

    interface Presenter extends BasePresenter<View, Model> {

        boolean checkUserName();

        boolean checkPassword();

        boolean checkCaptcha();

        void getCaptcha();

        void resetPassword();
    }

    interface View extends BaseView {

        String getUserName();

        String getPassword();

        String getCaptcha();

        void getCaptchaSuccess();

        void getCaptchaError();

        void resetPasswordSuccess();

    }

    interface Model extends BaseModel {

        void getCaptcha(String userName, CallBack<BaseResponse> callBack);

        /**
         * Arguments run userName, captcha, password, not the order the form shows them in.
         */
        void resetPassword(String userName, String captcha, String password, CallBack<BaseResponse> callBack);

    }
}
