package com.garsarel.yanxue.bean;

import java.io.Serializable;

/**
 * 行程。Serializable because it travels inside GroupInfoResponse as an Intent extra. Gson also
 * writes it as itinerary_list, so it holds only the keys the server takes.
 */
public class Schedule implements Serializable {

    private int id;             // 新建的行程为 0
    private String time;        // 时间：服务器返回 ISO 格式，提交时为 yyyy-MM-dd HH:mm
    private String location;    // 地点

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location == null ? "" : location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
