/*
 * Shows a full-screen alarm for students who left the safe area, listed from the "lost" extra of
 * the starting intent. On start it wakes the screen over the lock screen, vibrates in a loop,
 * posts a notification the user cannot clear and loops an alarm sound from a SoundPool. Later
 * intents merge new students into the same list and sound the alarm again. Each student is cleared
 * by its confirm button, and when the list is empty the activity closes and stops the sound, the
 * vibration and the notification.
 */
package com.garsarel.yanxue.ui.warn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.LvCommonAdapter;
import com.garsarel.yanxue.bean.LostStudent;
import com.garsarel.yanxue.utils.StatusBarCompatLollipop;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class WarnActivity extends AppCompatActivity implements View.OnClickListener,SoundPool.OnLoadCompleteListener {
    private ListView lvWarn;
    private FrameLayout flMute;

    private LvCommonAdapter<LostStudent> mAdapter;
    private List<LostStudent> mLostStudentList;

    private Vibrator mVibrator;
    private SoundPool mSoundPool;
    /**
     * Id of the loaded alarm sample; 0 means none is loaded, and playAlarm and destroySoundPool
     * rely on that.
     */
    private int mSampleId;

    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    /**
     * One fixed id, so repeated alerts replace a single notification and the last confirm can
     * cancel it.
     */
    private static final int PUSH_NOTIFICATION_ID = 0x1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompatLollipop.translucentStatusBar(this, true, false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // 允许在锁屏时启动该页面
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | // 解除锁屏
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | // 保证点亮屏幕
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保证设备开启并保持高功耗
        setContentView(R.layout.activity_warn);
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // initView must run before initData and playAlarm, because initData updates mAdapter and
        // onLoadComplete shows flMute, and initView creates both.
        checkLock();
        initView();
        // The pattern waits 0 ms, vibrates 1000, pauses 500, vibrates 1000 and pauses 500. Repeat
        // index 0 restarts it from the start until mVibrator.cancel.
        mVibrator.vibrate(new long[]{0, 1000, 500, 1000, 500}, 0);
        initData();
        playAlarm();
    }

    private void showNotification(){
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID,
                    PUSH_CHANNEL_NAME,NotificationManager.IMPORTANCE_HIGH);
            // Vibration is turned off on the channel because the activity vibrates on its own.
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_logo)  //设置图标
                .setContentTitle("注意！！！")  //设置标题
                .setContentText("有学生超出安全范围，请及时查看");  //消息内容
        mBuilder.setTicker("有学生走失");
        Intent resultIntent = new Intent(this, WarnActivity.class);
        // Tapping the notification reopens this activity; FLAG_UPDATE_CURRENT reuses the same
        // pending intent for request code 0.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setLights(Color.BLUE, 2000, 1000);
        Notification notification = mBuilder.build();
        // FLAG_NO_CLEAR stops the user from clearing the notification. It is removed when the last
        // student is confirmed.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        if (notificationManager != null) {
            notificationManager.notify(PUSH_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Builds the pool if mute released it. A freshly loaded sample plays from onLoadComplete once
     * loading ends. A sample that is already loaded plays right away, because onLoadComplete is
     * called directly.
     */
    private void playAlarm() {
        if (mSoundPool == null) {
            initSoundPool();
        }
        if (mSampleId == 0) {
            mSampleId = mSoundPool.load(this, R.raw.alarm, 1);
        } else {
            onLoadComplete(mSoundPool, mSampleId, 0);
        }
    }

    private void initSoundPool(){
        AudioAttributes.Builder aBuilder = new AudioAttributes.Builder();
        // 设置音频流的合适的属性
        aBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE);
        // At most one stream, so only one copy of the alarm plays.
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(aBuilder.build()).build();
        mSoundPool.setOnLoadCompleteListener(this);
    }

    private void initData() {
        if (mLostStudentList == null) {
            mLostStudentList = new ArrayList<>();
        }
        // Worked example: the list holds [A] and the intent brings [B, C, A]. B is put at 0, then
        // C at 0, and A is skipped by id, giving [C, B, A]. A missing or empty extra changes
        // nothing and posts no notification.
        List<LostStudent> lostStudents = (List<LostStudent>) getIntent().getSerializableExtra("lost");
        if (lostStudents != null && lostStudents.size() != 0) {
            showNotification();
            for (LostStudent lostStudent : lostStudents) {
                if (indexOf(lostStudent) == -1) {
                    mLostStudentList.add(0, lostStudent);
                }
            }
            mAdapter.update(mLostStudentList);

        }
    }

    /**
     * Linear search by id that returns the position, or -1 when the list is null, empty or has no
     * match.
     */
    private int indexOf(LostStudent lostStudent) {
        if(mLostStudentList == null || mLostStudentList.size() == 0){
            return -1;
        }
        for (int i = 0;i<mLostStudentList.size();i++) {
            LostStudent student = mLostStudentList.get(i);
            if (student.getId() == lostStudent.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void initView() {
        ImageView ivBg = findViewById(R.id.iv_bg);
        // The cast needs the layout's background image to be an AnimationDrawable.
        AnimationDrawable drawable = (AnimationDrawable) ivBg.getDrawable();
        drawable.start();
        lvWarn = findViewById(R.id.lv_warn);
        mAdapter = new LvCommonAdapter<LostStudent>(this, R.layout.item_warn) {
            @Override
            protected void convert(ViewHolder holder, LostStudent lostStudent, int position) {
                holder.setText(R.id.tv_item_warn_message, String.format(getResources().getString(R.string.warn_message), lostStudent.getName()));
                // The tag lets onClick tell a confirm button from the mute button and find the
                // student it belongs to.
                holder.setTag(R.id.tv_item_warn_confirm, lostStudent);
                holder.setOnClickListener(R.id.tv_item_warn_confirm, WarnActivity.this);
            }
        };
        lvWarn.setAdapter(mAdapter);
        flMute = findViewById(R.id.fl_mute);
        flMute.setOnClickListener(this);
    }

    /**
     * A new alert while the alarm is open merges its students into the existing list and sounds
     * the alarm again, also after mute.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkLock();
        // setIntent must come before initData, which reads the "lost" extra through getIntent.
        setIntent(intent);
        initData();
        if (intent.getSerializableExtra("lost") != null) {
            playAlarm();
        }
    }

    /**
     * When the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP turns it on and is released
     * at once. The window flags set in onCreate then keep the screen on.
     */
    private void checkLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP + PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire();
            wl.release();
        }
    }

    @Override
    public void onClick(View v) {
        Object o = v.getTag();
        if (o != null && o instanceof LostStudent) {
            mLostStudentList.remove(o);
            mAdapter.notifyDataSetChanged();
            if (mLostStudentList.size() == 0) {
                // This class's own onBackPressed does nothing, so the superclass version is called
                // to close the screen.
                super.onBackPressed();
                destroySoundPool();
                mVibrator.cancel();
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(PUSH_NOTIFICATION_ID);
                }
            }
        } else if (v.getId() == R.id.fl_mute) {
            // Mute releases only the sound. The vibration keeps running until every student is
            // confirmed or the activity is destroyed.
            destroySoundPool();
            flMute.setVisibility(View.GONE);
        }
    }

    /**
     * Back does nothing, so the alarm can only be closed by confirming every student.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pool and stops the vibration if the activity ends another way.
        destroySoundPool();
        mVibrator.cancel();
    }

    /**
     * Sets mSampleId to 0 and mSoundPool to null, so the next playAlarm builds the pool and loads
     * the sample again. A second call does nothing.
     */
    private void destroySoundPool() {
        if (mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.unload(mSampleId);
            mSampleId = 0;
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Loop -1 repeats the sample until the pool is paused or released, at full volume on both
        // sides and normal rate. The load status is not checked.
        soundPool.play(sampleId, 1, 1, 0, -1, 1);
        flMute.setVisibility(View.VISIBLE);
    }
}
