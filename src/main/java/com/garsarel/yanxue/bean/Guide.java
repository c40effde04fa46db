/*
 * Adds a guide's age, phone, profile text and in-charge flag to the shared member fields. Every
 * field has a setter, and the string getters turn a missing value into empty text.
 */
package com.garsarel.yanxue.bean;

/**
 * 导游
 */
public class Guide extends Member {

    private int age;              // 年龄
    private String tel;           // 手机号
    private String desc;          // 个人简介
    private boolean if_charge;    // 是否为负责人

    /**
     * Stays 0 when the reply has no age; Member.getAge(int) then shows it as empty text.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isIf_charge() {
        return if_charge;
    }

    public void setIf_charge(boolean if_charge) {
        this.if_charge = if_charge;
    }
}
