/*
 * Grid adapter over VideoInfo folders in which each cell shows the folder name, its count and a
 * thumbnail of the folder's top path. Cells are reused through ViewHolder. Each image view is
 * tagged with the top path, so a thumbnail that arrives later from VideoThumbnailCache is set only
 * on a view still carrying that tag. The measured image size is kept in imageSize and passed to
 * the cache.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.picturehide.PictureImageView;
import com.dorvevio.applock.features.picturehide.videohide.utils.VideoThumbnailCache;
import com.dorvevio.applock.model.VideoInfo;

import java.util.List;

public class VideoGroupAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private List<VideoInfo> videos;
	private GridView gridView;
	/**
	 * Shared by all cells; holds the last measured size, and is 0,0 before any measure.
	 */
	private Point imageSize = new Point(0, 0);
	
	public VideoGroupAdapter(Context context, List<VideoInfo> videos,
                             GridView gridView) {
		this.videos = videos;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);

	}


	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		VideoInfo thumbnailFolder = videos.get(position);
		String topImgPath = thumbnailFolder.getTopImagePath();

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_group_video_item, null);
			holder.imageView = convertView.findViewById(R.id.group_image_video);
			holder.titleView = convertView.findViewById(R.id.group_title_video);
			holder.countView = convertView.findViewById(R.id.group_count_video);
			
			holder.imageView.setOnMeasureListener(new PictureImageView.OnMeasureListener() {

				@Override
				public void onMeasured(int width, int height) {
					imageSize.set(width, height);
				}
				
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A reused cell shows the placeholder first so the previous folder's thumbnail is not
			// left visible.
			holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		holder.titleView.setText(thumbnailFolder.getFolderName());
		// Appending an empty string turns the count into text; an int passed straight to setText
		// would be read as a string resource id.
		holder.countView.setText(thumbnailFolder.getImageCounts() + "");
		
		holder.imageView.setTag(topImgPath);
		
		
		Bitmap thumbnail = VideoThumbnailCache.getInstance()
				.loadThumbnail(topImgPath, imageSize,
						new VideoThumbnailCache.ThumbnailCallback() {
							@Override
							public void onThumbnailReady(Bitmap thumbnail, String path) {
								// The view is looked up by tag, not through holder, because by the
								// time the callback runs the holder's view may show another
								// folder.
								ImageView iv = gridView.findViewWithTag(path);
								if (null != thumbnail && null != iv) {
									iv.setImageBitmap(thumbnail);
								}
							}
						});
		if (null != thumbnail) {
			holder.imageView.setImageBitmap(thumbnail);
		} else {
			holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		
		return convertView;
	}
	
	public final static class ViewHolder {
		public PictureImageView imageView;
		public TextView titleView;
		public TextView countView;
	}
}
