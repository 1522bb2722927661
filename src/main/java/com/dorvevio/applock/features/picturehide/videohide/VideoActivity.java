/*
 * Shows hidden videos one per page in a ViewPager and lets the user recover or delete the video on
 * the current page. The paths come from the launching Intent, and their hidden names and titles
 * are looked up through SecretAlbumVideoDAO. A confirm dialog starts a worker thread that calls
 * the DAO, removes the index on the UI thread and posts a done code to uiHandler. The handler
 * closes the progress dialog and refreshes the pager; once the adapter reports no pages, it
 * returns the path list as a result and finishes. Leaving by the back key or the back image also
 * returns the current path list.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends FullscreenNeedPasswordActivity implements
        View.OnClickListener {

	private ViewPager viewPager;
	private ImageView previewImageView;
	private TextView titleView;
	private Button recoverButton, deleteButton;
	private ProgressDialog progressDialog;

	/**
	 * paths, originalPaths and displayTitles are parallel: one index names one video in all three,
	 * so every removal must hit all three at the same index.
	 */
	private ArrayList<String> paths; // 图片的绝对路径
	private List<String> originalPaths; // 隐藏的多媒体文件名
	private List<String> displayTitles; // 多媒体的标题
	private int startIndex;
	/**
	 * Static, so every instance of this activity shares it; onPageScrolled writes it through
	 * setCurrentIndex.
	 */
	public static int currentIndex;

	/**
	 * Makes the first onPageScrolled call keep the preview image visible; later calls hide it
	 * unless the list size changed.
	 */
	private boolean firstPage = true;
	/**
	 * Size of paths at the last check, static like currentIndex; a mismatch in onPageScrolled
	 * means an item was removed.
	 */
	static int lastItemCount;
	private VideoPagerAdapter adapter;
	private SecretAlbumVideoDAO videoDao;
	/**
	 * The what-code posted when a delete finishes; it must match case 1 in uiHandler.
	 */
	private int doneMessageCode = 1;
	@Override
	public void onClick(View v) {
		// Both buttons only open a confirm dialog; the work itself starts from that dialog's
		// positive button.
		switch (v.getId()) {
		case R.id.browse_delete:
			try {
				showDeleteDialog();
			} catch (Exception e) {
			}
			break;
		case R.id.bu_recover_hide_photo:
			try {
				showRecoverDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_message);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press (repeat count 0) is handled, returning the
		// current paths under "arrList" with result code 200, like the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putStringArrayListExtra("arrList", paths);
			setResult(200, intent);
			finish();
			overridePendingTransition(R.anim.photo_hide_recover_out,R.anim.photo_hide_recover_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return the pager is redrawn from the current paths list and the preview image is
		// shown again.
		adapter.notifyDataSetChanged();
		previewImageView.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		viewPager = findViewById(R.id.view_pager);
		originalPaths = new ArrayList<String>();
		displayTitles = new ArrayList<String>();
		videoDao = new SecretAlbumVideoDAO(this);
		paths = new ArrayList<String>();
		startIndex = getIntent().getIntExtra("currentItem", 0);
		// getStringArrayListExtra gives null when "listData" is absent, and addAll would then
		// throw, so the caller must pass it.
		paths.addAll(getIntent().getStringArrayListExtra("listData"));
		// Seeds the size check in onPageScrolled with the starting count.
		lastItemCount = paths.size();
		// Original paths and titles are looked up per path in path order, so the three lists line
		// up by index.
		for (int i = 0; i < paths.size(); i++) {
			originalPaths.add(videoDao.getHiddenName(paths.get(i)));
			displayTitles.add(videoDao.getDisplayTitle(paths.get(i)));
		}
		ImageView backActivityImageView = findViewById(R.id.image_view_activity_main);
		previewImageView = findViewById(R.id.activity_image_view_video);
		backActivityImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("arrList", paths);
				setResult(200, intent);
				finish();
				overridePendingTransition(R.anim.photo_hide_recover_out,R.anim.photo_hide_recover_in);
			}

		});
		titleView = findViewById(R.id.tv_activity_image_title);
		recoverButton = findViewById(R.id.bu_recover_hide_photo);
		deleteButton = findViewById(R.id.browse_delete);
		deleteButton.setOnClickListener(this);
		recoverButton.setOnClickListener(this);
		adapter = new VideoPagerAdapter(paths, VideoActivity.this);
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(1);
		// startIndex comes from the "currentItem" extra and defaults to page 0.
		viewPager.setCurrentItem(startIndex);
		previewImageView.setVisibility(View.VISIBLE);
		showImageDetail();
	}

	private void showImageDetail() {
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Title and current index follow the position given to onPageScrolled, which is
				// the leftmost page shown while dragging.
				titleView.setText(displayTitles.get(position));
				setCurrentIndex(position);
				if (firstPage) {
					previewImageView.setVisibility(View.VISIBLE);
					firstPage = false;
				} else {
					// Example: a delete drops paths from 5 to 4 while lastItemCount is 5, so the
					// preview stays visible once and lastItemCount becomes 4; the scrolls after
					// that hide it.
					if (paths.size() != lastItemCount) {
						previewImageView.setVisibility(View.VISIBLE);
						lastItemCount = paths.size();
					} else {
						previewImageView.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any change of scroll state shows the preview again.
				previewImageView.setVisibility(View.VISIBLE);
			}

		};
		viewPager.setOnPageChangeListener(listener);
		// Sets the title for the starting page, since no scroll callback may have fired yet.
		titleView.setText(displayTitles.get(viewPager.getCurrentItem()));
	}

	private void showDeleteDialog() {

		final CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
				VideoActivity.this);
		builder.setMessage(getResources().getString(
				R.string.is_delete_video_hide));
		builder.setMessageGravity(Gravity.CENTER_VERTICAL);
		builder.setNegativeButton(getResources().getString(
				R.string.photo_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(
				R.string.photo_ensure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteSelected(dialog);
					}

				});

		Dialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);
		dialog.show();
	}


	private void showRecoverDialog() {

		final CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
				VideoActivity.this);
		builder.setMessage(getResources().getString(R.string.is_video_hide));
		builder.setMessageGravity(Gravity.CENTER_VERTICAL);
		builder.setNegativeButton(getResources().getString(R.string.photo_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(getResources().getString(R.string.photo_ensure),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						recoverSelected(dialog);
					}

				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}


	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// It stays up until uiHandler dismisses it after the worker thread posts its done code.
		progressDialog.setCancelable(false);
		progressDialog.setTitle(getResources().getString(
				R.string.photo_to_load));
		progressDialog.show();
	}


	/**
	 * The what-code posted when a recover finishes; it must match case 2 in uiHandler.
	 */
	private int recoverDoneCode = 2;
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					progressDialog.dismiss();
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("arrList", paths);
						Bundle bundle = new Bundle();
						bundle.putBoolean("ImageActivity", true);
						intent.putExtras(bundle);
						setResult(200, intent);
						finish();
						overridePendingTransition(R.anim.photo_hide_recover_out,R.anim.photo_hide_recover_in);
					}
					break;
				case 2:
					progressDialog.dismiss();
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("arrList", paths);
						Bundle bundle = new Bundle();
						bundle.putBoolean("ImageActivity", true);
						intent.putExtras(bundle);
						setResult(200, intent);
						finish();
						overridePendingTransition(R.anim.photo_hide_recover_out,R.anim.photo_hide_recover_in);
					}
					break;
			}
		}
	};

	// 得到当前图片在全部图片中的位置
	public int getCurrentIndex() {
		return currentIndex;
	}

	public int getCurrentPosition() {
		return getCurrentIndex();
	}


	private void recoverSelected(final DialogInterface dialog) {
		dialog.dismiss();
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The page on screen when the thread runs decides which entry of the three
					// lists is used.
					int currentItem = viewPager.getCurrentItem();
					// Recover runs before the hidden file and record are deleted, since recovery
					// reads the hidden copy; a failed recovery throws, so both stay.
					videoDao.recoverVideo(paths.get(currentItem),
							originalPaths.get(currentItem));
					videoDao.deleteVideoFile(paths.get(currentItem));
					videoDao.deleteVideoRecord(paths.get(currentItem));
					removeOnUiThread(currentItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after removeOnUiThread queued its runnable, and both go to the main
				// looper, so the lists have shrunk before the handler checks the count. It is sent
				// after a failure too, so the progress dialog still closes.
				uiHandler.sendEmptyMessage(recoverDoneCode);
			}
		}).start();
	}

	/**
	 * The lists shrink on the UI thread, together with the pager refresh, so the pager never sees
	 * them change untold.
	 */
	private void removeOnUiThread(final int position) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// position is an int, so List.remove(int) removes by index in each list.
				paths.remove(position);
				originalPaths.remove(position);
				displayTitles.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 设置正在查看的图片
	public   void setCurrentIndex(int index) {
		// Writes the static field, so the value is visible through any instance.
		this.currentIndex = index;
	}


	private void deleteSelected(final DialogInterface dialog) {
		dialog.dismiss();
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					int currentItem = viewPager.getCurrentItem();
					// Unlike recover, nothing is copied back: only the hidden file and its record
					// are removed.
					videoDao.deleteVideoFile(paths.get(currentItem));
					videoDao.deleteVideoRecord(paths.get(currentItem));
					removeOnUiThread(currentItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even after a failure so the progress dialog is dismissed.
				uiHandler.sendEmptyMessage(doneMessageCode);
			}
		}).start();
	}

}
