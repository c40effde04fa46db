/*
 * Adapts the OkHttpUtils Callback to JSON responses: the whole body is read, logged, and converted
 * by GsonUtils into the class given to the constructor. Subclasses implement only onError and
 * onResponse.
 */
package com.garsarel.yanxue.network;

import com.garsarel.yanxue.utils.GsonUtils;
import com.garsarel.yanxue.utils.LogUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class GsonCallBack<T> extends Callback<T> {

    private static final String TAG = "GsonCallBack";

    private Class<T> clazz;

    public GsonCallBack(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // OkHttp's string() consumes the response body, so the body cannot be read a second time.
        String jsonStr = response.body().string();
        return parseJson(jsonStr);
    }

    private T parseJson(String jsonStr) {
        LogUtils.d(TAG, jsonStr);
        return GsonUtils.fromJson(jsonStr, clazz);
    }
}
