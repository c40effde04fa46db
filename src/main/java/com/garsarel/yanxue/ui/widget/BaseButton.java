/*
 * A FrameLayout button that inflates `base_button` and takes margins, size and text from `bb_*`
 * styled attributes. The constructor reads the attributes first and then applies text and size to
 * the inner TextView. `setEnabled` passes the state on to the text and to the shadow frame. Each
 * measure pass rewrites this view's own margins as the configured values plus fixed negative dp
 * offsets.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.LogUtils;

public class BaseButton extends FrameLayout {


    private static final String TAG = "BaseButton";
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    private int width;
    private int height;
    private TextView tvText;
    private String text;
    private FrameLayout flShadow;

    public BaseButton(@NonNull Context context) {
        this(context, null);
    }

    public BaseButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BaseButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // `initAttrs` must run before `initView`, because `initView` reads the `text`, `width` and
        // `height` fields that `initAttrs` fills.
        initAttrs(context, attrs);
        initView();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // An attribute that is absent gives 0 for a dimension and null for the text.
        // `getDimension` returns pixels as a float, and the int cast truncates it, so 10.7px
        // becomes 10.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.BaseButton);

        leftMargin = (int) t.getDimension(R.styleable.BaseButton_bb_leftMargin, 0);
        topMargin = (int) t.getDimension(R.styleable.BaseButton_bb_topMargin, 0);
        rightMargin = (int) t.getDimension(R.styleable.BaseButton_bb_rightMargin, 0);
        bottomMargin = (int) t.getDimension(R.styleable.BaseButton_bb_bottomMargin, 0);

        height = (int) t.getDimension(R.styleable.BaseButton_bb_height, 0);
        width = (int) t.getDimension(R.styleable.BaseButton_bb_width, 0);
        LogUtils.d(TAG, "height = " + height);
        text = t.getString(R.styleable.BaseButton_bb_text);

        // The TypedArray is recycled here, so it must not be read after this line.
        t.recycle();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_button, this);
        tvText = (TextView) findViewById(R.id.tv_base_button_text);
        // When no `bb_text` is given, the TextView keeps whatever text the layout defines.
        if (text != null) {
            tvText.setText(text);
        }
        FrameLayout.LayoutParams textViewLayoutParams = (LayoutParams) tvText.getLayoutParams();
        // A value of 0 means "not set", so the layout's own height or width is kept; an explicit 0
        // size cannot be requested through these attributes.
        if (height != 0) {
            LogUtils.d(TAG, "params.height = " + textViewLayoutParams.height);
            textViewLayoutParams.height = height;
        }
        if (width != 0) {
            textViewLayoutParams.width = width;
        }

        tvText.setLayoutParams(textViewLayoutParams);

        // `setEnabled` uses both `tvText` and `flShadow`, so it only works once this lookup in the
        // constructor has run.
        flShadow = (FrameLayout) findViewById(R.id.fl_base_button_shadow);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        tvText.setEnabled(enabled);
        flShadow.setEnabled(enabled);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast assumes the parent supplies MarginLayoutParams; any other params type throws
        // ClassCastException. The offsets are -19dp left and right, -10dp top and -30dp bottom,
        // added to the configured margins. With `bb_leftMargin` at 0, the left margin becomes
        // -19dp in px. The margins are recomputed from the unchanged fields on every pass, so they
        // never accumulate.
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.setMargins(leftMargin + DensityUtil.dip2px(-19), topMargin + DensityUtil.dip2px(-10), rightMargin + DensityUtil.dip2px(-19), bottomMargin + DensityUtil.dip2px(-30));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
