/*
 * Checks the input rules of the login and password screens by typing into their fields and reading
 * whether the buttons are enabled after each change. Each case changes one field, so a failing
 * assertion points to a single rule. The captcha test advances the main looper's clock to step
 * through the resend countdown instead of waiting in real time.
 */
package com.garsarel.yanxue.rules;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.ui.password.PasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The field rules of the login and password screens. */
public class FieldRulesTest extends JobTest {

    @Test
    public void loginNeedsAnElevenDigitMobileStartingWithOneAndAPassword() {
        LoginActivity login = launch(LoginActivity.class, null);
        View button = login.findViewById(R.id.bbtn_login);
        // The failing cases each break one rule: ten digits, twelve digits, a leading 2, and an
        // empty password.
        assertFalse(enabledWith(login, button, "1380000000", "x"));
        assertFalse(enabledWith(login, button, "138000000012", "x"));
        assertFalse(enabledWith(login, button, "23800000001", "x"));
        assertFalse(enabledWith(login, button, "13800000001", ""));
        assertTrue(enabledWith(login, button, "13800000001", "x"));
    }

    @Test
    public void passwordScreenChecksMobilePasswordAndCaptcha() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class);
        PasswordActivity screen = launch(PasswordActivity.class, intent);
        View captcha = screen.findViewById(R.id.tv_get_captcha);
        View submit = screen.findViewById(R.id.bbtn_submit);

        set(screen, R.id.et_user_name, "1380000000");
        set(screen, R.id.et_password, "abc12345");
        set(screen, R.id.et_captcha, "123456");
        // A ten-digit mobile disables both buttons even though the password and captcha are
        // already valid.
        assertFalse(captcha.isEnabled());
        assertFalse(submit.isEnabled());
        set(screen, R.id.et_user_name, "13800000001");
        assertTrue(captcha.isEnabled());
        assertTrue(submit.isEnabled());

        // 8 to 16 characters with a letter and a digit, after trimming.
        String[][] passwords = {{"abc1234", "no"}, {"abcdefgh", "no"}, {"12345678", "no"},
                {"abcdefgh12345678", "yes"}, {"abcdefgh123456789", "no"}, {" abc12345 ", "yes"}};
        for (String[] password : passwords) {
            set(screen, R.id.et_password, password[0]);
            assertEquals(password[0], password[1].equals("yes"), submit.isEnabled());
        }
        set(screen, R.id.et_captcha, " ");
        // A captcha of only a space counts as empty, so submit turns off again.
        assertFalse(submit.isEnabled());
    }

    @Test
    public void captchaButtonWaitsFiftyNineSecondsAfterSendingButNotAfterAnError() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class);
        PasswordActivity screen = launch(PasswordActivity.class, intent);
        View button = screen.findViewById(R.id.tv_get_captcha);
        TextView label = button.findViewById(R.id.tv_base_button_text);

        set(screen, R.id.et_user_name, "13899999999");   // not registered
        button.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The mobile is not registered, so the request fails with a toast and the button stays
        // visible and enabled, with no countdown.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());

        set(screen, R.id.et_user_name, GUIDE_MOBILE);
        button.performClick();
        // Right after the click the button is hidden while the request is in flight.
        assertEquals(View.GONE, button.getVisibility());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertFalse(button.isEnabled());
        // Worked timing: 50 s into the countdown, 9 s remain, so the label shows a single digit;
        // another 10 s passes the 59 s mark and restores the original label.
        assertTrue(label.getText().toString(), label.getText().toString().matches("\\d秒后重发"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", label.getText().toString());
    }

    private static boolean enabledWith(LoginActivity login, View button, String mobile, String password) {
        set(login, R.id.et_user_name, mobile);
        set(login, R.id.et_password, password);
        // Both fields are set before reading, so the result reflects the pair of values.
        return button.isEnabled();
    }

    /**
     * The id must name an EditText; any other view type throws a ClassCastException.
     */
    private static void set(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
