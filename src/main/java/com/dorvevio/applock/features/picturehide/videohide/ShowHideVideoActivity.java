/*
 * Shows hidden videos as a grid and lets the user recover or delete the selected ones, or jump to
 * a folder of device videos. The paths come in through the "data" extra. A tap either opens
 * VideoActivity or, in edit mode, toggles a selection kept in three places: VideoChildAdapter's
 * static check states, the sorted selectedPositions and selectedCount. Recover and delete run on
 * worker threads over a copy of videoPaths and post the shortened copy back through
 * messageHandler, which rebuilds the grid and clears the selection. A MediaStore scan, started on
 * create and restart, groups device videos by folder into folderToVideos and folderInfos for the
 * access button.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.model.VideoInfo;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every exit path (close icon, back key, empty grid, a returned VideoActivity flag) calls finish
 * followed by the same recover out and in animation pair.
 */
public class ShowHideVideoActivity extends FullscreenNeedPasswordActivity {

    /**
     * Created in onCreate. Each restore and delete goes through it, always passing the
     * secretVideos list loaded at the same time.
     */
    private SecretAlbumVideoDAO secretAlbumDao;

    private VideoChildAdapter videoAdapter;

    private ProgressDialog progressDialog;
    private GridView gridView;
    private CheckBox editCheckBox;
    private Button recoverButton;
    private Button deleteButton;
    private Button btnAccessSystemPhoto;
    /**
     * Keyed by the name of each video's parent directory only, not its full path, so directories
     * with the same name end up in one list. The whole map is replaced at the end of each scan.
     */
    protected HashMap<String, List<String>> folderToVideos = new HashMap<String, List<String>>();

    /**
     * Recover posts MSG_REFRESH and delete posts MSG_DONE; the handler treats both the same way.
     */
    public int MSG_REFRESH = 1;
    public int MSG_DONE = 2;
    /**
     * The list the adapter displays. messageHandler and onActivityResult replace its contents in
     * place so the adapter keeps the same list object.
     */
    private List<String> videoPaths;
    private LinearLayout deleteLayout;

    /**
     * Filled by scanVideoFiles from the same scan as folderToVideos. The access button only
     * rescans once this list is non-empty, so it depends on an earlier background scan having
     * finished.
     */
    private List<VideoInfo> folderInfos = new ArrayList<VideoInfo>();
    private VideoInfo folder = new VideoInfo();
    /**
     * Hidden-video records read once in onCreate and handed to every secretAlbumDao call.
     */
    private List<HashMap<String, String>> secretVideos;
    /**
     * Indexes into videoPaths, sorted ascending after each tap. The workers rely on that order
     * when they shift later indexes down after each removal.
     */
    private List<Integer> selectedPositions;
    /**
     * True shows videos on tap. The edit checkbox flips it on each change, and false makes taps
     * toggle selection.
     */
    private Boolean normalMode = true;
    /**
     * Raised and lowered by grid taps on the main thread. The workers lower it once per removed
     * video, so the recover label shows what remains after the handler's refresh.
     */
    private int selectedCount;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                // The worker shortened a copy (msg.obj); the grid's list takes it here.
                videoPaths.clear();
                videoPaths.addAll((List<String>) msg.obj);
                videoAdapter.notifyDataSetChanged();
                updateRecoverButton();
                // The old positions index the list before removal, so they are dropped rather than
                // reused against the shortened list.
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    selectedPositions.clear();
                }
                // Dismisses the spinner shown by the confirm dialog that started the worker.
                progressDialog.dismiss();
                // When the last video has been recovered or deleted, there is nothing left to show
                // and the screen closes.
                if (videoAdapter.getCount() == 0) {
                    finish();
                    overridePendingTransition(R.anim.photo_hide_recover_out, R.anim.photo_hide_recover_in);
                }
            } else if (msg.what == MSG_DONE) {
                videoPaths.clear();
                videoPaths.addAll((List<String>) msg.obj);
                videoAdapter.notifyDataSetChanged();
                updateRecoverButton();
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    selectedPositions.clear();
                }
                progressDialog.dismiss();
                if (videoAdapter.getCount() == 0) {
                    finish();
                    overridePendingTransition(R.anim.photo_hide_recover_out, R.anim.photo_hide_recover_in);
                }

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used when a grid tap opens VideoActivity.
        if (requestCode == 200) {
            try {
                // VideoActivity returns its current path list under "arrList". That list replaces
                // the grid's list even when the "ImageActivity" flag also closes this screen.
                ArrayList<String> returnedPaths = data.getStringArrayListExtra("arrList");
                if (data.getExtras().getBoolean("ImageActivity")) {
                    finish();
                    overridePendingTransition(R.anim.photo_hide_recover_out, R.anim.photo_hide_recover_in);
                }
                videoPaths.clear();
                videoPaths.addAll(returnedPaths);
                videoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        secretAlbumDao = new SecretAlbumVideoDAO(this);

        ImageView imageView_show_image_activity = this.findViewById(R.id.imageView_show_image_activity);
        imageView_show_image_activity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.photo_hide_recover_out, R.anim.photo_hide_recover_in);
            }
        });

        gridView = this.findViewById(R.id.child_grid);

        List<String> photosPaths = this.getIntent().getStringArrayListExtra("data");
        TextView tv_image_activitytitle = this.findViewById(R.id.tv_image_activitytitle);
        videoPaths = new ArrayList<String>();

        // Copies the incoming paths into this screen's own list, which later removals shorten.
        if (photosPaths.size() > 0 && photosPaths != null) {
            for (int i = 0; i < photosPaths.size(); i++) {
                videoPaths.add(photosPaths.get(i));
            }

        }
        if (photosPaths.size() > 0 && photosPaths != null) {
        String firstImagePath = photosPaths.get(0);
        // Titles the screen with the parent directory name of the first path, e.g. "Movies" for
        // /sdcard/Movies/a.mp4.
        tv_image_activitytitle.setText(
                new File(firstImagePath).getParentFile().getName());

        }


        editCheckBox = this.findViewById(R.id.btim_show_image_activity_edit);
        recoverButton = this.findViewById(R.id.bu_recover_hide_photo1);
        deleteButton = this.findViewById(R.id.browse_delete_show_image_activity);

        deleteLayout = findViewById(R.id.ll_bt_delete_hide_layout);
        btnAccessSystemPhoto = this.findViewById(R.id.bu_access_system_photo_show_image);

        // The adapter is built only when at least one path arrived. The listeners below and the
        // lifecycle methods call it directly.
        if (videoPaths != null && videoPaths.size() > 0) {
            videoAdapter = new VideoChildAdapter(this, videoPaths, gridView);
        }

        secretVideos = secretAlbumDao.getAllVideos();

        gridView.setAdapter(videoAdapter);

        // Recover and delete stay hidden until edit mode is switched on.
        recoverButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // Starts the background MediaStore scan that fills folderInfos before the user can press
        // the access button.
        loadVideos();

        editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Edit mode shows the action buttons and the grid checkboxes and hides the access
                // button; unchecking reverses each of these.
                if (isChecked) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    recoverButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    btnAccessSystemPhoto.setVisibility(View.GONE);
                    videoAdapter.setHideCheckbox(false);
                    videoAdapter.notifyDataSetChanged();
                    normalMode = !normalMode;

                } else {
                    recoverButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    btnAccessSystemPhoto.setVisibility(View.VISIBLE);
                    videoAdapter.setHideCheckbox(true);
                    videoAdapter.notifyDataSetChanged();
                    normalMode = !normalMode;
                }
            }
        });


        // Rescans MediaStore synchronously on the main thread. It then opens the videos of
        // folderInfos at index 0, whose order follows HashMap iteration, and any empty result
        // shows the same not-found toast.
        btnAccessSystemPhoto.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (folderInfos == null) {
                    Toast.makeText(ShowHideVideoActivity.this, getResources().getString(R.string.not_video), Toast.LENGTH_LONG).show();
                } else if (folderInfos != null & folderInfos.size() > 0) {
                    folderInfos.clear();
                    folderToVideos.clear();
                    scanVideoFiles();
                    if (folderToVideos.size() != 0) {
                        if (folderInfos.size() != 0) {
                            List<String> buckets = folderToVideos.get(folderInfos.get(0).getFolderName());
                            openFolderVideos(buckets);
                        } else {
                            Toast.makeText(ShowHideVideoActivity.this, getResources().getString(R.string.not_video), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ShowHideVideoActivity.this, getResources().getString(R.string.not_video), Toast.LENGTH_LONG).show();

                    }

                } else {
                    Toast.makeText(ShowHideVideoActivity.this, getResources().getString(R.string.not_video), Toast.LENGTH_LONG).show();
                }


            }
        });
        // Asks for confirmation, then deletes the selected hidden videos on a worker thread. The
        // dialog is created each time but shown only when something is selected.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
                        ShowHideVideoActivity.this);
                builder.setMessage(getResources().getString(R.string.photo_delete_photo_dialog));
                builder.setNegativeButton(getResources().getString(R.string.photo_cancel),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.photo_ensure),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                progressDialog = new ProgressDialog(ShowHideVideoActivity.this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(getResources().getString(R.string.photo_to_load));
                                // With an empty grid the spinner is never shown and no worker
                                // starts.
                                if (videoPaths.size() == 0 || videoPaths == null) {
                                    return;
                                }
                                progressDialog.show();

                                new Thread() {
                                    public void run() {
                                        // A copy, so the grid's list only changes on the main
                                        // thread (messageHandler).
                                        List<String> videoPaths = new ArrayList<String>(ShowHideVideoActivity.this.videoPaths);
                                        int count = 0;
                                        // Each removal shifts later items left by one, so count is
                                        // subtracted. For example, selected [1,3] in [a,b,c,d]
                                        // removes b, leaving [a,c,d], then 3-1=2 removes d.
                                        for (int i = 0; i < selectedPositions.size(); i++) {
                                            // A shifted index past the end stops the loop early
                                            // and posts the list as it stands.
                                            if (selectedPositions.get(i) - count > videoPaths.size() - 1) {
                                                messageHandler.obtainMessage(MSG_DONE, videoPaths).sendToTarget();
                                                return;
                                            }
                                            try {
                                                if (videoPaths.size() > 0 && videoPaths != null) {
                                                    // The hidden file is deleted before the record. If
                                                    // either call throws, the item stays in the list and
                                                    // count is not raised.
                                                    secretAlbumDao.deleteHiddenFile(videoPaths.get(selectedPositions.get(i)
                                                            - count), secretVideos);
                                                    secretAlbumDao.deleteRecord(videoPaths.get(selectedPositions.get(i)
                                                            - count), secretVideos);
                                                    videoPaths.remove(videoPaths.get(selectedPositions.get(i)
                                                            - count));
                                                    count++;
                                                    // Clears the shared check states for the remaining
                                                    // indexes, since the shifted items would otherwise
                                                    // inherit old ticks.
                                                    for (int n = 0; n < videoPaths.size(); n++) {
                                                        VideoChildAdapter.getCheckStates().put(n, false);
                                                    }
                                                    selectedCount--;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Hands the shortened copy to messageHandler, which
                                        // applies it to the grid and dismisses the spinner.
                                        messageHandler.obtainMessage(MSG_DONE, videoPaths).sendToTarget();
                                    }

                                }.start();
                            }
                        });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    dialog.show();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode, the tap toggles the cell's checkbox through the ViewHolder stored
                // as the view's tag. It mirrors the new state into the adapter's static check
                // states, adjusts selectedCount and the label, and rereads the sorted selection.
                if (!normalMode) {
                    VideoChildAdapter.ViewHolder holder = (VideoChildAdapter.ViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    VideoChildAdapter.getCheckStates().put(position, holder.checkBox.isChecked());
                    if (holder.checkBox.isChecked()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    if (selectedCount == 0) {
                        recoverButton.setText(getResources().getString(R.string.photo_hide_not));
                    } else {
                        // The label becomes the recover text followed by the count in parentheses,
                        // e.g. "(3)"; at zero the count is left off.
                        recoverButton.setText(getResources().getString(R.string.photo_hide_not) + "(" + selectedCount + ")");
                    }
                    selectedPositions = videoAdapter.getCheckedPositions();
                    Collections.sort(selectedPositions);
                } else {
                    // In normal mode the tapped position and the whole path list go to
                    // VideoActivity, whose result comes back through onActivityResult with request
                    // code 200.
                    Intent videoActivityIntent = new Intent(ShowHideVideoActivity.this, VideoActivity.class);
                    videoActivityIntent.putExtra("currentItem", position);

                    videoActivityIntent.putStringArrayListExtra("listData", (ArrayList<String>) videoPaths);
                    startActivityForResult(videoActivityIntent, 200);
                    overridePendingTransition(R.anim.photo_hide_in, R.anim.photo_hide_out);
                }
            }
        });

        recoverButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showRecoverDialog();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press closes the screen with the custom animation;
        // held-key repeats go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.photo_hide_recover_out, R.anim.photo_hide_recover_in);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the grid, then drops the old folder lists and starts a fresh background scan,
        // since device videos may have changed while the screen was stopped.
        videoAdapter.notifyDataSetChanged();
        // The old folder lists are dropped; scanVideoFiles swaps in a new map when it ends.
        if (folderToVideos != null & folderToVideos.size() > 0) {
            folderToVideos.clear();
        }
        loadVideos();
    }

    @Override
    protected void onResume() {
        // Redraws the grid each time the screen comes back to the foreground.
        videoAdapter.notifyDataSetChanged();

        super.onResume();
    }

    /**
     * Redraws the grid and sets the recover label from selectedCount. The handler calls it after
     * each batch finishes.
     */
    private void updateRecoverButton() {
        videoAdapter.notifyDataSetChanged();
        if (selectedCount == 0) {
            recoverButton.setText(getResources().getString(R.string.photo_hide_not));
        } else {
            recoverButton.setText(getResources().getString(R.string.photo_hide_not) + "(" + selectedCount + ")");
        }
    }


    /**
     * Runs on a worker thread started from the recover dialog and always ends by posting
     * MSG_REFRESH with its shortened copy of videoPaths, which dismisses the progress dialog. A
     * failed restore throws, so that video keeps its hidden file and stays.
     */
    private void recoverSelectedVideos() {
        // A copy, so the grid's list only changes on the main thread (messageHandler).
        List<String> videoPaths = new ArrayList<String>(this.videoPaths);
        // count is the number of items already removed, which shifts the remaining positions
        int count = 0;
        // Positions are ascending and count items are already gone. For example, selected [0,2] in
        // [a,b,c] restores a, leaving [b,c], then 2-1=1 picks c.
        for (int i = 0; i < selectedPositions.size(); i++) {
            // A shifted index past the end of the copy posts the list as it stands and skips the
            // final post below.
            if (selectedPositions.get(i) - count > videoPaths.size() - 1) {
                messageHandler.obtainMessage(MSG_REFRESH, videoPaths).sendToTarget();
                return;
            }
            try {
                if (videoPaths.size() > 0 && videoPaths != null) {
                    // Restore comes before removing the hidden file and the record, so a video is
                    // only cleared from hiding after its restore call returned.
                    secretAlbumDao.restoreVideo(videoPaths.get(selectedPositions
                            .get(i) - count), secretVideos);
                    secretAlbumDao.deleteHiddenFile(videoPaths.get(selectedPositions
                            .get(i) - count), secretVideos);
                    secretAlbumDao.deleteRecord(videoPaths.get(selectedPositions
                            .get(i) - count), secretVideos);

                    videoPaths
                            .remove(videoPaths.get(selectedPositions
                                    .get(i) - count));
                    count++;
                    // Resets the shared check states for the remaining indexes so the shifted
                    // items do not show old ticks.
                    for (int n = 0; n < videoPaths.size(); n++) {
                        VideoChildAdapter.getCheckStates().put(n,
                                false);
                    }
                    selectedCount--;
                } else {
                    // An emptied copy ends the loop; the final post then closes the screen through
                    // the handler.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        messageHandler.obtainMessage(MSG_REFRESH, videoPaths).sendToTarget();
    }


    /**
     * Needs mounted external storage; otherwise it shows a toast and leaves folderToVideos and
     * folderInfos as they were.
     */
    private void loadVideos() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                scanVideoFiles();
            }
        }).start();
    }


    /**
     * Queries every external-storage video in MediaStore and groups their DATA paths by parent
     * directory name. It runs on a worker thread from loadVideos and on the main thread from the
     * access button.
     */
    private void scanVideoFiles() {
        // Filled locally and swapped in at the end, so a scan on another thread never writes the
        // map this one fills or the one the button reads.
        HashMap<String, List<String>> folderToVideos = new HashMap<String, List<String>>();
        // Only DATA is read below; the other columns are fetched but unused.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);

        // With no rows, neither field is reassigned, so the previous scan's results stay in place.
        if (cursor.moveToFirst()) {
            do {
                String videoPath = cursor.getString(cursor.
                        getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Groups by the directory's name only, e.g. /sdcard/DCIM/Camera/v.mp4 goes under
                // "Camera".
                String aVideoFolder = new File(videoPath).getParentFile().getName();
                if (!folderToVideos.containsKey(aVideoFolder)) {
                    List<String> list = new ArrayList<String>();
                    list.add(videoPath);
                    folderToVideos.put(aVideoFolder, list);
                } else {
                    List<String> list = folderToVideos.get(aVideoFolder);
                    list.add(videoPath);
                }

            } while (cursor.moveToNext());
            // Both fields are assigned after the loop finishes, so readers never see a half-filled
            // map.
            this.folderInfos = buildFolderInfos(folderToVideos);
            this.folderToVideos = folderToVideos;

        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Same confirmation flow as delete, but the worker calls recoverSelectedVideos. The dialog is
     * shown only when a selection exists.
     */
    private void showRecoverDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
                ShowHideVideoActivity.this);
        builder.setMessage(getResources().getString(R.string.photo_recover_photo_dialog));
        builder.setNegativeButton(getResources().getString(R.string.photo_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.photo_ensure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog = new ProgressDialog(ShowHideVideoActivity.this);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(getResources().getString(R.string.photo_to_load));
                        // With an empty grid the spinner is never shown and no worker starts.
                        if (videoPaths.size() == 0 || videoPaths == null) {
                            return;
                        }
                        progressDialog.show();

                        new Thread() {
                            public void run() {
                                recoverSelectedVideos();
                            }
                        }.start();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        if (selectedPositions != null && selectedPositions.size() > 0) {
            dialog.show();
        }
    }


    /**
     * Closes this screen first. ShowVideoActivity is started only for a non-empty list, under the
     * same "data" extra this activity reads, so an empty list just closes the screen.
     */
    private void openFolderVideos(List<String> showImagePaths) {
        finish();
        Intent showVideoIntent = new Intent(ShowHideVideoActivity.this, ShowVideoActivity.class);

        if (showImagePaths != null && showImagePaths.size() > 0) {
            showVideoIntent.putStringArrayListExtra("data", (ArrayList<String>) showImagePaths);
            startActivity(showVideoIntent);
            overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        }
    }

    /**
     * Builds one VideoInfo per folder from the grouped map and returns null for an empty map.
     * Output order follows HashMap iteration, not folder name.
     */
    private List<VideoInfo> buildFolderInfos(HashMap<String, List<String>> folderToVideos) {
        if(folderToVideos.size() == 0){
            return null;
        }
        List<VideoInfo> infos = new ArrayList<>();

        for (Map.Entry<String, List<String>> entry : folderToVideos.entrySet()) {
            VideoInfo folder = new VideoInfo();
            String folderName = entry.getKey();
            List<String> videos = entry.getValue();

            folder.setFolderName(folderName);
            folder.setImageCounts(videos.size());
            // Each list starts with one path when its key is added in scanVideoFiles, so index 0
            // exists and becomes the folder's cover path.
            folder.setTopImagePath(videos.get(0));
            infos.add(folder);
        }

        return infos;
    }


}
