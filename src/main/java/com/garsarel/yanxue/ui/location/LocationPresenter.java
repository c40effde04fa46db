/*
 * Polls the model for a student's position once a second, using the Handler created with the
 * presenter, and forwards each success to the view; errors are ignored. getMemberLocation starts
 * the loop and stopLocation cancels it.
 */
package com.garsarel.yanxue.ui.location;

import android.os.Handler;

import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.LatLng;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;

public class LocationPresenter extends BasePresenter<LocationContract.View, LocationContract.Model>
 implements LocationContract.Presenter {

    private Student mStudent;
    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reschedules itself before querying the model, so the loop keeps running
            // every 1000 ms until it is removed, whatever the model returns.
            mHandler.postDelayed(mRunnable, 1000);

            mModel.getStudentLocation(mStudent, new CallBack<LatLng>() {
                @Override
                public void onSuccess(LatLng data) {
                    mView.updateStudentLocation(data);
                }

                @Override
                public void onError(int errcode) {

                }
            });
        }
    };

    @Override
    public LocationContract.Model initModel() {
        return new LocationModel();
    }


        @Override
    public void getMemberLocation(Member mMember) {
        // Members that are not Students are ignored, and no polling starts for them.
        if (mMember instanceof Student){
            mStudent = (Student) mMember;
            // Each call posts another copy of the runnable; removeCallbacks in stopLocation
            // removes every pending copy at once.
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void stopLocation() {
        mHandler.removeCallbacks(mRunnable);
    }

}
