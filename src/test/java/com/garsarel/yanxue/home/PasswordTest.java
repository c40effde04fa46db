/*
 * Covers the two ways into PasswordActivity. From the login screen, the typed mobile carries over,
 * a captcha is requested and read back from the test server, a wrong code is refused, the right
 * one finishes the screen, and the new password then logs in. From the profile screen, the
 * change-password intent carries a title and the mobile as extras.
 */
package com.garsarel.yanxue.home;

import android.content.Intent;
import android.widget.EditText;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.ui.password.PasswordActivity;
import com.garsarel.yanxue.ui.userinfo.UserInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the password with a captcha. */
public class PasswordTest extends JobTest {

    @Test
    public void resetFromLoginThenLoginWithNewPassword() {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(GUIDE_MOBILE);
        // The reset link opens PasswordActivity with the mobile already typed on the login screen.
        login.findViewById(R.id.tv_reset_password).performClick();
        final PasswordActivity password = next(login);
        assertEquals(GUIDE_MOBILE, ((EditText) password.findViewById(R.id.et_user_name)).getText().toString());

        password.findViewById(R.id.tv_get_captcha).performClick();
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The test server keeps the code it sent, so the test can read it instead of receiving an
        // SMS.
        String captcha = server.getCaptcha(GUIDE_MOBILE);
        assertNotNull(captcha);

        ((EditText) password.findViewById(R.id.et_password)).setText("newpass88");
        ((EditText) password.findViewById(R.id.et_captcha)).setText(captcha.equals("000000") ? "111111" : "000000");
        assertFalse(password.findViewById(R.id.tv_get_captcha).isEnabled());     // edits wait for the countdown
        assertTrue(password.findViewById(R.id.bbtn_submit).isEnabled());
        password.findViewById(R.id.bbtn_submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open so the user can retry.
        assertFalse(password.isFinishing());

        ((EditText) password.findViewById(R.id.et_captcha)).setText(captcha);
        password.findViewById(R.id.bbtn_submit).performClick();
        waitFor(password::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows the server stored it.
        login(GUIDE_MOBILE, "newpass88");
    }

    @Test
    public void profileOpensChangePassword() {
        login(GUIDE_MOBILE, PASSWORD);
        UserInfoActivity profile = launch(UserInfoActivity.class, null);
        profile.findViewById(R.id.tv_reset_password).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        // The profile passes its own title and the logged-in mobile, so the screen opens as a
        // change rather than a reset.
        assertEquals("修改密码", intent.getStringExtra("title"));
        assertEquals(GUIDE_MOBILE, intent.getStringExtra("mobile"));
    }
}
