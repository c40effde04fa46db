/*
 * Sends the two password-reset requests as HTTP POSTs through OkHttpUtils, parsing each reply into
 * a BaseResponse with GsonCallBack. Both methods map the outcome the same way. The caller's
 * onSuccess runs only when err_code equals ERROR_CODE_SUCCESS. A transport failure or a null
 * parsed body becomes ERROR_CODE_ERROR, and any other server code is forwarded unchanged for the
 * caller to interpret. If callBack is null, the request is still sent and its result is dropped.
 */
package com.garsarel.yanxue.ui.password;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class PasswordModel implements PasswordContract.Model {

    public void getCaptcha(final String userName, final CallBack<BaseResponse> callBack) {
        // The entered number is sent under the parameter name "mobile".
        OkHttpUtils.post()//
                .url("https://api.example/api/get_captcha/")//
                .addParams("mobile", userName)//
                .headers(NetworkUtils.getHeader())
                .build()//
                .execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or parse failures carry no server code, so the generic
                        // ERROR_CODE_ERROR is reported.
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                // If err_code is, for example, anything other than
                                // ERROR_CODE_SUCCESS, that same code reaches callBack.onError.
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    callBack.onSuccess(response);
                                } else {
                                    callBack.onError(code);
                                }
                            } else {
                                // A reply that parsed to null is treated like a failed request.
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    public void resetPassword(String userName, String captcha, String password, final CallBack<BaseResponse> callBack) {
        // Posts username, password, captcha and a fixed client value of "1".
        OkHttpUtils.post()//
                .url("https://api.example/api/reset_password/")//
                .addParams("username", userName)
                .addParams("password", password)
                .addParams("captcha", captcha)
                .addParams("client", String.valueOf(1))
                .headers(NetworkUtils.getHeader())
                .build()//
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
                                    callBack.onSuccess(response);
                                } else {
                                    callBack.onError(code);
                                }
                            } else {
                                // A null parsed body is reported with the generic error code, as
                                // in getCaptcha.
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }
                    }
                });
    }
}
