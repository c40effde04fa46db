package com.garsarel.yanxue.bean;

import java.io.File;

/**
 * 修改个人信息的表单（nick_name、sex、age、desc 和头像文件 avatar）。
 */
public class UserEdit {

    private String nick_name;
    private int sex;
    /**
     * 0 when not set; the model sends age only when it is positive.
     */
    private int age;
    private String desc;
    /**
     * null when no new avatar was cropped.
     */
    private File avatar;

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public File getAvatar() {
        return avatar;
    }

    public void setAvatar(File avatar) {
        this.avatar = avatar;
    }
}
