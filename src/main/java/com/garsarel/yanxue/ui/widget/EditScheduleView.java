/*
 * An editable row for one schedule entry: a time chosen from a date-time picker, a free-text
 * location and a delete icon that asks for confirmation. `setSchedule` fills both fields and keeps
 * the given Schedule. `getSchedule` later builds a fresh Schedule from the current field values
 * and carries over that kept Schedule's id. Callers can use `check` to confirm both fields are
 * filled before calling `getSchedule`. A confirmed delete hands this view to the OnDeleteListener.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.ui.widget.dialog.HelpDialog;
import com.garsarel.yanxue.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class EditScheduleView extends FrameLayout implements View.OnClickListener {
    private TextView tvEditScheduleTime;
    private EditText etEditScheduleLocation;
    private OnDeleteListener mOnDeleteListener;
    private Schedule mSchedule;

    public EditScheduleView(@NonNull Context context) {
        this(context, null);
    }

    public EditScheduleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_edit_schedule, this);
        initView();
        initListener();
    }

    /**
     * The fields must be looked up before `initListener` runs, since it attaches a click listener
     * to `tvEditScheduleTime`.
     */
    private void initView() {
        tvEditScheduleTime = (TextView) findViewById(R.id.tv_edit_schedule_time);
        etEditScheduleLocation = (EditText) findViewById(R.id.et_edit_schedule_location);
    }

    private void initListener() {
        findViewById(R.id.iv_edit_schedule_time).setOnClickListener(this);
        findViewById(R.id.iv_edit_schedule_delete).setOnClickListener(this);
        tvEditScheduleTime.setOnClickListener(this);
    }

    /**
     * Location is trimmed here as in getSchedule, so a whitespace-only location fails.
     */
    public boolean check() {
        // The time is only checked for being non-empty. The location is trimmed first, so a
        // location of "  " fails the check.
        return tvEditScheduleTime.getText().toString().length() > 0 && etEditScheduleLocation.getText().toString().trim().length() > 0;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_schedule_delete:
                showDeleteDialog();
                break;
            // The time icon and the time text both open the picker, seeded with the current time
            // text.
            case R.id.iv_edit_schedule_time:
            case R.id.tv_edit_schedule_time:
                showSelectTimeDialog(tvEditScheduleTime.getText().toString());
                break;
            default:
                break;
        }
    }

    private void showSelectTimeDialog(String time) {
        // `startDate` becomes the picker's lower bound, which is normally the current moment.
        Date startDate = new Date();

        Date selectedDate = TimeUtils.getTime(time, "yyyy-MM-dd HH:mm");
        // Empty or unparseable time text preselects now. A preselected time in the past moves the
        // lower bound back to it so it stays inside the range. For example, a saved time one hour
        // ago makes the range start one hour ago.
        if (selectedDate == null) {
            selectedDate = startDate;
        } else if (selectedDate.getTime() < startDate.getTime()) {
            startDate = selectedDate;
        }

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        // The range ends on 2050-12-31 at the current time of day.
        end.set(2050, Calendar.DECEMBER, 31);
        // Only the year, month and day are set, so the time-of-day fields stay as they were when
        // the Calendar was created.
        Calendar selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(selectedDate);

        //时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(getContext(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is formatted with the same pattern that is parsed above, so
                // reopening the picker preselects it.
                tvEditScheduleTime.setText(TimeUtils.getTime(date, "yyyy-MM-dd HH:mm"));
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "")
                .setDate(selectedCalendar)
                .setRangDate(start, end)
                .isCenterLabel(false)
                .build();
        pvTime.show();
    }

    private void showDeleteDialog() {
        HelpDialog.show(getContext(), "确定删除", new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The listener runs only after the user confirms, and it receives this view so it
                // can tell which row to remove.
                if (mOnDeleteListener != null) {
                    mOnDeleteListener.onDelete(EditScheduleView.this);
                }
            }
        });
    }

    /**
     * Each call returns a new Schedule. The id is copied from the Schedule given to `setSchedule`;
     * when none was set, the id is left unset.
     */
    public Schedule getSchedule() {
        String time = tvEditScheduleTime.getText().toString();
        String location = etEditScheduleLocation.getText().toString().trim();

        Schedule schedule = new Schedule();
        schedule.setTime(time);
        schedule.setLocation(location);

        if (mSchedule != null)
            schedule.setId(mSchedule.getId());

        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        mSchedule = schedule;

        // If the server time cannot be parsed, the time text is left as it was, while the location
        // is always overwritten.
        Date date = NetworkUtils.getNetworkTime(schedule.getTime());
        if (date != null)
            tvEditScheduleTime.setText(TimeUtils.getTime(date, "yyyy-MM-dd HH:mm"));
        etEditScheduleLocation.setText(schedule.getLocation());
    }


}
