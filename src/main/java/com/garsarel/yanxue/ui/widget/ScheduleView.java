/*
 * Shows one schedule entry, its time and its location, in a layout inflated from view_schedule.
 * setSchedule turns the schedule's time into a Date through NetworkUtils.getNetworkTime and
 * formats it with TimeUtils using the pattern yyyy.MM.dd HH:mm.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.TimeUtils;

import java.util.Date;

public class ScheduleView extends FrameLayout {
    private TextView tvTime;
    private TextView tvLocation;

    public ScheduleView(@NonNull Context context) {
        this(context, null);
    }

    public ScheduleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view before the two text views are looked up.
        LayoutInflater.from(context).inflate(R.layout.view_schedule, this);
        tvTime = (TextView) findViewById(R.id.tv_schedule_time);
        tvLocation = (TextView) findViewById(R.id.tv_schedule_location);
    }

    /**
     * 设置日程
     *
     * @param schedule
     */
    public void setSchedule(Schedule schedule) {
        // 设置时间
        Date date = NetworkUtils.getNetworkTime(schedule.getTime());
        // When no Date comes back, the time text is not touched and keeps what it showed before,
        // while the location is still updated.
        if (date != null) {
            tvTime.setText(TimeUtils.getTimeAndWeek(date, "yyyy.MM.dd HH:mm"));
        }

        // 设置地点
        tvLocation.setText(schedule.getLocation());
    }

    /**
     * 获取日程
     * @return
     */
    public Schedule getSchedule() {
        return null;
    }
}
