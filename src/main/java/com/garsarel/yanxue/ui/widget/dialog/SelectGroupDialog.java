/*
 * Shows a list of tour groups anchored full-width at the bottom of the screen, where a tap marks
 * one group as current and confirm reports that group's id. mCurrentGroupId is the shared state:
 * setGroupList seeds it, onItemClick replaces it and redraws the list, convert shows the selected
 * marker on the row with a matching id, and confirm sends it to the listener. mAdapter is created
 * in initView, so setGroupList can only work once initView has run. Confirm does not close the
 * dialog.
 */
package com.garsarel.yanxue.ui.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.LvCommonAdapter;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.ui.widget.DialogTitleBar;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class SelectGroupDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    private ListView lvGroupList;
    private LvCommonAdapter<Group> mAdapter;
    /**
     * Id of the highlighted group; an id that matches no group in the list leaves every row
     * unmarked.
     */
    private int mCurrentGroupId;
    private OnSelectGroupListener mOnSelectGroupListener;

    public SelectGroupDialog(@NonNull Context context) {
        super(context,R.style.selectGroupDialogStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_select_group;
    }

    @Override
    protected void initView() {
        DialogTitleBar mDialogTitleBar = (DialogTitleBar) findViewById(R.id.select_group_dialog_title);
        mDialogTitleBar.setTitle("选择旅游团");
        mDialogTitleBar.addCloseAction(new DialogTitleBar.CloseAction() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        lvGroupList = (ListView) findViewById(R.id.lv_dialog_select_group_list);
        lvGroupList.setAdapter(mAdapter = new LvCommonAdapter<Group>(mContext, R.layout.select_group_item) {
            @Override
            protected void convert(ViewHolder holder, Group group, int position) {
                holder.setText(R.id.tv_item_group_name, String.format(mContext.getResources().getString(R.string.home_current_group_name), group.getName()));
                holder.setText(R.id.tv_item_group_time, String.format(mContext.getResources().getString(R.string.home_current_group_time), group.getStartTime("yyyy.MM.dd"), group.getEndTime("yyyy.MM.dd")));
                holder.setText(R.id.tv_item_group_member_count, String.format(mContext.getResources().getString(R.string.home_current_group_member_count), group.getGuide_count(), group.getStudent_count()));
                // Builds the route string for this row; see getSchedule for its shape.
                String schedule = getSchedule(group.getItenerary());
                holder.setText(R.id.tv_item_group_schedule, schedule);
                GlideUtils.loadImage(mContext, group.getCover(), holder.getView(R.id.iv_item_group_image));
                // Only the row whose id equals mCurrentGroupId shows the selected overlay, so
                // rebinding the rows moves the marker.
                holder.setVisible(R.id.fl_selected_layout, group.getId() == mCurrentGroupId);
            }
        });
        findViewById(R.id.tv_dialog_select_group_confirm).setOnClickListener(this);
        lvGroupList.setOnItemClickListener(this);
    }

    /**
     * Joins the locations with "-" inside a pair of "|" marks: locations A, B and C give
     * "|A-B-C|", a single location A gives "|A|", and an empty list gives "||".
     */
    private String getSchedule(List<Schedule> itenerary) {
        StringBuilder sbSchedule = new StringBuilder("|");
        for (int i = 0; i < itenerary.size(); i++) {
            sbSchedule.append(itenerary.get(i).getLocation());
            if (i != itenerary.size() - 1) {
                sbSchedule.append("-");
            }
        }
        sbSchedule.append("|");
        return sbSchedule.toString();
    }

    @Override
    protected void bindView(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_select_group_confirm:
                if (mOnSelectGroupListener != null) {
                    mOnSelectGroupListener.onSelect(mCurrentGroupId);
                }
                break;
        }
    }

    /**
     * Sets the id before the data so that the rows bound by the update already mark the right
     * group.
     */
    public void setGroupList(List<Group> data, int groupId) {
        mCurrentGroupId = groupId;
        mAdapter.update(data);
    }

    @Override
    public void show(){
        // The window width and gravity are set just before showing, which keeps the dialog
        // full-width at the bottom.
        fitScreenWidth();
        mDialog.show();
    }

    private void fitScreenWidth() {
        Window window = mDialog.getWindow( );
        WindowManager.LayoutParams p = window.getAttributes( ); //获取对话框当前的参数值
        p.width = DensityUtil.getScreenWidth( );
        p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(p);     //设置生效
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the stored id changes here; notifyDataSetChanged makes convert run again so the
        // overlay follows the tap.
        mCurrentGroupId = mAdapter.getItem(position).getId();
        mAdapter.notifyDataSetChanged();
    }

    public void setOnSelectGroupListener(OnSelectGroupListener listener) {
        mOnSelectGroupListener = listener;
    }

    public interface OnSelectGroupListener {
        void onSelect(int groupId);
    }
}
