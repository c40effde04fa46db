/*
 * Wraps a response whose "data" field is a list of Incident; getData gives an empty list instead
 * of null.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Incident;

import java.util.ArrayList;
import java.util.List;

public class IncidentsResponse extends BaseResponse {
    private List<Incident> data;

    public List<Incident> getData() {
        return data == null ? new ArrayList<Incident>() : data;
    }

    public void setData(List<Incident> data) {
        this.data = data;
    }
}
