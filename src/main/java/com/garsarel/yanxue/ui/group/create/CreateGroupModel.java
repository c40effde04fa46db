/*
 * Sends the group form, student records and group-ending requests to the server as form POSTs
 * through OkHttpUtils, each with NetworkUtils headers. Every response is parsed by GsonCallBack
 * and handled the same way. A transport failure or a null body becomes ERROR_CODE_ERROR, a
 * non-success err_code is passed on unchanged, and only ERROR_CODE_SUCCESS reaches onSuccess.
 * Member lookups are inherited from MemberModel.
 */
package com.garsarel.yanxue.ui.group.create;

import android.net.Uri;

import com.google.gson.Gson;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.CreateGroup;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.model.member.MemberModel;
import com.garsarel.yanxue.network.GsonCallBack;
import com.garsarel.yanxue.network.NetworkUtils;
import com.garsarel.yanxue.network.bean.AddStudentResponse;
import com.garsarel.yanxue.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;

import okhttp3.Call;

public class CreateGroupModel extends MemberModel implements CreateGroupContract.Model {

	private static final String TAG = "CreateGroupModel";

	@Override
	public void addStudent(final Student student, final CallBack<Student> callBack) {
		// Used for both adding and editing a student. Name and ID card are always sent, while each
		// parent phone is sent only when it is non-empty.
		PostFormBuilder builder = OkHttpUtils.post()
				.url("https://api.example/api/student_add/")
				.headers(NetworkUtils.getHeader())
				.addParams("name", student.getNick_name())
				.addParams("dentity_card", student.getDentity_card());
		// None of the three parent phone getters may return null, since isEmpty is called on each
		// one.
		if(!student.getParent_tel().isEmpty()){
			builder.addParams("parent_tel", student.getParent_tel());
		}
		if(!student.getParent_tel1().isEmpty()){
			builder.addParams("parent_tel1", student.getParent_tel1());
		}
		if(!student.getParent_tel2().isEmpty()){
			builder.addParams("parent_tel2", student.getParent_tel2());
		}
		Uri avatar = student.getEditAvatar();
		if(avatar != null) {
			// The picked image is uploaded from the filesystem path of the Uri, under the fixed
			// name avatar.jpg.
			builder.addFile("avatar", "avatar.jpg", new File(avatar.getPath()));
		}
		builder.build()
				.execute(new GsonCallBack<AddStudentResponse>(AddStudentResponse.class) {
					@Override
					public void onError(Call call, Exception e, int id) {
						// A null callback is allowed; the request still runs, but its result is
						// discarded.
						if(callBack != null)
							callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
					}

					@Override
					public void onResponse(AddStudentResponse response, int id) {
						if(callBack != null) {
							if (response != null) {
								int code = response.getErr_code();
								if(code == NetworkUtils.ERROR_CODE_SUCCESS){
									// The caller's Student is updated in place with the server's
									// id and avatar and then handed back as the result.
									student.setId(response.getId());
									student.setAvatar(response.getAvatar());
									callBack.onSuccess(student);
								}else{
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
	public void createGroup(CreateGroup createGroup, final CallBack<Integer> callBack) {
		Gson gson = new Gson();

		// The three lists are sent as JSON text produced by Gson rather than as repeated form
		// fields.
		PostFormBuilder builder = OkHttpUtils
				.post()
				.addParams("tour_name", createGroup.getTour_name())
				.addParams("tour_car_num", createGroup.getTour_car_num())
				.addParams("tour_car_type", createGroup.getTour_car_type())
				.addParams("tour_car_start_place", createGroup.getTour_car_start_place())
				.addParams("travelagency", String.valueOf(createGroup.getTravelagency()))
				.addParams("itinerary_list", gson.toJson(createGroup.getItinerary_list()))
				.addParams("guide_list", gson.toJson(createGroup.getGuide_list()))
				.addParams("student_list", gson.toJson(createGroup.getStudent_list()))
				.headers(NetworkUtils.getHeader());

		String carTime = createGroup.getTour_cat_pk_time();
		// Car time must be non-null; an empty value leaves the field out of the request.
		if(!carTime.isEmpty())
			builder.addParams("tour_cat_pk_time", carTime);
		Image cover = createGroup.getCover();
		if(cover != null){
			LogUtils.d(TAG, cover.getPath());
			builder.addFile("cover", cover.getName(), new File(cover.getPath()));
		}
		// An id of -1 means a new group; otherwise the existing group is updated
		final int groupId = createGroup.getId();
		if(groupId == -1){
			builder.url("https://api.example/api/create_tour/");
		}else{
			// Only updates carry group_id, which tells the server which group to change.
			builder.addParams("group_id", String.valueOf(groupId));
			builder.url("https://api.example/api/update_tour/");
		}
		builder.build()
				.execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
					@Override
					public void onError(Call call, Exception e, int id) {
						if(callBack != null)
							callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
					}

					@Override
					public void onResponse(BaseResponse response, int id) {
						if(callBack != null) {
							if (response != null) {
								int code = response.getErr_code();
								if(code == NetworkUtils.ERROR_CODE_SUCCESS){
									// Passes back the id that was sent, not one from the response,
									// so -1 here tells the presenter that a create succeeded. For
									// example, an update of group 42 reports 42.
									callBack.onSuccess(groupId);
								}else{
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
	public void groupFinish(int groupId, final CallBack<BaseResponse> callBack) {
		OkHttpUtils
				.post()
				.url("https://api.example/background/end_tourgroup/")
				.addParams("tourgroup_id_list", "["+groupId+"]")
				.headers(NetworkUtils.getHeader())
				.build()
				.execute(new GsonCallBack<BaseResponse>(BaseResponse.class) {
					@Override
					public void onError(Call call, Exception e, int id) {
						if(callBack != null)
							callBack.onError(NetworkUtils.ERROR_CODE_ERROR);
					}

					@Override
					public void onResponse(BaseResponse response, int id) {
						if(callBack != null) {
							if (response != null) {
								int code = response.getErr_code();
								if(code == NetworkUtils.ERROR_CODE_SUCCESS){
									// The whole response is handed on, although its err_code is
									// already known to be success.
									callBack.onSuccess(response);
								}else{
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
