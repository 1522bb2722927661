package com.dorvevio.applock.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.g;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.m.c;
import com.bumptech.glide.request.g.d_2;
import com.dorvevio.applock.features.picturehide.lib.photoview.b;

public class ImageLoader {

    //单纯的图片
    public static void loadImage(Context context, String imgUrl, ImageView imageView) {
        com.bumptech.glide.a glideRequest = g.b(context).a(imgUrl);
        glideRequest.c_4();
        glideRequest.d();
        glideRequest.a(imageView);
    }

    //单纯的图片，不加载本地缓存
    public static void loadImageWithCache(Context context, String imgUrl, ImageView imageView, String cacheKey) {
        com.bumptech.glide.a glideRequest = g.b(context).a(imgUrl);
        glideRequest.c_4();
        // DiskCacheStrategy.NONE keeps this image out of the disk cache, and the given cacheKey is
        // attached to the request.
        glideRequest.a_7(DiskCacheStrategy.NONE);
        glideRequest.a_11(new c(cacheKey));
        glideRequest.a(imageView);
    }

    //单纯的加载图片，需要返回回调
    public static void loadImageWithListener(Context context, String imgUrl, ImageView imageView, b listener) {
        com.bumptech.glide.b<String> glideRequest = com.bumptech.glide.g.b(context).a(imgUrl);
        glideRequest.c_4();
        glideRequest.f();
        // The listener is called after the superclass has handled the resource, so a null listener
        // throws at that point.
        glideRequest.a(new d_2(imageView) {
            @Override
            public void a(com.bumptech.glide.load.h.e.b resource,
                    com.bumptech.glide.request.f.c<? super com.bumptech.glide.load.h.e.b> glideAnimation) {
                super.a(resource, glideAnimation);
                listener.j();
            }
        });
    }
}
