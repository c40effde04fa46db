/*
 * Parsed server reply holding one count, which stays 0 when the reply lacks it.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;

/**
 * 未处理事件数
 */
public class IncidentCountResponse extends BaseResponse {

    private int count;

    public int getCount() {
        return count;
    }
}
