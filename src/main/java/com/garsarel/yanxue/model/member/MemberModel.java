/*
 * Sends the member requests through OkHttpUtils. Each method builds a GET or POST with the shared
 * headers from NetworkUtils, and a GsonCallBack parses the JSON body into the expected bean. Every
 * outcome reaches the caller's CallBack the same way: a failed request or a null body gives
 * ERROR_CODE_ERROR, an err_code equal to ERROR_CODE_SUCCESS goes to onSuccess, and any other
 * err_code goes to onError. When callBack is null, the result is dropped without notice.
 */
package com.garsarel.yanxue.model.member;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.Call;

public class MemberModel implements IMemberModel {

    /**
     * Chooses the endpoint from the member's runtime type. A Student goes to API_STUDENT with
     * student_id, and a Guide goes to API_GUIDE with guide_id. A member that is neither type sends
     * no request, and the callback is never called.
     */
    @Override
    public void getMemberInfo(Member member, int groupId, CallBack<Member> callBack) {
        GetBuilder builder = OkHttpUtils
                .get()
                .headers(NetworkUtils.getHeader());
        // -1 means no group scope, so group_id is left out. For example, groupId 12 adds
        // group_id=12 to the query.
        if (groupId != -1) {
            builder.addParams("group_id", String.valueOf(groupId));
        }
        if (member instanceof Student) {
            builder.url(NetworkUtils.API_STUDENT)
                    .addParams("student_id", String.valueOf(member.getId()))
                    .build()
                    .execute(new GsonCallBack<Student>(Student.class) {
                        // Any failure of the request or of parsing is reported only as
                        // ERROR_CODE_ERROR; the exception is not passed on.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (callBack != null) {
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }

                        @Override
                        public void onResponse(Student response, int id) {
                            response(response, callBack);
                        }
                    });
        } else if (member instanceof Guide) {
            builder.url(NetworkUtils.API_GUIDE)
                    .addParams("guide_id", String.valueOf(member.getId()))
                    .build()
                    .execute(new GsonCallBack<Guide>(Guide.class) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (callBack != null) {
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }

                        @Override
                        public void onResponse(Guide response, int id) {
                            response(response, callBack);
                        }
                    });
        }
    }

    /**
     * Fetches member details without a group by passing -1, the value the three-argument overload
     * checks for.
     */
    @Override
    public void getMemberInfo(Member member, CallBack<Member> callBack) {
        getMemberInfo(member, -1, callBack);
    }

    /**
     * Posts the device number to link it to the student within the given group. groupId is sent as
     * it is, with no check for -1.
     */
    @Override
    public void bindDevice(Student student, int groupId, String deviceNumber, CallBack<BaseResponse> callBack) {
        OkHttpUtils
                .post()
                .url(NetworkUtils.API_DEVICE_CONTEXT)
                .addParams("student_id", String.valueOf(student.getId()))
                .addParams("group_id", String.valueOf(groupId))
                .addParams("equipment_num", deviceNumber)
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        // A rejected binding comes back as a non-success err_code. The codes 2025
                        // to 2027 have device-specific messages in NetworkUtils.ERROR_CODE.
                        if (callBack != null) {
                            if (response != null) {
                                int errorCode = response.getErr_code();
                                if (errorCode == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    callBack.onSuccess(response);
                                } else {
                                    callBack.onError(errorCode);
                                }
                            } else {
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Sends a leave toggle for the member. category is 2 for a guide and 1 for any other member.
     * operation is 1 when the member is currently absent and 2 when present. For example, a
     * present guide sends category=2 and operation=2.
     */
    @Override
    public void updateMemberStatus(Member member, int groupId, CallBack<BaseResponse> callBack) {
        int category = 1;
        if (member instanceof Guide) {
            category = 2;
        }
        int operation = 1;
        if (!member.is_absent()) {
            operation = 2;
        }

        OkHttpUtils
                .post()
                .url(NetworkUtils.API_LEAVE)
                .addParams("group_id", String.valueOf(groupId))
                .addParams("id", String.valueOf(member.getId()))
                .addParams("category", String.valueOf(category))
                .addParams("operation", String.valueOf(operation))
                .headers(NetworkUtils.getHeader())
                .build()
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
                                int errorCode = response.getErr_code();
                                if (errorCode == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    callBack.onSuccess(response);
                                } else {
                                    callBack.onError(errorCode);
                                }
                            } else {
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Maps the result for both member fetches. The parsed Student or Guide reaches the callback
     * typed as Member, and its err_code decides between onSuccess and onError.
     */
    private void response(Member response, CallBack<Member> callBack) {
        if (callBack != null) {
            if (response != null) {
                int errorCode = response.getErr_code();
                if (errorCode == NetworkUtils.ERROR_CODE_SUCCESS) {
                    callBack.onSuccess(response);
                } else {
                    callBack.onError(errorCode);
                }
            } else {
                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
            }
        }
    }

}
