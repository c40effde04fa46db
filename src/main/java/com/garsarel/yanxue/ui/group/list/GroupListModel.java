/*
 * Fetches the group list with a GET that carries the NetworkUtils headers, parses the reply into
 * GroupListResponse and passes on only its data list. A success err_code calls onSuccess, any
 * other code goes to onError unchanged, and a failed request or null body gives ERROR_CODE_ERROR.
 * A null callBack drops the result.
 */
package com.garsarel.yanxue.ui.group.list;

import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GroupListResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

public class GroupListModel implements GroupListContract.Model {
    @Override
    public void getGroupList(final CallBack<List<Group>> callBack) {
        // The request takes no parameters, so the groups returned depend only on the headers sent.
        OkHttpUtils.get().url("https://tour-service.example/api/guide_tourgroups/").headers(NetworkUtils.getHeader()).build().execute(new GsonCallBack<GroupListResponse>(GroupListResponse.class) {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (callBack != null) {
                    callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                }
            }

            @Override
            public void onResponse(GroupListResponse response, int id) {
                if (callBack != null) {
                    if (response != null) {
                        int code = response.getErr_code();
                        if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                            // Only the data list is forwarded; it may be null or empty, and
                            // GroupListActivity.setData ignores both cases.
                            callBack.onSuccess(response.getData());
                        } else {
                            callBack.onError(code);
                        }
                    } else {
                        // A reply that parsed to null is treated like a failed request, with the
                        // generic error code.
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                    }
                }
            }
        });
    }
}
