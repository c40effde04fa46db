/*
 * Parsed reply to adding or editing a student, carrying the student id and the server avatar
 * address, which reads as empty text when missing.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;

/**
 * 新增（修改）学生的返回：学生 id 和服务器上的头像地址。
 */
public class AddStudentResponse extends BaseResponse {

    private int id;
    private String avatar;

    public int getId() {
        return id;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }
}
