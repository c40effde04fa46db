/*
 * Drives the group info screen by pairing each view action with a model call and sending the
 * CallBack result back to the view. getGroupInfo, getMemberInfo and bindDevice show a loading
 * indicator before the request and close it in both the success and the error branch;
 * updateMemberStatus and makeOver show none. Every error code reaches view.errorResponse
 * unchanged. mView and mModel come from BasePresenter, with the model supplied by initModel.
 */
package com.garsarel.yanxue.ui.group.info;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;

public class GroupInfoPresenter extends BasePresenter<GroupInfoContract.View, GroupInfoContract.Model> implements GroupInfoContract.Presenter {

    @Override
    public GroupInfoContract.Model initModel() {
        return new GroupInfoModel();
    }

    @Override
    public void getGroupInfo(int groupId) {
        // closeLoading is called in both branches below; leaving it out of either would keep the
        // indicator on screen once that branch ran.
        mView.showLoading("正在加载");
        mModel.getGroupInfo(groupId, new CallBack<GroupInfoResponse>() {
            @Override
            public void onSuccess(GroupInfoResponse data) {
                mView.closeLoading();
                mView.update(data);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void getMemberInfo(Member member, int groupId) {
        mView.showLoading("正在加载");
        mModel.getMemberInfo(member, groupId, new CallBack<Member>() {
            @Override
            public void onSuccess(Member data) {
                // The indicator is closed before the member is handed to the view, so
                // setMemberInfo runs with the loading state already gone.
                mView.closeLoading();
                mView.setMemberInfo(data);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void updateMemberStatus(Member member, int groupId) {
        // No loading indicator is shown for a status change; the view only hears of success
        // through updateMemberStatusSuccess or of failure through errorResponse.
        mModel.updateMemberStatus(member, groupId, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                mView.updateMemberStatusSuccess();
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void makeOver(final int groupId, int guideId) {
        // The home refresh flag is set before the request and whatever its outcome, and only when
        // the group being transferred is the app's current group; a failed transfer still leaves
        // the flag set to true.
        if (App.getCurrentGroupId() == groupId) {
            App.setHomeActivityRefresh(true);
        }
        mModel.makeOver(groupId, guideId, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // The toast is shown before makeOverSuccess, so the message appears whatever the
                // view does next.
                mView.toast("转让成功");
                mView.makeOverSuccess();
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void bindDevice(Student student, int groupId, final String scanResult) {
        mView.showLoading("正在绑定设备");
        mModel.bindDevice(student, groupId, scanResult, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                mView.closeLoading();
                mView.bindDeviceSuccess(scanResult);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }
}
