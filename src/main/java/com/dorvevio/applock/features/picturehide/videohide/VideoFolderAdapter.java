/*
 * Adapts a list of VideoInfo folders into rows, each showing the folder name, its video count and
 * a thumbnail of its top path. Rows are recycled through ViewHolder tags. Thumbnails come from the
 * shared VideoThumbnailCache, which either returns a bitmap at once or calls back later. The path
 * tag on each thumbnail view lets a late callback tell whether that view still shows the same
 * folder. One thumbSize field, updated whenever a newly inflated thumbnail is measured, sets the
 * size for every request.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.picturehide.PictureImageView;
import com.dorvevio.applock.features.picturehide.videohide.utils.VideoThumbnailCache;
import com.dorvevio.applock.model.VideoInfo;

import java.util.List;

public class VideoFolderAdapter extends BaseAdapter {
    private List<VideoInfo> videoInfos;
    /**
     * Starts at 0x0, so thumbnails requested before any row has been measured ask for that size.
     */
    private Point thumbSize = new Point(0, 0);
    
    protected LayoutInflater inflater;
    
    public VideoFolderAdapter(Context context, List<VideoInfo> videoInfos) {
        this.videoInfos = videoInfos;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        return videoInfos.size();
    }
    
    @Override
    public Object getItem(int position) {
        return videoInfos.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        final VideoInfo info = videoInfos.get(position);
        
        String path = info.getTopImagePath();
        if (convertView == null) {
            holder = new ViewHolder();
            // Each new row gets its own measure listener, but all rows write the same thumbSize.
            view = inflater.inflate(R.layout.camera_hide_item, null);
            holder.thumbView = view.findViewById(R.id.iv_newsitem_photo);
            holder.titleView = view.findViewById(R.id.tv_newsitem_title);
            holder.countView = view.findViewById(R.id.tv_newsitem_time);
            holder.thumbView.setOnMeasureListener(new PictureImageView.OnMeasureListener() {
                
                @Override
                public void onMeasured(int width, int height) {
                    thumbSize.set(width, height);
                }
            });
            
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            // A recycled row goes back to the placeholder, so it does not show the previous
            // folder's thumbnail while the new one loads.
            holder.thumbView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        
        holder.titleView.setText(info.getFolderName());
        holder.countView.setText(Integer.toString(info.getImageCounts()));

        // The tag lets the async callback find the view still showing this path
        holder.thumbView.setTag(path);
        // The cache returns a bitmap when it already has one. Otherwise it returns null, the
        // placeholder below stays, and the callback fills in the thumbnail later.
        Bitmap bmp = VideoThumbnailCache.getInstance().loadThumbnail(path, thumbSize, new VideoThumbnailCache.ThumbnailCallback() {

            @Override
            public void onThumbnailReady(Bitmap bitmap, String path) {
                // findViewWithTag on the view itself only matches while its tag still equals this
                // path. A row recycled to another folder in the meantime gets null and ignores the
                // late bitmap.
                ImageView imageView = holder.thumbView.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        
        if (bmp != null) {
            holder.thumbView.setImageBitmap(bmp);
        } else {
            holder.thumbView.setImageResource(R.drawable.friends_sends_pictures_no);
        }
        
        return view;
    }

    public static class ViewHolder {
        public PictureImageView thumbView;
        public TextView titleView;
        public TextView countView;
    }
}
