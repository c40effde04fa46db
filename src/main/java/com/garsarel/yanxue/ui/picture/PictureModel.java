/*
 * Sends the picture screen's network requests through OkHttpUtils and turns each JSON reply into a
 * plain success or error code for the caller. A picture is added in two steps: uploadImage posts
 * the file and reports the new material id, then addPicture links that id to a group. The order
 * comes from the caller, since each request here stands alone. Both upload methods share one
 * lazily built reply handler and addPicture keeps another, so many requests run through the same
 * handler and are told apart only by the id set on each request.
 */
package com.garsarel.yanxue.ui.picture;

import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.UploadCallBack;
import com.garsarel.yanxue.network.bean.PictureListResponse;
import com.garsarel.yanxue.network.bean.UploadResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class PictureModel implements PictureContract.Model {


    /**
     * Built on the first addPicture call and reused after that. It holds the callBack given on
     * that first call, so the callBack argument of later calls is not used; each reply is matched
     * to its request through the id set on the builder.
     */
    private GsonCallBack<BaseResponse> mAddCallBack;

    /**
     * Shared by both uploadImage overloads: whichever runs first builds it and captures its
     * callBack, and every later upload reports through that one.
     */
    private GsonCallBack<UploadResponse> mUploadCallBack;

    @Override
    public void getPictureList(int groupId, final CallBack<List<Picture>> callBack) {
        // Fetches up to 150 pictures for one group in a single page; no further pages are
        // requested.
        OkHttpUtils.get().url("https://app.example/api/materials/")
                .addParams("page_size", String.valueOf(150))
                .addParams("id", String.valueOf(groupId))
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<PictureListResponse>(PictureListResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure or unreadable reply ends here and is reported as
                        // ERROR_CODE_ERROR, never with a server code.
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(PictureListResponse response, int id) {
                        if (callBack != null){
                            // A null parsed body is treated like a network error. A parsed body
                            // with any code other than ERROR_CODE_SUCCESS passes that code through
                            // unchanged.
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    callBack.onSuccess(response.getData());
                                } else {
                                    callBack.onError(code);
                                }
                            } else {
                                callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                            }
                        }
                    }
                });

    }

    /**
     * 上传图片成功后再将图片与分组关联
     * @param materialId 返回的图片id
     * @param requestId 请求id
     */
    @Override
    public void addPicture(int materialId, int groupId, int requestId ,final UploadCallBack callBack, Object tag) {

        if (mAddCallBack == null) {
            mAddCallBack = new GsonCallBack<BaseResponse>(BaseResponse.class) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callBack != null) {
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                    }
                }

                @Override
                public void onResponse(BaseResponse response, int id) {
                    if (callBack != null) {
                        if (response !=null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                // Linking returns no data, so 0 is passed as the value; the id
                                // echoes the requestId given to addPicture.
                                callBack.onSuccess(0, id);
                            } else {
                                callBack.onError(code, id);
                            }
                        } else {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                        }
                    }
                }
            };
        }

        // The server expects a JSON array, so a single id of 42 is sent as "[42]". Setting the id
        // makes OkHttpUtils hand the same number back to the shared handler's onResponse or
        // onError, which is how one handler reports per picture.
        PostFormBuilder builder = OkHttpUtils.post()
                .url("https://app.example/api/add_material/")
                .addParams("tourgroup_id", String.valueOf(groupId))
                .addParams("material_id_list", "[" + String.valueOf(materialId) + "]")
                .headers(NetworkUtils.getHeader())
                .id(requestId)
                .tag(tag);
        builder.build().execute(mAddCallBack);
    }

    @Override
    public void uploadImage(File file, int requestId, Object tag,final UploadCallBack callBack) {
        if (mUploadCallBack == null) {
            mUploadCallBack = new GsonCallBack<UploadResponse>(UploadResponse.class) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callBack != null) {
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                    }
                }

                @Override
                public void onResponse(UploadResponse response, int id) {
                    if (callBack != null) {
                        if (response !=null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                // On success the caller receives the server's new material id,
                                // which is the value addPicture needs as materialId.
                                callBack.onSuccess(response.getId(), id);
                            } else {
                                callBack.onError(code, id);
                            }
                        } else {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                        }
                    }
                }
            };
        }
        OkHttpUtils.post()
                .url("https://app.example/api/upload/")
                .addFile("material", file.getName(), file)
                .headers(NetworkUtils.getHeader())
                .id(requestId)
                .tag(tag)
                .build()
                .execute(mUploadCallBack);
    }

    @Override
    public void uploadImage(Image image, int requestId, final UploadCallBack callBack, Object tag) {
        // Same handler as the File overload. The Image's path is turned into a File, and the
        // Image's own name is used as the upload file name.
        if (mUploadCallBack == null) {
            mUploadCallBack = new GsonCallBack<UploadResponse>(UploadResponse.class) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    if (callBack != null) {
                        callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                    }
                }

                @Override
                public void onResponse(UploadResponse response, int id) {
                    if (callBack != null) {
                        if (response !=null) {
                            int code = response.getErr_code();
                            if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                callBack.onSuccess(response.getId(), id);
                            } else {
                                callBack.onError(code, id);
                            }
                        } else {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR, id);
                        }
                    }
                }
            };
        }
        OkHttpUtils.post()
                .url("https://app.example/api/upload/")
                .addFile("material", image.getName(), new File(image.getPath()))
                .headers(NetworkUtils.getHeader())
                .id(requestId)
                .tag(tag)
                .build()
                .execute(mUploadCallBack);
    }


}
