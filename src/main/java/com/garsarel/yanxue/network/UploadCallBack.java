package com.garsarel.yanxue.network;

/**
 * Both methods receive the server's result (an error code, or the data of a success) and the
 * request id.
 */
public interface UploadCallBack {

    void onError(int errcode, int requestId);

    void onSuccess(int data, int requestId);

}
