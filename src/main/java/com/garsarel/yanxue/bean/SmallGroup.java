/*
 * Holds one small group's name with its guides and students, and merges them into a single Member
 * list used for selection.
 */
package com.garsarel.yanxue.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 小组信息
 */

public class SmallGroup implements Serializable {

    private int id;
    private String name;           // 小组名字
    private List<Guide> guide_list;    // 导游
    private List<Student> student_list;    // 学生
    /**
     * Built lazily by getMemberList and cached; null until the first call.
     */
    private ArrayList<Member> memberList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Guide> getGuide_list() {
        return guide_list == null ? new ArrayList<Guide>() : guide_list;
    }

    public void setGuide_list(List<Guide> guide_list) {
        this.guide_list = guide_list;
    }

    public List<Student> getStudent_list() {
        return student_list == null ? new ArrayList<Student>() : student_list;
    }

    public void setStudent_list(List<Student> student_list) {
        this.student_list = student_list;
    }

    /**
     * The list is built only on the first call, guides first and then students, so 2 guides and 3
     * students give 5 entries with the guides at indices 0 and 1. Later setGuide_list or
     * setStudent_list calls do not change it. When the name is empty, the selected flags are left
     * untouched.
     */
    public ArrayList<Member> getMemberList() {
        if (memberList == null) {
            memberList = new ArrayList<>();
            memberList.addAll(getGuide_list());
            memberList.addAll(getStudent_list());
            // 小组有名字时，默认选中该小组的所有成员
            if (getName() != null && !getName().isEmpty()) {
                for (Member m : memberList) {
                    m.setSelected(true);
                }
            }
        }
        return memberList;
    }

}
