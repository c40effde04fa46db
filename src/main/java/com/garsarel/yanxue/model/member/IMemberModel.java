/*
 * Declares the member operations of the model layer: fetching a student's or guide's details,
 * optionally scoped to a group, binding a device to a student, and updating a member's status.
 * Results arrive asynchronously through a CallBack.
 */
package com.garsarel.yanxue.model.member;

import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;

public interface IMemberModel extends BaseContract.BaseModel {

    void getMemberInfo(Member member, int groupId, CallBack<Member> callBack);

    void getMemberInfo(Member member, CallBack<Member> callBack);

    void bindDevice(Student student, int groupId, String deviceNumber, CallBack<BaseResponse> callBack);

    void updateMemberStatus(Member member, int groupId, CallBack<BaseResponse> callBack);

}
