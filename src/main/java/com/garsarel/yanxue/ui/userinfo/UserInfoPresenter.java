/*
 * Connects the profile screen to UserInfoModel: editUser forwards the UserEdit and routes the
 * model's callback to the view. A success goes to success with the avatar string, and an error
 * goes to errorResponse with its code.
 */
package com.garsarel.yanxue.ui.userinfo;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.UserEdit;

public class UserInfoPresenter extends BasePresenter<UserInfoContract.View, UserInfoContract.Model>
        implements UserInfoContract.Presenter {

    @Override
    public UserInfoContract.Model initModel() {
        return new UserInfoModel();
    }

    @Override
    public void editUser(UserEdit userEdit) {
        mModel.editUser(userEdit, new CallBack<String>() {
            @Override
            public void onSuccess(String avatar) {
                mView.success(avatar);
            }

            @Override
            public void onError(int errcode) {
                mView.errorResponse(errcode);
            }
        });
    }
}
