/*
 * Holds the id the server assigns to a newly uploaded picture (material).
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;

/**
 * 上传图片的返回：新图片（材料）的 id。
 */
public class UploadResponse extends BaseResponse {

    private int id;

    public int getId() {
        return id;
    }
}
