/*
 * Shows one small group as a card: a title with the group name or a no-name placeholder and an
 * edit entry, above a RecyclerView of MemberView rows. Each row is bound in convert from three
 * pieces of shared state: the member list, mCurrentType and mLostStudentList. setType and
 * updateStatus change that state and rebind every row, while setMemberList or setSmallGroup
 * replace the list. Row taps and the edit entry are forwarded to OnSmallGroupListener with the
 * tapped member or the current group, and an empty member list hides the whole card.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.RvCommonAdapter;
import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.utils.DensityUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SmallGroupView extends FrameLayout {
    private static final String TAG = "SmallGroupView";
    private TextView tvSmallGroupName;
    private RecyclerView rvMemberStatus;
    private RvCommonAdapter<Member> mAdapter;
    private List<Member> mMemberList;
    private OnSmallGroupListener mOnSmallGroupListener;
    private RelativeLayout rlTitle;
    private TextView tvSmallGroupNoName;
    private FrameLayout flSmallGroupEdit;
    private TextView tvSmallGroupEdit;
    private SmallGroup mSmallGroup;
    /**
     * Row type given to every MemberView on binding. It stays 0, which is TYPE_SHOW, until setType
     * is called.
     */
    private int mCurrentType;
    /**
     * Ids of students counted as out of range. Null means rows keep the status set by setMember
     * and are not marked safe or unsafe.
     */
    private List<Integer> mLostStudentList;

    public SmallGroupView(@NonNull Context context) {
        this(context, null);
    }

    public SmallGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SmallGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_small_group, this);
        initView();
    }

    private void initView() {
        rlTitle = (RelativeLayout) findViewById(R.id.rl_small_group_title);
        tvSmallGroupName = (TextView) findViewById(R.id.tv_small_group_name);
        tvSmallGroupNoName = (TextView) findViewById(R.id.tv_small_group_no_name);
        flSmallGroupEdit = (FrameLayout) findViewById(R.id.fl_small_group_edit);
        tvSmallGroupEdit = (TextView) findViewById(R.id.tv_small_group_edit);
        rvMemberStatus = (RecyclerView) findViewById(R.id.rl_small_group_member_list);
        // The list does not take part in nested scrolling with a scrolling parent.
        rvMemberStatus.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMemberStatus.setLayoutManager(layoutManager);
        // The decoration gets the same negative 30dp that SelectMemberView uses as a top margin to
        // overlap its rows.
        rvMemberStatus.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(-30)));
        rvMemberStatus.setAdapter(mAdapter = new RvCommonAdapter<Member>(getContext(), R.layout.item_member_status) {
            @Override
            protected void convert(ViewHolder holder, Member member, int position) {
                MemberView memberView = holder.getView(R.id.item_member_status_member_view);
                // Order matters here. setType comes first because setGuide reads the type for the
                // delete icon, and setMember comes before setStatus because setMember resets the
                // status that setStatus then refines.
                memberView.setType(mCurrentType);
                memberView.setMember(member);
                // Students whose id is in the lost list are unsafe and all others are safe. With
                // lost ids [5], a student 5 who is not absent shows 超出范围 and student 7 shows 正常范围;
                // non-students are always passed the safe value.
                if (mLostStudentList != null) {
                    if (member instanceof Student) {
                        if (mLostStudentList.indexOf(member.getId()) < 0) {
                            memberView.setStatus(MemberView.MEMBER_STATUS_SAFE);
                        } else {
                            memberView.setStatus(MemberView.MEMBER_STATUS_UNSAFE);
                        }
                    } else {
                        memberView.setStatus(MemberView.MEMBER_STATUS_SAFE);
                    }
                }
            }
        });
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (mOnSmallGroupListener != null) {
                    // The member comes from the adapter at the clicked position and is passed
                    // together with this view.
                    mOnSmallGroupListener.onItemClick(SmallGroupView.this, mAdapter.getItem(position));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        tvSmallGroupEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSmallGroupListener != null) {
                    // The group passed is the one from the last setSmallGroup, or null if only
                    // setMemberList was used.
                    mOnSmallGroupListener.onEdit(mSmallGroup);
                }
            }
        });
    }

    public void hideTitle() {
        rlTitle.setVisibility(GONE);
    }

    public void hideEdit() {
        flSmallGroupEdit.setVisibility(GONE);
    }

    public void setSmallGroup(SmallGroup smallGroup) {
        mSmallGroup = smallGroup;
        String smallGroupName = smallGroup.getName();
        // An unnamed group shows the placeholder and hides the edit entry; a named group shows it.
        // hideEdit hides its frame, which a named group leaves as it was.
        if (smallGroupName == null || smallGroupName.isEmpty()) {
            tvSmallGroupName.setVisibility(GONE);
            tvSmallGroupNoName.setVisibility(VISIBLE);
            tvSmallGroupEdit.setVisibility(GONE);
        } else {
            tvSmallGroupName.setText(smallGroupName);
            tvSmallGroupName.setVisibility(VISIBLE);
            tvSmallGroupNoName.setVisibility(GONE);
            tvSmallGroupEdit.setVisibility(VISIBLE);
        }
        // The member list is always replaced from the group, which also hides the card if the
        // group has no members.
        setMemberList(smallGroup.getMemberList());
    }

    public void setMemberList(List<Member> memberList) {
        // The list is kept by reference, and updateDevice edits its Student objects in place.
        mMemberList = memberList;
        // An empty list hides the whole card, and a later non-empty list shows it again.
        if (memberList.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
        mAdapter.update(memberList);
    }

    public void setType(int type) {
        // Every row is rebound, so the new type applies to existing rows as well.
        mCurrentType = type;
        mAdapter.notifyDataSetChanged();
    }

    public void updateDevice(Student student, String device) {
        // A null student, or a null or empty device number, is ignored.
        if (student == null || device == null || device.isEmpty()) {
            return;
        }
        for (Member member : mMemberList) {
            if (member instanceof Student) {
                Student s = (Student) member;
                // Only the first student with a matching id is updated, then the same list is
                // pushed to the adapter again. With no match, nothing changes.
                if (s.getId() == student.getId()) {
                    s.setEquipment_num(device);
                    mAdapter.update(mMemberList);
                    return;
                }
            }
        }
    }

    public void setOnSmallGroupListener(OnSmallGroupListener listener) {
        mOnSmallGroupListener = listener;
    }

    public interface OnSmallGroupListener {
        void onItemClick(SmallGroupView smallGroupView, Member member);

        void onEdit(SmallGroup smallGroup);
    }

    public void updateStatus(List<LostStudent> lostStudents) {
        // Null turns status marking off. Any non-null list, even an empty one, turns it on, and an
        // empty one marks every row safe.
        if (lostStudents == null) {
            mLostStudentList = null;
        } else {
            if (mLostStudentList == null) {
                mLostStudentList = new ArrayList<>();
            }
            // The same list object is reused and refilled, so ids from an earlier call never
            // linger.
            mLostStudentList.clear();
            if (lostStudents.size() > 0) {
                for (LostStudent student : lostStudents) {
                    mLostStudentList.add(student.getId());
                }
            }
        }
        // All rows are rebound so convert applies the new lost ids.
        mAdapter.notifyDataSetChanged();
    }
}
