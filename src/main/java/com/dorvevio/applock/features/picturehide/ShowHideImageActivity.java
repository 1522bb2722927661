/*
 * Shows one folder's hidden pictures in a grid and lets the user restore or delete a selection of
 * them, or jump to the device's photo folders. The paths arrive in the "data" extra and fill
 * imagePaths, which backs the grid. Checking the edit box switches the grid from browse mode,
 * where a tap opens the pager screen, to select mode, where taps build the sorted
 * selectedPositions and the selectedCount label. A confirmed restore or delete runs SecretAlbumDAO
 * calls on a worker thread over a copy of imagePaths, then posts that copy to messageHandler,
 * which applies it on the main thread. Separately, a background MediaStore scan groups JPEG and
 * PNG files by folder for the access button.
 */
package com.dorvevio.applock.features.picturehide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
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
import com.dorvevio.applock.model.ImageBean;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowHideImageActivity extends FullscreenNeedPasswordActivity {
    private GridView gridView;
    private PictureSelectAdapter adapter;
    private Button recoverButton;
    private Button deleteButton;
    private CheckBox editCheckBox;

    /**
     * Keyed by folder name only, not the full directory, so paths from two directories with the
     * same last name share one list; scanImageFolders replaces the whole map when it ends.
     */
    protected HashMap<String, List<String>> folderImageMap = new HashMap<String, List<String>>();// 扫描拿到所有的图片文件夹
    /**
     * Starts as an empty list, so the access button reports no photos until a scan has filled it;
     * becomes null after a scan finds nothing.
     */
    private List<ImageBean> folderBeans = new ArrayList<ImageBean>();
    private ProgressDialog progressDialog;
    /**
     * Message codes for messageHandler; they must stay equal to the case labels 1 and 2 there.
     */
    public int refreshDoneWhat = 1;
    public int deleteDoneWhat = 2;
    private LinearLayout deleteLayout;
    private Button accessSystemPhotoButton;
    private List<String> imagePaths;
    /**
     * Positions of checked grid cells, sorted ascending by the grid click listener; the workers
     * depend on that order to shift indexes as they remove items.
     */
    private List<Integer> selectedPositions;
    /**
     * Raised and lowered by grid taps, lowered once per removed picture by the workers, and shown
     * in the recover button label.
     */
    private int selectedCount;
    /**
     * Receives the completion messages from the worker threads and does the view work on the main
     * thread, since the handler is created there. Cases 1 and 2 match refreshDoneWhat and
     * deleteDoneWhat. Both give the grid's list the worker's shortened copy (msg.obj), refresh
     * the grid and recover label, clear the selection, close the progress dialog, and leave the
     * screen once no pictures remain.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    imagePaths.clear();
                    imagePaths.addAll((List<String>) msg.obj);
                    adapter.notifyDataSetChanged();
                    updateRecoverButton();
                    if (selectedPositions != null && selectedPositions.size() > 0) {
                        selectedPositions.clear();
                    }
                    // Dismisses the spinner made by whichever confirmation dialog started the
                    // worker.
                    progressDialog.dismiss();
                    if (adapter.getCount() == 0) {
                        ShowHideImageActivity.this.finish();
                        ShowHideImageActivity.this.overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);
                    }
                    break;
                case 2:
                    imagePaths.clear();
                    imagePaths.addAll((List<String>) msg.obj);
                    adapter.notifyDataSetChanged();
                    updateRecoverButton();
                    if (selectedPositions != null && selectedPositions.size() > 0) {
                        selectedPositions.clear();
                    }
                    progressDialog.dismiss();
                    if (adapter.getCount() == 0) {
                        ShowHideImageActivity.this.finish();
                        ShowHideImageActivity.this.overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private SecretAlbumDAO secretAlbumDao;
    /**
     * Loaded once in onCreate and handed to every DAO call so the DAO can match a grid path to its
     * stored record.
     */
    private List<HashMap<String, String>> hiddenPhotoRecords;
    /**
     * True while the grid opens pictures on tap; false while taps select them.
     */
    private Boolean browseMode = true;

    /**
     * Handles the pager screen started by a browse-mode tap with code 200. Its "arrList" extra
     * replaces the grid's list, and a true "ImageActivity" flag finishes this screen as well. Any
     * exception while reading the result is only printed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 200:
                try {
                    ArrayList<String> returnedPaths = data.getStringArrayListExtra("arrList");
                    Bundle extras = data.getExtras();
                    boolean closeRequested = extras.getBoolean("ImageActivity");
                    if (closeRequested == true) {
                        ShowHideImageActivity.this.finish();
                        ShowHideImageActivity.this.overridePendingTransition(R.anim.photo_hide_recover_out,
                                R.anim.photo_hide_recover_in);
                    }
                    imagePaths.clear();// 移除之前所有数据
                    imagePaths.addAll(returnedPaths);
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);
        // Created before anything else here because the record list and both workers need it.
        secretAlbumDao = new SecretAlbumDAO(ShowHideImageActivity.this);
        // 返回
        ImageView returnImageView = this.findViewById(R.id.imageView_show_image_activity);
        returnImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowHideImageActivity.this.finish();
                ShowHideImageActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });

        gridView = this.findViewById(R.id.child_grid);
        Intent intent = this.getIntent();
        // Full paths of the hidden pictures to show.
        List<String> data = intent.getStringArrayListExtra("data");

        TextView blueTitle = this.findViewById(R.id.tv_image_activitytitle);
        imagePaths = new ArrayList<String>();
        if (data.size() > 0 && data != null) {
            for (int i = 0; i < data.size(); i++) {
                imagePaths.add(data.get(i));
            }
        }
        if (data.size() > 0 && data != null) {

            // The title is the parent folder name of the first path, e.g.
            // "/storage/x/Hidden/a.jpg" gives "Hidden".
            String path = data.get(0);

            File file = new File(path);
            String showData = file.getParentFile().getName();

            blueTitle.setText(showData);
        }
        editCheckBox = this.findViewById(R.id.btim_show_image_activity_edit);// 编辑按钮
        recoverButton = this.findViewById(R.id.bu_recover_hide_photo1);
        deleteButton = this.findViewById(R.id.browse_delete_show_image_activity);
        deleteLayout = this.findViewById(R.id.ll_bt_delete_hide_layout);

        accessSystemPhotoButton = this.findViewById(R.id.bu_access_system_photo_show_image);
        // The adapter is built only when at least one path was passed in.
        if (imagePaths != null && imagePaths.size() > 0) {
            adapter = new PictureSelectAdapter(ShowHideImageActivity.this, imagePaths, gridView);
        }
        hiddenPhotoRecords = secretAlbumDao.getAllPictures();// 隐藏图片路径

        gridView.setAdapter(adapter);
        // The screen opens in browse mode, matching browseMode's start value, so the select-mode
        // buttons stay hidden.
        recoverButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        // Runs in the background so folderBeans and folderImageMap are ready when the access
        // button is tapped.
        startLoadingImages();// 预先扫描图片
        // browseMode is flipped rather than set from isChecked, so it equals !isChecked only while
        // both start in step. Turning select mode on shows the adapter's check boxes and the
        // action buttons and hides the access button; turning it off reverses this.
        editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deleteLayout.setVisibility(View.VISIBLE);
                    recoverButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    accessSystemPhotoButton.setVisibility(View.GONE);
                    adapter.setCheckBoxHidden(false);
                    adapter.notifyDataSetChanged();
                    browseMode = !browseMode;
                } else {
                    recoverButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.GONE);
                    accessSystemPhotoButton.setVisibility(View.VISIBLE);
                    adapter.setCheckBoxHidden(true);
                    adapter.notifyDataSetChanged();
                    browseMode = !browseMode;
                }
            }
        });

        // 访问系统相册
        accessSystemPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // folderBeans is null when the last scan found no JPEG or PNG images.
                if ((folderBeans == null)) {
                    Toast.makeText(ShowHideImageActivity.this,
                            ShowHideImageActivity.this.getResources().getString(R.string.not_photo), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Rescans synchronously on this thread so the folder list is current, then opens
                // the system folder list when a first folder has photos.
                if ((folderBeans != null) & (folderBeans.size() > 0)) {
                    folderBeans.clear();
                    folderImageMap.clear();
                    scanImageFolders();// 重新扫描图片
                    // The rescan sets folderBeans to null when it finds nothing.
                    if (folderBeans == null) {
                        Toast.makeText(ShowHideImageActivity.this,
                                ShowHideImageActivity.this.getResources().getString(R.string.not_photo), Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // Takes the first folder in HashMap iteration order, which the map does not
                    // define. This local list shadows the grid's imagePaths.
                    List<String> imagePaths = folderImageMap.get(folderBeans.get(0).getFolderName());
                    openFolder(imagePaths);
                } else {
                    Toast.makeText(ShowHideImageActivity.this,
                            ShowHideImageActivity.this.getResources().getString(R.string.not_photo), Toast.LENGTH_LONG)
                            .show();
                }
            }

        });

        // 删除图片
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-cancelable confirmation dialog; cancel only closes it.
                CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(
                        ShowHideImageActivity.this);
                builder.setMessage(ShowHideImageActivity.this.getResources().getString(R.string.photo_delete_photo_dialog));

                builder.setNegativeButton(ShowHideImageActivity.this.getResources().getString(R.string.photo_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.setPositiveButton(ShowHideImageActivity.this.getResources().getString(R.string.photo_ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Not cancelable, so the user cannot act on the grid while the
                                // worker thread works on its copy of imagePaths.
                                progressDialog = new ProgressDialog(ShowHideImageActivity.this);
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(ShowHideImageActivity.this.getResources().getString(
                                        R.string.photo_to_load));
                                // Returns before the spinner is shown when the grid has no paths,
                                // so no worker starts.
                                if (imagePaths.size() == 0 && imagePaths != null) {
                                    return;
                                }
                                progressDialog.show();

                                new Thread() {
                                    @Override
                                    public void run() {
                                        // A copy, so the grid's list only changes on the main
                                        // thread (messageHandler).
                                        List<String> imagePaths = new ArrayList<String>(ShowHideImageActivity.this.imagePaths);
                                        // Counts pictures already removed from the copy. Each
                                        // removal shifts later items left by one, so a sorted
                                        // position minus num is its current index. Example:
                                        // positions [1, 3, 4] in six paths: remove index 1 (num
                                        // 1), then 3-1=2, then 4-2=2.
                                        int num = 0;
                                        for (int i = 0; i < selectedPositions.size(); i++) {

                                            // A position past the end of the shortened copy stops
                                            // the loop early and still reports the copy to the
                                            // handler.
                                            if ((selectedPositions.get(i) - num) > imagePaths.size() - 1) {
                                                messageHandler.obtainMessage(deleteDoneWhat, imagePaths).sendToTarget();
                                                return;
                                            }
                                            try {

                                                if (imagePaths != null && imagePaths.size() > 0) {

                                                    // Removes the hidden file first, then its record,
                                                    // both looked up by the same path; no restore step
                                                    // runs here, unlike recoverSelectedPhotos.
                                                    secretAlbumDao.deleteFilesFromList(
                                                            imagePaths.get(selectedPositions.get(i) - num),
                                                            hiddenPhotoRecords);
                                                    secretAlbumDao.deleteRecordsById(
                                                            imagePaths.get(selectedPositions.get(i) - num),
                                                            hiddenPhotoRecords);
                                                    // Dropped from the copy only after both DAO calls
                                                    // return; if either throws, num is not raised and
                                                    // the next position is still adjusted by the old
                                                    // count.
                                                    imagePaths.remove(imagePaths.get(selectedPositions.get(i) - num));
                                                    num++;
                                                    // Indexes have shifted, so every remaining cell's
                                                    // check state in the adapter's shared map is reset
                                                    // to unchecked.
                                                    for (int j = 0; j < imagePaths.size(); j++) {
                                                        PictureSelectAdapter.getCheckedStates().put(j, false);
                                                    }
                                                    selectedCount--;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Sends the shortened copy as case 2, deleteDoneWhat.
                                        messageHandler.obtainMessage(deleteDoneWhat, imagePaths).sendToTarget();
                                    }

                                }.start();
                            }
                        });
                Dialog deletePhotoDialog = builder.create();
                deletePhotoDialog.setCancelable(false);
                // With nothing selected the dialog is never shown, so the tap does nothing.
                if (selectedPositions != null && selectedPositions.size() > 0) {
                    deletePhotoDialog.show();
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a tap flips the cell's box, writes the new state into the
                // adapter's shared map at that position, and updates the count and label, e.g.
                // three checked gives the label plus "(3)".
                if (browseMode == false) {
                    PictureSelectAdapter.ViewHolder holder = (PictureSelectAdapter.ViewHolder) view.getTag();
                    holder.checkBox.toggle();
                    PictureSelectAdapter.getCheckedStates().put(position, holder.checkBox.isChecked());
                    if (holder.checkBox.isChecked()) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    if (selectedCount == 0) {
                        recoverButton.setText(ShowHideImageActivity.this.getResources().getString(R.string.photo_hide_not));
                    } else {
                        recoverButton.setText(ShowHideImageActivity.this.getResources().getString(R.string.photo_hide_not)
                                + "(" + selectedCount + ")");
                    }
                    // Rebuilt from the adapter after every tap, then sorted ascending as the
                    // workers' index shifting requires.
                    selectedPositions = adapter.getCheckedPositions();
                    Collections.sort(selectedPositions);
                } else {
                    // In browse mode the pager gets the tapped position and the full path list;
                    // its result comes back through onActivityResult with code 200.
                    Intent intent = new Intent(ShowHideImageActivity.this, ImageActivity.class);
                    intent.putExtra("currentItem", position);
                    intent.putStringArrayListExtra("listData", (ArrayList<String>) imagePaths);
                    startActivityForResult(intent, 200);
                    ShowHideImageActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        recoverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowHideImageActivity.this.showRecoverDialog();
            }
        });
    }

    //Back Button
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press closes the screen, with the hide/recover animation;
        // other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ShowHideImageActivity.this.finish();
            ShowHideImageActivity.this.overridePendingTransition(R.anim.photo_hide_recover_out,
                    R.anim.photo_hide_recover_in);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Coming back to this screen redraws the grid and starts a new folder scan, since photos may
     * have changed meanwhile.
     */
    protected void onRestart() {
        super.onRestart();
        adapter.notifyDataSetChanged();
        // The old folder lists are dropped; scanImageFolders swaps in a new map when it ends.
        if ((folderImageMap != null) & (folderImageMap.size() > 0)) {
            folderImageMap.clear();
        }
        startLoadingImages();// 重新扫描图片
    }

    
    protected void onResume() {
        // Redraws the grid before the activity resumes so cells match the current check states.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

    // 刷新列表并更新恢复按钮上的选中数量
    private void updateRecoverButton() {
        adapter.notifyDataSetChanged();
        // After a worker run, selectedCount has been lowered once per removed picture, so the
        // label shows what remains.
        if (selectedCount == 0) {
            recoverButton.setText(ShowHideImageActivity.this.getResources().getString(R.string.photo_hide_not));
        } else {
            recoverButton.setText(ShowHideImageActivity.this.getResources().getString(R.string.photo_hide_not) + "("
                    + selectedCount + ")");
        }
    }

    
    /**
     * Runs on a worker thread. For each selected picture, in sorted order, it calls
     * restorePicture, then deleteFilesFromList, then deleteRecordsById, then drops the path from
     * a copy of the grid's list. It ends with refreshDoneWhat, carrying that copy, in every case.
     * A failed restore throws, so that picture keeps its hidden file and stays.
     */
    private void recoverSelectedPhotos() {
        // A copy, so the grid's list only changes on the main thread (messageHandler).
        List<String> imagePaths = new ArrayList<String>(this.imagePaths);
        // Counts removed pictures; a selected position minus num is its index in the shrinking
        // copy, as in the delete worker.
        int num = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            // A position past the end of the copy ends the run early, still reporting the copy.
            if ((selectedPositions.get(i) - num) > imagePaths.size() - 1) {
                messageHandler.obtainMessage(refreshDoneWhat, imagePaths).sendToTarget();
                return;
            }
            try {
                if (imagePaths != null && imagePaths.size() > 0) {
                    // Restore comes first; if it throws, the next two calls are skipped and the
                    // picture stays in the copy and in storage.
                    secretAlbumDao.restorePicture(imagePaths.get(selectedPositions.get(i) - num), hiddenPhotoRecords);
                    secretAlbumDao.deleteFilesFromList(imagePaths.get(selectedPositions.get(i) - num), hiddenPhotoRecords);
                    secretAlbumDao.deleteRecordsById(imagePaths.get(selectedPositions.get(i) - num), hiddenPhotoRecords);
                    imagePaths.remove(imagePaths.get(selectedPositions.get(i) - num));
                    num++;
                    // Positions have shifted, so all remaining check states are reset to
                    // unchecked.
                    for (int j = 0; j < imagePaths.size(); j++) {
                        PictureSelectAdapter.getCheckedStates().put(j, false);
                    }
                    selectedCount--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        messageHandler.obtainMessage(refreshDoneWhat, imagePaths).sendToTarget();
    }

    private void startLoadingImages() {
        // Scans only when external storage is mounted; otherwise the user sees a toast and
        // folderBeans keeps its previous value.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
            return;
        }
        // A separate thread keeps the MediaStore query off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanImageFolders();
            }
        }).start();
    }

    
    /**
     * Queries MediaStore for JPEG and PNG images and groups their paths by parent folder name,
     * then builds folderBeans from the groups. It runs on a worker thread from startLoadingImages
     * and on the main thread from the access button.
     */
    private void scanImageFolders() {
        // Filled locally and swapped in at the end, so a scan on another thread never writes the
        // map this one fills or the one the access button reads.
        HashMap<String, List<String>> folderImageMap = new HashMap<String, List<String>>();
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = ShowHideImageActivity.this.getContentResolver();
        // Sorted by DATE_MODIFIED ascending, so each folder's list starts with its oldest-modified
        // image.
        Cursor cursor = contentResolver.query(imageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
        while (cursor.moveToNext()) {
            // The DATA column holds the image file's full path.
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File parentFile = new File(path).getParentFile();
            String folderName = parentFile.getName();
            // The first path for a folder opens a new list; later paths are appended, keeping the
            // query order.
            if (!folderImageMap.containsKey(folderName)) {
                List<String> list = new ArrayList<String>();
                list.add(path);
                folderImageMap.put(folderName, list);
            } else {
                List<String> list = folderImageMap.get(folderName);
                list.add(path);
            }
        }
        cursor.close();
        // folderBeans is set before the map; it becomes null when the query returned no rows.
        folderBeans = buildImageBeans(folderImageMap);
        this.folderImageMap = folderImageMap;
    }

   
    /**
     * Builds a non-cancelable confirmation dialog for restoring the selection. Confirming shows a
     * non-cancelable spinner and runs recoverSelectedPhotos on a new thread.
     */
    private void showRecoverDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(ShowHideImageActivity.this);
        builder.setMessage(ShowHideImageActivity.this.getResources().getString(R.string.photo_recover_photo_dialog));

        builder.setNegativeButton(ShowHideImageActivity.this.getResources().getString(R.string.photo_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(ShowHideImageActivity.this.getResources().getString(R.string.photo_ensure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog = new ProgressDialog(ShowHideImageActivity.this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle(ShowHideImageActivity.this.getResources().getString(R.string.photo_to_load));
                        // Returns before the spinner appears when the grid has no paths, so
                        // nothing runs.
                        if (imagePaths.size() == 0 && imagePaths != null) {
                            return;
                        }
                        progressDialog.show();

                        // The worker ends by posting refreshDoneWhat, which dismisses this
                        // spinner.
                        new Thread() {
                            @Override
                            public void run() {
                                recoverSelectedPhotos();
                            }
                        }.start();
                    }
                });
        Dialog deletePhotoDialog = builder.create();
        deletePhotoDialog.setCancelable(false);
        // Shown only when something is selected; otherwise the tap does nothing.
        if (selectedPositions != null && selectedPositions.size() > 0) {
            deletePhotoDialog.show();
        }
    }

    /**
     * This screen closes first. The folder list (SystemPhotoActivity, which opens a folder in
     * ShowImageActivity) opens only for a non-empty list, so an empty list just closes this one.
     */
    private void openFolder(List<String> list) {
        ShowHideImageActivity.this.finish();
        // The intent is built even for an empty list, but it is started only when the list has
        // paths.
        Intent intent = new Intent(ShowHideImageActivity.this, SystemPhotoActivity.class);
        if (list != null && list.size() > 0) {
            intent.putStringArrayListExtra("data", (ArrayList<String>) list);
            startActivity(intent);
            overridePendingTransition(R.anim.center_scale_in, R.anim.hold);
        }
    }

    // 组装分组界面GridView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中
    // 所以需要遍历HashMap将数据组装成List
    private List<ImageBean> buildImageBeans(HashMap<String, List<String>> folderImageMap) {
        if (folderImageMap.size() == 0) {
            return null;
        } else {
            List<ImageBean> list = new ArrayList<ImageBean>();
            Iterator<Map.Entry<String, List<String>>> it = folderImageMap.entrySet().iterator();
            while (it.hasNext()) {
                ImageBean imageBean = new ImageBean();
                Map.Entry<String, List<String>> entry = it.next();
                String key = entry.getKey();// 图片目录的名称
                List<String> value = entry.getValue();// 图片的路径
                imageBean.setFolderName(key);
                imageBean.setImageCounts(value.size());
                imageBean.setTopImagePath(value.get(0));
                list.add(imageBean);
            }
            return list;
        }

    }
}
