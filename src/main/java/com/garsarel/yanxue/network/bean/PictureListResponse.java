/*
 * Wraps a response whose "data" field is a list of Picture; getData gives an empty list instead of
 * null.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Picture;

import java.util.ArrayList;
import java.util.List;

public class PictureListResponse extends BaseResponse {
    private List<Picture> data;

    public List<Picture> getData() {
        return data == null ? new ArrayList<Picture>() : data;
    }

    public void setData(List<Picture> data) {
        this.data = data;
    }
}
