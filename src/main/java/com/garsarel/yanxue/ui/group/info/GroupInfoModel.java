/*
 * Sends tour-group requests through OkHttpUtils and reduces each reply to a single CallBack
 * outcome. Both methods attach the headers from NetworkUtils.getHeader(), let GsonCallBack parse
 * the body into the given response class, and call onSuccess only when its err_code equals
 * ERROR_CODE_SUCCESS. A request failure or a null body becomes onError(ERROR_CODE_ERROR), and any
 * other server code is passed to onError unchanged. A null callBack is accepted and the result is
 * dropped.
 */
package com.garsarel.yanxue.ui.group.info;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.model.member.MemberModel;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class GroupInfoModel extends MemberModel implements GroupInfoContract.Model {
    @Override
    public void getGroupInfo(int id, final CallBack<GroupInfoResponse> callBack) {
        // The group id is appended to the query string as a decimal int, so id 42 requests
        // ...?id=42. execute with a callback does not return the result here; it arrives later in
        // one of the two methods below.
        OkHttpUtils.get().url("https://tour-service.example/api/tourgroup/?id=" + id).headers(NetworkUtils.getHeader()).build().execute(new GsonCallBack<GroupInfoResponse>(GroupInfoResponse.class) {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callBack != null) {
                    callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                }
            }

            @Override
            public void onResponse(GroupInfoResponse response, int id) {
                if (callBack != null) {
                    if (response != null) {
                        int code = response.getErr_code();
                        if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                            // The whole response object is handed on, not just a data field, so
                            // the caller reads the group details from it.
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(code);
                        }
                    } else {
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                    }
                }
            }
        });
    }

    @Override
    public void makeOver(int id, int guide_id, final CallBack<BaseResponse> callBack) {
        // The group id and the new guide id are sent as the form fields tour_group_id and
        // guide_id, each turned into a string with String.valueOf.
        OkHttpUtils.post().url("https://tour-service.example/api/tour_transfer/").addParams("tour_group_id", String.valueOf(id)).addParams("guide_id", String.valueOf(guide_id)).headers(NetworkUtils.getHeader()).build().execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callBack != null) {
                    callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                }
            }

            @Override
            public void onResponse(BaseResponse response, int id) {
                // Uses the same mapping as getGroupInfo: a success code gives onSuccess, any other
                // code goes to onError as is, and a null body gives ERROR_CODE_ERROR.
                if (callBack != null) {
                    if (response != null) {
                        int code = response.getErr_code();
                        if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                            callBack.onSuccess(response);
                        } else {
                            callBack.onError(code);
                        }
                    } else {
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                    }
                }
            }
        });
    }
}
