/*
 * Validates the small-group form before handing it to the model, and routes the outcome back to
 * the view as success or an error code.
 */
package com.garsarel.yanxue.ui.smallgroup;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;

import java.util.List;

public class SmallGroupPresenter extends BasePresenter<SmallGroupContract.View, SmallGroupContract.Model>
        implements SmallGroupContract.Presenter{
    @Override
    public SmallGroupContract.Model initModel() {
        return new SmallGroupModel();
    }

    @Override
    public void createSmallGroup(int groupId, int smallGroupId) {
        String name = mView.getName();
        // The view already trims the name, so a name made only of spaces fails here as empty.
        if (name == null || name.isEmpty()) {
            mView.toast("小组名不能为空");
            return;
        }
        List<Integer> guideIdList = mView.getGuideId();
        List<Integer> studentIdList = mView.getStudentId();
        // At least one student is required; the guide list may be empty.
        if (studentIdList == null || studentIdList.size() == 0) {
            mView.toast("请至少选择一名学生");
            return;
        }
        // The home refresh flag is set before the request goes out, so it stays set even if the
        // request fails.
        if (App.getCurrentGroupId() == groupId) {
            App.setHomeActivityRefresh(true);
        }
        mModel.createSmallGroup(groupId, smallGroupId, name, guideIdList, studentIdList, new CallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                mView.success();
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

    @Override
    public void dismissGroup(int smallGroupId) {
        mModel.dismissGroup(smallGroupId, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {
                mView.dismissGroupSuccess();
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }

}
