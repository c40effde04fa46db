/*
 * Performs the home screen's four HTTP requests with OkHttpUtils, each sending the headers from
 * NetworkUtils.getHeader() and parsing the JSON body into a response class through GsonCallBack.
 * All four map results the same way: a request failure or a null parsed body becomes
 * onError(ERROR_CODE_ERROR), an err_code other than ERROR_CODE_SUCCESS is passed to onError
 * unchanged, and otherwise onSuccess receives the extracted value. With a null callback the
 * request is still sent and its result is discarded. Member-related requests are inherited from
 * MemberModel.
 */
package com.garsarel.yanxue.ui.home;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.model.member.MemberModel;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.GroupListResponse;
import com.garsarel.yanxue.network.bean.HomePageResponse;
import com.garsarel.yanxue.network.bean.IncidentCountResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import okhttp3.Call;

/**
 * 首页接口请求
 */

public class HomeModel extends MemberModel implements HomeContract.Model {
    @Override
    public void getData(final CallBack<HomePageResponse> callBack) {
        // Loads the whole home page; on success the complete response object, not one field of it,
        // goes to the callback.
        OkHttpUtils.get().url("https://api.example/api/home_page/").headers(NetworkUtils.getHeader()).build().execute
                (new GsonCallBack<HomePageResponse>(HomePageResponse.class) {
                    // The exception is dropped; callers only ever see the generic error code for
                    // transport or parse failures.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(HomePageResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                // A non-success code is forwarded as is, so the view can react to
                                // specific server codes rather than a generic failure.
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

    @Override
    public void getGroupList(final CallBack<List<Group>> callBack) {
        // The response is parsed as GroupListResponse, but only its data list reaches the caller,
        // and only after err_code is checked.
        OkHttpUtils.get().url("https://api.example/api/guide_tourgroups/").headers(NetworkUtils.getHeader()).build()
                .execute(new GsonCallBack<GroupListResponse>(GroupListResponse.class) {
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
                                    callBack.onSuccess(response.getData());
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
    public void selectGroup(int id, final CallBack<String> callBack) {
        // Sent as a POST with the group id as form parameter tour_group_id, so the server changes
        // the default group for this user.
        OkHttpUtils.post().url("https://api.example/api/set_default_tour/").addParams("tour_group_id", String.valueOf(id))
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
                                    // The response carries nothing the caller needs, so success is
                                    // signalled with null; callers must not read the value.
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

    @Override
    public void getIncidentCount(int id, final CallBack<Integer> callBack) {
        // A GET with the group id as query parameter id.
        OkHttpUtils.get().url("https://api.example/api/incident_count/").addParams("id", String.valueOf(id))
                .headers(NetworkUtils.getHeader()).build()
                .execute(new GsonCallBack<IncidentCountResponse>(IncidentCountResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(IncidentCountResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    // The count from IncidentCountResponse is passed on as the
                                    // success value, e.g. a body with err_code success and count 3
                                    // yields onSuccess(3).
                                    callBack.onSuccess(response.getCount());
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
