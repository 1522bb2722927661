/*
 * Shows intruder photos one per page and lets the user delete the photo on the current page.
 * onCreate copies the manager's intruder list, builds a FragmentStatePagerAdapter over that same
 * copy, and opens at the "index" extra. Deleting removes the photo file, the list entry and the
 * stored record, then rebuilds the pages, and the screen closes when no photos are left. A stop
 * that is not an internal jump finishes this screen and IntruderShowActivity.
 */
package com.dorvevio.applock.features.intruder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.LockerApplication;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.features.intruder.model.IntruderManager;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.features.intruder.view.IntruderItemFragment;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.util.ArrayList;

public class IntruderDetailActivity extends FullscreenActivity {

	private ImageView backButton,deleteButton;

	/**
	 * This list is shared with pagerAdapter, so removing an entry here changes what the pager
	 * shows.
	 */
	private ArrayList<IntruderModel> intruderList;
	
	private ViewPager viewPager;
	
	IntruderPagerAdapter pagerAdapter;
	
	private CustomStyleBigDialog confirmDialog = null;
	
	private void showDeleteDialog(){
  	  CustomStyleBigDialog.Builder builder=new CustomStyleBigDialog.Builder(this);  
        builder.setMessage(getResources().getString(R.string.delete_intruder_photo));
        // The positive button carries the cancel label and only dismisses the dialog. The negative
        // button carries the confirm label and performs the delete.
        builder.setPositiveButton(getResources().getString(R.string.cance),new DialogInterface.OnClickListener(){
        	@Override
            public void onClick(DialogInterface dialog, int which){
        		dialog.dismiss();
            }});
  	  builder.setNegativeButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener(){
  		  @Override
            public void onClick(DialogInterface dialog, int which){
  			  dialog.dismiss();
  			  try{
	  			  int currentIndex = viewPager.getCurrentItem();
	  			  // The file is looked up from the entry at the current index before that entry is
	  			  // removed. The shortened list is then saved, so the stored list matches the
	  			  // pages.
	  			  ThemeFileManager.deleteFile(intruderList.get(currentIndex).photoFilePath);
	  			  intruderList.remove(currentIndex);
	  			  IntruderManager.getInstance().replaceIntruders(intruderList);
	  			  // getItemPosition returns POSITION_NONE, so this call rebuilds every page and
	  			  // none keeps showing the removed photo.
	  			  pagerAdapter.notifyDataSetChanged();
	  			  if(pagerAdapter.getCount()==0)
	  			  	  onBackPressed();
  			  }catch(Exception e){
  				e.printStackTrace();
  			  }
            }});
        confirmDialog = builder.create();
        // With cancel disabled, back or an outside touch cannot close the dialog; the user must
        // press one of the two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
  }
	
	private void initBackButton() {
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadIntruders(){
		// A new list is filled so that deletes change this copy until replaceIntruders stores it.
		intruderList = new ArrayList<IntruderModel>();
		intruderList.addAll(IntruderManager.getInstance().getIntruders());
	}
	
	private void initDeleteButton() {
		deleteButton = findViewById(R.id.img_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void initViewPager() {
		pagerAdapter = new IntruderPagerAdapter(getSupportFragmentManager(),intruderList,this);
		viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				viewPager.setCurrentItem(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// The index wraps around by modulo and defaults to 0. For example, index 7 with 5 photos
		// opens page 2.
		int position = getIntent().getIntExtra("index", 0);
		// With no photos, the screen closes immediately, and the modulo below would otherwise
		// divide by zero.
		if (pagerAdapter.getCount() == 0){
			onBackPressed();
		}else 
			viewPager.setCurrentItem(position % pagerAdapter.getCount());
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.fade_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intruder_details);
		initBackButton();
		initDeleteButton();
		// Loading must run before initViewPager, because the adapter takes intruderList when it is
		// built.
		loadIntruders();
		initViewPager();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// When the app is left rather than another screen of it being opened, the lock state is
		// reset and both intruder screens close.
		if (!isInternalJump()) {
			LockerApplication.initialized = false;
			finish();
			try{
			// The exception is ignored, for example when instance is null.
			IntruderShowActivity.instance.finish();
			}catch(Exception e){
				
			}
		}
	}

		class IntruderPagerAdapter extends FragmentStatePagerAdapter{
			private ArrayList<IntruderModel> models;
			private Context context;
			public IntruderPagerAdapter(FragmentManager fm, ArrayList<IntruderModel> models,Context context) {
				super(fm);
				// The adapter keeps the activity's own list reference, not a copy.
				this.models = models;
				this.context = context;
			}
			@Override
			public Fragment getItem(int pos) {
				// Each call builds a new fragment for the model at that position.
				return IntruderItemFragment.newInstance(context,models.get(pos));
			}
			@Override
			public int getCount() {
				// A null list counts as zero pages.
				if(models != null)
				  return models.size();
				else
					return 0;
			}
			// Forces pages to be rebuilt after the list changes
			@Override
			public int getItemPosition(Object object)
			{
			    return POSITION_NONE;
			}
		}
}
