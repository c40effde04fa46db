/*
 * Defines the model, view and presenter roles for the screen that creates, updates or ends a tour
 * group and adds or edits its students. The presenter reads every form value from View, hands a
 * built request to Model, and reports the outcome back through View's success methods or its error
 * handling.
 */
package com.garsarel.yanxue.ui.group.create;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.CreateGroup;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Schedule;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.model.member.IMemberModel;

import java.util.List;

public interface CreateGroupContract extends BaseContract {
	interface Model extends IMemberModel{
		void addStudent(Student student, CallBack<Student> callBack);
		/**
		 * On success the callback receives the group id that was sent, which is -1 for a newly
		 * created group, not an id assigned by the server.
		 */
		void createGroup(CreateGroup createGroup, CallBack<Integer> callBack);
		void groupFinish(int groupId, CallBack<BaseResponse> callBack);
	}


	interface View extends BaseContract.BaseView {
		/**
		 * Returns -1 while a new group is being made; any other value makes createGroup update
		 * that group.
		 */
		int getGroupId();

		int getCreateGroupTravelagencyId();

		Image getCover();

		String getCreateGroupName();

		String getCreateGroupCarNum();

		String getCreateGroupCarType();

		String getCreateGroupCarLocation();

		String getCreateGroupCarTime();

		List<Schedule> getCreateGroupItineraryList();

		List<Integer> getCreateGroupGuideIdList();

		List<Integer> getCreateGroupStudentIdList();

		void addStudentSuccess(Student student);

		void createSuccess();

		void updateSuccess();

		void groupFinishSuccess();
		
		void setMemberInfo(Member member);

		void updateStudentSuccess(Student member);
	}
	interface Presenter extends BaseContract.BasePresenter<CreateGroupContract.View,CreateGroupContract.Model> {
		void addStudent(Student student);
		void createGroup();
		void groupFinish();
		void getMemberInfo(Member member);

		void updateStudent(Student member);
	}

}
