/*
 * Wraps Glide request chains for common image-loading cases: each static method starts a request
 * with Glide.with(context), sets placeholders, caching, sizing or a transform, and ends with
 * into(view), which starts the load. The methods share no state. The overloads differ only in
 * source type (String path, Uri or Integer) and in which options they set. Only the String-path
 * loadImage without a placeholder and the Uri loadImage check their arguments first; the others
 * pass their arguments to Glide unchecked.
 */
package com.garsarel.yanxue.utils;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

public class GlideUtils {

    private static final String TAG = "GlideUtils";

    /**
     * 带默认的加载图片
     *
     * @param path   url地址
     * @param res    本地默认图片
     * @param imageview
     */
    public static void loadImage(Context mContext, String path, int res, ImageView imageview) {
        Glide.with(mContext)
                .load(path)
                .placeholder(res)
                .error(res)
                .into(imageview);
    }

    public static void loadImage(Context mContext, String path, ImageView imageview) {
        // A null or empty path or a null view skips the request silently, leaving the view's
        // current image as it is.
        if (path != null && !path.isEmpty() && imageview != null) {
            LogUtils.d(TAG, path);
            Glide.with(mContext)
                    .load(path)
                    .into(imageview);
        }
    }

    /**
     * The listener receives Glide's success and failure callbacks for this request.
     */
    public static void loadImage(Context mContext, String path, RequestListener<String, GlideDrawable> listener, ImageView imageview) {
        Glide.with(mContext)
                .load(path)
                .listener(listener)
                .into(imageview);
    }


    /**
     * override decodes at width x height instead of the view's size. SOURCE caches the original
     * download, so other sizes can be decoded from disk.
     */
    public static void loadImageWithSize(Context mContext, String path, int width, int height, ImageView imageview) {
        Glide.with(mContext)
                .load(path)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageview);
    }

    /**
     * The Integer goes through Glide's resource-id overload, so path is expected to be a drawable
     * resource id rather than a file path; the source is still cached on disk.
     */
    public static void loadImageWithLocation(Context mContext, Integer path, ImageView imageview) {
        Glide.with(mContext)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageview);
    }

    /**
     * 加载圆形图片
     *
     * @param mContext
     * @param path
     * @param imageView
     */
    public static void loadCircleImage(Context mContext, String path, int def, RequestListener<String, GlideDrawable> listener, ImageView imageView) {
        Glide.with(mContext)
                .load(path)
                .centerCrop()
                .placeholder(def)
                .error(def)
                .transform(new GlideCircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(listener)
                .into(imageView);
    }

    /**
     * 加载圆形图片
     *
     * @param mContext
     * @param path
     * @param imageView
     */
    public static void loadCircleImage(Context mContext, String path, int def, ImageView imageView) {
        Glide.with(mContext)
                .load(path)
                .centerCrop()
                .placeholder(def)
                .error(def)
                .transform(new GlideCircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImage(Context mContext, Uri uri, ImageView imageview) {
        if (uri != null && imageview != null) {
            Glide.with(mContext).load(uri).into(imageview);
        }

    }

    /**
     * Unlike the String overloads this one sets no placeholder or error image, and
     * skipMemoryCache(false) keeps the in-memory cache in use alongside the source disk cache.
     */
    public static void loadCircleImage(Context mContext, Uri uri, ImageView imageView) {
        Glide.with(mContext)
                .load(uri)
                .centerCrop()
                .skipMemoryCache(false)
                .transform(new GlideCircleTransform(mContext))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

}
