/*
 * Posts the user name and password as form parameters, with client fixed to "1" and headers from
 * NetworkUtils, and parses the reply into a LoginResponse. The CallBack gets onSuccess only when
 * err_code equals ERROR_CODE_SUCCESS. Any other code is passed to onError as it is.
 * ERROR_CODE_ERROR is sent instead when the request fails or no response was parsed.
 */
package com.garsarel.yanxue.ui.login;

import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.LoginResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

public class LoginModel implements LoginContract.Model {

    @Override
    public void login(String userName, String password, final CallBack<LoginResponse> callBack) {
        OkHttpUtils.post()
                .url("https://service.example/api/login_back/")
                .addParams("username", userName)
                .addParams("password", password)
                .addParams("client", "1")
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<LoginResponse>(LoginResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A null callBack is allowed; the result is then dropped.
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    callBack.onSuccess(response);
                                } else {
                                    // Server error codes are passed on unchanged, so the view's
                                    // errorResponse receives the server's own code.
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
