/*
 * Shows the photos of one group in a grid and uploads new ones. Server Pictures load through the
 * presenter into mImageList. Images picked with Matisse are compressed, prepended to the same list
 * and uploaded, and each upload's status is updated by index. While any prepended image is still
 * uploading, new picks are refused, and leaving the screen asks for confirmation before cancelling
 * the requests tagged with this activity. Tapping an uploaded item opens the large-image viewer;
 * tapping a failed one retries its upload.
 */
package com.garsarel.yanxue.ui.picture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.LvCommonAdapter;
import com.garsarel.yanxue.base.BaseActivity;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.matisse.MatisseUtils;
import com.garsarel.yanxue.ui.image.BigImageActivity;
import com.garsarel.yanxue.ui.widget.ImageUploadView;
import com.garsarel.yanxue.ui.widget.TitleBar;
import com.garsarel.yanxue.utils.LogUtils;
import com.garsarel.yanxue.utils.compress.ImageCompress;
import com.garsarel.yanxue.utils.compress.OnCompressListener;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureActivity extends BaseActivity<PictureContract.Presenter> implements PictureContract.View, AdapterView.OnItemClickListener {
    private static final String TAG = "PictureActivity";
    private GridView gvPicture;
    private LvCommonAdapter<Image> mAdapter;
    private List<Image> mImageList = new ArrayList<>();
    /**
     * Read from the intent in initData; -1 means the extra was missing.
     */
    private int groupId;
    private LinearLayout llPictureNull;

    public static void startPictureActivity(Context context, int groupId) {
        Intent intent = new Intent(context, PictureActivity.class);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture;
    }

    @Override
    protected PictureContract.Presenter createPresenter() {
        return new PicturePresenter();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initTitleBar();
        gvPicture = (GridView) findViewById(R.id.gv_picture);
        // Local Images show their URI and upload status; server Pictures show their material
        // instead.
        gvPicture.setAdapter(mAdapter = new LvCommonAdapter<Image>(this, R.layout.item_picture) {
            @Override
            protected void convert(ViewHolder holder, Image image, int position) {
                ImageUploadView imageUploadView = holder.getView(R.id.iv_picture);
                if (!(image instanceof Picture)) {
                    imageUploadView.setImage(image.getUri());
                    imageUploadView.updateStatus(image);
                } else {
                    Picture picture = (Picture) image;
                    imageUploadView.setImage(picture.getMaterial());
                }
            }
        });
        llPictureNull = (LinearLayout) findViewById(R.id.ll_picture_null);
    }

    private void initTitleBar() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("相册");
        mTitleBar.addLeftAction(new TitleBar.ImageAction(R.drawable.action_bar_back_select) {
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_photograph).setOnClickListener(this);
        gvPicture.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        groupId = getIntent().getIntExtra("groupId", -1);
        // Without a group there is nothing to load, so the screen closes; the list is still empty,
        // so onBackPressed skips the upload dialog.
        if (groupId == -1) {
            onBackPressed();
        } else {
            mPresenter.getPictureList();
        }
    }

    @Override
    protected void bindClick(int viewId) {
        switch (viewId) {
            case R.id.iv_photograph:
                if (!isUpload()) {
                    // Picks at most 9 images; the result comes back to onActivityResult under
                    // REQUEST_CODE_PICTURE.
                    MatisseUtils.matisse(this, 9, REQUEST_CODE_PICTURE);
                } else {
                    toast("照片上传中，请稍后再试");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loginSuccess() {
        // After a login the list is fetched again; a failed login closes the screen.
        mPresenter.getPictureList();
    }

    @Override
    protected void loginError() {
        onBackPressed();
    }

    @Override
    public void updatePicture(List<Picture> data) {
        // The list is replaced, not merged, so it then holds only the server Pictures; a null
        // result shows the empty placeholder.
        mImageList = new ArrayList<>();
        if (data != null) {
            mImageList.addAll(data);
        }
        updateImage();
    }

    @Override
    public void uploadSuccess(int index) {
        // index is a position in mImageList; because new picks are refused while an upload runs,
        // the list isn't prepended to while a batch is pending.
        mImageList.get(index).setStatus(Image.STATUS_UPLOAD_SUCCESS);
        mAdapter.update(mImageList);
    }

    @Override
    public void uploadError(int index) {
        mImageList.get(index).setStatus(Image.STATUS_UPLOAD_ERROR);
        mAdapter.update(mImageList);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public Object getTag() {
        // Used as the request tag, which showBackDialog cancels through OkHttpUtils.
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICTURE) {
                List<Image> images = MatisseUtils.obtainImageResult(data);
                if (images != null && images.size() > 0) {
                    // Compression runs through ImageCompress and hands its result to
                    // compressListener.
                    ImageCompress.with(PictureActivity.this)
                            .ignoreBy(200)
                            .load(images)
                            .setOnCompressListener(compressListener)
                            .build()
                            .start();
                }
            }
        }
    }

    private OnCompressListener compressListener = new OnCompressListener<List<Image>>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(List<Image> imageList) {
            if (imageList != null) {
                // New images go in at position 0 so they appear first; the grid scrolls to the top
                // before the batch is handed to the presenter.
                mImageList.addAll(0, imageList);
                updateImage();
                gvPicture.smoothScrollToPositionFromTop(0, 0);
                mPresenter.addPicture(imageList);
            }
        }

        @Override
        public void onError() {

        }
    };

    private void updateImage() {
        // When the list is empty, the placeholder is made visible over the emptied grid.
        if (mImageList.size() == 0) {
            llPictureNull.setVisibility(View.VISIBLE);
        } else {
            llPictureNull.setVisibility(View.GONE);
        }
        mAdapter.update(mImageList);
    }

    @Override
    public void onBackPressed() {
        if (isUpload()) {
            showBackDialog();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isUpload() {
        // Local images always sit before server Pictures, so the scan can stop at the first
        // Picture; for [uploading, Picture] it returns true, and for [Picture, ...] it returns
        // false.
        if (mImageList == null || mImageList.size() == 0) {
            return false;
        }
        for (Image image : mImageList) {
            if (image instanceof Picture) {
                return false;
            } else if (image.getStatus() == Image.STATUS_UPLOAD) {
                return true;
            }
        }
        return false;
    }

    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("继续退出将会中断上传")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Pending uploads are cancelled first; calling super directly skips the
                        // override, so the dialog doesn't appear again.
                        OkHttpUtils.getInstance().cancelTag(PictureActivity.this);
                        PictureActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Image image = mAdapter.getItem(position);
        LogUtils.d(TAG, image.toString());
        // The viewer gets only items that can be shown, so the index is recomputed: for the grid
        // [failed, uploaded, Picture], tapping the Picture at position 2 opens the viewer at index
        // 1.
        if (image instanceof Picture || image.getStatus() == Image.STATUS_UPLOAD_SUCCESS) {
            ArrayList<Image> images = new ArrayList<>();
            for (Image i : mImageList) {
                if (i instanceof Picture) {
                    images.add(i);
                } else if (i.getStatus() == Image.STATUS_UPLOAD_SUCCESS) {
                    images.add(i);
                }
            }
            BigImageActivity.startBigImageActivity(this, images, images.indexOf(image));
        } else if (image.getStatus() == Image.STATUS_UPLOAD_ERROR) {
            // A failed item is marked as uploading and refreshed before the retry, with its grid
            // position passed as the index for the result.
            image.setStatus(Image.STATUS_UPLOAD);
            mAdapter.notifyDataSetChanged();
            mPresenter.addPicture(new File(image.getPath()), position);
        }
    }

}
