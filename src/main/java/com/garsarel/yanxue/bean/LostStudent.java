package com.garsarel.yanxue.bean;

import java.io.Serializable;

/**
 * 走失的学生。Serializable because it travels in the "lost" and "data" Intent extras.
 */
public class LostStudent implements Serializable {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name == null ? "" : name;
    }
}
