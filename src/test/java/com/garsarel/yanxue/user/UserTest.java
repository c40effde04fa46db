/*
 * Covers the user's card, profile editing and the help page through Robolectric. home() logs in
 * and waits until HomeActivity shows the current group, so each test that uses it starts from a
 * loaded home screen. The card test decodes the QR code with ZXing and Base64 to read the mobile
 * number back, then logs out and logs in as another guide. The edit test answers the picker and
 * crop intents itself and checks the saved profile and the avatar bytes after a fresh login.
 */
package com.garsarel.yanxue.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.help.HelpActivity;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.login.LoginActivity;
import com.garsarel.yanxue.ui.userinfo.UserInfoActivity;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.utils.UserInfoSP;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My card, editing my profile with a new avatar, the help page. */
public class UserTest extends JobTest {

    @Test
    public void myCardShowsQrCodeOpensHelpAndLogsOut() throws Exception {
        HomeActivity home = home().get();
        home.findViewById(R.id.iv_user_avatar).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        assertEquals(GUIDE_MOBILE, qrMobile(card));

        // Help closes the card before starting HelpActivity.
        card.findViewById(R.id.dialog_user_info_help).performClick();
        assertFalse(card.isShowing());
        assertEquals(HelpActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.show_user_info).performClick();
        card.findViewById(R.id.dialog_user_info_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定退出", ((TextView) confirm.findViewById(R.id.tv_help_dialog_message)).getText().toString());
        confirm.findViewById(R.id.tv_delete_dialog_confirm).performClick();
        // Confirming logout starts LoginActivity for a result; its intent is used both to launch
        // that screen and to answer home.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        launch(LoginActivity.class, login.intent);
        // Once the login screen is up, the stored token is empty.
        assertEquals("", UserInfoSP.getInstance(home).getToken());

        // Another guide logs in: my card now shows that guide's QR code.
        login("13800000002", PASSWORD);
        // RESULT_OK makes home pick up the new login, so the card's code now holds the second
        // mobile number.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        home.findViewById(R.id.iv_user_avatar).performClick();
        assertEquals("13800000002", qrMobile(ShadowDialog.getLatestDialog()));
    }

    /** The mobile number in the card's QR code, which holds it as Base64 text. */
    private static String qrMobile(Dialog card) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.dialog_user_info_qrcode))
                .getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies all pixels as ARGB ints, row after row with a stride equal to the width, which is
        // the layout RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the pixels black and white for the reader, which throws when it
        // finds no code; the text it reads is then Base64-decoded into the mobile number.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        return new String(android.util.Base64.decode(content, android.util.Base64.DEFAULT));
    }

    @Test
    public void editProfileWithNewAvatar() throws Exception {
        ActivityController<HomeActivity> homeController = home();
        HomeActivity home = homeController.get();
        home.findViewById(R.id.iv_user_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_info_edit).performClick();
        UserInfoActivity edit = next(home);
        ((EditText) edit.findViewById(R.id.et_user_nick_name)).setText("王明明");
        ((EditText) edit.findViewById(R.id.et_user_age)).setText("36");
        ((EditText) edit.findViewById(R.id.et_user_des)).setText("带队研学六年");
        // Female is what later reads back as gender 2.
        edit.findViewById(R.id.ll_gender_female).performClick();

        File picked = File.createTempFile("picked", ".jpg");
        // The picked photo is red and the cropped one blue, so the uploaded bytes show which file
        // was sent.
        writeJpeg(picked, Color.RED);
        edit.findViewById(R.id.fl_photograph).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Answering the picker makes the screen start a crop on the picked file's Uri.
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        // The crop's output path comes from EXTRA_OUTPUT, and that file's bytes are what the
        // avatar must match at the end.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writeJpeg(cropped, Color.BLUE);   // what the crop screen writes
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());

        edit.findViewById(R.id.tv_save).performClick();
        waitFor(edit::isFinishing);
        // Home is stopped and restarted before the name is checked, so the new name must show once
        // home is back in front.
        homeController.pause().stop().restart().start().resume();
        assertEquals("王明明", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());

        login(GUIDE_MOBILE, PASSWORD);    // the server's profile comes back with the login
        UserInfoSP sp = UserInfoSP.getInstance(home);
        assertEquals("王明明", sp.getNickName());
        assertEquals(36, sp.getAge());
        assertEquals("带队研学六年", sp.getDesc());
        assertEquals(2, sp.getGender());
        // The avatar's bytes must equal the cropped file exactly, not the picked one.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), fetch(sp.getAvatar()));
    }

    @Test
    public void helpPageHasTitleAndBack() {
        HelpActivity help = launch(HelpActivity.class, null);
        TitleBar bar = help.findViewById(R.id.title_bar);
        assertEquals(1, count(bar, "帮助"));
        // The first clickable image in the bar is taken as the back button; clicking it finishes
        // the help screen.
        clickableImage(bar).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * Logs in first so that home has a token and does not go to login. setup() creates, starts and
     * resumes home, and the wait then lasts until the group name arrives.
     */
    private ActivityController<HomeActivity> home() {
        login(GUIDE_MOBILE, PASSWORD);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        TextView name = controller.get().findViewById(R.id.tv_current_group_name);
        waitFor(() -> name.getText().toString().contains("西安研学一团"));
        return controller;
    }

    private static void writeJpeg(File file, int color) throws Exception {
        // A 40 by 40 solid-colour bitmap saved as JPEG at quality 90; the stream closes even if
        // compress throws.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        // Only loopback URLs are accepted, so the avatar must come from the local test server; the
        // failure message shows the URL.
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static View clickableImage(View view) {
        // Searches depth-first in child order and returns the first ImageView with a click
        // listener, or null when there is none.
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickableImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
