/*
 * Drives the first screens. HomeActivity without a stored token starts LoginActivity for a result.
 * A wrong password shows a toast and leaves the login screen open. After a real login stores a
 * token, handing RESULT_OK back to home makes it load and show the current group's name.
 */
package com.garsarel.yanxue.ui;

import android.widget.EditText;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.utils.UserInfoSP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in. */
public class StartAndLoginTest extends JobTest {

    @Test
    public void startWithoutTokenOpensLogin() {
        HomeActivity home = launch(HomeActivity.class, null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void loginThenHomeLoadsCurrentGroup() {
        HomeActivity home = launch(HomeActivity.class, null);
        final LoginActivity login = next(home);
        ((EditText) login.findViewById(R.id.et_user_name)).setText(GUIDE_MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong123");
        login.findViewById(R.id.bbtn_login).performClick();
        // The login answer arrives asynchronously, so the test waits for any toast before checking
        // its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The helper logs in directly rather than through the form; the next line checks that it
        // left a token behind.
        login(GUIDE_MOBILE, PASSWORD);
        assertTrue(UserInfoSP.getInstance(RuntimeEnvironment.getApplication()).getToken().length() > 0);
        // Feeds the login screen's result back on the intent home started, as if login had
        // finished.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, null);
        final TextView name = home.findViewById(R.id.tv_current_group_name);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.getText().toString().contains("西安研学一团");
            }
        });
    }
}
