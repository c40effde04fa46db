/*
 * Delivers a multi-image result: reads the images list that CompressThread put in the Bundle and
 * passes it to the listener. It keeps its own typed reference because the base class holds the
 * listener privately as a raw type.
 */
package com.garsarel.yanxue.utils.compress;

import android.os.Bundle;

import com.garsarel.yanxue.bean.Image;

import java.util.List;

/**
 * 图片压缩辅助类
 * 用于记录压缩监听器回调
 */
public class ListCompressHandler extends CompressHandler {

    private OnCompressListener<List<Image>> mOnCompressListener;

    @SuppressWarnings("unchecked")
    ListCompressHandler(OnCompressListener<List<Image>> onCompressListener) {
        super(onCompressListener);
        mOnCompressListener = onCompressListener;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void success(Bundle bundle) {
        List<Image> imageList = (List<Image>) bundle.getSerializable("images");
        if (mOnCompressListener != null) {
            mOnCompressListener.onSuccess(imageList);
        }
    }
}
