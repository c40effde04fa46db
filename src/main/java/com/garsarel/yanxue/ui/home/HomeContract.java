/*
 * Declares the home screen's three roles: a presenter whose calls each start one request, a view
 * that receives results or errors, and a model that performs the requests. The model also extends
 * IMemberModel, so member lookup, status update and device binding sit beside the four home-page
 * requests.
 */
package com.garsarel.yanxue.ui.home;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Group;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.model.member.IMemberModel;
import com.garsarel.yanxue.network.bean.HomePageResponse;

import java.util.List;

/**
 * 首页
 */

public interface HomeContract extends BaseContract {
    interface Presenter extends BasePresenter<View,Model> {
        void getData();
        void getGroupList();
        void selectGroup(int id);
        void getMemberInfo(Member member, int groupId);
        void updateMemberStatus(Member member, int groupId);
        void bindDevice(Student student, int groupId, String deviceId);
        void getIncidentCount(int groupId);
    }

    interface View extends BaseView {
        void setData(HomePageResponse data);
        void setGroupList(List<Group> list);
        void setMemberInfo(Member member);
        void updateMemberStatusSuccess();
        void bindDeviceSuccess(String deviceId);
        void showError();
        void setIncidentCount(int count);
    }

    /**
     * Every method returns nothing and reports its outcome later through the supplied CallBack.
     */
    interface Model extends IMemberModel {
        void getData(CallBack<HomePageResponse> callBack);
        void getGroupList(CallBack<List<Group>> callBack);
        void selectGroup(int id, CallBack<String> callBack);
        void getIncidentCount(int id, CallBack<Integer> callBack);
    }
}
