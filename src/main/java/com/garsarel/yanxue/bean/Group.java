/*
 * Describes one tour group for display: name, cover string, start and end time strings, itinerary,
 * and guide and student counts. Null strings and lists read back as "" and as a new empty list.
 * getStartTime and getEndTime reformat the stored time strings by parsing them with
 * NetworkUtils.getNetworkTime and then formatting the result with TimeUtils.getTime under the
 * caller's pattern.
 */
package com.garsarel.yanxue.bean;

import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Group {

    private int id;
    private String cover;         // 交团图片
    private String start_time;    // 交团开始时间
    private String end_time;       // 交团结束时间
    private String name;         // 名称
    private List<Schedule> itenerary;  // 行程

    /**
     * Plain counts rather than lists; both stay 0 until set.
     */
    private int guide_count;        // 导游数量
    private int student_count;      // 学生数量


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStart_time() {
        return start_time == null ? "" : start_time;
    }

    /**
     * An empty start time is returned as "" without parsing. If formatting yields null, the raw
     * stored string is returned unchanged, so the result is either the text in the caller's
     * pattern or the original text.
     */
    public String getStartTime(String pattern) {
        String startTime = getStart_time();
        if (!startTime.isEmpty()) {
            Date date = NetworkUtils.getNetworkTime(startTime);
            String time = TimeUtils.getTime(date, pattern);
            if (time != null) {
                startTime = time;
            }
        }
        return startTime;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time == null ? "" : end_time;
    }

    /**
     * Mirrors getStartTime for the end time, with the same empty and null fallbacks.
     */
    public String getEndTime(String pattern) {
        String endTime = getEnd_time();
        if (!endTime.isEmpty()) {
            Date date = NetworkUtils.getNetworkTime(endTime);
            String time = TimeUtils.getTime(date, pattern);
            if (time != null) {
                endTime = time;
            }
        }
        return endTime;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover == null ? "" : cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public List<Schedule> getItenerary() {
        return itenerary == null ? new ArrayList<Schedule>() : itenerary;
    }

    public void setItenerary(List<Schedule> itenerary) {
        this.itenerary = itenerary;
    }

    public int getGuide_count() {
        return guide_count;
    }

    public void setGuide_count(int guide_count) {
        this.guide_count = guide_count;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }
}
