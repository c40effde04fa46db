/*
 * Performs the three HTTP calls behind the incidents screen with OkHttpUtils: fetching a group's
 * incidents, uploading one picture, and posting an incident's new status with its picture ids.
 * Every call adds the shared headers from NetworkUtils.getHeader and parses the body with Gson
 * into a response class. Each callback maps the outcome the same way: a transport failure or a
 * null parsed body becomes ERROR_CODE_ERROR, a success err_code passes the payload to onSuccess,
 * and any other err_code goes to onError unchanged. A null CallBack makes the result be dropped
 * silently.
 */
package com.garsarel.yanxue.ui.incident;

import com.google.gson.Gson;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Incident;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.IncidentsResponse;
import com.garsarel.yanxue.network.bean.UploadResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.List;

import okhttp3.Call;

public class IncidentsModel implements IncidentsContract.Model {

    @Override
    public void getIncidents(int groupId, final CallBack<List<Incident>> callBack) {
        // A single GET with the group id and a page_size of 150; no further pages are requested.
        OkHttpUtils.get()
                .url("https://app.example/api/incidents/")
                .addParams("id", String.valueOf(groupId))
                .addParams("page_size", String.valueOf(150))
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<IncidentsResponse>(IncidentsResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network or parse exceptions lose their detail and are reported only as
                        // the generic error code.
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(IncidentsResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                // err_code decides the outcome even when the body parsed; data is
                                // passed on as-is and may be null or empty, which setIncidents
                                // handles by showing the empty layout.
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

    @Override
    public void uploadImage(Image image, final CallBack<Integer> callBack) {
        // The picture is sent as a multipart file in the "material" field, named by Image.getName
        // and read from Image.getPath, so the caller must supply a readable path.
        OkHttpUtils.post()
                .url("https://app.example/api/upload/")
                .addFile("material", image.getName(), new File(image.getPath()))
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<UploadResponse>(UploadResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(UploadResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    // Only the server's id for the stored picture is returned;
                                    // submit later sends these ids rather than the files.
                                    callBack.onSuccess(response.getId());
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

    @Override
    public void submit(Incident incident, List<Integer> imageIdList, final CallBack<BaseResponse> callBack) {
        // Posted as form fields: the incident id, its new status code and description as set on
        // the incident, and the picture ids.
        OkHttpUtils.post()
                .url("https://app.example/api/incident_deal/")
                .addParams("incident_id", String.valueOf(incident.getId()))
                .addParams("incident_status", String.valueOf(incident.getStatus()))
                .addParams("desc", incident.getDesc())
                .addParams("image_id_list", new Gson().toJson(imageIdList))
                .headers(NetworkUtils.getHeader())
                .build()
                .execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (callBack != null) {
                            callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        if (callBack != null) {
                            if (response != null) {
                                int code = response.getErr_code();
                                if (code == NetworkUtils.ERROR_CODE_SUCCESS) {
                                    // The whole BaseResponse is passed on; the presenter only uses
                                    // the fact of success.
                                    callBack.onSuccess(response);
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
}
