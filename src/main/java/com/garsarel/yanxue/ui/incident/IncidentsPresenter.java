/*
 * Connects the incidents view with IncidentsModel: it forwards list requests and, for a status
 * change, first uploads every attached picture and only then posts the status with the collected
 * picture ids. The fields imageIdList, count and isError carry state across the upload callbacks
 * of one submit call and are reset at its start. The loading indicator opened at the start of
 * submit is closed on every path that ends it, success or error.
 */
package com.garsarel.yanxue.ui.incident;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Incident;
import com.garsarel.yanxue.network.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class IncidentsPresenter extends BasePresenter<IncidentsContract.View, IncidentsContract.Model> implements IncidentsContract.Presenter {

    /**
     * 异常事件图片id列表
     */
    private List<Integer> imageIdList;
    /**
     * 图片数量记录。上传完毕后提交
     */
    private int count;
    /**
     * 图片上传回调结果中是否有失败的
     */
    private boolean isError;

    @Override
    public IncidentsContract.Model initModel() {
        return new IncidentsModel();
    }

    @Override
    public void getIncidents(int groupId) {
        // Both outcomes go straight to the view: data to setIncidents, any error code to the base
        // view's errorResponse.
        mModel.getIncidents(groupId, new CallBack<List<Incident>>() {
            @Override
            public void onSuccess(List<Incident> data) {
                mView.setIncidents(data);
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void submit(final Incident incident) {

        mView.showLoading("正在处理");
        // A new list per call, so ids from an earlier submit are not sent again.
        imageIdList = new ArrayList<>();
        final List<Image> images = incident.getImageList();
        if (images == null || images.size() == 0) {
            // Without pictures, the status is posted at once with an empty id list.
            submit(incident, imageIdList);
        } else {
            // count starts at the number of pictures and each reply lowers it by one; the reply
            // that brings it to zero, success or error, decides what happens next.
            count = images.size();
            isError = false;
            // All uploads start together, so ids are added in the order their replies arrive, not
            // in picture order.
            for (int i = 0; i < images.size(); i++) {
                mModel.uploadImage(images.get(i), new CallBack<Integer>() {
                    @Override
                    public void onSuccess(Integer imageId) {
                        count--;
                        imageIdList.add(imageId);
                        if (count == 0) {
                            // If any upload failed, nothing is posted. Once all uploads have
                            // replied, the error is reported as ERROR_CODE_ERROR.
                            if (isError) {
                                mView.closeLoading();
                                mView.errorResponse(NetworkUtils.ERROR_CODE_ERROR);
                            } else {
                                submit(incident, imageIdList);
                            }
                        }
                    }

                    @Override
                    public void onError(int errcode) {
                        // When the last reply is itself a failure, its own error code is shown:
                        // with three pictures replying success, success, error, count goes 3, 2,
                        // 1, 0 and the third reply's code is reported.
                        count--;
                        isError = true;
                        if (count == 0) {
                            mView.closeLoading();
                            mView.errorResponse(errcode);
                        }
                    }
                });
            }
        }
    }

    private void submit(final Incident incident, List<Integer> imageIdList) {
        mModel.submit(incident, imageIdList, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Success shows a toast, closes the loading indicator and lets the view close the
                // dialog and reload the list.
                mView.toast("已处理");
                mView.closeLoading();
                mView.submitSuccess();
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }
}
