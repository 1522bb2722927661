/*
 * Feeds a list of folder summaries to an adapter view, one row per ImageBean showing its folder
 * name, image count and a thumbnail of its top image. Rows are recycled through a ViewHolder kept
 * in each view's tag. Thumbnails come from BitmapLoader: a bitmap returned at once is shown
 * directly, otherwise a placeholder shows until the loader's callback delivers one. Each
 * thumbnail's measured size is written into one Point shared by all rows, and that Point is the
 * size handed to later load requests.
 */
package com.dorvevio.applock.features.picturehide;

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
import com.dorvevio.applock.model.ImageBean;

import java.util.List;

public class FolderGridAdapter extends BaseAdapter {

	private List<ImageBean> beans;
	/**
	 * Starts at 0 by 0 and holds the last size any thumbnail reported, so loads issued before the
	 * first measure pass see zero.
	 */
	private Point imageSize = new Point(0, 0);

	protected LayoutInflater inflater;

	public FolderGridAdapter(Context context, List<ImageBean> beans) {
		this.beans = beans;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageBean bean = beans.get(position);
		final String imagePath = bean.getTopImagePath();
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.camera_hide_item, null);
			holder.thumbnail = convertView.findViewById(R.id.iv_newsitem_photo);
			holder.titleText =  convertView.findViewById(R.id.tv_newsitem_title);
			holder.countText =  convertView.findViewById(R.id.tv_newsitem_time);
			holder.thumbnail.setOnMeasureListener(new PictureImageView.OnMeasureListener() {
				
				@Override
				public void onMeasured(int width, int height) {
					imageSize.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.thumbnail.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		holder.titleText.setText(bean.getFolderName());
		holder.countText.setText(Integer.toString(bean.getImageCounts()));
		holder.thumbnail.setTag(imagePath);//给ImageView设置标签防止错位
		Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(imagePath,
				imageSize, new BitmapLoader.OnImageLoadedListener() {

					@Override
					public void onImageLoaded(Bitmap bitmap, String imagePath) {
						// findViewWithTag returns this ImageView only while its tag still equals
						// the loaded path; if the row has been recycled for another folder
						// meanwhile, it returns null and the late bitmap is dropped.
						ImageView thumbnail = holder.thumbnail
								.findViewWithTag(imagePath);
						if (bitmap != null && thumbnail != null) {
							thumbnail.setImageBitmap(bitmap);}}});
		if (bitmap != null) {
			holder.thumbnail.setImageBitmap(bitmap);}
		else {
			holder.thumbnail.setImageResource(R.drawable.friends_sends_pictures_no);}
		return convertView;
	}

	/**
	 * ViewHolder of a folder item
	 */
	public static class ViewHolder {
		public PictureImageView thumbnail;
		public TextView titleText;
		public TextView countText;
	}
}
