/*
 * Drives the two-step picture upload for the picture screen and loads a group's pictures into the
 * view. Each file is uploaded first; when the model reports the new material id, the upload
 * callback asks the model to link that id to the view's current group. Only the link callback
 * tells the view that the picture succeeded. Both callbacks are built once and reused for every
 * file, so results are routed by request id rather than by callback.
 */
package com.garsarel.yanxue.ui.picture;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.network.UploadCallBack;

import java.io.File;
import java.util.List;

/**
 * 管理上传图片任务
 */
public class PicturePresenter extends BasePresenter<PictureContract.View, PictureContract.Model>
        implements PictureContract.Presenter {


    /**
     * 第一次上传回调，会发送第二次请求(上传成功后再添加到分组）
     */
    private UploadCallBack uploadCallBack;
    /**
     * 第二次回调（关联分组）
     */
    private UploadCallBack addCallBack;

    @Override
    public PictureContract.Model initModel() {
        return new PictureModel();
    }

    @Override
    public void getPictureList() {
        mModel.getPictureList(mView.getGroupId(), new CallBack<List<Picture>>() {
            @Override
            public void onSuccess(List<Picture> data) {
                mView.updatePicture(data);
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void addPicture(List<Image> pathList) {
        // The list index becomes the request id, so the view can tell that results with ids 0, 1
        // and 2 belong to the first, second and third image.
        for (int i = 0; i < pathList.size(); i++) {
            Image image = pathList.get(i);
            addPicture(new File(image.getPath()), i);
        }
    }

    @Override
    public void addPicture(File file, int position) {

        // The link callback is set up before the upload starts, because the upload callback reads
        // addCallBack when its reply arrives.
        if (addCallBack == null) {
            initAddCallBack();
        }
        if (uploadCallBack == null) {
            initUploadCallBack();
        }
        mModel.uploadImage(file, position, mView.getTag(), uploadCallBack);
    }

    private void initUploadCallBack() {
        uploadCallBack = new UploadCallBack() {
            @Override
            public void onSuccess(int data, int requestId) {
                // Step two links the returned material id to the group. It reuses requestId, so
                // the view sees one id per picture from start to end. Group id and tag are read
                // now, not when the upload began, so nothing follows once the screen is gone.
                if (mView != null) {
                    mModel.addPicture(data, mView.getGroupId(), requestId, addCallBack, mView.getTag());
                }
            }

            @Override
            public void onError(int errcode, int id) {
                // A failure at either step reports only the request id, so the view cannot tell an
                // upload error from a link error.
                if (mView != null) {
                    mView.uploadError(id);
                }
            }
        };
    }

    private void initAddCallBack() {
        addCallBack = new UploadCallBack() {
            @Override
            public void onSuccess(int data, int requestId) {
                if (mView != null) {
                    mView.uploadSuccess(requestId);
                }

            }

            @Override
            public void onError(int errcode, int id) {
                if (mView != null) {
                    mView.uploadError(id);
                }
            }
        };
    }
}
