/*
 * Full-screen image viewer: startBigImageActivity packs a serializable image list and a start
 * position into the Intent, and initData reads them back to fill a ViewPager through ImageAdapter.
 * A page listener keeps a "current/total" label in step with the pager, using the count taken from
 * the list size. Each page is an ImageView loaded through GlideUtils, from the image's Uri or,
 * when that is null, from the Picture material. Tapping a page reaches bindClick and closes the
 * screen; no presenter is created.
 */
package com.garsarel.yanxue.ui.image;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.base.BaseContract;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.utils.DensityUtil;
import com.garsarel.yanxue.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends BaseActivity {
    private ViewPager pager;
    private TextView tvCurrentPos;

    private ImageAdapter adapter;

    /**
     * Total number of images, set once in initData and used as the label's denominator.
     */
    private int count;

    /**
     * 启动查看大图的界面
     *
     * @param context  入口
     * @param images   图片列表
     * @param position 初始显示的位置
     */
    public static void startBigImageActivity(Context context, ArrayList<Image> images, int
            position) {
        Intent intent = new Intent(context, BigImageActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_image;
    }

    @Override
    protected BaseContract.BasePresenter createPresenter() {
        // No presenter: this screen only shows the images passed in the Intent.
        return null;
    }

    @Override
    protected void loginSuccess() {

    }

    @Override
    protected void loginError() {

    }

    @Override
    protected boolean doubleClick() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        pager = (ViewPager) findViewById(R.id.banner);
        tvCurrentPos = (TextView) findViewById(R.id.tv_current_pos);
        // Adds the status bar height as top padding so the title layout is not drawn under the
        // status bar.
        findViewById(R.id.fl_title_layout).setPadding(0, TitleBar.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initListener() {
        pager.addOnPageChangeListener(new OnBannerPageChangeListener());
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The list must have been put under "images" by startBigImageActivity; count depends on it
        // being non-null.
        List<Image> images = (List<Image>) intent.getSerializableExtra("images");
        count = images.size();
        // Defaults to 0 when absent; positions are 0-based, so the label shows position + 1, e.g.
        // position 2 of 5 images gives "3/5".
        int position = intent.getIntExtra("position", 0);
        adapter = new ImageAdapter(images);
        pager.setPageMargin(DensityUtil.dip2px(5));
        pager.setAdapter(adapter);
        // The adapter has to be set before setCurrentItem, otherwise the pager has no pages to
        // move to.
        pager.setCurrentItem(position);
        adapter.notifyDataSetChanged();
        tvCurrentPos.setText((position + 1) + "/" + count);
    }

    @Override
    protected void bindClick(int viewId) {
        // Any click reaching here closes the viewer, whatever view id it came from.
        onBackPressed();
    }

    private class OnBannerPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * @param position             当前页面，及你点击滑动的页面
         * @param positionOffset       当前页面偏移的百分比
         * @param positionOffsetPixels 当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Updated on each page change so the label always matches the visible page, 0-based
            // position plus one.
            tvCurrentPos.setText((position + 1) + "/" + count);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public class ImageAdapter extends PagerAdapter {
        private List<Image> list;
        private ViewGroup.LayoutParams params;

        public ImageAdapter(List<Image> list) {
            this.list = list;
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Image image = list.get(position);
            ImageView imageView = new ImageView(BigImageActivity.this);
            // Every page uses the activity as its click listener, so a tap anywhere on an image
            // reaches bindClick.
            imageView.setOnClickListener(BigImageActivity.this);
            // A null entry still gets an empty ImageView, so page numbering and the count stay
            // aligned.
            if (image != null) {
                Uri uri = image.getUri();
                // A null Uri is taken to mean the Image is a Picture, whose material is loaded
                // instead; any other Image type without a Uri would fail the cast.
                if (uri == null) {
                    GlideUtils.loadImage(BigImageActivity.this, ((Picture) image).getMaterial(),
                            imageView);
                } else {
                    GlideUtils.loadImage(BigImageActivity.this, uri, imageView);
                }
            }
            container.addView(imageView, params);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the ImageView itself, because instantiateItem returns the
            // view it added.
            return view == object;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged
            // and rebuild it instead of reusing existing views.
            return POSITION_NONE;
        }
    }
}
