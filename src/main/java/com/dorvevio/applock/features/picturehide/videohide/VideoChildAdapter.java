/*
 * Grid adapter over a list of video paths that shows a thumbnail per cell and an optional checkbox
 * bound to a per-position check map. getView reuses cells through ViewHolder, tags each image view
 * with its path and asks VideoThumbnailCache for the bitmap. A thumbnail that arrives later is
 * placed by finding the view with that path tag in the grid, so a recycled cell now showing
 * another path is skipped. The check map is static: each new adapter rebuilds it, and
 * getCheckedPositions reads it back.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.picturehide.PictureImageView;
import com.dorvevio.applock.features.picturehide.videohide.utils.VideoThumbnailCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class VideoChildAdapter extends BaseAdapter {

	private List<String> paths;
	protected LayoutInflater inflater;
	// Static, so each constructor call replaces it, and getCheckStates returns the map of the
	// adapter built last.
	private static HashMap<Integer, Boolean> checkStates;
	private GridView gridView;
	// Set by the image view's measure callback and passed to the cache as the target size; it
	// stays 0,0 until a cell is measured.
	private Point imageSize = new Point(0, 0);

	public VideoChildAdapter(Context context, List<String> paths,
							 GridView gridView) {
		// Checkboxes start hidden until setHideCheckbox(false) is called and the grid redraws.
		hideCheckbox = true;
		this.paths = paths;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);
		checkStates = new HashMap<Integer, Boolean>();
		initCheckStates();
	}

	private void initCheckStates() {
		for(int i = 0; i < paths.size(); i++) {
			// One false entry for each position present when the adapter is built.
			getCheckStates().put(i, false);
		}
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position past the end gets an empty cell, as in PictureSelectAdapter.
		final String path = position < paths.size() ? paths.get(position) : "";
		ViewHolder holder=null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_video_child_item, null);
			holder.imageView = convertView.findViewById(R.id.child_image_video_child);
			holder.checkBox = convertView.findViewById(R.id.child_checkbox_video_child);
			if (!hideCheckbox) {
				holder.checkBox.setVisibility(View.VISIBLE);
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
			holder.imageView.setOnMeasureListener(new PictureImageView.OnMeasureListener() {
				@Override
				public void onMeasured(int width, int height) {
					imageSize.set(width, height);
				}

			});
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
			// A recycled cell first shows the placeholder so the previous video's thumbnail does
			// not linger while the new one loads.
			holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
			if (!hideCheckbox) {
				holder.checkBox.setVisibility(View.VISIBLE);
			}else{
				holder.checkBox.setVisibility(View.GONE);
			}
		}

		// The path tag is how the thumbnail callback finds this view again.
		holder.imageView.setTag(path);
		holder.checkBox.setChecked(getCheckStates().get(position));
		// A non-null return is used straight away; on null the placeholder shows until the
		// callback delivers the bitmap.
		Bitmap thumbnail = VideoThumbnailCache.getInstance().loadThumbnail(path,
				imageSize, new VideoThumbnailCache.ThumbnailCallback() {
			@Override
			public void onThumbnailReady(Bitmap thumbnail, String path) {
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
		public CheckBox checkBox;
	}

	public static HashMap<Integer, Boolean> getCheckStates() {
		return checkStates;
	}

	// The result follows HashMap iteration order, which is not guaranteed to be ascending by
	// position.
	public List<Integer> getCheckedPositions() {
		List<Integer> checkedPositions = new ArrayList<>();

		for (Map.Entry<Integer, Boolean> entry : checkStates.entrySet()) {

			if (entry.getValue()) {
				checkedPositions.add(entry.getKey());
			}
		}
		return checkedPositions;
	}
	

	public void setHideCheckbox(boolean hideCheckbox) {
		this.hideCheckbox = hideCheckbox;
	}

	boolean hideCheckbox;
}
