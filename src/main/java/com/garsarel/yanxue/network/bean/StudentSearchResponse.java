package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.bean.Student;

/**
 * 按身份证号搜索学生的返回。
 */
public class StudentSearchResponse extends BaseResponse {

    private Student student;

    /**
     * null when nothing matched; the caller then shows "未搜索到".
     */
    public Student getStudent() {
        return student;
    }
}
