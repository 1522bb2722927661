package com.dorvevio.applock.features.picturehide;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.model.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class SystemPhotoActivity extends FullscreenNeedPasswordActivity {

	/** folder grid view */
	protected GridView folderGrid;
	/** call back function to refresh ui */
	private Handler handler = new Handler() {/**负责处理数据消息, 接收子线程的加载消息, 更新UI*/
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Posted by the loader thread once the folder map is filled. It builds the folder grid
			// on the main thread.
			if (msg.what == 1) {
				loadingDialog.dismiss();
				// construct folder list
				folderBeans = buildFolderBeans(folderImages);
				// When no folders were found, no adapter is set and the grid stays as it was.
				if(folderBeans!=null&&folderBeans.size()>0){
				folderAdapter = new SystemAlbumAdapter(SystemPhotoActivity.this, folderBeans, folderGrid);
				folderGrid.setAdapter(folderAdapter);}}}};
	/** folder adapter */
	protected  SystemAlbumAdapter folderAdapter;
	/** dialog for loading images */
	protected ProgressDialog loadingDialog;
	/** save the catalogue picture */
	protected HashMap<String, List<String>> folderImages= new HashMap<String, List<String>>();
	/**folder list */
	protected List<ImageBean> folderBeans=new ArrayList<ImageBean>();
	/** load catalogue list */
	private void loadFolders() {
		/** judge sdcard path */
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
			return;}
		loadingDialog = ProgressDialog.show(this, null, getResources().getString(R.string.photo_to_load));
		new Thread(new Runnable() {
		
			public void run() {
				Uri mImageUri = Media.EXTERNAL_CONTENT_URI; /** external uri address */
				ContentResolver mContentResolver = SystemPhotoActivity.this.getContentResolver();
				/** hold user-operated ContentProvider */
				Cursor cursor = mContentResolver.query(mImageUri, /** query, return corresponding cursor */
						null, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE+ "=?" /** query information */,
						new String[] { "image/jpeg", "image/png" }, Media.DATE_MODIFIED);
				while (cursor.moveToNext()) {
					/** traverse the cursor, return false if there is no data */
					String imagePath = cursor.getString(cursor.getColumnIndex(Media.DATA));
					/** take absolute address out of cursor */
					String folderName = new File(imagePath).getParentFile().getName();
					if (!folderImages.containsKey(folderName)) {
						/** judge folderImages is in or not */
						List<String> list = new ArrayList<String>();
						list.add(imagePath);
						/** absolute address put inside list */
						folderImages.put(folderName, list);
					} else {
						List<String> list = folderImages.get(folderName);
						list.add(imagePath);
					}
				}
				cursor.close();
				handler.sendEmptyMessage(1);
			}
		}).start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_photo);
		folderGrid = findViewById(R.id.main_grid);
		ImageView imageView=findViewById(R.id.image_view_activity_main);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView textView=findViewById(R.id.tv_activity_main_title);
		textView.setText(getResources().getString(R.string.system_photo));
		loadFolders();
		folderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// get image list under the catalogue
				List<String> list = folderImages.get(folderBeans.get(position).getFolderName());
			    Intent intent = new Intent(SystemPhotoActivity.this, ShowImageActivity.class);
			    // The cast holds because every list in folderImages is created as an ArrayList.
			    intent.putStringArrayListExtra("data", (ArrayList<String>) list);
			    startActivity(intent);}
		});

	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		  if (item.getItemId() == android.R.id.home) {
		        finish();
		        // Both paths return false.
		        return false;
		    }
		return false;
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// A scan still running (its dialog still up) is left to finish: a second one would fill
		// the same map at once and leave the first dialog open for good.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		// Everything is cleared and reloaded on return, so folders reflect photos hidden from the
		// media store meanwhile.
		if (folderImages!=null&folderImages.size()>0){
		folderImages.clear();
		}
		if(folderBeans!=null&&folderBeans.size()>0){
			folderBeans.clear();
		}
		if (folderAdapter != null) {
		folderAdapter.notifyDataSetChanged();
		}
		loadFolders();
	}
	private List<ImageBean> buildFolderBeans(HashMap<String, List<String>> folderImages) {
		// Returns null for an empty map. HashMap iteration gives no fixed folder order.
		if (folderImages.size() == 0)
			return null;
		List<ImageBean> mFolderBeans = new ArrayList<ImageBean>();

		Iterator<Entry<String, List<String>>> it = folderImages.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, List<String>> mEntry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = mEntry.getKey();/**文件夹名称*/
			List<String> value = mEntry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));// 选择文件夹内第一张图片的路径为顶图
			mFolderBeans.add(mImageBean);
		}
		return mFolderBeans;
	}

}
