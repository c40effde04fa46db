/*
 * Displays a static help screen by inflating activity_help and titling its bar "帮助", with a back
 * action on the left; every other BaseActivity hook is left empty because the screen loads no data
 * and handles no clicks or login results.
 */
package com.garsarel.yanxue.ui.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.ui.widget.TitleBar;

public class HelpActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected BaseContract.BasePresenter createPresenter() {
        // Returning null means this screen runs without a presenter.
        return null;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("帮助");
        // The back image calls onBackPressed, so it behaves like the system back key.
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindClick(int id) {

    }

    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    /**
     * Opens the screen with an explicit intent; callers pass no extras because the activity reads
     * none.
     */
    public static void startHelpActivity(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        context.startActivity(intent);
    }
}
