/*
 * Declares the three roles of the small-group screen. The view supplies the name and member ids
 * and is told of success. The presenter pulls those values from the view and validates them, and
 * the model sends the create-or-edit and dismiss requests, reporting back through a CallBack.
 */
package com.garsarel.yanxue.ui.smallgroup;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;

import java.util.List;

public interface SmallGroupContract extends BaseContract {
    interface View extends BaseView {
        String getName();

        List<Integer> getGuideId();

        List<Integer> getStudentId();

        void success();

        void dismissGroupSuccess();
    }

    interface Model extends BaseContract.BaseModel {

        void createSmallGroup(int groupId, int smallGroupId, String name, List<Integer> guideIdList, List<Integer> studentIdList, CallBack<BaseResponse> callBack);

        void dismissGroup(int smallGroupId, CallBack<String> callBack);
    }

    interface Presenter extends BasePresenter<View, Model> {
        void createSmallGroup(int groupId, int smallGroupId);
        void dismissGroup(int smallGroupId);
    }
}
