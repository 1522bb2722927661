/*
 * newInstance stores the model in the fragment's arguments under "model". onCreateView reads it
 * back from there, not from the fields, and fills the page's time, photo and icon.
 */
package com.dorvevio.applock.features.intruder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;

/**
 * Page for one intruder showing the photo, time and app icon. The model is passed in the arguments,
 * so a page the system makes again still has it.
 */
public class IntruderItemFragment extends Fragment 
{
	public static IntruderItemFragment newInstance(Context context, IntruderModel model)
	{
		IntruderItemFragment itemFragment = new IntruderItemFragment();
		// onCreateView overwrites both fields, so only the arguments matter once the view is
		// built.
		itemFragment.context = context;
		itemFragment.model = model;
		Bundle args = new Bundle();
		// Works because IntruderModel is Serializable.
		args.putSerializable("model", model);
		itemFragment.setArguments(args);
		return itemFragment;
	}
	
	private Context 	  context;
	private IntruderModel model;
	private ViewGroup	  root;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		root = (ViewGroup) inflater.inflate(R.layout.view_intruder_item, container, false);
		// The hosting activity becomes the context used for the package manager.
		context = getActivity();
		model = (IntruderModel) getArguments().getSerializable("model");
		
		ImageView  appIconView = root.findViewById(R.id.app_icon);
		ImageView  photoView = root.findViewById(R.id.img_intruder);
		TextView   timeText    = root.findViewById(R.id.tv_time);
				
		timeText.setText(model.intruderShortTime);
		timeText.setTypeface(Typeface.DEFAULT_BOLD);
		Bitmap  bitmap = ThemeFileManager.loadBitmap(model.photoFilePath);
		// A missing photo file gives null, which leaves the image view empty.
		photoView.setImageBitmap(bitmap);		
		try
		{
			// An uninstalled package throws; the exception is dropped and the icon keeps the
			// layout's default.
			Drawable icon = context.getPackageManager().getApplicationIcon(model.intrudePackageName);
			appIconView.setImageDrawable(icon);
		}
		catch (Exception e)
		{
			
		}
		
		return root;
	}
}
