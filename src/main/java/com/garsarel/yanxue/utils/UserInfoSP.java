/*
 * Caches the signed-in user's profile fields in one preference file through SharePreferenceUtil,
 * with one key per field. A single shared instance is created lazily. Each setter writes its key,
 * and each getter reads it back with a default of an empty string for text or -1 for numbers when
 * nothing has been stored. getMine gathers the stored fields into a Guide.
 */
package com.garsarel.yanxue.utils;

import android.content.Context;

import com.garsarel.yanxue.bean.Guide;

/**
 *
 * 个人信息
 */

public class UserInfoSP {
    private static final String SHARED_KEY_USER_NICK_NAME = "shared_key_user_nick_name";
    private static final String SHARED_KEY_USER_AVATAR = "shared_key_user_avatar";
    private static final String SHARED_KEY_USER_TOKEN = "shared_key_user_token";
    private static final String SHARED_KEY_USER_ID = "shared_key_user_ID";
    private static final String SHARED_KEY_USER_MOBILE = "shared_key_user_mobile";
    private static final String SHARED_KEY_USER_GENDER = "shared_key_user_gender";
    private static final String SHARED_KEY_USER_AGE = "shared_key_user_age";
    private static final String SHARED_KEY_USER_DESC = "shared_key_user_desc";
    private static final String PREFERENCE_NAME = "zhyx_user_info";
    private static UserInfoSP mInstance;
    private SharePreferenceUtil spUtils;

    private UserInfoSP(Context context) {
        spUtils = new SharePreferenceUtil(context, PREFERENCE_NAME);
    }

    /**
     * Synchronizing on the class makes concurrent first calls create only one instance; only the
     * context from the first call is used to open the preference file, and later ones are ignored.
     */
    public static UserInfoSP getInstance(Context context) {
        synchronized (UserInfoSP.class) {
            if (mInstance == null) {
                mInstance = new UserInfoSP(context);
            }
            return mInstance;
        }
    }

    /**
     * 缓存用户昵称
     *
     * @param nickName
     */
    public void setNickName(String nickName) {
        spUtils.put(SHARED_KEY_USER_NICK_NAME, nickName);
    }

    /**
     * 读取缓存中的用户昵称
     *
     * @return 昵称，未缓存时为空字符串
     */
    public String getNickName() {
        return spUtils.get(SHARED_KEY_USER_NICK_NAME, "");
    }

    public void setAvatar(String avatar) {
        spUtils.put(SHARED_KEY_USER_AVATAR, avatar);
    }

    public String getAvatar() {
        return spUtils.get(SHARED_KEY_USER_AVATAR, "");
    }

    public void setToken(String token) {
        spUtils.put(SHARED_KEY_USER_TOKEN, token);
    }

    public String getToken() {
        return spUtils.get(SHARED_KEY_USER_TOKEN, "");
    }

    public void setId(int id) {
        spUtils.put(SHARED_KEY_USER_ID, id);
    }

    /**
     * -1 marks that no id has been stored.
     */
    public int getId() {
        return spUtils.get(SHARED_KEY_USER_ID, -1);
    }

    public void setMobile(String mobile) {
        spUtils.put(SHARED_KEY_USER_MOBILE, mobile);
    }

    public String getMobile() {
        return spUtils.get(SHARED_KEY_USER_MOBILE, "");
    }

    public void setGender(int gender) {
        spUtils.put(SHARED_KEY_USER_GENDER, gender);
    }

    /**
     * Gender is stored as an int; -1 means it was never set.
     */
    public int getGender() {
        return spUtils.get(SHARED_KEY_USER_GENDER, -1);
    }

    public void setAge(int age) {
        spUtils.put(SHARED_KEY_USER_AGE, age);
    }

    /**
     * Age uses the same -1 default when unset.
     */
    public int getAge() {
        return spUtils.get(SHARED_KEY_USER_AGE, -1);
    }

    public void setDesc(String desc) {
        spUtils.put(SHARED_KEY_USER_DESC, desc);
    }

    public String getDesc() {
        return spUtils.get(SHARED_KEY_USER_DESC, "");
    }

    /**
     * Builds a new Guide on every call from the stored values; unset fields arrive as "" or -1,
     * and the token is not copied.
     */
    public Guide getMine() {
        Guide guide = new Guide();
        guide.setId(getId());
        guide.setNick_name(getNickName());
        guide.setAvatar(getAvatar());
        guide.setSex(getGender());
        guide.setAge(getAge());
        guide.setTel(getMobile());
        guide.setDesc(getDesc());
        return guide;
    }

}
