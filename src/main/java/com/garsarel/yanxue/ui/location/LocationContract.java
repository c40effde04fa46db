/*
 * Declares the roles for the location screen: the presenter asks the model for a member's position
 * and pushes each result to the view.
 */
package com.garsarel.yanxue.ui.location;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.LatLng;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;

public interface LocationContract extends BaseContract {

    interface Model extends BaseModel {

        /**
         *
         * 获取学员位置
         * @param student
         * @param callBack 回调
         */
        void getStudentLocation(Student student, CallBack<com.garsarel.yanxue.bean.LatLng> callBack);
    }

    interface View extends BaseView {

    /**
     * 更新学员位置
     * @param data
     */
    void updateStudentLocation(LatLng data);
    }

    interface Presenter extends BasePresenter<View, Model> {


    /**
     * 获取学员位置
     * @param mMember
     */
    void getMemberLocation(Member mMember);

        /**
         * Cancels the polling started by getMemberLocation; the activity calls it from onStop.
         */
        void stopLocation();
    }

}
