/*
 * Delivers a single-image result: reads the image entry that CompressThread stored in the Bundle,
 * casts it to Image and passes it to the listener if one was set.
 */
package com.garsarel.yanxue.utils.compress;

import android.os.Bundle;

import com.garsarel.yanxue.bean.Image;

public class OneCompressHandler extends CompressHandler {

    private OnCompressListener<Image> mOnCompressListener;

    OneCompressHandler(OnCompressListener<Image> onCompressListener) {
        super(onCompressListener);
        mOnCompressListener = onCompressListener;
    }

    @Override
    protected void success(Bundle bundle) {
        Image image = (Image) bundle.getSerializable("image");
        if (mOnCompressListener != null) {
            mOnCompressListener.onSuccess(image);
        }
    }
}
