/*
 * A view for one Member showing the name, a type icon chosen by the member's subclass and a
 * circular avatar. After each `setMember` call the OnViewLoadListener is told once that the avatar
 * has settled. That happens at once when there is no avatar, or when Glide succeeds or fails. The
 * listener must be set before `setMember`, or that call's notice is missed.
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
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.utils.GlideUtils;

public class LocationView extends FrameLayout {
    private ImageView ivAvatar;
    private TextView tvName;
    private ImageView ivType;
    private OnViewLoadListener mOnViewLoadListener;

    public LocationView(@NonNull Context context) {
        this(context, null);
    }

    public LocationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public LocationView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_location, this);
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_location_member_name);
        ivAvatar = (ImageView) findViewById(R.id.iv_location_member_avatar);
        ivType = (ImageView) findViewById(R.id.iv_location_member_type);
    }

    public void setMember(Member member) {
        tvName.setText(member.getNick_name());
        String avatar = member.getAvatar();

        // 设置标记
        if (member instanceof Guide) {
            ivType.setImageResource(R.drawable.icon_guide_location);
        } else if (member instanceof Student) {
            ivType.setImageResource(R.drawable.icon_student_location);
        }

        // `avatar` must be non-null here. An empty avatar skips loading and reports at once,
        // leaving `ivAvatar` with its previous content.
        if (avatar.isEmpty()) {
            if (mOnViewLoadListener != null) {
                mOnViewLoadListener.onLoadFinish(this);
            }
        } else {
            // Both callbacks return false, which lets Glide go on with its default handling of the
            // `ivAvatar` target.
            GlideUtils.loadCircleImage(getContext(), member.getAvatar(), R.drawable.icon_avatar_def, new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // A failed load still reports completion, so a listener waiting on this view
                    // is not left hanging.
                    if (mOnViewLoadListener != null) {
                        mOnViewLoadListener.onLoadFinish(LocationView.this);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ivAvatar.setImageDrawable(resource);
                    if (mOnViewLoadListener != null) {
                        mOnViewLoadListener.onLoadFinish(LocationView.this);
                    }
                    return false;
                }
            }, ivAvatar);
        }
    }

    public void setOnViewLoadListener(OnViewLoadListener listener) {
        mOnViewLoadListener = listener;
    }

    /**
     * Receives the view whose avatar has settled.
     */
    public interface OnViewLoadListener {
        void onLoadFinish(View view);
    }

}
