/*
 * Stand-in for okhttputils' Callback (com.zhy:okhttputils 2.6.x, not served by any registry here).
 * parseNetworkResponse runs on OkHttp's thread; onResponse and onError run on the main thread.
 * Every method gets the id the request was built with.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * A response that fails this check (by default: not 2xx) goes to onError.
     */
    public boolean validateReponse(Response response, int id) {
        return response.isSuccessful();
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
