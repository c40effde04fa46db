package com.garsarel.yanxue.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏（API 21 及以上）：内容画到状态栏下面，由标题栏自己留出状态栏的高度。
 */
public class StatusBarCompatLollipop {

    /**
     * 半透明状态栏的背景色
     */
    private static final int COLOR_TRANSLUCENT = 0x33000000;

    /**
     * Lays the window out under the status bar. Safe to call again at any time (before or after
     * setContentView, on every scroll): each call sets the whole state again.
     *
     * @param hideStatusBarBackground true for a fully transparent status bar, false for a
     *                                translucent dark one
     * @param lightStatusBar          true for dark status bar icons (for a light background).
     *                                Before API 23 icons are always white, so a dark translucent
     *                                background is kept instead to leave them readable
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        int color = hideStatusBarBackground ? Color.TRANSPARENT : COLOR_TRANSLUCENT;
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (lightStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                color = COLOR_TRANSLUCENT;
            }
        }
        window.setStatusBarColor(color);

        View decorView = window.getDecorView();
        int visibility = decorView.getSystemUiVisibility();
        visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(visibility | flags);

        // The content must not pad itself for the status bar; the title bars do that.
        ViewGroup content = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View child = content == null ? null : content.getChildAt(0);
        if (child != null) {
            ViewCompat.setFitsSystemWindows(child, false);
            ViewCompat.requestApplyInsets(child);
        }
    }
}
