/*
 * Lists members as selectable rows, tracks which one is picked and reports that member's id when
 * confirm is pressed. setGuideList fills the list. Each row click rescans the rows to find the
 * chosen id and enables the confirm button only when a row is selected.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.utils.DensityUtil;

import java.util.List;

public class MakeOverDialog extends BaseDialog {

    private LinearLayout llGuideList;

    private TextView tvConfirm;

    private OnMakeOverListener mOnMakeOverListener;

    /**
     * Holds the id of the first selected row, or -1 when none is selected. It keeps its default 0
     * until a row is clicked, and bindView passes on whatever value it holds.
     */
    private int guideId;

    public MakeOverDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_make_over;
    }

    @Override
    protected void initView() {
        DialogTitleBar titleBar = (DialogTitleBar) findViewById(R.id.dialog_title_bar);
        titleBar.setTitle("选择转让对象");
        titleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });

        llGuideList = (LinearLayout) findViewById(R.id.ll_guide_list);
        tvConfirm = (TextView) findViewById(R.id.tv_dialog_make_over_confirm);
        tvConfirm.setOnClickListener(this);
    }

    public void setGuideList(List<Member> guideList) {
        llGuideList.removeAllViews();
        if (guideList != null && guideList.size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A negative 30dp top margin pulls each row after the first up over the row above it.
            // The first row is added with default params, so it keeps its place.
            params.setMargins(0, DensityUtil.dip2px(-30), 0, 0);
            for (int i = 0; i < guideList.size(); i++) {
                Member guide = guideList.get(i);
                MemberView memberView = new MemberView(mContext);
                memberView.setType(MemberView.TYPE_SELECT);
                memberView.setMember(guide);
                memberView.setSelect(false);
                memberView.setOnClickListener(onItemClick);
                if (i > 0) {
                    llGuideList.addView(memberView, params);
                } else {
                    llGuideList.addView(memberView);
                }
            }
        }
    }

    /**
     * The row's own setSelect call changes its state before the list is scanned, so guideId
     * reflects the state after this click.
     */
    private View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MemberView memberView = (MemberView) v;
            memberView.setSelect();
            guideId = getSelectedGuideId();
            updateConfirmBtn();
        }
    };

    private void updateConfirmBtn() {
        tvConfirm.setEnabled(guideId != -1);
    }

    /**
     * Walks the rows in order and returns the member id of the first selected one, or -1 if none
     * is selected. Every child must be a MemberView for the cast, and setGuideList adds only
     * those.
     */
    private int getSelectedGuideId() {
        for (int i = 0; i < llGuideList.getChildCount(); i++) {
            MemberView memberView = (MemberView) llGuideList.getChildAt(i);
            if (memberView.isSelect()) {
                return memberView.getMember().getId();
            }
        }

        return -1;
    }

    /**
     * Confirming does not dismiss the dialog; closing is left to the title bar's close action or
     * to the listener.
     */
    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_make_over_confirm:
                if (mOnMakeOverListener != null) {
                    mOnMakeOverListener.onMakeOver(guideId);
                }
                break;
        }
    }

    public void setOnMakeOverListener(OnMakeOverListener listener) {
        this.mOnMakeOverListener = listener;
    }

    public interface OnMakeOverListener {
        void onMakeOver(int guideId);
    }
}
