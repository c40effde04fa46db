/*
 * Sends the create-or-edit and dismiss requests for a small group, turning each reply into a
 * success or error code for the presenter. A single endpoint both creates and edits a group; the
 * small group id is sent only for an existing group.
 */
package com.garsarel.yanxue.ui.smallgroup;

import com.google.gson.Gson;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.List;

import okhttp3.Call;

public class SmallGroupModel implements SmallGroupContract.Model {
    private static final String TAG = "SmallGroupModel";

    @Override
    public void createSmallGroup(int groupId,int smallGroupId, String name, List<Integer> guideIdList, List<Integer> studentIdList, final CallBack<BaseResponse> callBack) {
        Gson gson = new Gson();
        // Logs both id lists exactly as they will be sent.
        LogUtils.d(TAG, gson.toJson(guideIdList));
        LogUtils.d(TAG, gson.toJson(studentIdList));

        // Gson turns each list into JSON array text: guide ids 3 and 7 become "[3,7]", and an
        // empty list becomes "[]".
        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://app.example/api/smallgroup_add/")
                .addParams("name",name)
                .addParams("tour_group_id", String.valueOf(groupId))
                .addParams("guide_id_list", gson.toJson(guideIdList))
                .addParams("student_id_list", gson.toJson(studentIdList));
        // Only a positive id marks an edit. -1 for a new group, and also 0, leave the parameter
        // out, so the server creates a group.
        if (smallGroupId > 0) {
            builder.addParams("smalltourgroup_id", String.valueOf(smallGroupId));
        }
        builder.headers(NetworkUtils.getHeader()).build()
                .execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is reported as ERROR_CODE_ERROR, and so is a null body
                        // below, while a non-success server code is passed through unchanged.
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    // The whole response is handed on, though the presenter uses
                                    // only the fact of success.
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
    public void dismissGroup(int smallGroupId, final CallBack<String> callBack) {
        // This endpoint takes the id as small_group_id, not as smalltourgroup_id like the edit
        // request.
        OkHttpUtils.post()
                .url("https://app.example/api/smallgroup_del/")
                .addParams("small_group_id", String.valueOf(smallGroupId))
                .headers(NetworkUtils.getHeader()).build()
                .execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    // Dismissal returns no data, so success carries null.
                                    callBack.onSuccess(null);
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
