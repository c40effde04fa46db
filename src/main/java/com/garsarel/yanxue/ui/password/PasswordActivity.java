/*
 * Runs a password-reset form that takes a mobile number, a new password and a captcha. Every edit
 * in the three fields asks the presenter to validate them and updates both buttons. Tapping the
 * captcha button hides it behind a progress view until the presenter reports the outcome. On
 * success a 59-second countdown keeps the button disabled and relabels it each second, coordinated
 * through mCounting. Submitting sends the reset, and a successful reset closes the screen.
 */
package com.garsarel.yanxue.ui.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.ui.widget.BaseButton;
import com.garsarel.yanxue.ui.widget.TitleBar;

public class PasswordActivity extends BaseActivity<PasswordContract.Presenter> implements PasswordContract.View {

    private EditText etUserName;
    private EditText etPassword;
    private EditText etCaptcha;
    private BaseButton tvGetCaptcha;
    private LinearLayout getCaptchaProgress;
    private BaseButton bbtnSubmit;
    private TitleBar mTitleBar;
    private TimeCount mTimeCount;
    // 倒计时进行中，获取验证码按钮保持不可用
    private boolean mCounting;
    /**
     * Seconds in the captcha countdown; initData turns this into 59 * 1000 = 59000 ms, ticking
     * every 1000 ms.
     */
    private static final int TIME_CNT = 59;
    private TextWatcher watcherListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Any edit in any of the three fields re-checks both buttons, so their state always
        // follows the current text, except that the captcha button waits for the countdown.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateGetCaptchaBtn();
            updateSubmitBtn();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The mobile extra is added only when it has 11 characters and starts with "1", the same rule
     * checkUserName applies, so the field is never prefilled with a number the form would reject.
     * The title is always put, even when null.
     */
    public static void startPasswordActivity(Context context, String mobile, String title) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("title", title);
        if (mobile != null && !mobile.isEmpty() && mobile.length() == 11 && mobile.startsWith("1")) {
            intent.putExtra("mobile", mobile);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password;
    }

    @Override
    protected PasswordContract.Presenter createPresenter() {
        return new PasswordPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();

        tvGetCaptcha = (BaseButton) findViewById(R.id.tv_get_captcha);
        getCaptchaProgress = (LinearLayout) findViewById(R.id.get_captcha_progress);
        bbtnSubmit = (BaseButton) findViewById(R.id.bbtn_submit);
        // Submit starts disabled and is enabled only once the watcher sees all three fields pass
        // validation.
        bbtnSubmit.setEnabled(false);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etCaptcha = (EditText) findViewById(R.id.et_captcha);
    }

    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("重置密码");
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {
        // The activity itself is the click listener for both buttons; these two ids are the ones
        // bindClick handles.
        tvGetCaptcha.setOnClickListener(this);
        bbtnSubmit.setOnClickListener(this);

        etUserName.addTextChangedListener(watcherListener);
        etPassword.addTextChangedListener(watcherListener);
        etCaptcha.addTextChangedListener(watcherListener);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            mTitleBar.setTitle(title);
        }
        // The timer is built once here and restarted by getCaptchaSuccess for each successful
        // request.
        mTimeCount = new TimeCount(TIME_CNT * 1000, 1000);
        String mobile = getIntent().getStringExtra("mobile");
        if (mobile != null) {
            // setText notifies the registered watchers, so a prefilled number is checked like
            // typed input.
            etUserName.setText(mobile);
        }
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.bbtn_submit:
                mPresenter.resetPassword();
                break;
            case R.id.tv_get_captcha:
                mPresenter.getCaptcha();
                // The button is disabled and hidden at once so a second request can't be sent
                // while one is pending; getCaptchaSuccess or getCaptchaError brings it back.
                tvGetCaptcha.setEnabled(false);
                tvGetCaptcha.setVisibility(View.GONE);
                getCaptchaProgress.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Neither login callback does anything on this screen.
     */
    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    private void updateSubmitBtn() {
        // All three checks must pass; the && chain stops at the first failing one.
        bbtnSubmit.setEnabled(mPresenter.checkUserName() && mPresenter.checkPassword() && mPresenter.checkCaptcha());
    }

    private void updateGetCaptchaBtn() {
        // A valid number is not enough while counting: with mCounting true the button stays
        // disabled whatever the text.
        tvGetCaptcha.setEnabled(!mCounting && mPresenter.checkUserName());
    }

    @Override
    public String getUserName() {
        // Values are trimmed, so surrounding spaces don't break the 11-character check.
        return etUserName.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString().trim();
    }

    @Override
    public String getCaptcha() {
        return etCaptcha.getText().toString().trim();
    }

    @Override
    public void getCaptchaSuccess() {
        // mCounting is set before the timer starts so that edits made during the countdown can't
        // re-enable the button, which bindClick already disabled.
        mCounting = true;
        mTimeCount.start();
        tvGetCaptcha.setVisibility(View.VISIBLE);
        getCaptchaProgress.setVisibility(View.GONE);
    }

    @Override
    public void getCaptchaError() {
        // On failure the button is re-enabled without re-checking the number, so the user can
        // retry at once.
        tvGetCaptcha.setEnabled(true);
        tvGetCaptcha.setVisibility(View.VISIBLE);
        getCaptchaProgress.setVisibility(View.GONE);
    }

    @Override
    public void resetPasswordSuccess() {
        onBackPressed();
    }

    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            // Clearing the flag lets the watcher manage the button again after the countdown.
            mCounting = false;
            tvGetCaptcha.setText(getResources().getString(R.string.phone_code_hint));
            tvGetCaptcha.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks that arrive while the activity is finishing leave the label alone.
            if (!isFinishing()) {
                String resendFormat = getResources().getString(R.string.mobile_verify_resend);
                // Whole seconds are rounded up by adding one: 58400 ms gives 58 + 1 = 59, and 400
                // ms gives 0 + 1 = 1.
                tvGetCaptcha.setText(String.format(resendFormat, (millisUntilFinished / 1000 + 1)));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks and onFinish from touching the views after destruction.
        mTimeCount.cancel();
        mTimeCount = null;
    }
}
