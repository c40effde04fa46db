/*
 * Holds the server's reply to a beacon report: integer IDs in lostTeacher and dangerStudent, plus
 * LostStudent records. It is Serializable so ScanService can put the whole reply into a broadcast
 * Intent as an extra. Each getter returns an empty list rather than null.
 */
package com.garsarel.yanxue.network.bean;

import com.garsarel.yanxue.bean.LostStudent;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseData implements Serializable {

    private ArrayList<Integer> lostTeacher;
    /**
     * ScanService compares these by getId() with the previous reply to decide which students count
     * as new alarms.
     */
    private ArrayList<LostStudent> lost_students;
    private ArrayList<Integer> dangerStudent;

    public ArrayList<Integer> getLostTeacher() {
        return lostTeacher == null ? new ArrayList<Integer>() : lostTeacher;
    }

    public void setLostTeacher(ArrayList<Integer> lostTeacher) {
        this.lostTeacher = lostTeacher;
    }

    public ArrayList<LostStudent> getLost_students() {
        return lost_students == null ? new ArrayList<LostStudent>() : lost_students;
    }

    public void setLost_students(ArrayList<LostStudent> lost_students) {
        this.lost_students = lost_students;
    }

    public ArrayList<Integer> getDangerStudent() {
        return dangerStudent == null ? new ArrayList<Integer>() : dangerStudent;
    }

    public void setDangerStudent(ArrayList<Integer> dangerStudent) {
        this.dangerStudent = dangerStudent;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getters, so an absent list shows as null rather than [].
        return "ResponseData{" +
                "lostTeacher=" + lostTeacher +
                ", lost_students=" + lost_students +
                ", dangerStudent=" + dangerStudent +
                '}';
    }
}
