/*
 * Configures and launches image compression. Callers chain ImageCompress.with(context), load a
 * list or one image, optionally call ignoreBy and set a listener, then call build() and start().
 * build() copies the builder's values and at once prepares a Luban.Builder with the rename rule
 * and size threshold. start() hands that builder to a new CompressThread. If a list was loaded it
 * takes precedence over a single image; if neither was loaded, start does nothing.
 */
package com.garsarel.yanxue.utils.compress;

import android.content.Context;

import com.garsarel.yanxue.bean.Image;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnRenameListener;

/**
 * 图片压缩配置
 */
public class ImageCompress {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 图片文件路径集合
     */
    private List<Image> mImageList;
    /**
     * 图片文件路径
     */
    private Image mImage;
    /**
     * 压缩最小文件大小
     * 若果文件小于它就忽略压缩
     */
    private int mLeastCompressSize;
    /**
     * 压缩构建器
     */
    private Luban.Builder builder;
    /**
     * 压缩监听器
     */
    private OnCompressListener mOnCompressListener;

    private ImageCompress(Builder builder) {
        this.context = builder.context;
        this.mImageList = builder.imageList;
        this.mImage = builder.image;
        this.mLeastCompressSize = builder.mLeastCompressSize;
        this.mOnCompressListener = builder.mOnCompressListener;
        // Luban is configured once here, so changing the Builder after build() has no effect on
        // this instance.
        initLuban();
    }

    private void initLuban() {
        builder = Luban.with(context)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // 以路径的MD5值命名，保留原扩展名
                        try {
                            // Names depend only on the source path: for /x/photo.png the name is
                            // the base-32 form of the MD5 of the path's bytes followed by .png, so
                            // the same input path always maps to the same output name.
                            String extension = "";
                            int i = filePath.lastIndexOf(".");
                            if (i != -1) {
                                extension = filePath.substring(i);
                            }
                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                            messageDigest.update(filePath.getBytes());
                            // The signum of 1 makes the digest a non-negative number; leading zero
                            // digits are dropped, so names can be shorter than 26 characters.
                            return new BigInteger(1, messageDigest.digest()).toString(32) + extension;
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // Reached only when MD5 is unavailable, giving an empty name.
                        return "";
                    }
                })
                .ignoreBy(mLeastCompressSize);
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * 启动压缩线程
     */
    public void start() {
        // The listener is passed as a raw type, so it should accept List<Image> when a list was
        // loaded and Image when one image was, matching the handler the thread picks.
        if (mImageList != null) {
            new CompressThread(builder, mImageList, mOnCompressListener).start();
        } else if (mImage != null) {
            new CompressThread(builder, mImage, mOnCompressListener).start();
        }
    }

    /**
     * 压缩配置构建器
     */
    public static class Builder {
        private Context context;
        /**
         * This default threshold is passed to Luban's ignoreBy when the caller does not set one.
         */
        private int mLeastCompressSize = 100;
        private List<Image> imageList;
        private Image image;
        private OnCompressListener mOnCompressListener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * @return 图片压缩配置
         */
        public ImageCompress build() {
            return new ImageCompress(this);
        }

        /**
         * @param imageList 图片文件路径集合 用于多张图片同时压缩
         */
        public Builder load(List<Image> imageList) {
            this.imageList = imageList;
            return this;
        }

        /**
         * @param image 图片文件路径 用于单张图片压缩
         */
        public Builder load(Image image) {
            this.image = image;
            return this;
        }

        /**
         * @param size 压缩最小文件大小
         */
        public Builder ignoreBy(int size) {
            this.mLeastCompressSize = size;
            return this;
        }
        /**
         * @param listener 压缩监听器
         */
        public Builder setOnCompressListener(OnCompressListener listener) {
            this.mOnCompressListener = listener;
            return this;
        }
    }
}
