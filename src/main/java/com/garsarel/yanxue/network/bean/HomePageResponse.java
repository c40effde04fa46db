/*
 * Response pairing one GroupInfoResponse, under the key tourgroup, with an integer
 * tourgroup_count.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;

public class HomePageResponse extends BaseResponse {
    private GroupInfoResponse tourgroup;
    private int tourgroup_count;

    public GroupInfoResponse getTourgroup() {
        // Returned as stored, with no empty default, so this is null when the JSON had no
        // tourgroup; check it before use.
        return tourgroup;
    }

    public void setTourgroup(GroupInfoResponse tourgroup) {
        this.tourgroup = tourgroup;
    }

    public int getTourgroup_count() {
        return tourgroup_count;
    }

    public void setTourgroup_count(int tourgroup_count) {
        this.tourgroup_count = tourgroup_count;
    }
}
