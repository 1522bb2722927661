/*
 * Static helpers that start Glide loads of a URL string into an ImageView, each fitting the image
 * inside the view. They differ in animation, in caching, and in whether a PhotoViewAttacher is
 * refreshed after the load.
 */
package com.dorvevio.applock.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.signature.StringSignature;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageLoader {

    //单纯的图片
    public static void loadImage(Context context, String imgUrl, ImageView imageView) {
        DrawableRequestBuilder<String> glideRequest = Glide.with(context).load(imgUrl);
        glideRequest.fitCenter();
        glideRequest.crossFade();
        glideRequest.into(imageView);
    }

    //单纯的图片，不加载本地缓存
    public static void loadImageWithCache(Context context, String imgUrl, ImageView imageView, String cacheKey) {
        DrawableRequestBuilder<String> glideRequest = Glide.with(context).load(imgUrl);
        glideRequest.fitCenter();
        // The disk cache is neither read nor written. The signature makes cacheKey part of the
        // cache key, so a new key skips any memory-cached result for the same URL.
        glideRequest.diskCacheStrategy(DiskCacheStrategy.NONE);
        glideRequest.signature(new StringSignature(cacheKey));
        glideRequest.into(imageView);
    }

    //单纯的加载图片，需要返回回调
    public static void loadImageWithListener(Context context, String imgUrl, ImageView imageView, PhotoViewAttacher listener) {
        DrawableTypeRequest<String> glideRequest = Glide.with(context).load(imgUrl);
        glideRequest.fitCenter();
        // With no transition, the drawable is already in place when onResourceReady runs.
        glideRequest.dontAnimate();
        glideRequest.into(new GlideDrawableImageViewTarget(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource,
                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                // The superclass sets the drawable first, so the attacher recomputes its scaling
                // for the new image size.
                listener.update();
            }
        });
    }
}
