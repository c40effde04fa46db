/*
 * Parsed reply to a login or a profile edit, holding the user's id, token, name, avatar, sex, age
 * and profile text. Values are read only through getters, and numbers missing from the reply stay
 * 0.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;

/**
 * 登录（以及修改个人信息）的返回：用户信息和 token。String getters return "" for a missing value.
 */
public class LoginResponse extends BaseResponse {

    private int id;
    private String token;
    private String nick_name;
    private String avatar;
    private int sex;
    private int age;
    private String desc;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }
}
