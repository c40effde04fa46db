/*
 * Validates the reset form and runs its two requests. Each check reads the current text from the
 * view, so the result always reflects what is on screen at the moment of the call. getCaptcha and
 * resetPassword pass the view's values to the model and turn the callbacks into a toast plus a
 * view method on success. Errors go to the view's errorResponse.
 */
package com.garsarel.yanxue.ui.password;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordPresenter extends BasePresenter<PasswordContract.View, PasswordContract.Model> implements PasswordContract.Presenter {

    @Override
    public PasswordContract.Model initModel() {
        return new PasswordModel();
    }

    @Override
    public boolean checkUserName() {
        String userName = mView.getUserName();
        // Only the length and the first character are checked: any 11-character string starting
        // with "1" passes.
        if (userName.length() != 11) {
            return false;
        }
        return userName.startsWith("1");
    }

    @Override
    public boolean checkPassword() {
        String password = mView.getPassword();
        // Accepts 8 to 16 characters with at least one letter and at least one digit; "abcd1234"
        // passes, while "abcdefgh" (no digit) and "12345678" (no letter) fail.
        Pattern pattern = Pattern.compile("^(?![^a-zA-Z]+$)(?!\\D+$).{8,16}$");
        Matcher matcher = pattern.matcher(password);
        // Because the pattern is anchored at both ends, find() here behaves as a whole-string
        // match.
        return matcher.find();
    }

    @Override
    public boolean checkCaptcha() {
        String captcha = mView.getCaptcha();
        // Any non-empty trimmed captcha passes; its format is left to the server.
        return captcha.length() > 0;
    }

    @Override
    public void getCaptcha() {
        String userName = mView.getUserName();
        mModel.getCaptcha(userName, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                mView.toast("验证码已发送");
                mView.getCaptchaSuccess();
            }

            @Override
            public void onError(int errcode) {
                // getCaptchaError, which restores the captcha button, runs only when errorResponse
                // returns false.
                if (!mView.errorResponse(errcode)) {
                    mView.getCaptchaError();
                }
            }
        });
    }

    @Override
    public void resetPassword() {
        mModel.resetPassword(mView.getUserName(), mView.getCaptcha(), mView.getPassword(), new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                mView.toast("密码重置成功");
                mView.resetPasswordSuccess();
            }

            @Override
            public void onError(int errcode) {
                // A failed reset only reports the error; the form and its buttons are left as they
                // are.
                mView.errorResponse(errcode);
            }
        });
    }
}
