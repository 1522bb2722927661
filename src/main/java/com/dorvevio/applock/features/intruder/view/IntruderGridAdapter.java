/*
 * Feeds intruder photos to a grid. Each cell is an image view sized to the width and height given
 * to the constructor, filled from the photo file. A tap reports the cell's position to the
 * listener. The list is copied at construction, so later changes to the caller's list do not show
 * in the grid.
 */
package com.dorvevio.applock.features.intruder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;

import java.util.ArrayList;

public class IntruderGridAdapter extends BaseAdapter 
{
	private LayoutInflater 			inflater;
	private ArrayList<IntruderModel> intruders;
	private OnPhotoClickListener 	listener;
	private int itemWidth;
	private int itemHeight;
	
	
	public void setListener(OnPhotoClickListener listener) {
		this.listener = listener;
	}

	public IntruderGridAdapter(Context context,ArrayList<IntruderModel> intruders,
			int gridItemWidth, int gridItemHeight)
	{
		this.inflater = LayoutInflater.from(context);
		// This copy is never null, so a null argument gives an empty grid and the null checks
		// below always pass.
		this.intruders  = new ArrayList<IntruderModel>();
		if (null != intruders)
		{
			this.intruders.addAll(intruders);
		}
		
		this.itemWidth = gridItemWidth;
		this.itemHeight = gridItemHeight;
	}
	
	@Override
	public int getCount() 
	{
		if (null != intruders)
		{
			return intruders.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		if (null != intruders)
		{
			return intruders.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		// The position is used as the id, so ids change if the list order changes.
		return position;
	}
	
	public interface OnPhotoClickListener
	{
		public void onItemClick(int position);
	}
	
	private static class ViewHolder
    {
		private ImageView photoView;
    }

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder = null;
		// A view is inflated only when none is recycled; a recycled view brings its holder in its
		// tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_intruder_grid_item, null);
			
			viewHolder.photoView = convertView
					.findViewById(R.id.img_intruder);
			
			convertView.setTag(viewHolder);
		} 
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 复用的视图也需要绑定当前位置
		viewHolder.photoView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (null != listener)
				{
					listener.onItemClick(position);
				}
			}
		});
		
			android.view.ViewGroup.LayoutParams lp = viewHolder.photoView.getLayoutParams();
			// The size is applied on every bind, so recycled cells always take the configured
			// size.
			lp.width = this.itemWidth;
			lp.height = this.itemHeight;
			viewHolder.photoView.setLayoutParams(lp);
			// A photo that fails to load gives null, which clears the image so a recycled cell
			// does not keep an earlier photo.
			Bitmap bitmap = ThemeFileManager.loadBitmap(intruders.get(position).photoFilePath);
			viewHolder.photoView.setImageBitmap(bitmap);
		
		return convertView;
	}

}
