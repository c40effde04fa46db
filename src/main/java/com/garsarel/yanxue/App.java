package com.garsarel.yanxue;

import android.app.Application;

/**
 * 应用入口（清单中的 android:name=".App"）。保存全局实例、首页刷新标记和当前团 id。
 */
public class App extends Application {

    private static App mInstance;
    /**
     * 首页回到前台时是否需要重新加载，默认 false。
     */
    private static boolean mHomeActivityRefresh;
    /**
     * 首页正在显示的团 id，0 表示没有当前团。
     */
    private static int mCurrentGroupId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any screen or request runs; a new process starts with no flag and no group.
        mInstance = this;
        mHomeActivityRefresh = false;
        mCurrentGroupId = 0;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static boolean isHomeActivityRefresh() {
        return mHomeActivityRefresh;
    }

    public static void setHomeActivityRefresh(boolean refresh) {
        mHomeActivityRefresh = refresh;
    }

    public static int getCurrentGroupId() {
        return mCurrentGroupId;
    }

    public static void setCurrentGroupId(int groupId) {
        mCurrentGroupId = groupId;
    }
}
