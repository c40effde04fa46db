package com.garsarel.yanxue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsarel.yanxue.App;

/**
 * 一个 SharedPreferences 文件的读写。
 */
public class SharePreferenceUtil {

    private Context mContext;
    private String mFileName;

    public SharePreferenceUtil(Context context, String fileName) {
        mContext = context.getApplicationContext();
        mFileName = fileName;
    }

    /**
     * The file is opened through the running App when there is one, so a long-lived instance
     * (UserInfoSP keeps one for the whole process) never holds on to a context that is gone.
     */
    private SharedPreferences getPreferences() {
        Context context = App.getInstance() != null ? App.getInstance() : mContext;
        return context.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public int get(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }
}
