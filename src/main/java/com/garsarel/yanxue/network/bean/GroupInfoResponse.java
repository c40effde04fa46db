/*
 * Holds a tour group's details as Gson reads them from JSON, with @SerializedName mapping the keys
 * "name" and "itenerary" onto group_name and schedule_list. No getter returns null. A missing
 * string reads as "" and a missing list as a fresh empty ArrayList, so callers can test isEmpty()
 * or iterate without null checks. The two getters that take a pattern parse the raw server text
 * with NetworkUtils.getNetworkTime, format it with TimeUtils.getTime, and fall back to the raw
 * text.
 */
package com.garsarel.yanxue.network.bean;

import com.google.gson.annotations.SerializedName;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupInfoResponse extends BaseResponse {
    private int id;
    private String cover;
    /**
     * Primitive counts such as this one, guide_count and alert_count stay 0 when the JSON leaves
     * the key out, because Gson keeps the field's default.
     */
    private int student_count;
    private int guide_count;
    /**
     * Read from and written to the JSON key "name", not "group_name".
     */
    @SerializedName("name")
    private String group_name;
    private String start_time;
    private String end_time;
    /**
     * The annotation spelling must match the key exactly; if it differs, Gson leaves this field
     * null and getSchedule_list returns an empty list.
     */
    @SerializedName("itenerary")
    private List<Schedule> schedule_list;
    // 小组信息
    private List<SmallGroup> small_tourgroup;

    private String tour_car_num;
    private String tour_car_start_place;
    private String tour_car_type;
    private String tour_cat_pk_time;
    private String travelagency_name;
    private int alert_count;

    public String getStart_time() {
        // Turning null into "" is what lets getStartTime skip parsing when the time is absent.
        return start_time == null ? "" : start_time;
    }

    /**
     * Formats start_time with the given pattern. An empty or missing value returns "" without
     * parsing. If formatting gives null, the raw server string is returned instead, so callers
     * always get some text.
     */
    public String getStartTime(String pattern) {
        String src = getStart_time();
        if (src.isEmpty()) {
            return src;
        }
        Date date = NetworkUtils.getNetworkTime(src);
        String time = TimeUtils.getTime(date, pattern);
        return time == null ? src : time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    /**
     * Same steps as getStartTime, applied to end_time. For example, a missing end time gives "",
     * and a time whose formatting returns null gives back the raw server string.
     */
    public String getEndTime(String pattern) {
        String src = getEnd_time();
        if (src.isEmpty()) {
            return src;
        }
        Date date = NetworkUtils.getNetworkTime(src);
        String time = TimeUtils.getTime(date, pattern);
        return time == null ? src : time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return end_time == null ? "" : end_time;
    }

    public String getGroup_name() {
        return group_name == null ? "" : group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public int getGuide_count() {
        return guide_count;
    }

    public void setGuide_count(int guide_count) {
        this.guide_count = guide_count;
    }

    public String getCover() {
        return cover == null ? "" : cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public List<SmallGroup> getSmall_tourgroup() {
        // While the field is null, each call builds a new detached list, so adding to it stores
        // nothing here; only setSmall_tourgroup does.
        return small_tourgroup == null ? new ArrayList<SmallGroup>() : small_tourgroup;
    }

    public void setSmall_tourgroup(List<SmallGroup> small_tourgroup) {
        this.small_tourgroup = small_tourgroup;
    }

    public List<Schedule> getSchedule_list() {
        // Same null handling as getSmall_tourgroup: until setSchedule_list or parsing fills the
        // field, changes to the returned list are lost.
        return schedule_list == null ? new ArrayList<Schedule>() : schedule_list;
    }

    public void setSchedule_list(List<Schedule> schedule_list) {
        this.schedule_list = schedule_list;
    }

    public String getTour_car_num() {
        return tour_car_num == null ? "" : tour_car_num;
    }

    public void setTour_car_num(String tour_car_num) {
        this.tour_car_num = tour_car_num;
    }

    public String getTour_car_start_place() {
        return tour_car_start_place == null ? "" : tour_car_start_place;
    }

    public void setTour_car_start_place(String tour_car_start_place) {
        this.tour_car_start_place = tour_car_start_place;
    }

    public String getTour_car_type() {
        return tour_car_type == null ? "" : tour_car_type;
    }

    public void setTour_car_type(String tour_car_type) {
        this.tour_car_type = tour_car_type;
    }

    public String getTour_cat_pk_time() {
        return tour_cat_pk_time == null ? "" : tour_cat_pk_time;
    }

    public void setTour_cat_pk_time(String tour_cat_pk_time) {
        this.tour_cat_pk_time = tour_cat_pk_time;
    }

    public String getTravelagency_name() {
        return travelagency_name == null ? "" : travelagency_name;
    }

    public void setTravelagency_name(String travelagency_name) {
        this.travelagency_name = travelagency_name;
    }

    public int getAlert_count() {
        return alert_count;
    }

    public void setAlert_count(int alert_count) {
        this.alert_count = alert_count;
    }
}
