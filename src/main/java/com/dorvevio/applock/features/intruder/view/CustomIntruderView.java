/*
 * One entry of an intruder timeline: an optional date header, the time, a cropped photo, the
 * target app's icon and a line naming the app. bind fills these from an IntruderModel. After
 * layout, a vertical line is stretched to the entry's height. Taps on the photo go to the
 * listener.
 */
package com.dorvevio.applock.features.intruder.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.utils.DisplayUtils;

public class CustomIntruderView extends FrameLayout 
{
	public interface OnIntruderClickListener
	{
		public void onIntruderClick();
	}
	
	/**
	 * May be null; taps then do nothing.
	 */
	private OnIntruderClickListener listener;
	private Context context;
	
	public void setCustomIntruderViewListener(OnIntruderClickListener listener)
	{
		this.listener = listener;
	}
	
	/**
     * <br> 功能描述: 适配线条长度
     */
    private void adjustLineHeight()
    {
		// Posted so it runs after layout. Before the first layout, intruderLayout.getHeight()
		// would return 0.
		lineView.post(new Runnable() 
		{
			public void run() 
			{
				ViewGroup.LayoutParams lp = lineView.getLayoutParams();
				lp.height = intruderLayout.getHeight();
				lineView.setLayoutParams(lp);
			}
		});
    }
	  
	private void initViews(Context context)
	{
		// Inflated into this frame with attachToRoot set, so the layout's views become children of
		// this view.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_intruder_custom, this, true);
		
		intruderLayout = findViewById(R.id.lin_intruder);
		lineView	   = findViewById(R.id.img_line);
		dateLayout 	   = findViewById(R.id.rel_date);			
		dateButton 	   = findViewById(R.id.btn_date);			
		timeText 	   = findViewById(R.id.tv_time);			
		infoText	   = findViewById(R.id.tv_info);
	    photoView = findViewById(R.id.img_intruder);	
	    appIconView = findViewById(R.id.app_icon);
	    
	    // Only the photo reacts to taps.
	    photoView.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View v) 
			{
				if (null != listener)
				{
					listener.onIntruderClick();
				}
			}
		});
	}
	
	public CustomIntruderView(Context context) 
	{
		super(context);
		this.context = context;
		initViews(context);
	}

	private LinearLayout intruderLayout;
	private ImageView lineView;
	private RelativeLayout dateLayout;
	private Button dateButton;
	private TextView timeText;
	private ImageView photoView;
	private TextView  infoText;
	private ImageView appIconView;

	public CustomIntruderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public CustomIntruderView(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	/**
	 * <br> 功能描述: 绑定数据
	 * @param model		入侵者数据
	 * @param needDate  是否需要展示日期
	 */
	public void bind(IntruderModel model, boolean needDate)
	{
		// When needDate is false the header is GONE and takes up no space.
		if (needDate)
		{
			dateLayout.setVisibility(View.VISIBLE);
			dateButton.setText(model.intruderLongTime);
		}
		else
		{
			dateLayout.setVisibility(View.GONE);
		}
		timeText.setText(model.intruderShortTime);
				
		// If the photo cannot be loaded, the result is null and photoView is left unchanged.
		Bitmap bmp = ThemeFileManager.loadBitmap(model.photoFilePath);
		// The on-screen box is the screen width less 50 dp wide and 200 dp tall.
		int widthPX = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 50.0f);
		int heightPX = DisplayUtils.dpToPx(context, 200.0f);
		if (null != bmp)
	    {
			try
			{
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				if (width > 0 && height >= 0)
				{
		    		// Crops the bottom strip of the photo to the on-screen box's aspect ratio.
		    		// With a 1080 px screen at density 3, the box is 930x600 px, and a 480 px wide
		    		// photo gives 480*600/930 = 309 rows. A photo shorter than that is shown whole.
		    		int newPicHeight  = Math.min((width * heightPX) / widthPX, height);
		    		// The crop starts newPicHeight rows above the bottom and keeps the full width.
		    		Bitmap nbmp = Bitmap.createBitmap(bmp, 
		    				0,  height - newPicHeight, 
		    				width,  newPicHeight);
					photoView.setImageBitmap(nbmp);
				}
							
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	    }
	
		 try
		 {
			 PackageManager pm = context.getPackageManager();
			 // A package that is not installed throws; the exception is printed and the icon is
			 // left as it was.
			 Drawable icon = pm.getApplicationIcon(model.intrudePackageName);
			 appIconView.setImageDrawable(icon);
		 }
		 catch (Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		String appName = DisplayUtils.getAppName(context, model.intrudePackageName);
		// The snooped_app string has the app name formatted into it.
		String info = String.format(getResources().getString(R.string.snooped_app), appName);
		infoText.setText(info);
		
		adjustLineHeight();
	}
}
