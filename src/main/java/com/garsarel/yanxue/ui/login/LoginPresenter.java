/*
 * Validates the view's input, saves the number, calls the model and, on success, copies the
 * returned profile into UserInfoSP before telling the view. Invalid input only produces a toast,
 * and no request is sent.
 */
package com.garsarel.yanxue.ui.login;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.network.bean.LoginResponse;
import com.garsarel.yanxue.utils.UserInfoSP;

public class LoginPresenter extends BasePresenter<LoginContract.View, LoginContract.Model>
 implements LoginContract.Presenter {

    @Override
    public LoginContract.Model initModel() {
        return new LoginModel();
    }

    @Override
    public void login() {
        String userName = mView.getUserName();
        if (!checkUserName(userName)) {
            mView.toast("请输入正确的手机号");
        } else {
            String password = mView.getPassword();
            // Null and empty passwords are both rejected before any request.
            if (password == null || password.length() == 0) {
                mView.toast("请输入密码");
                return;
            }
            // The number is saved before the request, so it is kept for prefilling even when the
            // login fails.
            UserInfoSP.getInstance(App.getInstance()).setMobile(userName);
            mModel.login(userName, password, new CallBack<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse data) {
                    // The profile is stored before loginSuccess, which finishes the activity.
                    updateUserInfo(data);
                    mView.loginSuccess();
                }

                @Override
                public void onError(int errcode) {
                    mView.errorResponse(errcode);
                }
            });
        }

    }

    /**
     * Same rule as LoginActivity.updateLoginBtn: exactly 11 characters beginning with "1"; only
     * the length and the first character are checked.
     */
    private boolean checkUserName(String userName) {
        return userName != null && userName.length() == 11 && userName.startsWith("1");
    }

    private void updateUserInfo(LoginResponse data) {
        UserInfoSP userInfoSP = UserInfoSP.getInstance(App.getInstance());
        userInfoSP.setNickName(data.getNick_name());
        userInfoSP.setAvatar(data.getAvatar());
        userInfoSP.setToken(data.getToken());
        userInfoSP.setGender(data.getSex());
        userInfoSP.setId(data.getId());
        userInfoSP.setDesc(data.getDesc());
        userInfoSP.setAge(data.getAge());
    }
}
