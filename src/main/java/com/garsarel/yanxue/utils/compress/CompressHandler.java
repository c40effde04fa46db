/*
 * Base handler that delivers compression progress to an OnCompressListener on the main thread.
 * Because it is bound to the main looper, messages sent from a worker thread run their callbacks
 * on the UI thread. Start and error messages go straight to the listener. Success hands the
 * message's Bundle to the subclass, which extracts the typed result.
 */
package com.garsarel.yanxue.utils.compress;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 压缩线程辅助类
 */
public abstract class CompressHandler extends Handler {
    /**
     * 开始压缩
     */
    static final int COMPRESS_WHAT_START = 1;
    /**
     * 压缩成功
     */
    static final int COMPRESS_WHAT_SUCCESS = 2;
    /**
     * 压缩失败
     */
    static final int COMPRESS_WHAT_ERROR = 3;

    private OnCompressListener mOnCompressListener;

    @SuppressWarnings("unchecked")
    CompressHandler(OnCompressListener onCompressListener) {
        super(Looper.getMainLooper());
        mOnCompressListener = onCompressListener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case COMPRESS_WHAT_START:
                if (mOnCompressListener != null) {
                    mOnCompressListener.onStart();
                }
                break;
            case COMPRESS_WHAT_SUCCESS:
                Bundle bundle = msg.getData();
                success(bundle);
                break;
            case COMPRESS_WHAT_ERROR:
                if (mOnCompressListener != null) {
                    mOnCompressListener.onError();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses read their result from the Bundle and call their own typed listener; handling a
     * null listener is up to them.
     */
    protected abstract void success(Bundle bundle);
}
