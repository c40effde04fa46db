package com.garsarel.yanxue.ui.incident;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Incident;

import java.util.List;

/**
 * 异常事件列表，更新异常事件设置状态契约类
 */
public interface IncidentsContract extends BaseContract {

    /**
     * Network side of the page. Each callback reports failures as an int code, and -1 stands for a
     * transport failure or an empty response.
     */
    interface Model extends BaseModel {
        /**
         * 获取异常事件列表
         *
         * @param groupId  当前事件组id
         * @param callBack 回调接口
         */
        void getIncidents(int groupId, CallBack<List<Incident>> callBack);

        /**
         * 上传异常事件图片
         *
         * @param image    图片信息
         * @param callBack 回调接口
         */
        void uploadImage(Image image, CallBack<Integer> callBack);

        /**
         * 提交异常事件处理的状态
         *
         * @param incident    异常事件数据
         * @param imageIdList 异常事件图片id列表
         * @param callBack    回调接口
         */
        void submit(Incident incident, List<Integer> imageIdList, CallBack<BaseResponse> callBack);
    }

    /**
     * Presenter uploads any attached images before posting the status, so View.submitSuccess comes
     * only after both stages succeed.
     */
    interface Presenter extends BasePresenter<View, Model> {
        /**
         * 获取异常事件列表
         *
         * @param groupId 当前事件组id
         */
        void getIncidents(int groupId);

        /**
         * 提交异常事件处理的状态
         *
         * @param incident 异常事件数据
         */
        void submit(Incident incident);
    }

    /**
     * View receives results from the presenter. setIncidents may be given null or an empty list.
     */
    interface View extends BaseView {
        /**
         * 异常事件列表
         *
         * @param data 异常事件列表
         */
        void setIncidents(List<Incident> data);

        /**
         * 异常事件状态更新成功
         */
        void submitSuccess();
    }
}
