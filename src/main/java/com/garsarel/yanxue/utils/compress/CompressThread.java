/*
 * Runs Luban compression off the main thread and reports through a CompressHandler. The list
 * constructor pairs with ListCompressHandler; the single-image constructor wraps its image in a
 * one-element list and pairs with OneCompressHandler. run posts START, turns each Image into a
 * File, compresses the files synchronously into the configured directory, and posts either SUCCESS
 * with the wrapped outputs or ERROR. The Bundle key written here, images or image, must match what
 * the chosen handler reads.
 */
package com.garsarel.yanxue.utils.compress;

import android.os.Bundle;
import android.os.Message;

import com.garsarel.yanxue.Config;
import com.garsarel.yanxue.bean.Image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * 压缩线程
 */
public class CompressThread extends Thread {
    /**
     * 压缩构建器
     */
    private Luban.Builder builder;
    /**
     * 图片文件路径集合
     */
    private List<Image> imageList;
    /**
     * 压缩线程辅助类
     */
    private CompressHandler mCompressHandler;

    /**
     * @param builder             压缩构建器
     * @param imageList           图片文件路径集合
     * @param onCompressListener  压缩监听器
     */
    @SuppressWarnings("unchecked")
    CompressThread(Luban.Builder builder, List<Image> imageList, OnCompressListener<List<Image>> onCompressListener) {
        this.builder = builder;
        this.imageList = imageList;
        mCompressHandler = new ListCompressHandler(onCompressListener);
    }

    /**
     * @param builder             压缩构建器
     * @param image               图片
     * @param onCompressListener  压缩监听器
     */
    @SuppressWarnings("unchecked")
    CompressThread(Luban.Builder builder, Image image, OnCompressListener<Image> onCompressListener) {
        this.builder = builder;
        imageList = new ArrayList<>();
        imageList.add(image);
        mCompressHandler = new OneCompressHandler(onCompressListener);
    }

    @Override
    public void run() {
        mCompressHandler.sendEmptyMessage(CompressHandler.COMPRESS_WHAT_START);

        // Only the list constructor can leave this null, when it was given a null list.
        if (imageList == null) {
            mCompressHandler.sendEmptyMessage(CompressHandler.COMPRESS_WHAT_ERROR);
        } else {
            List<File> fileList = new ArrayList<>();
            for (Image wrapper : imageList) {
                fileList.add(new File(wrapper.getPath()));
            }
            List<File> resultList = null;
            try {
                // get() compresses on this thread and blocks until it finishes; an IOException
                // leaves resultList null, so the error branch below reports it.
                resultList = builder
                        .load(fileList)
                        .setTargetDir(getPath())
                        .get();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (resultList != null) {
                ArrayList<Image> resultWrapperList = new ArrayList<>();
                for (File f : resultList) {
                    resultWrapperList.add(new Image(f));
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                // The handler type, fixed by the constructor, decides the payload: the whole list,
                // or only the first output because the single-image path passed exactly one file
                // in.
                if (mCompressHandler instanceof ListCompressHandler) {
                    bundle.putSerializable("images", resultWrapperList);
                } else {
                    bundle.putSerializable("image", resultWrapperList.get(0));
                }
                message.what = CompressHandler.COMPRESS_WHAT_SUCCESS;
                message.setData(bundle);
                mCompressHandler.sendMessage(message);
            } else {
                mCompressHandler.sendEmptyMessage(CompressHandler.COMPRESS_WHAT_ERROR);
            }
        }
    }

    /**
     * 获取压缩目录路径，目录不存在时创建
     *
     * @return 压缩目录路径
     */
    private String getPath() {
        // mkdirs creates the directory and any missing parents; its result is ignored, so an
        // existing directory is fine.
        String path = Config.SETTING_STUDENT_IMAGE_COMPRESS;
        File file = new File(path);
        file.mkdirs();
        return path;
    }
}
