/*
 * Holds the currently selected tour group in static fields. setCurrentGroup stores the response
 * and its id, then flattens each small group's student and guide lists into two combined lists.
 * Each call replaces both lists, and a small group whose student or guide list is null adds
 * nothing to that list.
 */
package com.garsarel.yanxue.dao;

import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.SmallGroup;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.network.bean.GroupInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class CurrentGroupDao {
    private static GroupInfoResponse mGroupInfo;
    private static int mGroupId;
    private static List<Student> mStudentList;
    private static List<Guide> mGuideList;

    public static void setCurrentGroup(GroupInfoResponse groupInfo) {
        mGroupInfo = groupInfo;
        mGroupId = groupInfo.getId();
        initMemberList(groupInfo.getSmall_tourgroup());
    }
    /**
     * Starts from new empty lists, so members of a previously set group never carry over into the
     * new one.
     */
    private static void initMemberList(List<SmallGroup> smallGroups) {
        mStudentList = new ArrayList<>();
        mGuideList = new ArrayList<>();

        List<Student> students;
        List<Guide> guides;

        for (SmallGroup smallGroup : smallGroups) {
            students = smallGroup.getStudent_list();
            guides = smallGroup.getGuide_list();

            if (students != null) {
                mStudentList.addAll(students);
            }
            if (guides != null) {
                mGuideList.addAll(guides);
            }
        }
    }
}
