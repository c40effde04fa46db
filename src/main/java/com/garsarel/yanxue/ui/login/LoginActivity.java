/*
 * Login screen: the login button is enabled only while the user name is 11 characters starting
 * with "1" and the password is non-empty, and the login itself is handed to the presenter. On
 * start it clears the stored avatar, nickname and token and fills in the last saved mobile number.
 * A successful login closes the screen and returns to the caller that started it for a result. The
 * reset-password link opens the password screen with the typed number.
 */
package com.garsarel.yanxue.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.ui.password.PasswordActivity;
import com.garsarel.yanxue.ui.widget.BaseButton;
import com.garsarel.yanxue.utils.UserInfoSP;

public class LoginActivity extends BaseActivity<LoginContract.Presenter> implements LoginContract.View {

    private EditText etUserName, etPassword;
    private BaseButton bbtnLogin;
    public static void startLoginActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected LoginContract.Presenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setBase(false);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        bbtnLogin = (BaseButton) findViewById(R.id.bbtn_login);
        // The button starts disabled and only updateLoginBtn turns it on, after a field changes.
        bbtnLogin.setEnabled(false);
    }

    @Override
    protected void initListener() {
        // The activity listens for both clicks; bindClick handles them by view id.
        bbtnLogin.setOnClickListener(this);
        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        // One watcher serves both fields, so a change in either one re-checks the button.
        etUserName.addTextChangedListener(mTextWatcher);
        etPassword.addTextChangedListener(mTextWatcher);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            updateLoginBtn();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Applies the presenter's user-name rule plus a non-empty password: "12345678901" with any
     * password enables the button, while "22345678901" or a 10-character name disables it.
     */
    private void updateLoginBtn() {
        String userName = getUserName();
        if (userName.length() != 11) {
            bbtnLogin.setEnabled(false);
        } else if (!userName.startsWith("1")) {
            bbtnLogin.setEnabled(false);
        } else {
            String password = getPassword();
            if (password.isEmpty()){
                bbtnLogin.setEnabled(false);
            }else {
                bbtnLogin.setEnabled(true);
            }
        }

    }

    @Override
    protected void initData() {
        UserInfoSP userInfoSP = UserInfoSP.getInstance(this);
        // Avatar, nickname and token are cleared each time this screen loads its data; the mobile
        // number is kept so it can fill the field.
        userInfoSP.setAvatar("");
        userInfoSP.setNickName("");
        userInfoSP.setToken("");
        String mobile = userInfoSP.getMobile();
        // setText fires the watcher, so a valid saved number with an empty password still leaves
        // the button disabled.
        etUserName.setText(mobile);
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.bbtn_login:
                mPresenter.login();
                break;
            case R.id.tv_reset_password:
                // Passes whatever number is currently typed, which may be empty or incomplete.
                PasswordActivity.startPasswordActivity(this, getUserName(), "重置密码");
                break;
        }

    }


    @Override
    public String getUserName() {
        return etUserName.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public void loginSuccess() {
        finish();
    }

    @Override
    protected void loginError() {

    }

}
