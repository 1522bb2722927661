/*
 * Plays one video full screen in a VideoView and picks the file from the "from" extra. With 0 it
 * plays the path in "position"; with 1 it plays filePath joined with the name from
 * FileRenameUtils.restoreFileName; with 2 it plays filePath joined with fileName. A spinner stays
 * up until the player is prepared, then playback starts, and reaching the end finishes the
 * activity. The position survives instance-state saving, and on stop a type-1 source is renamed
 * back to hideName.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.model.FileInfo;
import com.dorvevio.applock.utils.FileRenameUtils;

/**
 * 视频播放页面
 * 
 */
public class VideoPlayerActivity extends FullscreenNeedPasswordActivity {

	private VideoView videoView;
	private FileInfo fileInfo;
	private String hiddenFileName;
	private int sourceType; // 来源类型：0、1、2
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		Bundle bundle = getIntent().getExtras();
		String videoPath = "";
		// bundle comes from getExtras, so the activity must be started with extras.
		sourceType = bundle.getInt("from", 0);
		if (sourceType == 0) {
			videoPath = bundle.getString("position");
		} else if (sourceType == 1) {
			fileInfo = (FileInfo) bundle.getSerializable("info");
			if (fileInfo != null) {
				hiddenFileName = FileRenameUtils.restoreFileName(fileInfo);
				videoPath = fileInfo.filePath + "/" + hiddenFileName;
			}
		} else if (sourceType == 2) {
			fileInfo = (FileInfo) bundle.getSerializable("info");
			if (fileInfo != null) {
				videoPath = fileInfo.filePath + "/" + fileInfo.fileName;
			}
		}


		videoView = findViewById(R.id.activity_video_player);
		videoView.setVideoPath(videoPath);

		// MATCH_PARENT together with all four parent-alignment rules stretches the video view over
		// the whole parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		videoView.setLayoutParams(layoutParams);

		// Not cancelable, so it closes only in onPrepared.
		progressDialog = new ProgressDialog(this); // 加载进度条
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(getResources().getString(
				R.string.photo_to_load));
		progressDialog.show();

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				videoView.start();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		
		videoView.setMediaController(new MediaController(VideoPlayerActivity.this));

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses whenever the activity leaves the foreground.
		videoView.pause();
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The position is saved as a long but seekTo takes int milliseconds, hence the cast.
		int time= (int) savedInstanceState.getLong("time");
		videoView.seekTo(time);
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		long time=videoView.getCurrentPosition();
		outState.putLong("time", time);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only type 1 is restored: the file is renamed from the played name back to hideName, then
		// the activity finishes, since the path set in onCreate no longer exists after the rename.
		if (sourceType == 1) {
			if (null == fileInfo)
				return;
			/**
			 * 对当前的视频文件进行重命名
			 */
			FileRenameUtils.renameFile(fileInfo.filePath + "/" + hiddenFileName,
					fileInfo.filePath + "/" + fileInfo.hideName);
			finish();
		}
	}

}
