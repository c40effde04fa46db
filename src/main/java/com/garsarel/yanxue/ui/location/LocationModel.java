/*
 * Answers each position request at once with a fixed point whose latitude grows by 0.001 on each
 * call, so repeated requests step the marker north.
 */
package com.garsarel.yanxue.ui.location;

import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.LatLng;
import com.garsarel.yanxue.bean.Student;

public class LocationModel implements LocationContract.Model {

    int index = 0;
    @Override
    public void getStudentLocation(Student student, CallBack<LatLng> callBack) {
        if (callBack != null) {
            LatLng latLng =
                    new LatLng(34.244365 +  (index*0.001), 108.894039);
            callBack.onSuccess(latLng);
        }
        // The counter advances even when callBack is null.
        index++;
    }
}
