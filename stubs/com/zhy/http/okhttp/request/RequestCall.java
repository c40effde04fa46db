/*
 * Stand-in for okhttputils' RequestCall (com.zhy:okhttputils 2.6.x, not served by any registry
 * here): sends a built request on the shared OkHttp client. The response is checked and parsed on
 * OkHttp's thread; onResponse or onError then runs on the main thread with the request's id.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okhttputils' RequestCall, this one is built straight from an okhttp3 Request and an id,
 * and has no timeout setters and no cancel; execute never calls the callback's onBefore or
 * onAfter, which the library runs around each request.
 */
public class RequestCall {

    /**
     * Used for execute(null): the answer is read and dropped.
     */
    private static final Callback<Object> CALLBACK_DEFAULT = new Callback<Object>() {
        @Override
        public Object parseNetworkResponse(Response response, int id) {
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(Object response, int id) {
        }
    };

    private final Request request;
    private final int id;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public void execute(Callback callback) {
        final Callback<Object> finalCallback = callback == null ? CALLBACK_DEFAULT : callback;
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendError(call, e, finalCallback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendError(call, new IOException("Canceled!"), finalCallback);
                        return;
                    }
                    if (!finalCallback.validateReponse(response, id)) {
                        sendError(call, new IOException("request failed , reponse's code is : "
                                + response.code()), finalCallback);
                        return;
                    }
                    sendResponse(finalCallback.parseNetworkResponse(response, id), finalCallback);
                } catch (Exception e) {
                    sendError(call, e, finalCallback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void sendError(final Call call, final Exception e, final Callback<Object> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    private void sendResponse(final Object response, final Callback<Object> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response, id);
            }
        });
    }
}
