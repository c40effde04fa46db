/*
 * Reports an async result: onSuccess with the value, or onError with a code.
 */
package com.garsarel.yanxue.base;

public interface CallBack<T> {

    void onSuccess(T object);

    void onError(int code);
}
