/*
 * Callback interface: onAdd and onUpdate receive a Member, while onScan and onAddAvatar take
 * nothing.
 */
package com.garsarel.yanxue.ui.widget;

import com.garsarel.yanxue.bean.Member;

public interface OnAddMemberListener {
    /**
     * 添加成员
     *
     * @param member
     */
    void onAdd(Member member);
    void onUpdate(Member member);
    void onScan();
    void onAddAvatar();
}
