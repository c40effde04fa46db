/*
 * A panel, hidden when created, that lists members as overlapping MemberView rows in select mode
 * and lets the user tick them. setSmallGroup or setMemberList supplies the members; rows are
 * rebuilt when the count changes and rebound otherwise. Tapping a row flips that Member's selected
 * flag and rebinds every row, so the checkboxes follow the flags. Confirming hands the whole list
 * to OnSelectedListener and hides the panel, and closing only hides it.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberView extends FrameLayout {
    private List<MemberView> memberViewList;
    private LinearLayout llMemberList;
    /**
     * Members in the same order as memberViewList, so row i shows members.get(i).
     */
    private ArrayList<Member> members;
    private OnSelectedListener mOnSelectedListener;
    private View.OnClickListener onItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index of the tapped row is also its member's index, so tapping the third row
            // flips members.get(2) and redraws that row from the flag.
            int index = memberViewList.indexOf(v);
            if (index >= 0) {
                Member member = members.get(index);
                member.setSelected(!member.isSelected());
                updateMemberList();
            }
        }
    };

    public SelectMemberView(@NonNull Context context) {
        this(context, null);
    }

    public SelectMemberView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SelectMemberView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dialog_select_member, this);
        // The panel starts hidden until show is called.
        hide();
        initView();
    }

    protected void initView() {
        DialogTitleBar dialogTitleBar = (DialogTitleBar) findViewById(R.id.title_bar);
        dialogTitleBar.setTitle("选择组员");
        dialogTitleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                hide();
            }
        });

        llMemberList = (LinearLayout) findViewById(R.id.ll_member_list);

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectedListener != null) {
                    // The listener gets every member, selected or not, and must check each
                    // selected flag.
                    mOnSelectedListener.onSelected(members);
                }
                hide();
            }
        });
    }

    public void setSmallGroup(SmallGroup smallGroup) {
        // The group's list is copied, but the Member objects are shared, so selection flags set
        // here are seen through the group too.
        members = new ArrayList<>();
        members.addAll(smallGroup.getMemberList());
        // Rows are reused while the member count stays the same, and rebuilt when it changes.
        if (memberViewList == null || memberViewList.size() != members.size()) {
            initMemberList();
        } else {
            updateMemberList();
        }
    }

    private void updateMemberList() {
        for (int i = 0; i < members.size(); i++) {
            memberViewList.get(i).setMember(members.get(i));
        }
    }

    public void setMemberList(ArrayList<Member> members) {
        // Unlike setSmallGroup, this keeps the caller's list as it is rather than copying it.
        this.members = members;
        if (memberViewList == null || memberViewList.size() != members.size()) {
            initMemberList();
        } else {
            updateMemberList();
        }
    }

    private void initMemberList() {
        llMemberList.removeAllViews();
        // 重叠样式参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Rows after the first get a negative 30dp top margin so each overlaps the one above. The
        // first row is added without it, so it is not pulled above the list's top.
        params.setMargins(0, DensityUtil.dip2px(-30), 0, 0);

        memberViewList = new ArrayList<>();
        // 生成组员
        for (int i = 0; i < members.size(); i++) {
            Member member = members.get(i);

            // Each row is built in select mode and takes its checkbox state from the member's
            // selected flag.
            MemberView memberView = new MemberView(getContext());
            memberView.setType(MemberView.TYPE_SELECT);
            memberView.setMember(member);
            memberView.setOnClickListener(onItemClick);
            if (i > 0) {
                llMemberList.addView(memberView, params);
            } else {
                llMemberList.addView(memberView);
            }
            memberViewList.add(memberView);
        }
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 显示窗口
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 窗口是否显示
     *
     * @return
     */
    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * 选择回调
     */
    public interface OnSelectedListener {
        void onSelected(ArrayList<Member> members);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }

    /**
     * 清除内存
     */
    public void clear() {
        // With memberViewList null, the next setSmallGroup or setMemberList rebuilds every row.
        memberViewList = null;
        members = null;
        llMemberList.removeAllViews();
    }
}
