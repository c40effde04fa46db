/*
 * Binds the album screen's roles together. The View exposes the group id and a tag object for
 * requests, and receives the picture list and per-index upload results. The Presenter fetches the
 * list and uploads either one file with its index or a whole batch. The Model fetches a group's
 * pictures, uploads images and adds a material to a group.
 */
package com.garsarel.yanxue.ui.picture;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.network.UploadCallBack;

import java.io.File;
import java.util.List;

public interface PictureContract extends BaseContract {

    interface Presenter extends BasePresenter<View, Model> {

        void getPictureList();

        /**
         * index identifies the entry whose status the later uploadSuccess or uploadError call
         * updates.
         */
        void addPicture(File file, int index);

        void addPicture(List<Image> imageList);
    }

    interface View extends BaseView {

        void updatePicture(List<Picture> imageList);

        void uploadSuccess(int index);

        void uploadError(int index);

        int getGroupId();

        Object getTag();
    }

    interface Model extends BaseModel {
        void getPictureList(int groupId, CallBack<List<Picture>> callBack);

        /**
         * The two uploadImage overloads differ in source (File or Image) and in where the tag
         * parameter sits.
         */
        void uploadImage(File file, int requestId, Object tag, UploadCallBack callBack);

        void uploadImage(Image image, int requestId, UploadCallBack callBack, Object tag);

        void addPicture(int materialId, int groupId, int requestId, UploadCallBack callBack, Object tag);
    }
}
