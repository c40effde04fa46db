package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Guide;

/**
 * 按手机号搜索导游的返回。
 */
public class GuideSearchResponse extends BaseResponse {

    private Guide guide;

    /**
     * null when nothing matched; the caller then shows "未搜索到".
     */
    public Guide getGuide() {
        return guide;
    }
}
