/*
 * Validates the create-group and student forms read from the view, then drives CreateGroupModel
 * requests while a loading dialog is shown. Every request path follows the same order:
 * showLoading, the model call, then closeLoading before either the view's success method or
 * errorResponse. It also raises App's home refresh flag when a change may affect the group the
 * home screen shows. Adding and editing a student share one private routine that differs only in
 * which view method receives the result.
 */
package com.garsarel.yanxue.ui.group.create;

import com.garsarel.yanxue.App;
import com.garsarel.yanxue.base.BasePresenter;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.CreateGroup;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.utils.IdCardVerification;

import java.text.ParseException;
import java.util.List;

public class CreateGroupPresenter extends BasePresenter<CreateGroupContract.View, CreateGroupContract.Model> implements CreateGroupContract.Presenter {


	/**
	 * Selects which view callback the shared student routine calls after a successful request.
	 */
	private final static int ADD_STUDENT_TYPE_ADD = 1;
	private final static int ADD_STUDENT_TYPE_UPDATE = 2;

	@Override
	public CreateGroupContract.Model initModel() {
		return new CreateGroupModel();
	}


	@Override
	public void addStudent(Student member) {
		addStudent(ADD_STUDENT_TYPE_ADD, member);
	}

	@Override
	public void createGroup() {
		CreateGroup createGroup = new CreateGroup();
		int groupId = mView.getGroupId();
		createGroup.setId(groupId);
		String name = mView.getCreateGroupName();
		// Checks run in order and stop at the first failure with a toast: name, agency, itinerary,
		// then guides. The student list is passed on unchecked.
		if(name.isEmpty()){
			mView.toast("请输入团名称");
			return;
		}
		createGroup.setTour_name(name);
		createGroup.setCover(mView.getCover());

		String carNum = mView.getCreateGroupCarNum();
		createGroup.setTour_car_num(carNum);
		String carType = mView.getCreateGroupCarType();
		createGroup.setTour_car_type(carType);
		String carLocation = mView.getCreateGroupCarLocation();
		createGroup.setTour_car_start_place(carLocation);
		String carTime = mView.getCreateGroupCarTime();
		createGroup.setTour_cat_pk_time(carTime);
		int travelagencyId = mView.getCreateGroupTravelagencyId();
		// A travel agency is required only when creating; an update with agency -1 passes it
		// through as -1.
		if(travelagencyId == -1 && groupId == -1){
			mView.toast("请选择旅行社");
			return;
		}
		createGroup.setTravelagency(travelagencyId);
		List<Schedule> schedules = mView.getCreateGroupItineraryList();
		if(schedules == null || schedules.size() == 0){
			mView.toast("请添加行程");
			return;
		}
		// A completely empty last entry is dropped; a half-filled one is rejected
		Schedule schedule = schedules.get(schedules.size()-1);
		if(schedule.getTime().isEmpty()){
			if(!schedule.getLocation().isEmpty()){
				mView.toast("请完善行程信息");
				return;
			}
			// Removes the entry from the list the view returned, so [complete, blank] is sent as
			// just [complete]. Earlier entries are not checked.
			schedules.remove(schedule);
			if(schedules.size() == 0){
				mView.toast("请添加行程");
				return;
			}
		}else{
			if(schedule.getLocation().isEmpty()){
				mView.toast("请完善行程信息");
				return;
			}
		}
		createGroup.setItinerary_list(schedules);

		List<Integer> guides = mView.getCreateGroupGuideIdList();
		if(guides == null || guides.size() == 0){
			mView.toast("请添加导游");
			return;
		}
		createGroup.setGuide_list(guides);
		createGroup.setStudent_list(mView.getCreateGroupStudentIdList());
		if(groupId == -1){
			// For a new group, the home screen is refreshed only when no current group is set (id
			// 0). An update refreshes it only when the edited group is the current one.
			if(App.getCurrentGroupId() == 0)
				App.setHomeActivityRefresh(true);
			mView.showLoading("正在创建");
		}else{
			if(App.getCurrentGroupId() == groupId)
				App.setHomeActivityRefresh(true);
			mView.showLoading("正在更新");
		}
		mModel.createGroup(createGroup, new CallBack<Integer>() {
			@Override
			public void onSuccess(Integer data) {
				mView.closeLoading();
				// The model echoes the id it was given, so -1 means the group was just created.
				if(data == -1){
					mView.createSuccess();
				}else{
					mView.updateSuccess();
				}
			}

			@Override
			public void onError(int errcode) {
				mView.closeLoading();
				mView.errorResponse(errcode);
			}
		});
	}

	@Override
	public void groupFinish() {
		int groupId = mView.getGroupId();
		// Same refresh rule as an update: the flag is raised only when the ended group is the
		// current one.
		if(App.getCurrentGroupId() == groupId)
			App.setHomeActivityRefresh(true);
		mView.showLoading("正在处理");
		mModel.groupFinish(groupId, new CallBack<BaseResponse>() {
			@Override
			public void onSuccess(BaseResponse data) {
				mView.closeLoading();
				mView.groupFinishSuccess();
			}

			@Override
			public void onError(int errcode) {
				mView.closeLoading();
				mView.errorResponse(errcode);
			}
		});
	}

	@Override
	public void getMemberInfo(Member member) {
		mView.showLoading("正在加载");
		mModel.getMemberInfo(member, new CallBack<Member>() {
			@Override
			public void onSuccess(Member data) {
				mView.closeLoading();
				mView.setMemberInfo(data);
			}

			@Override
			public void onError(int errcode) {
				mView.closeLoading();
				mView.errorResponse(errcode);
			}
		});
	}

	@Override
	public void updateStudent(Student member) {
		addStudent(ADD_STUDENT_TYPE_UPDATE, member);
	}

	private void addStudent(final int type, final Student student) {
		if(student.getNick_name().isEmpty()){
			mView.toast("请输入姓名");
			return;
		}

		try {
			if (!IdCardVerification.IDCardValidate(student.getDentity_card())) {
				mView.toast("请输入有效的身份证");
				return;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			mView.toast("请输入有效的身份证");
			return;
		}

		// Only the first parent phone is required; the other two are optional.
		if(student.getParent_tel().isEmpty()){
			mView.toast("请至少输入一个家长电话");
			return;
		}
		// Set before the request, so the home screen refreshes even if the request then fails.
		App.setHomeActivityRefresh(true);
		mView.showLoading("正在处理");
		mModel.addStudent(student, new CallBack<Student>() {
			@Override
			public void onSuccess(Student data) {
				mView.closeLoading();
				// Only the two type constants are ever passed in; any other value would close the
				// dialog without notifying the view.
				switch (type) {
					case ADD_STUDENT_TYPE_ADD:
						mView.addStudentSuccess(data);
						break;
					case ADD_STUDENT_TYPE_UPDATE:
						mView.updateStudentSuccess(data);
						mView.toast("学生信息修改成功");
						break;
				}
			}

			@Override
			public void onError(int errcode) {
				mView.closeLoading();
				mView.errorResponse(errcode);
			}
		});
	}
}
