/*
 * Shows the videos of one folder in a checkable grid, lets the user pick some or all of them, and
 * hides the picked ones through SecretAlbumVideoDAO; a drop-down list switches to another folder
 * of the device's video library. The grid's list starts from the path list in the launching intent
 * and is reloaded by refreshVideoGrid whenever currentPaths changes. Grid taps and the select-all
 * button write into the adapter's shared check-state map and keep selectedCount and the sorted
 * selectedPositions in step with it. Hiding runs on a worker thread over a copy of videoPaths and
 * hands the shortened copy to the main-thread handler, which redraws the grid and closes the
 * activity once the grid is empty. The folder list comes from a MediaStore scan on another thread,
 * which the popup waits for before grouping its paths.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.model.VideoInfo;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowVideoActivity extends FullscreenNeedPasswordActivity {


    /**
     * Wires every control before the first refreshVideoGrid call, so the grid, title and hide
     * button exist when the first folder is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_system_image_activity);
        videoDao = new SecretAlbumVideoDAO(this);
        videoGrid = findViewById(R.id.child_grid1);
        // The launching intent must carry a string list under "data", because refreshVideoGrid
        // calls size() on it without a null check coming first.
        currentPaths = getIntent().getStringArrayListExtra("data");
        titleText = findViewById(R.id.tv_image_activitytitle1);
        ImageView back = findViewById(R.id.imageView_show_image_activity1);
        folderSwitchLayout = findViewById(R.id.rl_pull_system_list);
        anchorLayout = findViewById(R.id.re_show_image_activity_reid1);
        // The back arrow does the same as the hardware back key in onKeyDown: finish, drop the
        // cached folder groups, and slide out to the right.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowVideoActivity.this.finish();
                folderPathMap.clear();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        // Created once here; refreshVideoGrid and the handler clear and refill this same list
        // object rather than replacing it.
        videoPaths = new ArrayList<String>();
        selectAllButton = findViewById(R.id.bu_recover_hide_photo2);
        hideButton = findViewById(R.id.browse_delete_show_image_activity1);
        folderSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the popup is up the tap does nothing; the popup's dismiss listener sets
                // the flag back to false.
                if(folderPopupShowing){

                }else {
                    showFolderPopup(anchorLayout);
                }
            }
        });

        // Select-all toggles on allSelected: one press checks every position, the next press
        // unchecks them all.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checked positions are counted down, so with 5 videos all checked the count
                // goes from 5 to 0.
                if (allSelected == true) {
                    for (int i = 0; i < videoPaths.size(); i++) {
                        if (VideoChildAdapter.getCheckStates().get(i)) {
                            VideoChildAdapter.getCheckStates().put(i, false);
                            selectedCount--;
                        }
                    }
                    selectedPositions.clear();
                    refreshSelectionUi();

                    allSelected = !allSelected;
                } else {
                    for (int i = 0; i < videoPaths.size(); i++) {
                        VideoChildAdapter.getCheckStates().put(i, true);
                        // The checked list is re-read from the adapter on each pass; only the read
                        // after the last put holds every position, and sorting keeps it ascending
                        // for the hide worker's shifting index.
                        selectedPositions = videoAdapter.getCheckedPositions();
                        Collections.sort(selectedPositions);
                    }
                    selectedCount = videoPaths.size();
                    refreshSelectionUi();
                    allSelected = !allSelected;

                }
            }
        });

        // Asks for confirmation and, on confirm, hides the checked videos in the background.
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
                        ShowVideoActivity.this);
                builder.setMessage(ShowVideoActivity.this.getResources().getString(R.string.photo_hide_isif_dialog_title));
                // The positive slot carries the cancel text and only closes the dialog; the
                // confirm text sits on the negative slot, which runs the hide.
                builder.setPositiveButton(ShowVideoActivity.this.getResources().getString(R.string.photo_cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(ShowVideoActivity.this.getResources().getString(R.string.photo_ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // A new non-cancelable spinner is built on each confirm; the
                                // handler dismisses it when the worker reports back.
                                progressDialog = new ProgressDialog(ShowVideoActivity.this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(getResources().getString(R.string.photo_to_load));
                                // With nothing in the grid the dialog is already closed and
                                // neither the spinner nor the worker starts.
                                if (videoPaths.size() == 0 && videoPaths != null) {
                                    return;
                                }
                                progressDialog.show();
                                Thread hideThread = new Thread() {

                                    public void run() {
                                        // A copy, so the grid's list only changes on the main
                                        // thread (handler).
                                        List<String> videoPaths = new ArrayList<String>(ShowVideoActivity.this.videoPaths);

                                        // Each removal shifts the later positions down by one
                                        int tmpPosition = 0;
                                        // selectedPositions holds original grid positions in
                                        // ascending order; subtracting the number already removed
                                        // maps them into the shrinking copy. Example: positions
                                        // [1, 3] over [a, b, c, d] remove b at 1, leaving [a, c,
                                        // d], then 3 - 1 = 2 picks d.
                                        for (int i = 0; i < selectedPositions.size(); i++) {

                                            // If a shifted position falls past the end of the
                                            // copy, the worker stops and reports the list as it is
                                            // so far, so the handler still runs and closes the
                                            // spinner.
                                            if (selectedPositions.get(i) - tmpPosition > videoPaths.size() - 1) {

                                                handler.obtainMessage(updateMessageId, videoPaths).sendToTarget();
                                                return;
                                            }
                                            try {
                                                if ((videoPaths.size() > 0) && (videoPaths != null)) {
                                                    // videoRecords is filled by the background query
                                                    // that refreshVideoGrid starts, so it comes from
                                                    // the last folder load.
                                                    // A failed hide leaves the original's media row
                                                    // (and so the file) in place.
                                                    if (videoDao.hideVideo(videoPaths.get(selectedPositions.get(i) - tmpPosition), videoRecords)) {
                                                        videoDao.refreshMediaScan(videoPaths.get(selectedPositions.get(i) - tmpPosition));
                                                    }

                                                    // The path leaves the copy whether or not the hide
                                                    // succeeded, so it disappears from the grid either
                                                    // way.
                                                    videoPaths.remove(videoPaths.get(selectedPositions.get(i) - tmpPosition));

                                                    tmpPosition++;
                                                    // Each removal clears the check state for every
                                                    // index of the remaining copy, so after the handler
                                                    // swaps the list in, those cells show unchecked.
                                                    for (int j = 0;j < videoPaths.size(); j++) {

                                                        VideoChildAdapter.getCheckStates().put(j,false);


                                                    }
                                                    // Counts down once per removed video; the handler's
                                                    // refreshSelectionUi then shows the new count on the
                                                    // button.
                                                    selectedCount--;
                                                }
                                            } catch (Exception e) {
                                                // An exception on one path is printed and the loop
                                                // moves to the next selected position without
                                                // advancing tmpPosition.
                                                e.printStackTrace();
                                            }
                                        }
                                        // Message code 1 (updateMessageId) is the only one the
                                        // handler acts on; obj carries the shortened copy.
                                        handler.obtainMessage(updateMessageId, videoPaths).sendToTarget();
                                    }
                                };
                                hideThread.start();
                            }

                        });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                // The confirmation opens only when at least one position is selected; with none
                // the tap does nothing.
                if (selectedPositions == null || selectedPositions.size() <= 0) {

                } else {
                    dialog.show();
                }
            }
        });

        // Tapping a cell flips its checkbox through the ViewHolder kept in the view's tag, records
        // the new state in the shared check map by grid position, and moves selectedCount by one.
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoChildAdapter.ViewHolder holder = (VideoChildAdapter.ViewHolder) view
                        .getTag();
                holder.checkBox.toggle();
                VideoChildAdapter.getCheckStates().put(position,
                        holder.checkBox.isChecked());

                if (holder.checkBox.isChecked() == true) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                // Zero shows the bare label; otherwise the count is appended, so three checked
                // videos give the label followed by (3).
                if (selectedCount == 0) {

                    hideButton.setText(getResources().getString(R.string.photo_hide_button));
                } else {
                    hideButton.setText(getResources().getString(R.string.photo_hide_button) + "(" + selectedCount + ")");
                }
                // Re-reading and sorting after every tap keeps selectedPositions ascending, which
                // the hide worker's offset arithmetic depends on.
                selectedPositions = videoAdapter.getCheckedPositions();
                Collections.sort(selectedPositions);

            }
        });
        refreshVideoGrid();
    }
    /**
     * Only the first back-key event is consumed; held-key repeats and other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ShowVideoActivity.this.finish();
            folderPathMap.clear();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Reloads the grid from currentPaths and resets the selection. It also starts the
     * background query of the video table whose records the hide step passes to the DAO.
     */
    private void refreshVideoGrid() {
        videoPaths.clear();
        selectedCount = 0;
        // The previous folder's checked positions and select-all state go too.
        if (selectedPositions != null) {
            selectedPositions.clear();
        }
        allSelected = false;

        // The query runs on its own thread and refreshVideoGrid does not wait for it; the grid
        // below is filled from currentPaths alone.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                videoRecords = queryVideoRecords();
                try {
                    // The pause comes after the assignment and nothing waits on this thread, so it
                    // only keeps the thread alive for another 300 ms.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        // Paths are copied one by one into videoPaths, keeping the same list object.
        if (currentPaths.size() > 0 && currentPaths != null) {
            for (int i = 0; i < currentPaths.size(); i++) {
                videoPaths.add(currentPaths.get(i));
            }
            if (currentPaths.size() > 0 && currentPaths != null) {
                // The title is the name of the first path's parent directory, so
                // /storage/emulated/0/DCIM/Camera/a.mp4 gives Camera.
                String path = currentPaths.get(0);

                File file = new File(path);
                String parentName = file.getParentFile().getName();
                titleText.setText(parentName);
            }
        }
        if (videoPaths != null && videoPaths.size() > 0) {
            // A fresh adapter is built only when there is something to show; an empty list leaves
            // the previous adapter on the grid.
            videoAdapter = new VideoChildAdapter(ShowVideoActivity.this, videoPaths, videoGrid);
            videoGrid.setAdapter(videoAdapter);
            videoAdapter.setHideCheckbox(false);
            videoAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Redraws the grid from the shared check map and writes the count onto the hide button the
     * same way the grid tap handler does; videoAdapter must already exist.
     */
    private void refreshSelectionUi() {
        videoAdapter.notifyDataSetChanged();
        if (selectedCount == 0) {
            hideButton.setText(getResources().getString(R.string.photo_hide_button));
        } else {
            hideButton.setText(getResources().getString(R.string.photo_hide_button) + "(" + selectedCount + ")");
        }
    }

    /**
     * Fills folderPathMap from the device's video table on scanThread; it only adds, so callers
     * clear the map first.
     */
    private void scanVideoFolders() {
        String status = Environment.getExternalStorageState();
        // Without mounted external storage a toast is shown and no new thread starts, so the
        // popup's join has no new scan to wait for.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(
                    this, getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The query selects id, path, title, MIME type and display name, though only the
                // path is read below.
                String[] proj = {MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.ImageColumns.MIME_TYPE,
                        MediaStore.Images.ImageColumns.DISPLAY_NAME,
                };
                Cursor mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        proj, null, null, null);
                // Rows are walked from first to last; an empty table skips the loop and leaves the
                // map empty.
                if (mCursor.moveToFirst()) {

                    do {
                        String path = mCursor.getString(mCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                        File videoFile = new File(path);
                        // Only the parent's last path segment is kept, so /a/Camera and /b/Camera
                        // fall under one key and one list.
                        String parentName = videoFile.getParentFile().getName();

                        // Group video paths by their parent folder name
                        if (!folderPathMap.containsKey(parentName)) {
                            // A new key gets a list already holding its first path, so every list
                            // in the map has at least one element, which buildFolderInfos uses for
                            // the cover path.
                            List<String> imagePaths = new ArrayList<String>();
                            imagePaths.add(path);
                            folderPathMap.put(parentName, imagePaths);
                        } else {
                            List<String> imagePaths = folderPathMap.get(parentName);
                            imagePaths.add(path);
                        }
                    } while (mCursor.moveToNext());
                }
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        });
        scanThread.start();

    }
    /**
     * Inflates the popup's layout and finds its list; the PopupWindow itself is made in
     * showFolderList.
     */
    private void initFolderPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.group_list_camera_title, null);
        folderListView = popupView.findViewById(R.id.group_list_camera_title_listview);

    }

    /**
     * Message code the hide worker sends; handleMessage compares msg.what with the literal 1 this
     * field holds.
     */
    public int updateMessageId = 1;
    /**
     * Created on the main thread, so its messages run there and may touch the grid and other
     * views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs after the hide worker finishes: gives the grid's list the worker's shortened
            // copy (msg.obj), refreshes the grid and label, clears the selection, and closes the
            // activity once no videos are left.
            if (msg.what == 1) {
                videoPaths.clear();
                videoPaths.addAll((List<String>) msg.obj);
                videoAdapter.notifyDataSetChanged();
                refreshSelectionUi();
                // Clearing here makes the next hide start from an empty selection.
                if (selectedPositions == null || selectedPositions.size() <= 0) {

                } else {
                    selectedPositions.clear();
                }
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached, for example after the activity went away; that case is only
                    // logged.
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {

                    FirebaseLogUtils.logEvent2("Test--mypDialog" + "-ShowVideoActivity");
                }
                // An empty grid after hiding closes the activity the same way as the back key.
                if (videoAdapter.getCount() == 0) {
                    ShowVideoActivity.this.finish();
                    folderPathMap.clear();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
            }
        }
    };

    /**
     * Reads every row of the external video table into maps keyed imageID, imageName and data (the
     * file path); the hide step passes this list to the DAO. It is called off the main thread from
     * refreshVideoGrid.
     */
    private List<HashMap<String, String>> queryVideoRecords(){
        String[] proj = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
        };
        Cursor mCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        // An empty table returns an empty list, not null.
        List<HashMap<String, String>> hashMapList = new ArrayList<HashMap<String, String>>();
        if (mCursor.moveToFirst()) {
            do {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("imageID", mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media._ID)));
                hashMap.put("imageName", mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)));
                hashMap.put("data", mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

                hashMapList.add(hashMap);
                // Each row's MIME type and path are also written to the log.
                Log.i("VideoQuery", "cursor:: MIME_TYPE :" + mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)));

                Log.i("VideoQuery", "cursor:: DATA \uff1a" + mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));

            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return hashMapList;
    }

    /**
     * Fills the folder list from folderPathMap and wraps popupView in a new PopupWindow on every
     * call, as wide as its parent and as tall as its content.
     */
    private void showFolderList() {
        // Called from the main thread, runOnUiThread runs this at once, so the main thread waits
        // until the scan thread has filled folderPathMap, and the list shows every folder.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (scanThread != null) {
                        scanThread.join();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        folders = buildFolderInfos(folderPathMap);
        // buildFolderInfos returns null for an empty map, so with no videos the list keeps
        // whatever adapter it had before, or none.
        if (folders != null && folders.size() > 0) {
            folderAdapter = new VideoFolderAdapter(ShowVideoActivity.this, folders);
            folderListView.setAdapter(folderAdapter);
        }

        popupWindow = new PopupWindow(popupView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Order matters: the map is cleared before the scan refills it, the popup view must exist
     * before showFolderList uses folderListView, and showFolderList must run before showPopupAt
     * because it creates the PopupWindow shown there.
     */
    private void showFolderPopup(View anchorLayout) {
        folderPopupShowing = true;
        folderPathMap.clear();
        scanVideoFolders();
        // initFolderPopup runs only until the first PopupWindow exists, so popupView and its list
        // are reused afterwards.
        if (popupWindow == null) {
            initFolderPopup();
        }
        showFolderList();
        showPopupAt(anchorLayout);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen folder's path list is taken before the map is cleared; clearing drops
                // the map's entries but not this list object, which becomes currentPaths.
                currentPaths = folderPathMap.get(folders.get(position).getFolderName());
                // The stored index is the row in folders, whose order follows the HashMap's
                // iteration order, not the folder name.
                PrefsUtils.putInt(PrefKeys.VIDEO_FOLDER_POSITION, position);
                folderPathMap.clear();
                refreshVideoGrid();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

            }
        });
    }
    /**
     * Turns each folder group into a VideoInfo with its name, number of videos and first path as
     * cover; an empty map gives null rather than an empty list.
     */
    private List<VideoInfo> buildFolderInfos(HashMap<String, List<String>> folderPathMap) {
        if (folderPathMap.size() == 0) {
            return null;
        }

        List<VideoInfo> folders = new ArrayList<VideoInfo>();
        for (Map.Entry<String, List<String>> entry : folderPathMap.entrySet()) {
            VideoInfo folder = new VideoInfo();
            String folderName = entry.getKey();
            List<String> imagePaths = entry.getValue();
            folder.setFolderName(folderName);
            folder.setImageCounts(imagePaths.size());
            folder.setTopImagePath(imagePaths.get(0));
            folders.add(folder);
        }

        return folders;
    }
    /**
     * Dims the activity, shows the popup below the anchor, and undoes the dim when the popup
     * closes.
     */
    private void showPopupAt(View anchorLayout) {

        // Dim the activity while the folder list is shown
        WindowManager.LayoutParams params = ShowVideoActivity.this.getWindow().getAttributes();
        params.alpha = 0.7f;
        ShowVideoActivity.this.getWindow().setAttributes(params);
        // Focusable and outside-touchable, so a tap outside or the back key closes it and fires
        // the dismiss listener below.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // The x offset is half the screen width minus half the popup's width. The width here is
        // the MATCH_PARENT constant -1 given to the constructor, and -1 / 2 truncates to 0 in
        // Java, so on a 1080-pixel-wide screen the offset is 540.
        int position = (screenWidth / 2) - (popupWindow.getWidth() / 2);
        popupWindow.showAsDropDown(anchorLayout, position, 0);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = ShowVideoActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                ShowVideoActivity.this.getWindow().setAttributes(params);
                // Clearing the flag lets the next tap on the folder bar open the popup again.
                folderPopupShowing = false;
            }
        });
    }
    private TextView titleText;
    private GridView videoGrid;
    private VideoChildAdapter videoAdapter;
    /**
     * Paths of the folder on display: the intent's list at start, later a list taken from
     * folderPathMap.
     */
    private List<String> currentPaths;
    private View popupView;
    private PopupWindow popupWindow;
    private RelativeLayout folderSwitchLayout;
    private RelativeLayout anchorLayout;
    private ListView folderListView;
    private VideoFolderAdapter folderAdapter;
    /**
     * Number of checked cells, kept by hand alongside the adapter's check map.
     */
    private int selectedCount;
    /**
     * Folder name to its video paths, filled by the scan thread and read after the join; cleared
     * on each popup open, on folder choice and when the activity closes.
     */
    private HashMap<String, List<String>> folderPathMap = new HashMap<String, List<String>>();
    /**
     * The list the grid shows; only the main thread changes it, since the hide worker works on its
     * own copy.
     */
    private List<String> videoPaths;
    private List<VideoInfo> folders = new ArrayList<VideoInfo>();
    private SecretAlbumVideoDAO videoDao;
    /**
     * Checked grid positions in ascending order; null until the first tap or select-all.
     */
    private List<Integer> selectedPositions;
    private Button selectAllButton;
    private Button hideButton;
    /**
     * Rows of the video table from the last queryVideoRecords run, written by that background
     * thread.
     */
    private List<HashMap<String, String>> videoRecords;
    private ProgressDialog progressDialog;
    private WindowManager windowManager;
    /**
     * True after select-all has checked everything, so the next press unchecks.
     */
    private boolean allSelected = false;
    /**
     * Set when the folder popup opens and cleared by its dismiss listener.
     */
    private boolean folderPopupShowing = false;
    /** The thread filling folderPathMap for the popup; the popup waits for it. */
    private Thread scanThread;
}
