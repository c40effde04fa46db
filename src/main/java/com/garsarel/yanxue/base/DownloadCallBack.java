/*
 * Reports a download's result or error code, plus progress updates as a float.
 */
package com.garsarel.yanxue.base;

public interface DownloadCallBack<T> {

    void onSuccess(T object);

    void onError(int code);

    void inProgress(float progress);
}
