/*
 * Defines the group-info screen's presenter, model and view roles; each presenter request has a
 * matching view callback: getGroupInfo to update, getMemberInfo to setMemberInfo,
 * updateMemberStatus to updateMemberStatusSuccess, bindDevice to bindDeviceSuccess, and makeOver
 * to makeOverSuccess.
 */
package com.garsarel.yanxue.ui.group.info;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.model.member.IMemberModel;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;

public interface GroupInfoContract extends BaseContract {

    interface Presenter extends BaseContract.BasePresenter<GroupInfoContract.View, GroupInfoContract.Model> {

        void getGroupInfo(int groupId);

        void getMemberInfo(Member member, int group_id);

        void updateMemberStatus(Member mMember, int group_id);

        void bindDevice(Student mStudent, int groupId, String deviceNum);

        /**
         * guideId is the id of the guide chosen to take over the group.
         */
        void makeOver(int groupId, int guideId);
    }

    /**
     * Adds asynchronous group loading and transfer to the member model; results come back through
     * the CallBack.
     */
    interface Model extends IMemberModel {

        void getGroupInfo(int groupId, CallBack<GroupInfoResponse> callBack);

        void makeOver(final int groupId, final int guideId, CallBack<BaseResponse> callBack);
    }

    interface View extends BaseContract.BaseView {

        void update(GroupInfoResponse data);

        void setMemberInfo(Member data);

        void updateMemberStatusSuccess();

        void bindDeviceSuccess(String device);

        void makeOverSuccess();
    }

}
