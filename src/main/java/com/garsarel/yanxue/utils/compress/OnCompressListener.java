package com.garsarel.yanxue.utils.compress;

/**
 * 图片压缩监听器
 */
public interface OnCompressListener<T> {
    /**
     * 开始
     */
    void onStart();

    /**
     * 成功返回图片实体
     *
     * @param file 成功返回的对象
     */
    void onSuccess(T file);

    /**
     * 错误
     */
    void onError();
}
