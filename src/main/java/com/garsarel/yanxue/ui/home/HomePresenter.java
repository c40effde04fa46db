/*
 * Drives the home screen: each public method may show a loading message, calls the matching
 * HomeModel request, then closes the indicator and hands the result or error code to the view.
 * Errors go to the view's errorResponse; only getData falls back to showError, when errorResponse
 * returns false. selectGroup chains into getData so the home page reloads after the default group
 * changes. updateMemberStatus and getIncidentCount run without a loading indicator, and
 * getIncidentCount ignores failures.
 */
package com.garsarel.yanxue.ui.home;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.bean.HomePageResponse;

import java.util.List;

/**
 * 首页
 */

public class HomePresenter extends BasePresenter<HomeContract.View,HomeContract.Model> implements HomeContract
        .Presenter {
    @Override
    public HomeContract.Model initModel() {
        return new HomeModel();
    }

    @Override
    public void getData() {
        mView.showLoading("正在加载");
        mModel.getData(new CallBack<HomePageResponse>() {
            @Override
            public void onSuccess(HomePageResponse data) {
                mView.closeLoading();
                mView.setData(data);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                // errorResponse returning true means the view has already dealt with the code;
                // only on false is the generic error view shown.
                if (!mView.errorResponse(errcode)) {
                    mView.showError();
                }
            }
        });
    }

    @Override
    public void getGroupList() {
        mView.showLoading("正在加载");
        mModel.getGroupList(new CallBack<List<Group>>() {
            @Override
            public void onSuccess(List<Group> data) {
                mView.closeLoading();
                mView.setGroupList(data);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void selectGroup(int id) {
        // The loading indicator opened here is closed on error, or by the getData call made on success.
        mView.showLoading("正在加载");
        mModel.selectGroup(id, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                // Success carries no data, so the screen is simply reloaded with the newly
                // selected group as default.
                getData();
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
        // Runs with no loading indicator; on success the view is only told the update worked and
        // receives no updated member.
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
    public void bindDevice(Student student, int groupId, final String deviceId) {
        mView.showLoading("正在绑定设备");
        mModel.bindDevice(student, groupId, deviceId, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                mView.closeLoading();
                // The device id comes from the argument, captured as final, because the success
                // response does not carry it.
                mView.bindDeviceSuccess(deviceId);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void getIncidentCount(int id) {
        mModel.getIncidentCount(id, new CallBack<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                mView.setIncidentCount(data);
            }

            // Failures are dropped silently: the view keeps its previous incident count and no
            // error is shown.
            @Override
            public void onError(int errcode) {

            }
        });
    }
}
