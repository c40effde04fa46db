package com.garsarel.yanxue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.ui.warn.WarnActivity;
import com.garsarel.yanxue.utils.LogUtils;

import java.util.ArrayList;

/**
 * Reacts to the alarm broadcast from ScanService by opening WarnActivity and handing it the
 * ArrayList of LostStudent from the "lost" extra. The activity needs FLAG_ACTIVITY_NEW_TASK
 * because a receiver's Context is not an activity. If the extra is missing, the activity still
 * opens, only without the list.
 */
public class WarnReceiver extends BroadcastReceiver {
    private static final String TAG = "WarnReceiver";

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "收到告警");
        ArrayList<LostStudent> lostStudents
                = (ArrayList<LostStudent>) intent.getSerializableExtra("lost");


        Intent warnIntent = new Intent(context, WarnActivity.class);
        if (lostStudents != null) {
            LogUtils.d(TAG, "lostStudents.size() = " + lostStudents.size());
            warnIntent.putExtra("lost", lostStudents);
        } else {
            LogUtils.d(TAG, "lostStudents = null");
        }

        warnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(warnIntent);
    }
}
