/*
 * Screen for creating or editing a small group within a project. It shows the chosen members as
 * overlapping rows, lets the user add more through a selection panel or remove them, and hands the
 * name and member ids to the presenter. The full candidate list lives in mMemberList, and the
 * selected flag on each Member decides what appears; updateList rebuilds mSelectedMembers and the
 * rows from those flags. The presenter reads the name and ids back through the View methods, and
 * calls success or dismissGroupSuccess to close the screen.
 */
package com.garsarel.yanxue.ui.smallgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.ui.widget.MemberView;
import com.garsarel.yanxue.ui.widget.OnDeleteListener;
import com.garsarel.yanxue.ui.widget.SelectMemberView;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.ui.widget.dialog.HelpDialog;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SmallGroupActivity extends BaseActivity<SmallGroupContract.Presenter> implements SmallGroupContract.View, OnDeleteListener {
    private static final String TAG = "SmallGroupActivity";
    private LinearLayout llMemberList;
    private LinearLayout.LayoutParams memberListParams;
    private FrameLayout flAdd;
    private List<Member> mSelectedMembers;
    private ArrayList<Member> mMemberList;
    private SelectMemberView selectMemberView;
    private int groupId;
    private EditText etSmallName;
    //标识是否创建分组  —1 未创建
    private int mSmallGroupId;
    private TextView tvDismiss;

    /**
     * @param context 上下文
     * @param members 筛选人员
     * @param group 用于编辑是传入的分组对象
     * @param groupId 项目id
     */
    public static void startSmallGroupActivity(Context context, ArrayList<Member> members, SmallGroup group, int groupId) {
        // Group and members are optional extras. With neither, or with no members in them,
        // initData finds no candidates and closes the screen. groupId is always put, and -1 there
        // also closes it.
        Intent intent = new Intent(context, SmallGroupActivity.class);
        if (group != null) {
            intent.putExtra("smallGroup", group);
        }
        if (members != null) {
            intent.putExtra("selected", members);
        }
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_small_group;
    }

    @Override
    protected SmallGroupContract.Presenter createPresenter() {
        return new SmallGroupPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();

        llMemberList = (LinearLayout) findViewById(R.id.ll_member_list);
        memberListParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 30dp negative bottom margin pulls the next row up over this one, so the rows
        // overlap. Only rows that have another row after them use these params.
        memberListParams.setMargins(0, 0, 0, DensityUtil.dip2px(-30));
        flAdd = (FrameLayout) findViewById(R.id.fl_select_member_add);
        selectMemberView = (SelectMemberView) findViewById(R.id.select_member_view);
        etSmallName = (EditText) findViewById(R.id.et_small_name);
        tvDismiss = (TextView) findViewById(R.id.tv_dismiss);

    }



    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("分组设置");
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {
        flAdd.setOnClickListener(this);
        selectMemberView.setOnSelectedListener(new SelectMemberView.OnSelectedListener() {

            @Override
            public void onSelected(ArrayList<Member> data) {
                SmallGroupActivity.this.updateList();
            }
        });
        tvDismiss.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

    }

    @Override
    protected void initData() {
        mMemberList = new ArrayList<>();
        Intent intent = getIntent();
        // -1 marks a missing project id; the screen closes at once and loads nothing.
        groupId = intent.getIntExtra("groupId",-1);
        if (groupId == -1) {
            onBackPressed();
            return;
        }
        SmallGroup group = (SmallGroup) intent.getSerializableExtra("smallGroup");
        List<Member> selectedList = (List<Member>) intent.getSerializableExtra("selected");
        // Editing mode: the group's own members come first and the extra selected members are
        // appended after them. The group id enables dismissing.
        if (group != null) {
            tvDismiss.setVisibility(View.VISIBLE);
            //编辑分组，将分组已有的人员显示
            mMemberList.addAll(group.getMemberList());
            mSmallGroupId = group.getId();
            etSmallName.setText(group.getName());
        } else {
            tvDismiss.setVisibility(View.GONE);
            // -1 means the group does not exist yet. dismissGroup checks for it, and the model
            // then leaves out the small group id so that a new group is created.
            mSmallGroupId = -1;
        }
        if (selectedList != null) {
            mMemberList.addAll(selectedList);
        }
        // With no candidates there is nothing to choose from, so the screen closes before
        // mSelectedMembers is created.
        if (mMemberList.size() == 0) {
            onBackPressed();
            return;
        }
        mSelectedMembers = new ArrayList<>();
        updateList();
    }

    private void updateList() {
        // Rebuilds everything from the isSelected flags. With three selected members, the first
        // two rows get memberListParams and the last row gets default params, so only the last row
        // keeps its full bottom edge.
        mSelectedMembers.clear();
        llMemberList.removeAllViews();
        for (Member member : mMemberList) {
            if (member.isSelected()) {
                mSelectedMembers.add(member);
            }
        }

        for (int i = 0;i < mSelectedMembers.size();i++) {
            Member member = mSelectedMembers.get(i);
            MemberView memberView = new MemberView(this);
            memberView.setType(MemberView.TYPE_ADD);
            memberView.setOnDeleteListener(this);
            memberView.setMember(member);
            if (i == mSelectedMembers.size() -1 ) {
                llMemberList.addView(memberView);
            } else {
                llMemberList.addView(memberView, memberListParams);
            }
        }

        // The add button is hidden once every candidate is selected, since the panel would have no
        // one left to offer.
        if (mSelectedMembers.size() == mMemberList.size()) {
            flAdd.setVisibility(View.GONE);
        } else {
            flAdd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the selection panel if it is open; only a second press leaves the
        // screen. success and dismissGroupSuccess also leave through here.
        if (selectMemberView.isShow()) {
            selectMemberView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void bindClick(int id) {
        switch (id) {
            case R.id.fl_select_member_add:
                // The panel gets the same Member objects, so selections made there change the
                // flags that updateList reads when onSelected fires.
                selectMemberView.setMemberList(mMemberList);
                selectMemberView.show();
                break;
            case R.id.tv_dismiss:
                dismissGroup();
                break;
            case R.id.tv_submit:
                mPresenter.createSmallGroup(groupId, mSmallGroupId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    /**
     * 解散分组事件
     */
    private void dismissGroup() {
        // A negative id means the group was never created, so there is nothing on the server to
        // dismiss.
        if (mSmallGroupId < 0) {
            toast("小组还未创建");
        } else {
            LogUtils.d(TAG, "mSmallGroupId = " + mSmallGroupId);
            HelpDialog.show(this, "确定解散小组", new HelpDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // If this project is the one the home screen shows, the home screen is marked
                    // to refresh.
                    if (App.getCurrentGroupId() == groupId) {
                        App.setHomeActivityRefresh(true);
                    }
                    mPresenter.dismissGroup(mSmallGroupId);
                }
            });
        }
    }


    @Override
    public void onDelete(View view) {
        MemberView memberView = (MemberView) view;
        Member member = memberView.getMember();
        // Clearing the flag keeps a later updateList from showing this member again. The add
        // button reappears because at least one candidate is now unselected.
        member.setSelected(false);
        llMemberList.removeView(view);
        flAdd.setVisibility(View.VISIBLE);
        // If the removed row was the last one, the new last row still carries the negative margin,
        // so it gets default params. The index is taken before the member is removed from
        // mSelectedMembers below.
        if (mSelectedMembers.indexOf(member) == mSelectedMembers.size() - 1 && llMemberList.getChildCount() > 0) {
            View v = llMemberList.getChildAt(llMemberList.getChildCount() - 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
        }
        mSelectedMembers.remove(member);
    }

    @Override
    public String getName() {
        return etSmallName.getText().toString().trim();
    }

    @Override
    public List<Integer> getGuideId() {
        // Guides and students are told apart by their runtime class. A Member of neither class
        // appears in neither list.
        List<Integer> idList = new ArrayList<>();
        if (mSelectedMembers.size() > 0) {
            for (Member member : mSelectedMembers) {
                if (member instanceof Guide) {
                    idList.add(member.getId());
                }
            }
        }

        return idList;
    }

    @Override
    public List<Integer> getStudentId() {
        List<Integer> idList = new ArrayList<>();
        if (mSelectedMembers.size() > 0) {
            for (Member member : mSelectedMembers) {
                if (member instanceof Student) {
                    idList.add(member.getId());
                }
            }
        }

        return idList;
    }

    @Override
    public void success() {
        toast("提交成功");
        onBackPressed();
    }

    @Override
    public void dismissGroupSuccess() {
        toast("解散成功");
        onBackPressed();
    }
}
