/*
 * Converts dp to px and reads the screen size from the system display metrics, so every method is
 * static and needs no Context.
 */
package com.garsarel.yanxue.utils;

import android.content.res.Resources;

/**
 * 尺寸换算，使用系统的屏幕参数，不需要 Context。
 */
public class DensityUtil {

    /**
     * dp 转 px，四舍五入；负值同样按绝对值取整，例如 -30dp 在 xhdpi 上为 -60px。
     */
    public static int dip2px(float dpValue) {
        float px = dpValue * Resources.getSystem().getDisplayMetrics().density;
        // Example: 10.3dp at density 1.5 is 15.45px; adding 0.5 gives 15.95, which the cast
        // truncates to 15.
        return (int) (px >= 0 ? px + 0.5f : px - 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
