package com.garsarel.yanxue.bean;

import com.garsarel.yanxue.base.BaseResponse;

/**
 * 团员（学生、导游）的公共信息。
 * Extends BaseResponse because a member query is parsed straight into Student or Guide, which
 * also makes members Serializable for Intent extras.
 */
public class Member extends BaseResponse {

    private int id;
    private String nick_name;     // 姓名
    private String avatar;        // 头像
    private int sex;              // 性别 1男 2女
    private boolean is_absent;    // 是否请假
    /**
     * Client-side selection flag. Not transient: it must survive Java serialization in the
     * "selected" extra.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick_name() {
        return nick_name == null ? "" : nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * 性别文字：1 为"男"，2 为"女"，其他为空字符串。
     */
    public String getGender() {
        switch (sex) {
            case 1:
                return "男";
            case 2:
                return "女";
            default:
                return "";
        }
    }

    public boolean is_absent() {
        return is_absent;
    }

    public void setIs_absent(boolean is_absent) {
        this.is_absent = is_absent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 年龄文字，例如 25 为"25岁"；0 或负数（未设置）为空字符串。
     */
    public static String getAge(int age) {
        return age > 0 ? age + "岁" : "";
    }
}
