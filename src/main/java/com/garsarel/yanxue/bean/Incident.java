package com.garsarel.yanxue.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 事件（学生走失等）。status：1 未处理，2 已妥善处理，3 未妥善处理，4 其他。
 * <p>
 * Natural order, used to sort the incident list: untreated incidents (status 1) first, so the
 * ones still needing the guide are on top; within each part the newest createtime first; equal
 * times by the larger (newer) id first.
 */
public class Incident implements Comparable<Incident> {

    private int id;
    private String student_avatar;   // 学生头像
    private String content;          // 事件内容
    private String createtime;       // 发生时间（服务器 ISO 格式）
    private int status;
    private String desc;             // 处理描述
    private List<Picture> materials; // 处理时上传的图片
    /**
     * 处理时选择的本地图片，只在客户端使用。
     */
    private transient List<Image> imageList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStudent_avatar() {
        return student_avatar == null ? "" : student_avatar;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public String getCreatetime() {
        return createtime == null ? "" : createtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc == null ? "" : desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Picture> getMaterials() {
        return materials == null ? new ArrayList<Picture>() : materials;
    }

    /**
     * May be null when no picture was chosen.
     */
    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    @Override
    public int compareTo(Incident o) {
        boolean untreated = status == 1;
        boolean otherUntreated = o.status == 1;
        if (untreated != otherUntreated) {
            return untreated ? -1 : 1;
        }
        // The server's ISO times sort as text in time order.
        int time = o.getCreatetime().compareTo(getCreatetime());
        if (time != 0) {
            return time;
        }
        return Integer.compare(o.id, id);
    }
}
