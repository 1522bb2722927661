/*
 * Shows the photo paths passed in the "data" extra as a checkable grid and moves the checked ones
 * into the secret album. Taps on grid items and the select-all button keep selectedCount, the
 * checked-state map and the sorted selectedPositions in step. The hide button asks for
 * confirmation, then a worker thread hides each selected photo while working on a copy of the
 * list, and posts the remaining paths to handler, which rebuilds the grid and closes the activity
 * once it is empty. The title bar opens a popup of every media-store folder: loadImages fills
 * folderImages on a thread, buildFolderList joins that thread before reading, and picking a folder
 * reloads the grid through refreshImageGrid.
 */
package com.dorvevio.applock.features.picturehide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.model.ImageBean;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowImageActivity extends FullscreenNeedPasswordActivity {
	private TextView titleText;
	private Button selectAllButton;
	private RelativeLayout pullLayout;
	private GridView imageGrid;
	private Button hideButton;
	/**
	 * 显示所有图片的Adapter
	 **/
	private PictureSelectAdapter imageAdapter;
	private List<String> imagePaths;
	private List<String> selectedPaths;
	private RelativeLayout rootLayout;
	/**
	 * Maps a folder name to its image paths; filled by loadImages' thread and read only after
	 * buildFolderList has joined that thread.
	 */
	private HashMap<String, List<String>> folderImages= new HashMap<String, List<String>>();/**folder list */
	/**
	 * Popup rows in the same order as the folder adapter, so a row position indexes straight into
	 * this list.
	 */
	private List<ImageBean> folderBeans = new ArrayList<ImageBean>();
	/**
	 * Checked grid positions, sorted ascending after each change; the hide thread's index shift
	 * depends on that order.
	 */
	private List<Integer> selectedPositions;/**占存一次选取的、选中的照片*id*/
	private int selectedCount;/**总计已选取的照片张数*/
	/**提示对话框*/
	public Dialog tipDialog;
	/** hide photo group title*/
	private View groupTitleView;
	private   FolderGridAdapter folderAdapter;
	/**
	 * True after select-all has checked every photo; the next press unchecks them, and
	 * refreshImageGrid resets it to false.
	 */
	private boolean allSelected=false;
    private   ProgressDialog progressDialog;
	/**
	 * The what value of hide-result messages; handler only acts on 1, so this must stay 1.
	 */
	public  int messageWhat=1;
	private SecretAlbumDAO secretAlbumDao;
	/**
	 * Image records from ImageService, passed unchanged to every hidePicture call.
	 */
	private List<HashMap<String,String>> imageMaps;
	private PopupWindow popupWindow;
	/**
	 * Set when the popup opens and cleared by its dismiss listener, so fast repeated taps open
	 * only one popup.
	 */
	private boolean popupShowing=false;
	/** The thread filling folderImages for the popup; the popup waits for it. */
	private Thread folderLoader;
	private WindowManager windowManager;
	/**Photo title bar drop-down list popupWindow*/
	private ListView groupListView;
	@SuppressLint("HandlerLeak")
    Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				// The hide thread worked on a copy; the grid's list takes its result here.
				imagePaths.clear();
				imagePaths.addAll((List<String>) msg.obj);
				imageAdapter.notifyDataSetChanged();
				updateHideButton();
				// Old positions no longer match the shrunk list, so they are dropped.
				if (selectedPositions != null) {
					if (selectedPositions.size() > 0) {
						selectedPositions.clear();}}
			// If dismiss throws IllegalArgumentException it is only logged, and the empty-grid
			// check below still runs.
			try {progressDialog.dismiss();}
			catch (IllegalArgumentException e)
			  {FirebaseLogUtils.logEvent2("Test--mypDialog.dismiss()_IllegalArgumentException");}
				// With every photo hidden there is nothing left to show, so the activity closes
				// with the same slide-out as the back button.
				if (imageAdapter.getCount()==0) {
				finish();
				folderImages.clear();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);}
				}  }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_system_image_activity);
        Intent intent=this.getIntent();//接收从SystemPhotoActivity进来的intent
        selectedPaths = intent.getStringArrayListExtra("data");
        secretAlbumDao= new SecretAlbumDAO(this);
		titleText = findViewById(R.id.tv_image_activitytitle1);
		ImageView imageView= findViewById(R.id.imageView_show_image_activity1);
		pullLayout= findViewById(R.id.rl_pull_system_list);
        rootLayout=findViewById(R.id.re_show_image_activity_reid1);
		selectAllButton = findViewById(R.id.bu_recover_hide_photo2);
		hideButton = findViewById(R.id.browse_delete_show_image_activity1);
	    imageGrid = findViewById(R.id.child_grid1);
        ImageService imageService = new ImageService(this);
		imageMaps = imageService.getImages();
        showTipDialog();
		// Must exist before refreshImageGrid, which clears and refills this list and hands it to
		// the grid adapter.
		imagePaths = new ArrayList<String>();
	refreshImageGrid();
	imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				folderImages.clear();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
	pullLayout.setOnClickListener(v -> {
		if(!popupShowing)                       //防止多次快速点击，弹出二个PopupWindow窗口
        togglePopup(v);
	});
	
	    /**全选或全不选*/
		selectAllButton.setOnClickListener(v -> {
			if (allSelected)/** 全不选*/
			{
				// Unchecks only positions that are checked, so selectedCount drops once per
				// checked photo; e.g. 3 of 10 checked brings it from 3 to 0.
				for (int i = 0; i < imagePaths.size(); i++) {
					if (PictureSelectAdapter.getCheckedStates().get(i)) {
						PictureSelectAdapter.getCheckedStates().put(i, false);
						selectedCount--;
					}}
				selectedPositions.clear();
				updateHideButton();
				allSelected = !allSelected;}
			else/** 全选*/
			{
				// Checks every position from 0 to size-1; selectedPositions is re-read from the
				// adapter on each pass, so after the loop it lists all positions in order.
				for (int i = 0; i < imagePaths.size(); i++) {
					PictureSelectAdapter.getCheckedStates().put(i, true);
                    selectedPositions = imageAdapter.getCheckedPositions();
					Collections.sort(selectedPositions);}
				selectedCount = imagePaths.size();
				updateHideButton();
				allSelected = !allSelected;}
		});
		hideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomStyleBigDialog.Builder builder=new CustomStyleBigDialog.Builder(ShowImageActivity.this);
				builder.setTitle(getResources().getString(R.string.photo_hide_isif_dialog_title));
				builder.setNegativeButton(getResources().getString(R.string.photo_cancel),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();}});
				builder.setPositiveButton(getResources().getString(R.string.photo_ensure),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									final DialogInterface dialog, int which) {
								dialog.dismiss();
					            progressDialog = new ProgressDialog(ShowImageActivity.this);
						        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						        progressDialog.setCancelable(false);
						        progressDialog.setTitle(getResources().getString(R.string.photo_to_load));/**正在加载...*/
						        // With no photos left the confirm just closes, and neither the
						        // progress dialog nor the worker starts.
						        if (imagePaths.size()==0&&imagePaths!=null) { //防止图片全部移动之后，再点击全选
						        	return;
						        }
						        progressDialog.show();
					            new Thread() {
									@Override
									public void run() {
											// A copy, so the grid's list only changes on the main
											// thread (handler).
											List<String> imagePaths = new ArrayList<String>(ShowImageActivity.this.imagePaths);
											// c counts photos already removed; each removal shifts
											// later items down one place, so a sorted position p
											// is found at p - c. Example: positions [2, 5] remove
											// index 2 first, then 5 - 1 = 4, which holds the photo
											// that was at 5.
											int c=0;
                                              for (int i = 0; i < selectedPositions.size(); i++) {
                                            	  // A position past the end of the shrunk list stops
                                            	  // the loop early, and what is left is still posted
                                            	  // to handler.
                                            	  if (selectedPositions.get(i)-c>imagePaths.size()-1)
												{handler.obtainMessage(messageWhat, imagePaths).sendToTarget();return;}
                                                  if (imagePaths.size()>0&&imagePaths!=null) {
                                                  // The path is read for hiding and media-store
                                                  // removal before it is removed from imagePaths, so
                                                  // all three calls see the same photo.
                                                  // A failed hide leaves the original in the media store.
                                                  if (secretAlbumDao.hidePicture(imagePaths.get(selectedPositions.get(i)-c),imageMaps))
												  secretAlbumDao.removeFromMediaStore(imagePaths.get(selectedPositions.get(i)-c));
												  imagePaths.remove(imagePaths.get(selectedPositions.get(i)-c));
												   c++;
												  // After a removal the old checked flags no longer
												  // match positions, so every remaining one is
												  // cleared.
												  for (int j = 0; j < imagePaths.size(); j++)
													  PictureSelectAdapter.getCheckedStates().put(j, false);
												  selectedCount--;}}
                                                  handler.obtainMessage(messageWhat, imagePaths).sendToTarget();
                                           }}.start();}});
			    Dialog dialog = builder.create();
				dialog.setCancelable(false);
				if (selectedPositions!=null&&selectedPositions.size()>0) { dialog.show(); }//防止无数据时弹出隐藏提示框
			}});
		imageGrid.setOnItemClickListener((parent, view, position, id) -> {
		// The row's ViewHolder sits in its tag; the toggled checkbox state is copied into the
		// checked-state map under the same position.
		PictureSelectAdapter.ViewHolder holder = (PictureSelectAdapter.ViewHolder) view.getTag();
		holder.checkBox.toggle();
		PictureSelectAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
		if (holder.checkBox.isChecked()) { selectedCount++; }
		else { selectedCount--; }
		if (selectedCount == 0) {
		hideButton.setText(getResources().getString(R.string.photo_hide_button)); }
		else {
		hideButton.setText(getResources().getString(R.string.photo_hide_button) + "("+ selectedCount + ")"); }
		// Re-read and sorted after every tap, since the hide thread walks these positions in
		// ascending order.
		selectedPositions = imageAdapter.getCheckedPositions();
		Collections.sort(selectedPositions); });
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not finish twice; returning
		// true keeps the default back handling from running.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			finish();
			folderImages.clear();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                return true;}
		return super.onKeyDown(keyCode, event);}
	

	/**
	 * Inflates the popup's content view and its folder ListView; togglePopup calls this only while
	 * no PopupWindow exists yet, so later popups reuse both.
	 */
	private void initGroupList() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);//布局填充器
		groupTitleView = inflater.inflate(R.layout.group_list_camera_title, null);
		groupListView =  groupTitleView.findViewById(R.id.group_list_camera_title_listview);
	}
	/**
	 * Dims the activity to 70% opacity while the popup is up; the dismiss listener restores full
	 * opacity and clears popupShowing. A background drawable is set along with outside-touchable
	 * so taps outside close the popup.
	 */
	private void showPopup(View parent) {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.alpha = 0.7f;
		getWindow().setAttributes(p);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Offset from the anchor's left edge: half the display width minus half the popup width;
		// the anchor is the clicked view's parent.
		int popupWindow_x = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown((View) parent.getParent(), popupWindow_x, 0);
		popupWindow.setOnDismissListener(() -> {
		    WindowManager.LayoutParams params = getWindow().getAttributes();
			params.alpha = 1F;
			getWindow().setAttributes(params);
			popupShowing=false;
		});
	}
	/**
	 * Rebuilds the folder list on every open: clears folderImages, starts a fresh media-store
	 * scan, waits for it inside buildFolderList, then shows the popup. buildFolderList must run
	 * before showPopup because it creates the popupWindow that showPopup configures.
	 */
	private void togglePopup(View parent) {
		popupShowing=true;
        folderImages.clear();
        loadImages();
		if (popupWindow == null)
		initGroupList();
		buildFolderList();
		showPopup(parent);
		groupListView.setOnItemClickListener((adapterView, view, position, id) -> {
        try{
	    // The row position indexes folderBeans, the list the popup adapter was built from. Any
	    // exception here is printed, and the grid reloads with the previous selectedPaths.
	    selectedPaths=folderImages.get(folderBeans.get(position).getFolderName());
	    PrefsUtils.putInt(PrefKeys.SELECTED_FOLDER_POSITION, position);} catch (Exception e) { e.printStackTrace();}
		// Clearing the map removes only its entries; the list just taken into selectedPaths keeps
		// its paths.
		folderImages.clear();
		refreshImageGrid();
		if (popupWindow != null)
		popupWindow.dismiss()
		;});
		}
	/**
	 * Rebuilds the grid from selectedPaths: resets all selection state, copies the paths into
	 * imagePaths, titles the screen with the first photo's parent folder name, and creates a new
	 * adapter only when there are paths; otherwise the previous adapter, if any, is attached
	 * again.
	 */
	private void  refreshImageGrid() {
		imagePaths.clear();
		selectedCount = 0;
		// The previous folder's checked positions and select-all state go too.
		if (selectedPositions != null) selectedPositions.clear();
		allSelected = false;
		if(selectedPaths.size()>0&&selectedPaths!=null) {
            for (int i=0;i<selectedPaths.size();i++)
            imagePaths.add(selectedPaths.get(i));
			if (selectedPaths.size() > 0 && selectedPaths != null) {
				// The title is the folder's own name only, e.g. /sdcard/DCIM/Camera/a.jpg gives
				// Camera.
				File parent = new File(selectedPaths.get(0)).getParentFile();
				String folderName = parent.getName();
				titleText.setText(folderName);}}
            if(imagePaths!=null&&imagePaths.size()>0)
            imageAdapter = new PictureSelectAdapter(ShowImageActivity.this, imagePaths, imageGrid);
		    if(imageAdapter!=null){
		    imageGrid.setAdapter(imageAdapter);
		    imageAdapter.setCheckBoxHidden(false);
		    imageAdapter.notifyDataSetChanged();}
	}
	/**
	 * Without mounted external storage it shows a toast and starts no thread, so folderLoader
	 * keeps its earlier value.
	 */
	private void loadImages() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
			   return;}
		        folderLoader = new Thread(new Runnable() {
			    public void run() {
			    Uri mImageUri = Media.EXTERNAL_CONTENT_URI; //得到外部ContentProvider的地址
			    ContentResolver mContentResolver = ShowImageActivity.this.getContentResolver(); //申请一个ContentResolver
			    // Only JPEG and PNG rows, ordered by DATE_MODIFIED, so each folder's list keeps
			    // that order and its first entry becomes the folder's top image.
			    Cursor cursor = mContentResolver.query(mImageUri,  //查询，返回一个Cursor
			                        null, 
			            Media.MIME_TYPE + "=? or " + Media.MIME_TYPE  //查询条件
			                            + "=?",
			                        new String[] { "image/jpeg", "image/png" },
			                        Media.DATE_MODIFIED); 
			    while (cursor.moveToNext()) {   //遍历Cursor,查无数据返回False
               String imagePath=cursor.getString(cursor.getColumnIndex(Media.DATA));
                // Folders are keyed by bare name, so two directories with the same name in
                // different places share one entry.
                String folderName = new File(imagePath).getParentFile().getName();
			
			    if (!folderImages.containsKey(folderName))
			    {
			     List<String> list=new ArrayList<String>();
			     list.add(imagePath);
			     folderImages.put(folderName, list);
			    }
			    else
			    {
			    folderImages.get(folderName).add(imagePath);}}
			    cursor.close(); }});
		        folderLoader.start();}

	/**
	 * Turns each folder entry into an ImageBean with its name, photo count and first path as the
	 * top image, and returns null for an empty map. Bean order follows the HashMap's iteration,
	 * not the scan order.
	 */
	private  List<ImageBean> buildFolderBeans(HashMap<String, List<String>> folderMap) {
		if (folderMap.size() == 0){
		  return null;}
		  List<ImageBean> mFolderBeans = new ArrayList<ImageBean>();
		  for (Map.Entry<String, List<String>> entry : folderMap.entrySet())
			{
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
		    List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));//获取该组文件夹内的第一张照片
			mFolderBeans.add(mImageBean);}
		    return mFolderBeans;
	}
	/**
	 * Shows the uninstall tip only once: the flag is written false before the dialog shows, so
	 * later launches skip it.
	 */
	public void showTipDialog() {
		if (PrefsUtils.getBoolean2(PrefKeys.SHOW_PHOTO_UNINSTALL_TIP, true)) {
		PrefsUtils.putBoolean(PrefKeys.SHOW_PHOTO_UNINSTALL_TIP, false);
		PhotoUninstallTipDialog.Builder builder = new PhotoUninstallTipDialog.Builder(ShowImageActivity.this);
			builder.setCloseListener((dialog, which) -> dialog.dismiss());
			tipDialog = builder.build();
			tipDialog.setCancelable(true);
			tipDialog.show();	}
	}
	private void buildFolderList() {
	// 在UI线程中短暂等待后台线程加载文件夹数据
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
			// Called on the UI thread, so runOnUiThread runs this at once. The UI thread waits
			// until loadImages' thread has filled folderImages, so the map is read whole.
			try { if (folderLoader != null) folderLoader.join();
			} catch (InterruptedException e) { e.printStackTrace(); }}});
		folderBeans= buildFolderBeans(folderImages);
			// With no folders the list view keeps whatever adapter it had; a new PopupWindow
			// around groupTitleView is made either way.
			if(folderBeans!=null&&folderBeans.size() > 0) {
			folderAdapter = new FolderGridAdapter(this,folderBeans);
			groupListView.setAdapter(folderAdapter);}
			popupWindow = new PopupWindow(groupTitleView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	/**
	 * Refreshes the grid's check boxes and labels the hide button with the count, e.g. 3 selected
	 * shows the photo_hide_button text followed by (3); at 0 the count is left off.
	 */
	private void updateHideButton() {
		if (imageAdapter != null)
		imageAdapter.notifyDataSetChanged();
		if (selectedCount == 0) {
		hideButton.setText(getResources().getString(R.string.photo_hide_button));}
		else { hideButton.setText(getResources().getString(R.string.photo_hide_button) + "("+ selectedCount + ")");}
	}
}
