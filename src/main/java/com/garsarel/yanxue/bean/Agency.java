/*
 * Holds a travel agency's id, name, logo address and contact phone; the string getters give empty
 * text instead of null, so callers can show them directly.
 */
package com.garsarel.yanxue.bean;

/**
 * 旅行社
 */
public class Agency {

    private int id;
    private String name;     // 名称
    private String cover;    // logo
    private String tel;      // 联系电话

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getCover() {
        return cover == null ? "" : cover;
    }

    public String getTel() {
        return tel == null ? "" : tel;
    }
}
