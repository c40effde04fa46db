/*
 * Shows the incidents of one group in a list and lets the user change an incident's handling
 * status through a dialog that can carry up to four pictures. The group id arrives as an intent
 * extra, the presenter loads the list, and setIncidents sorts and shows it or shows the empty
 * layout instead. Clicking a row builds a fresh IncidentDialog. Its add-picture request opens the
 * picker, whose result returns through onActivityResult, is compressed, and is appended to the
 * shared images list that the dialog displays. Submitting hands the incident to the presenter, and
 * submitSuccess closes the dialog and reloads the list.
 */
package com.garsarel.yanxue.ui.incident;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.LvCommonAdapter;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Incident;
import com.garsarel.yanxue.matisse.MatisseUtils;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.ui.widget.dialog.IncidentDialog;
import com.garsarel.yanxue.utils.GlideUtils;
import com.garsarel.yanxue.utils.TimeUtils;
import com.garsarel.yanxue.utils.compress.ImageCompress;
import com.garsarel.yanxue.utils.compress.OnCompressListener;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 异常事件列表，更新异常事件处理状态页面
 */
public class IncidentsActivity extends BaseActivity<IncidentsContract.Presenter> implements IncidentsContract.View, AdapterView.OnItemClickListener {

    /**
     * 标题栏
     */
    private TitleBar mTitleBar;
    /**
     * 异常事件列表
     */
    private ListView lvIncident;
    /**
     * 异常事件列表适配器
     */
    private LvCommonAdapter<Incident> mAdapter;
    /**
     * 无异常事件时显示的布局
     */
    private LinearLayout llNullLayout;
    /**
     * 异常事件设置状态对话框
     */
    private IncidentDialog incidentDialog;
    /**
     * 异常事件图片列表
     */
    private List<Image> images;
    /**
     * 当前事件组id
     */
    private int groupId;

    /**
     * 启动Activity
     *
     * @param context 启动Activity的Activity
     * @param groupId 当前事件组id
     */
    public static void startIncidentsActivity(Context context, int groupId) {
        // The group id travels as the "groupId" extra, which initData reads back; a caller that
        // starts this screen without it makes the screen close at once.
        Intent intent = new Intent(context, IncidentsActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_incidents;
    }

    @Override
    protected IncidentsContract.Presenter createPresenter() {
        return new IncidentsPresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        lvIncident = (ListView) findViewById(R.id.lv_incident);
        // Each row shows the student's avatar, the incident text, the creation time and one status
        // label; the adapter is kept in a field so setIncidents and onItemClick can reach its
        // data.
        lvIncident.setAdapter(mAdapter = new LvCommonAdapter<Incident>(this, R.layout.item_incident) {
            @Override
            protected void convert(ViewHolder holder, Incident incident, int position) {
                ImageView ivAvatar = holder.getView(R.id.iv_incident_student_avatar);
                String avatar = incident.getStudent_avatar();
                // An empty avatar string shows the default icon directly instead of starting a
                // load through GlideUtils, which is given the same icon as its fallback.
                if (avatar.isEmpty()) {
                    ivAvatar.setImageResource(R.drawable.icon_avatar_def);
                } else {
                    GlideUtils.loadCircleImage(IncidentsActivity.this, avatar, R.drawable.icon_avatar_def, ivAvatar);
                }
                holder.setText(R.id.iv_incident_message, incident.getContent());
                String time = incident.getCreatetime();
                // The server time string is parsed to a Date and reformatted to the yyyy.MM.dd
                // HH:mm pattern; when parsing gives null, the raw string is shown unchanged.
                Date date = NetworkUtils.getNetworkTime(time);
                if (date != null) {
                    time = TimeUtils.getTime(date, "yyyy.MM.dd HH:mm");
                }
                holder.setText(R.id.iv_incident_time, time);

                // Status codes 1 to 4 each show exactly one of the four labels (to do, treated,
                // untreated, other), and any other value leaves all four hidden; setting every
                // visibility on each bind also resets labels on recycled row views.
                int status = incident.getStatus();
                holder.setVisible(R.id.tv_incident_status_todo, status == 1);
                holder.setVisible(R.id.tv_incident_status_treated, status == 2);
                holder.setVisible(R.id.tv_incident_status_untreated, status == 3);
                holder.setVisible(R.id.tv_incident_status_other, status == 4);
            }
        });
        llNullLayout = (LinearLayout) findViewById(R.id.ll_null_layout);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("事件列表");
        // The back action behaves like the system back key.
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {
        lvIncident.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // -1 is the fallback when the extra is missing; the screen then closes instead of loading.
        groupId = getIntent().getIntExtra("groupId", -1);
        if (groupId == -1) {
            onBackPressed();
        } else {
            mPresenter.getIncidents(groupId);
        }
    }

    @Override
    protected void bindClick(int viewId) {
    }

    @Override
    protected void loginSuccess() {
        // After a login completes, the list request is repeated for the same group.
        mPresenter.getIncidents(groupId);
    }

    @Override
    protected void loginError() {
        // When login fails, the screen closes.
        onBackPressed();
    }

    @Override
    public void setIncidents(List<Incident> data) {
        // A null or empty result shows the empty layout instead of the list.
        if (data == null || data.size() == 0) {
            llNullLayout.setVisibility(View.VISIBLE);
        } else {
            llNullLayout.setVisibility(View.GONE);
            // Sorting follows Incident's own ordering and reorders the passed list in place before
            // the adapter receives it.
            Collections.sort(data);
            mAdapter.update(data);
        }
    }

    @Override
    public void submitSuccess() {
        // After a successful status change the dialog closes and the whole list is fetched again
        // to show the new status.
        incidentDialog.dismiss();
        mPresenter.getIncidents(groupId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's Incident is taken from the adapter by position and opened in the status
        // dialog.
        Incident incident = mAdapter.getItem(position);
        showIncidentDialog(incident);
    }

    /**
     * 显示异常事件设置状态对话框
     *
     * @param incident 异常事件
     */
    private void showIncidentDialog(Incident incident) {
        // A new dialog is built on each click, and it starts with no pictures.
        images = null;
        incidentDialog = new IncidentDialog(this);
        incidentDialog.setIncident(incident);
        incidentDialog.setOnIncidentDialogListener(new IncidentDialog.OnIncidentDialogListener() {
            @Override
            public void onAddPicture() {
                // Up to four pictures may be attached: the picker is asked for 4 minus those
                // already held, so one held picture allows 3 more, and no list yet (images null)
                // allows 4.
                int length = 0;
                if (images != null) {
                    length = images.size();
                }
                MatisseUtils.matisse(IncidentsActivity.this, 4 - length, 0);
            }

            @Override
            public void onDeletePicture(int position) {
                // Removes the picture at the position the dialog reports and hands the same list
                // back so the dialog redraws its pictures.
                images.remove(position);
                incidentDialog.setImages(images);
            }

            @Override
            public void onSubmit(Incident incident) {
                // The presenter uploads the incident's images before posting its status; the
                // dialog stays open until submitSuccess.
                mPresenter.submit(incident);
            }
        });
        incidentDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so every successful result reaching this activity is treated
        // as picker output and compressed.
        if (resultCode == RESULT_OK) {
            // Compression runs on the picked images and reports to compressListener, which appends
            // them to images.
            ImageCompress.with(this)
                    .ignoreBy(200)
                    .load(MatisseUtils.obtainImageResult(data))
                    .setOnCompressListener(compressListener)
                    .build()
                    .start();
        }
    }

    /**
     * 压缩图片回调
     */
    private OnCompressListener compressListener = new OnCompressListener<List<Image>>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(List<Image> data) {
            if (data != null) {
                // The list is created on the first picture set and then extended, so pictures from
                // several picker rounds add up; after each round the whole list is handed to the
                // current dialog.
                if (images == null) {
                    images = new ArrayList<>();
                }
                images.addAll(data);
                incidentDialog.setImages(images);
            }
        }

        @Override
        public void onError() {
        }
    };
}
