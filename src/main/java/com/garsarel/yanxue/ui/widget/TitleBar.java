/*
 * Builds a top bar entirely in code: a status-bar-high top padding, then a fixed 48dp row that
 * holds a centred one-line title and a left-aligned strip of image buttons. The constructors all
 * end in initView, which creates these views once, so setTitle and addLeftAction can be called any
 * time after construction. Each button added through addLeftAction is a 48dp square that calls its
 * ImageAction on click. The status-bar height comes from system resources, so the bar's total
 * height is that height plus 48dp.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Activity顶部标题栏: 居中的标题, 左侧的图片按钮(如返回).
 * BaseActivity 把状态栏设为透明(沉浸式), 所以标题栏自己在顶部留出状态栏的高度;
 * 在布局中请使用 layout_height="wrap_content".
 * 子 View 都在代码中创建, 不需要布局文件.
 */
public class TitleBar extends FrameLayout {

    /**
     * 标题行的高度(dp), 不含状态栏
     */
    private static final int BAR_HEIGHT_DP = 48;

    private TextView tvTitle;
    private LinearLayout llLeftActions;

    public TitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets the background and padding before adding children, so the 48dp row sits below the
     * status-bar gap.
     */
    private void initView(Context context) {
        // A background from XML wins; otherwise white, which suits the dark status-bar icons
        // that setBase(true) asks for.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        // Replaces any paddingTop set in XML; for example, a 48px status bar on a density-2 screen
        // gives a total height of 48 + 96 = 144px.
        setPadding(getPaddingLeft(), getStatusBarHeight(), getPaddingRight(), getPaddingBottom());

        FrameLayout flBar = new FrameLayout(context);
        // The row's fixed height is what gives the bar its height under wrap_content.
        addView(flBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp2px(BAR_HEIGHT_DP)));

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Leave room for the left actions so a long title does not run under them.
        titleParams.leftMargin = dp2px(BAR_HEIGHT_DP);
        // Equal margins on both sides keep the title centred in the whole bar, not just in the
        // space right of the buttons.
        titleParams.rightMargin = dp2px(BAR_HEIGHT_DP);
        flBar.addView(tvTitle, titleParams);

        llLeftActions = new LinearLayout(context);
        llLeftActions.setOrientation(LinearLayout.HORIZONTAL);
        // Spans the full row height, so each button's MATCH_PARENT height fills the 48dp row.
        flBar.addView(llLeftActions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * 在左侧追加一个按钮, 按添加顺序从左到右排列
     */
    public void addLeftAction(final ImageAction action) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(action.getDrawable());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        // Passes the clicked ImageView on to the action.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // One button is as wide as the title's side margin, so a single button never sits under
        // the title; each further button adds another 48dp to the left strip.
        llLeftActions.addView(imageView, new LinearLayout.LayoutParams(dp2px(BAR_HEIGHT_DP), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 状态栏高度(px), 取不到时为 0
     */
    public static int getStatusBarHeight() {
        // System resources need no Context, which lets this method be static; they report the
        // platform's dimension, not the window's actual inset.
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, so the bar then gets no top gap.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private int dp2px(int dp) {
        // The cast truncates: 48dp at density 1.33 is 63.84, which becomes 63px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 图片按钮
     */
    public static abstract class ImageAction {

        private int mDrawable;

        public ImageAction(@DrawableRes int drawable) {
            mDrawable = drawable;
        }

        public int getDrawable() {
            return mDrawable;
        }

        /**
         * Called on each click with the clicked ImageView.
         */
        public abstract void performAction(View view);
    }
}
