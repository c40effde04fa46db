/*
 * Connects the group list view to GroupListModel: getGroupList shows a loading indicator, asks the
 * model, and on either outcome closes the indicator before passing the list to setData or the
 * error code to errorResponse.
 */
package com.garsarel.yanxue.ui.group.list;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;

import java.util.List;

public class GroupListPresenter extends BasePresenter<GroupListContract.View, GroupListContract.Model> implements GroupListContract.Presenter {

    @Override
    public GroupListContract.Model initModel() {
        return new GroupListModel();
    }

    @Override
    public void getGroupList() {
        // The indicator is closed in both callbacks below, so it never outlives the request
        // whichever way it ends.
        mView.showLoading("正在加载");
        mModel.getGroupList(new CallBack<List<Group>>() {
            @Override
            public void onSuccess(List<Group> data) {
                mView.closeLoading();
                mView.setData(data);
            }

            @Override
            public void onError(int errcode) {
                mView.closeLoading();
                mView.errorResponse(errcode);
            }
        });
    }
}
