/*
 * Wraps a response whose "data" field is a list of Group; getData gives an empty list instead of
 * null.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupListResponse extends BaseResponse {
    private List<Group> data;

    public List<Group> getData() {
        return data == null ? new ArrayList<Group>() : data;
    }

    public void setData(List<Group> data) {
        this.data = data;
    }
}
