/*
 * Holds a response's error code and message; the message getter returns an empty string when it is
 * null, and the code defaults to zero.
 */
package com.garsarel.yanxue.base;

import java.io.Serializable;

/**
 * Response response 基类。
 */
public class BaseResponse implements Serializable {
    private int errcode;
    private String errmsg;

    public String getErr_msg() {
        return errmsg == null ? "" : errmsg;
    }

    public void setErr_msg(String err_msg) {
        this.errmsg = err_msg;
    }

    public int getErr_code() {
        return errcode;
    }

    public void setErr_code(int err_code) {
        this.errcode = err_code;
    }
}
