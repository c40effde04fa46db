/*
 * Callback that MemberView calls with itself once the user confirms a delete.
 */
package com.garsarel.yanxue.ui.widget;

import android.view.View;

public interface OnDeleteListener {
    void onDelete(View v);
}
