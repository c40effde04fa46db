/*
 * A thumbnail for one Image with a delete icon. `setImage` stores the Image and loads its URI. A
 * delete click hands this view to the OnDeleteListener, which can call `getImage` to learn which
 * image to remove.
 */
package com.garsarel.yanxue.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Image;
import com.garsarel.yanxue.utils.GlideUtils;

public class IncidentImageView extends FrameLayout {
    private ImageView ivImage;
    private OnDeleteListener mOnDeleteListener;
    private Image mImage;

    public IncidentImageView(@NonNull Context context) {
        this(context, null);
    }

    public IncidentImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IncidentImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_incident_image, this);
        ivImage = (ImageView) findViewById(R.id.iv_view_incident_image);
        findViewById(R.id.iv_view_incident_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the delete click does nothing.
                if(mOnDeleteListener!=null){
                    mOnDeleteListener.onDelete(IncidentImageView.this);
                }
            }
        });

    }

    public void setOnDeleteListener(OnDeleteListener listener){
        mOnDeleteListener=listener;
    }

    public void setImage(Image image) {
        mImage=image;
        GlideUtils.loadImage(getContext(), image.getUri(), ivImage);
    }

    /**
     * Returns null until `setImage` has been called.
     */
    public Image getImage() {
        return mImage;
    }

}
