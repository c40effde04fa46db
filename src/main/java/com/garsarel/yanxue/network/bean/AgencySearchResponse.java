package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Agency;

/**
 * 搜索旅行社的返回。
 */
public class AgencySearchResponse extends BaseResponse {

    private Agency agency;

    /**
     * null when nothing matched; the caller then shows "未搜索到".
     */
    public Agency getAgency() {
        return agency;
    }
}
