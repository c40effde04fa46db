/*
 * A dialog title bar that inflates its layout and exposes `setTitle` for the title text. Clicks on
 * the close view are forwarded to the one CloseAction registered with `addCloseAction`.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;

public class DialogTitleBar extends FrameLayout {

    private TextView tvTitle;
    private CloseAction mCloseAction;

    public DialogTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public DialogTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DialogTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_dialog_title_bar, this);
        tvTitle = (TextView) findViewById(R.id.tv_dialog_title_bar_title);
        findViewById(R.id.tv_dialog_title_bar_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no action registered, the close click does nothing.
                if (mCloseAction != null) {
                    mCloseAction.onClose();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Despite the name, this replaces any earlier action rather than adding to it; only one is
     * held, and passing null clears it.
     */
    public void addCloseAction(CloseAction action) {
        mCloseAction = action;
    }

    /**
     * Callback run when the close view is clicked.
     */
    public interface CloseAction {
        void onClose();
    }
}
