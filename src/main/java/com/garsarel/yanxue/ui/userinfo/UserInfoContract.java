/*
 * Declares the profile-edit contract: the presenter takes a UserEdit, the model sends it and
 * reports through a CallBack, and the view gets success with the returned avatar.
 */
package com.garsarel.yanxue.ui.userinfo;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.UserEdit;

public interface UserInfoContract extends BaseContract {
    interface View extends BaseView {
        void success(String avatar);
    }

    interface Model extends BaseModel {
        void editUser(UserEdit userEdit, CallBack<String> callBack);
    }

    interface Presenter extends BasePresenter<View, Model> {
        void editUser(UserEdit userEdit);
    }
}
