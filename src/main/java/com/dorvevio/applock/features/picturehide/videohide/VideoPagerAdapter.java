/*
 * Pages through a list of video paths, one ImageView per page showing the video's thumbnail from
 * VideoThumbnailCache, sized to the pager's measured size. Tapping a page opens
 * VideoPlayerActivity with extras "from" 0 and "position" set to a path. Which path is used comes
 * from the activity field's getCurrentPosition(). Returning POSITION_NONE makes every page rebuild
 * when the data set changes, and destroyItem removes the page's view from the container.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.features.picturehide.videohide.utils.VideoThumbnailCache;

import java.util.ArrayList;

class VideoPagerAdapter extends PagerAdapter {
    private ArrayList<String> paths;
    private Context context;
    private int currentPosition;
    VideoActivity activity = new VideoActivity();
    /**
     * Set to the pager's measured size before each thumbnail request.
     */
    private Point thumbSize = new Point(0, 0);
    
    public VideoPagerAdapter(ArrayList<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    @Override
    public int getCount() {
        if (this.paths != null) {
            return this.paths.size();
        }
        return 0;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is built on the application context rather than the pager's context.
        ImageView view = new ImageView(LockerApplication.getInstance());
        // A cached thumbnail shows at once; otherwise the callback sets it when it is made.
        thumbSize.set(container.getMeasuredWidth(), container.getMeasuredHeight());
        Bitmap bmp = VideoThumbnailCache.getInstance().loadThumbnail(paths.get(position), thumbSize, new VideoThumbnailCache.ThumbnailCallback() {
            @Override
            public void onThumbnailReady(Bitmap bitmap, String path) {
                // The late bitmap goes straight onto this page's view, without the tag check the
                // folder adapter uses.
                view.setImageBitmap(bitmap);
            }
        });
        // When the cache has nothing yet, bmp is null and the page stays blank until the callback
        // fires.
        view.setImageBitmap(bmp);
        
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is chosen by the activity field's current position, not by the page's
                // own position argument.
                currentPosition = activity.getCurrentPosition();
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("from", 0);
                extras.putString("position", paths.get(currentPosition));
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        });
        return view;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, notifyDataSetChanged destroys and recreates every page instead of
        // keeping existing ones.
        return POSITION_NONE;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView itself, as returned by instantiateItem.
        return view == object;
    }
}
