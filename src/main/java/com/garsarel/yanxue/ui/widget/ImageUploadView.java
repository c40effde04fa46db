/*
 * A thumbnail with an upload overlay. `setImage(Uri)` loads a local image and shows the overlay
 * with a spinning progress bar. `updateStatus` then maps an Image status to `uploadError`, which
 * swaps the bar for the upload text, or to `uploadSuccess`, which hides the whole overlay.
 * `setImage(String)` loads an image by URL and hides the overlay.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.utils.GlideUtils;

public class ImageUploadView extends FrameLayout {
    private ImageView ivImage;
    private FrameLayout flProgressLayout;
    private ProgressBar pbProgress;
    private TextView tvUpload;

    public ImageUploadView(@NonNull Context context) {
        this(context, null);
    }

    public ImageUploadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ImageUploadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_image_upload, this);
        initView();
    }

    private void initView() {
        ivImage = (ImageView) findViewById(R.id.iv_view_image_upload_image);
        flProgressLayout = (FrameLayout) findViewById(R.id.fl_view_image_upload_progress_layout);
        pbProgress = (ProgressBar) findViewById(R.id.pb_view_image_upload_progress);
        tvUpload = (TextView) findViewById(R.id.tv_view_image_upload_upload);
    }

    public void uploadError() {
        // The overlay itself stays visible, so the upload text appears over the image.
        pbProgress.setVisibility(GONE);
        tvUpload.setVisibility(VISIBLE);
    }

    public void uploadSuccess() {
        flProgressLayout.setVisibility(GONE);
    }

    public void setImage(Uri uri) {
        // All three parts are reset, so a view reused after an error shows the progress bar again
        // and not the upload text.
        flProgressLayout.setVisibility(VISIBLE);
        pbProgress.setVisibility(VISIBLE);
        tvUpload.setVisibility(GONE);
        GlideUtils.loadImage(getContext(), uri, ivImage);
    }

    public void setImage(String url) {
        // An image given by URL gets no overlay, and no later status is needed for it.
        flProgressLayout.setVisibility(GONE);
        GlideUtils.loadImage(getContext(), url, ivImage);
    }

    public void updateStatus(Image image) {
        // Any other status leaves the view as it is.
        switch (image.getStatus()) {
            case Image.STATUS_UPLOAD_ERROR:
                uploadError();
                break;
            case Image.STATUS_UPLOAD_SUCCESS:
                uploadSuccess();
                break;
            default:
                break;
        }
    }
}
