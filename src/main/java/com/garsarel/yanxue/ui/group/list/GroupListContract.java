/*
 * Defines the group list screen's parts: the presenter's getGroupList asks the model, whose
 * callback delivers a List<Group> that the view receives through setData.
 */
package com.garsarel.yanxue.ui.group.list;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;

import java.util.List;

public interface GroupListContract extends BaseContract {
    interface View extends BaseView {
        void setData(List<Group> data);
    }

    interface Model extends BaseModel {
        void getGroupList(CallBack<List<Group>> callBack);
    }

    interface Presenter extends BasePresenter<View, Model> {
        void getGroupList();
    }
}
