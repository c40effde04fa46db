package com.garsarel.yanxue.network;

/**
 * Both methods receive the same index and percent pair.
 */
public interface UploadCallBack {

    void onError(int index, int percent);

    void onSuccess(int index, int percent);

}
