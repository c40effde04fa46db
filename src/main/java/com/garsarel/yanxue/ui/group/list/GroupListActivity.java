/*
 * Lists tour groups, each row showing name, date range, guide and student counts, route and cover
 * image. The presenter loads the list in onStart and again after loginSuccess, and setData pushes
 * the result into the adapter; a null or empty result leaves the rows already shown. Tapping a row
 * opens GroupInfoActivity with that group's id, and the new-group button opens CreateGroupActivity
 * with null. A failed login leaves the screen through onBackPressed.
 */
package com.garsarel.yanxue.ui.group.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.LvCommonAdapter;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.ui.group.create.CreateGroupActivity;
import com.garsarel.yanxue.ui.group.info.GroupInfoActivity;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.utils.GlideUtils;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class GroupListActivity extends BaseActivity<GroupListContract.Presenter> implements GroupListContract.View, AdapterView.OnItemClickListener {
    private ListView lvGroupList;
    /**
     * Created in initView and then used by setData to replace the rows and by onItemClick to look
     * up the tapped group.
     */
    private LvCommonAdapter<Group> mAdapter;

    public static void startGroupListActivity(Context context) {
        context.startActivity(new Intent(context, GroupListActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_list;
    }

    @Override
    protected GroupListContract.Presenter createPresenter() {
        return new GroupListPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        lvGroupList = (ListView) findViewById(R.id.lv_group_list);
        // mAdapter is assigned inside the setAdapter call so the field and the list share one
        // adapter; convert fills one row view from one Group.
        lvGroupList.setAdapter(mAdapter = new LvCommonAdapter<Group>(this, R.layout.view_group_item) {
            @Override
            protected void convert(ViewHolder holder, Group group, int position) {
                //1.group_name R.id.tv_item_group_name
                holder.setText(R.id.tv_item_group_name, String.format(getResources().getString(R.string.home_current_group_name), group.getName()));
                //2.group_time R.id.tv_item_group_time
                holder.setText(R.id.tv_item_group_time, String.format(getResources().getString(R.string.home_current_group_time), group.getStartTime("yyyy.MM.dd"), group.getEndTime("yyyy.MM.dd")));
                //3.group_member_count R.id.tv_item_group_member_count
                holder.setText(R.id.tv_item_group_member_count, String.format(getResources().getString(R.string.home_current_group_member_count), group.getGuide_count(), group.getStudent_count()));
                //4.group_schedule R.id.tv_item_group_schedule
                String schedule = getSchedule(group.getItenerary());
                // The route string comes from getSchedule, so three stops appear as |A-B-C|.
                holder.setText(R.id.tv_item_group_schedule, schedule);
                //5.group_cover R.id.iv_item_group_image
                String cover = group.getCover();
                ImageView ivCover = holder.getView(R.id.iv_item_group_image);
                GlideUtils.loadImage(GroupListActivity.this, cover, R.color.transparent, ivCover);
            }

            // Joins each stop's location with "-" and wraps the result in "|": locations A, B, C
            // give "|A-B-C|", one location A gives "|A|", and an empty list gives "||". itenerary
            // must not be null, since size() is called on it.
            private String getSchedule(List<Schedule> itenerary) {
                StringBuilder sbSchedule = new StringBuilder("|");
                for (int i = 0; i < itenerary.size(); i++) {
                    sbSchedule.append(itenerary.get(i).getLocation());
                    // The dash is added after every location except the last, so no trailing
                    // separator appears before the closing "|".
                    if (i != itenerary.size() - 1) {
                        sbSchedule.append("-");
                    }
                }
                sbSchedule.append("|");
                return sbSchedule.toString();
            }
        });
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        // The left back arrow behaves like the system back button.
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
        mTitleBar.setTitle("全部团列表");
    }

    @Override
    protected void initListener() {
        // The new-group button uses the activity itself as its click listener; bindClick below
        // handles its view id.
        findViewById(R.id.fl_new_tour_group).setOnClickListener(this);
        lvGroupList.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart rather than once in initData refetches each time the screen becomes
        // visible, so a group made in CreateGroupActivity shows up on return.
        mPresenter.getGroupList();
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.fl_new_tour_group:
                // null is passed as the group, as there is no existing group to start from.
                CreateGroupActivity.startCreateGroupActivity(this, null);
                break;
        }
    }

    @Override
    protected void loginSuccess() {
        // After a successful login the list is requested again with the new session.
        mPresenter.getGroupList();
    }

    @Override
    protected void loginError() {
        onBackPressed();
    }

    @Override
    public void setData(List<Group> data) {
        // A null or empty list is ignored rather than clearing the adapter, so rows from an
        // earlier load stay on screen.
        if (data != null && data.size() != 0) {
            mAdapter.update(data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is read straight from the adapter, as this ListView has no header rows that
        // would offset it.
        Group group = mAdapter.getItem(position);
        GroupInfoActivity.startGroupInfoActivity(this, group.getId());
    }
}
