package com.garsarel.yanxue.bean;

/**
 * 服务器上的图片（相册图片、事件材料）。It is an Image so it can share the album list with
 * local images; its uri stays unset, which is how viewers tell it apart and load getMaterial().
 */
public class Picture extends Image {

    private String material;    // 图片地址

    public String getMaterial() {
        return material == null ? "" : material;
    }
}
