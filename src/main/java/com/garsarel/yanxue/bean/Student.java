/*
 * Extends Member with a student's ID card number, a parent login flag, up to three parent phone
 * numbers, a bound device ID, and an edited avatar URI; every String getter returns "" in place of
 * null.
 */
package com.garsarel.yanxue.bean;

import android.net.Uri;

public class Student extends Member {

    private String dentity_card;          // 身份证
    private boolean parent_is_login;      // 家长是否已经登陆
    private String parent_tel;            // 家长联系方式
    /**
     * Extra parent phone numbers beside parent_tel; each reads back as "" when unset.
     */
    private String parent_tel1;
    private String parent_tel2;
    /**
     * getEquipment_num returns "" both when this was never set and when it was set to null, so
     * callers cannot tell the two cases apart.
     */
    private String equipment_num;         // 设备绑定ID

    /**
     * Unlike the String fields, getEditAvatar has no null guard and returns null until
     * setEditAvatar is called.
     */
    private Uri editAvatar;

    public String getDentity_card() {
        return dentity_card == null ? "" : dentity_card;
    }

    public void setDentity_card(String dentity_card) {
        this.dentity_card = dentity_card;
    }

    public String getParent_tel() {
        return parent_tel == null ? "" : parent_tel;
    }

    public void setParent_tel(String parent_tel) {
        this.parent_tel = parent_tel;
    }

    public String getParent_tel1() {
        return parent_tel1 == null ? "" : parent_tel1;
    }

    public void setParent_tel1(String parent_tel1) {
        this.parent_tel1 = parent_tel1;
    }

    public String getParent_tel2() {
        return parent_tel2 == null ? "" : parent_tel2;
    }

    public void setParent_tel2(String parent_tel2) {
        this.parent_tel2 = parent_tel2;
    }

    public String getEquipment_num() {
        return equipment_num == null ? "" : equipment_num;
    }

    public void setEquipment_num(String equipment_num) {
        this.equipment_num = equipment_num;
    }

    public boolean isParent_is_login() {
        return parent_is_login;
    }

    public void setParent_is_login(boolean parent_is_login) {
        this.parent_is_login = parent_is_login;
    }

    public Uri getEditAvatar() {
        return editAvatar;
    }

    public void setEditAvatar(Uri editAvatar) {
        this.editAvatar = editAvatar;
    }
}
