/*
 * Request body for a beacon report: a small group id, a millisecond timestamp and a list of
 * sightings, each a list of strings. ScanService builds one every second and posts its JSON form.
 */
package com.garsarel.yanxue.network.bean;

import java.util.ArrayList;
import java.util.List;

public class RequestData {
    private List<List<String>> ibeacon_list;

    private long timestamp;

    private int small_group_id;

    /**
     * Returns the stored list itself when set, so changes to it reach the request; when unset, a
     * detached empty list.
     */
    public List<List<String>> getList() {
        return ibeacon_list == null ? new ArrayList<List<String>>() : ibeacon_list;
    }

    public void setList(List<List<String>> list) {
        this.ibeacon_list = list;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Creates the list on first use so add works without setList; entries are appended as given,
     * with no duplicate check.
     */
    public void add(List<String> info) {
        if (ibeacon_list == null) {
            ibeacon_list = new ArrayList<>();
        }
        ibeacon_list.add(info);
    }

    public int getSmall_group_id() {
        return small_group_id;
    }

    public void setSmall_group_id(int small_group_id) {
        this.small_group_id = small_group_id;
    }
}
