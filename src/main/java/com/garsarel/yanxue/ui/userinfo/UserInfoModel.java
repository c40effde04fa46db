/*
 * Sends a profile edit as a multipart form POST through OkHttpUtils and turns the JSON reply into
 * a CallBack result. Nickname, sex and description are always sent, while age and the avatar file
 * are sent only when set. The reply is parsed as a LoginResponse, and its error code chooses
 * between onSuccess, which gets the returned avatar, and onError.
 */
package com.garsarel.yanxue.ui.userinfo;

import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.UserEdit;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.LoginResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;

public class UserInfoModel implements UserInfoContract.Model {
    @Override
    public void editUser(UserEdit userEdit, final CallBack<String> callBack) {
        PostFormBuilder builder = OkHttpUtils.post().url("https://app.example/api/user_edit/")
                .addParams("nick_name", userEdit.getNick_name())
                .addParams("sex", String.valueOf(userEdit.getSex()))
                .addParams("desc", userEdit.getDesc());

        // An age of zero or less is left out, so a blank age field sends no age.
        int age = userEdit.getAge();
        if (age > 0) {
            builder.addParams("age", String.valueOf(age));
        }

        File avatar = userEdit.getAvatar();
        if (avatar != null) {
            // The uploaded part is always named "crop.jpg", whatever the local file is called.
            builder.addFile("avatar", "crop.jpg", avatar);
        }

        builder.headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<LoginResponse>(LoginResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network or parse failure becomes ERROR_CODE_ERROR. A null callBack
                        // drops every result.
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
                                    callBack.onSuccess(response.getAvatar());
                                } else {
                                    // Any server code other than success is passed on unchanged.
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
