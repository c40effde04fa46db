/*
 * Starts the Matisse image picker for a result and turns the returned Intent into Image objects. A
 * caller first calls matisse with a request code, then passes the Intent that onActivityResult
 * gets for that code to obtainImageResult. The one-image form only fixes the limit at 1.
 */
package com.garsarel.yanxue.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garsarel.yanxue.bean.Image;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择(Matisse)
 */
public class MatisseUtils {

    /**
     * 选择一张图片
     */
    public static void matisse(Activity activity, int requestCode) {
        matisse(activity, 1, requestCode);
    }

    /**
     * 选择图片
     *
     * @param maxSelectable 最多可选张数, 至少为 1
     * @param requestCode   结果回到 onActivityResult 的 requestCode
     */
    public static void matisse(Activity activity, int maxSelectable, int requestCode) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(maxSelectable)
                .forResult(requestCode);
    }

    /**
     * 把选择结果的文件路径和 Uri 按顺序配成 Image; 没有结果时为空列表.
     * 取不到文件路径的图片 path 为 null(getPath() 返回 "").
     */
    public static List<Image> obtainImageResult(Intent data) {
        List<Image> images = new ArrayList<>();
        if (data == null) {
            return images;
        }
        List<Uri> uris = Matisse.obtainResult(data);
        List<String> paths = Matisse.obtainPathResult(data);
        // Loops over the uris, so a uri with no matching path still gives an Image, and any paths
        // beyond the last uri are dropped.
        for (int i = 0; i < uris.size(); i++) {
            images.add(new Image(i < paths.size() ? paths.get(i) : null, uris.get(i)));
        }
        return images;
    }
}
