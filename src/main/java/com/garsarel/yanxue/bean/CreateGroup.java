/*
 * Holds the data collected to create a tour group: tour and vehicle text fields, a travel agency
 * ID, the itinerary as Schedule objects, guide and student IDs as integer lists, and a cover
 * Image. String getters turn null into "" and list getters turn null into a new empty ArrayList,
 * so callers can read these fields without null checks; cover is the only object getter with no
 * such guard.
 */
package com.garsarel.yanxue.bean;

import java.util.ArrayList;
import java.util.List;

public class CreateGroup {

    private int id;
    private String tour_name;
    private String tour_car_num;   //车牌号
    private String tour_car_type;  //车型
    private String tour_car_start_place; //始发地
    private String tour_cat_pk_time;   //送到时间
    private int travelagency; //旅行社的ID
    private List<Schedule> itinerary_list; // 行程
    /**
     * Guides and students are referenced here by integer ID only, unlike SmallGroup, which carries
     * full Guide and Student objects.
     */
    private List<Integer> guide_list;      // 旅游向导
    private List<Integer> student_list;    // 学生
    private Image cover;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTour_name() {
        return tour_name == null ? "" : tour_name;
    }

    public void setTour_name(String tour_name) {
        this.tour_name = tour_name;
    }

    public String getTour_car_num() {
        return tour_car_num == null ? "" : tour_car_num;
    }

    public void setTour_car_num(String tour_car_num) {
        this.tour_car_num = tour_car_num;
    }

    public String getTour_car_type() {
        return tour_car_type == null ? "" : tour_car_type;
    }

    public void setTour_car_type(String tour_car_type) {
        this.tour_car_type = tour_car_type;
    }

    public String getTour_car_start_place() {
        return tour_car_start_place == null ? "" : tour_car_start_place;
    }

    public void setTour_car_start_place(String tour_car_start_place) {
        this.tour_car_start_place = tour_car_start_place;
    }

    public String getTour_cat_pk_time() {
        return tour_cat_pk_time == null ? "" : tour_cat_pk_time;
    }

    public void setTour_cat_pk_time(String tour_cat_pk_time) {
        this.tour_cat_pk_time = tour_cat_pk_time;
    }

    public int getTravelagency() {
        return travelagency;
    }

    public void setTravelagency(int travelagency) {
        this.travelagency = travelagency;
    }

    /**
     * When the field is null, the empty list returned is not stored, so items added to it are
     * lost; call setItinerary_list to keep a list. The same holds for the guide and student list
     * getters.
     */
    public List<Schedule> getItinerary_list() {
        return itinerary_list == null ? new ArrayList<Schedule>() : itinerary_list;
    }

    public void setItinerary_list(List<Schedule> itinerary_list) {
        this.itinerary_list = itinerary_list;
    }

    public List<Integer> getGuide_list() {
        return guide_list == null ? new ArrayList<Integer>() : guide_list;
    }

    public void setGuide_list(List<Integer> guide_list) {
        this.guide_list = guide_list;
    }

    public List<Integer> getStudent_list() {
        return student_list == null ? new ArrayList<Integer>() : student_list;
    }

    public void setStudent_list(List<Integer> student_list) {
        this.student_list = student_list;
    }

    /**
     * Returns null until setCover is called, so callers must check before use.
     */
    public Image getCover() {
        return cover;
    }

    public void setCover(Image cover) {
        this.cover = cover;
    }
}
