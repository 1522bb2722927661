/*
 * Screen that lists folders of hidden pictures in a grid, with a button that opens a folder of the
 * device's own photos. On each resume it clears its maps and lists, reads hidden-picture rows from
 * SecretAlbumDAO and groups their new paths by parent folder name on one thread, while a second
 * thread groups MediaStore JPEG and PNG paths the same way. The hidden-picture thread posts
 * handler message 1, and the handler then builds the AlbumAdapter and switches the empty-state
 * views. Tapping a folder passes its path list to ShowHideImageActivity. The system-photo button
 * picks a folder by a saved position and opens ShowImageActivity.
 */
package com.dorvevio.applock.features.picturehide;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.model.ImageBean;
import com.dorvevio.applock.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Show all picture folder  相册Fragment
 *
 */
@SuppressLint("HandlerLeak")
public class PictureHideFragment extends Fragment {
    protected GridView gridView;
    protected AlbumAdapter adapter;
    private Toast toast;
    protected SecretAlbumDAO dao;
    /**
     * Hidden-picture paths keyed by parent folder name. parseHiddenImages replaces the whole map,
     * and the grid click listener reads it to find a folder's list.
     */
    protected HashMap<String, List<String>> pathsByFolder = new HashMap<String, List<String>>();
    /**
     * The same grouping for MediaStore images. scanSystemImages replaces the whole map, and the
     * system-photo button reads it.
     */
    protected HashMap<String, List<String>> systemPathsByFolder = new HashMap<String, List<String>>();
    /**
     * Hidden folders in grid order. This is null when there are no hidden pictures, because
     * buildGroups returns null for an empty map.
     */
    protected List<ImageBean> groups = new ArrayList<ImageBean>();//save image folder
    /**
     * System folders in the order used to resolve the saved folder position, or null when the scan
     * found none.
     */
    private List<ImageBean> systemGroups = new ArrayList<ImageBean>();//save image folder
    private ImageView emptyImage;
    private ImageView uninstallCloseButton;
    private RelativeLayout uninstallTipLayout;
    private TextView exampleOneView;
    private TextView exampleTwoView;
    ImageBean imageBeanNew = new ImageBean();
    /**
     * Shows the hidden picture folders once they have been parsed (message 1).
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is the only message sent, and only parseHiddenImages sends it.
            if (msg.what == 1) {
                if (groups != null && groups.size() > 0) {
                    if (PrefsUtils.getBoolean2(PrefKeys.SHOW_UNINSTALL_TIP, true)) {
                        uninstallTipLayout.setVisibility(View.VISIBLE);
                    }
                    emptyImage.setVisibility(View.GONE);
                    exampleOneView.setVisibility(View.GONE);
                    exampleTwoView.setVisibility(View.GONE);
                    // A new adapter is made for each message so that it wraps the groups list the
                    // latest parse assigned, which replaces the one an earlier adapter held.
                    adapter = new AlbumAdapter(getActivity(), groups, gridView);//实例化一个AlbumAdapter
                    // Total of images over all hidden folders, stored in preferences. For example,
                    // folders of 3 and 5 images store 8.
                    int count = 0;
                    for (ImageBean imageBeanCount: groups){
                        count += imageBeanCount.getImageCounts();
                    }
                    PrefsUtils.putInt(PrefKeys.HIDDEN_PICTURE_COUNT, count);
                    gridView.setAdapter(adapter);//GrideView set AlbumAdapter
                    gridView.setVisibility(View.VISIBLE);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    exampleOneView.setVisibility(View.VISIBLE);
                    exampleTwoView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * The view is returned empty. onResume, which always follows, starts both loads on background
     * threads (loading here too would run two loads into the same maps at once), and the view is
     * filled when handler message 1 is processed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 实例化一个SecretAlbumDAO
        dao = new SecretAlbumDAO(getActivity());
        return inflater.inflate(R.layout.grid_item_view, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // groups is null after an empty parse, and adapter is null until a message 1 has been
        // handled, so the size check or the notify can throw. The catch lets onResume go on, and
        // both loads below replace the maps and lists anyway.
        try {
            if (pathsByFolder != null & pathsByFolder.size() > 0) {
                pathsByFolder.clear();
            }
            if (systemPathsByFolder != null & systemPathsByFolder.size() > 0) {
                systemPathsByFolder.clear();
            }
            if (groups.size() > 0 && groups != null) {
                groups.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The maps were just cleared, so both loads normally start on every resume. The DAO read
        // happens here on the main thread, and only the grouping moves to a background thread.
        if (pathsByFolder.size() == 0) {
            List<HashMap<String, String>> pictures = dao.getAllPictures();
            // load the hidden images
            loadHiddenImages(pictures);
        }
        if (systemPathsByFolder.size() == 0) {
            loadSystemImages();
        }
        // At this point groups is empty or null unless the background parse has already finished,
        // so this usually shows the empty state until message 1 arrives.
        if (groups != null && groups.size() > 0) {
            if (PrefsUtils.getBoolean2(PrefKeys.SHOW_UNINSTALL_TIP, true)) {
                uninstallTipLayout.setVisibility(View.VISIBLE);
            }
            emptyImage.setVisibility(View.GONE);
            exampleOneView.setVisibility(View.GONE);
            exampleTwoView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            exampleOneView.setVisibility(View.VISIBLE);
            exampleTwoView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyImage = view.findViewById(R.id.the_deafult_id);
        uninstallCloseButton = view.findViewById(R.id.iv_uninstall_close);
        uninstallTipLayout = view.findViewById(R.id.rl_uninstall_tip_layout);
        exampleOneView = view.findViewById(R.id.photo_hide_example_one);
        exampleTwoView = view.findViewById(R.id.photo_hide_example_two);
        gridView = view.findViewById(R.id.hidepicture_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes groups, which the adapter shows in the same order, and the
                // folder name is the key into pathsByFolder. A missing or empty list opens
                // nothing.
                List<String> item_list = pathsByFolder.get(groups.get(position).getFolderName());
                Intent toSelectItem = new Intent(getActivity().getApplicationContext(), ShowHideImageActivity.class);
                if (item_list != null && item_list.size() > 0) {
                    // The cast holds because parseHiddenImages builds every folder list as an
                    // ArrayList.
                    toSelectItem.putStringArrayListExtra("data", (ArrayList<String>) item_list);
                    startActivity(toSelectItem);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        Button systemPhotoBu = view.findViewById(R.id.bu_access_system_photo);
        systemPhotoBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // systemGroups is null after a scan that found no folders.
                if (systemGroups == null) {
                    showToast(getResources().getString(R.string.not_photo));
                    return;
                }
                List<String> system_list;
                if (systemPathsByFolder.size() == 0) {
                    showToast(getResources().getString(R.string.not_photo));
                } else {
                    if (systemGroups.size() != 0) {
                        // The position is read from preferences with a default of 0. A saved
                        // position past the end, such as 5 when only 3 folders exist, falls back
                        // to folder 0.
                        int photoPosition = PrefsUtils.getInt2(PrefKeys.SYSTEM_FOLDER_POSITION, 0);
                        if (systemGroups.size() > photoPosition) {
                            system_list = systemPathsByFolder.get(systemGroups.get(photoPosition).getFolderName());
                        } else {
                            system_list = systemPathsByFolder.get(systemGroups.get(0).getFolderName());
                        }

                        if (system_list != null && system_list.size() > 0) {
                            openShowImage(system_list);
                        } else {
                            showToast(getResources().getString(R.string.not_photo));
                        }
                    } else {
                        showToast(getResources().getString(R.string.not_photo));
                    }

                }

            }
        });

        uninstallCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismissal is stored so the tip stays hidden on later resumes and later
                // messages.
                PrefsUtils.putBoolean(PrefKeys.SHOW_UNINSTALL_TIP, false);
                uninstallTipLayout.setVisibility(View.GONE);
            }
        });

        // Sets the empty or filled state for a newly created view while groups may still hold
        // folders from an earlier load.
        if (groups != null && groups.size() > 0) {
            if (PrefsUtils.getBoolean2(PrefKeys.SHOW_UNINSTALL_TIP, true)) {
                uninstallTipLayout.setVisibility(View.VISIBLE);
            }
            emptyImage.setVisibility(View.GONE);
            exampleOneView.setVisibility(View.GONE);
            exampleTwoView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            exampleOneView.setVisibility(View.VISIBLE);
            exampleTwoView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Same launch as the hidden-folder click, but into ShowImageActivity. The cast relies on
     * scanSystemImages building every list as an ArrayList.
     */
    private void openShowImage(List<String> item_list) {
        Intent toSelectItem = new Intent(getActivity().getApplicationContext(), ShowImageActivity.class);
        if (item_list != null && item_list.size() > 0) {
            toSelectItem.putStringArrayListExtra("data", (ArrayList<String>) item_list);
            startActivity(toSelectItem);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    // 对list中的照片路径数据进行分类，放到不同的集合中去
    private void parseHiddenImages(List<HashMap<String, String>> secret_image) {
        // Runs on the loader thread. Only the "newpath" entry of each row is used, filed under its
        // parent directory's name; "a/Trip/1.jpg" goes under "Trip". Then groups is rebuilt and
        // message 1 is posted.
        // Filled locally and swapped in at the end, so a parse still running from an earlier
        // resume never writes the map this one fills.
        HashMap<String, List<String>> pathsByFolder = new HashMap<String, List<String>>();
        HashMap<String, String> image;
        String folderName;
        if (secret_image.size() > 0 && secret_image != null) {
            for (int j = 0; j < secret_image.size(); j++) {
                image = secret_image.get(j);
                for (String key : image.keySet()) {
                    String path = image.get(key);
                    if (key.equals("newpath")) {
                        imageBeanNew.newpath = path;
                        File dir = new File(path).getParentFile();
                        folderName = dir.getName();
                        // Paths keep the order of the DAO rows, so the first path filed under a
                        // folder becomes that folder's top image in buildGroups.
                        if (!pathsByFolder.containsKey(folderName)) {
                            List<String> list = new ArrayList<String>();
                            list.add(path);
                            pathsByFolder.put(folderName, list);
                        } else {
                            pathsByFolder.get(folderName).add(path);
                        }
                    }
                }
            }
        }

        // 对数据进行重新分类整理
        this.groups = buildGroups(pathsByFolder);
        this.pathsByFolder = pathsByFolder;
        // 发送Handler消息，在主线程中刷新界面
        handler.sendEmptyMessage(1);
    }

    /**
     * Keeps a single toast and cancels the one showing before making a new one, so repeated taps
     * do not queue several messages.
     */
    public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        } else {
            toast.cancel();
            toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /**
     * Each call starts a new thread. The caller has already read the rows, so only the grouping
     * runs here.
     */
    protected void loadHiddenImages(final List<HashMap<String, String>> secret_image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseHiddenImages(secret_image);
            }
        }).start();
    }

    /**
     * Turns a folder map into one ImageBean per key, holding the folder name, the path count and
     * the first path as the top image. It returns null rather than an empty list for an empty map,
     * which callers treat as no folders. The do-while may call next before hasNext because the
     * empty case has already returned. The order follows HashMap iteration, not insertion order.
     */
    private List<ImageBean> buildGroups(HashMap<String, List<String>> pathsByFolder) {

        if (pathsByFolder.size() == 0) return null;

        List<ImageBean> tempGroups = new ArrayList<ImageBean>(); // 返回值

        Iterator<Map.Entry<String, List<String>>> it = pathsByFolder.entrySet().iterator();

        List<String> keys = new ArrayList<String>();

        do {
            keys.add(it.next().getKey());
        } while (it.hasNext());

        for (int i = 0; i < keys.size(); i++) {
            ImageBean group = new ImageBean();
            String folderName = keys.get(i);
            List<String> paths = pathsByFolder.get(folderName);
            group.setFolderName(folderName);

            // Every list these maps hold is created with one path already in it, so get(0) finds
            // an element.
            if (paths != null) {
                group.setImageCounts(paths.size());
                group.setTopImagePath(paths.get(0));
            }
            tempGroups.add(group);
        }

        return tempGroups;
    }

    /**
     * Queries MediaStore for JPEG and PNG images sorted by DATE_MODIFIED, which with no direction
     * sorts ascending, so each folder's top image is its oldest. It groups the file paths by
     * parent folder name like parseHiddenImages, but posts nothing to the handler, so the result
     * is only read when the system-photo button is pressed.
     */
    private void scanSystemImages() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getActivity().getApplicationContext().getContentResolver();
        // Filled locally and swapped in at the end, so a scan still running from an earlier
        // resume never writes the map this one fills or the one the button reads.
        HashMap<String, List<String>> systemPathsByFolder = new HashMap<String, List<String>>();
        Cursor mCursor = contentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

        // A null cursor returns before the swap, so the map cleared in onResume stays empty and
        // the button reports no photos.
        if (mCursor == null) {
            return;
        }

        while (mCursor.moveToNext()) {
            // DATA holds the file path, and rows without one are skipped.
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

            if (TextUtils.isEmpty(path)) continue;

            File parentFile = new File(path).getParentFile();
            // parent file of file named 文件夹名字
            String folderName = parentFile.getName();
            // A file directly under the root has an empty parent name, as "/a.jpg" does, and such
            // images are left out.
            if (TextUtils.isEmpty(folderName)) continue;

            if (!systemPathsByFolder.containsKey(folderName)) {
                List<String> paths = new ArrayList<String>();
                paths.add(path);
                systemPathsByFolder.put(folderName, paths);
            } else {
                if (systemPathsByFolder.get(folderName) != null) {
                    try {
                        systemPathsByFolder.get(folderName).add(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        mCursor.close();
        // Set before the map is swapped in. The button tests the map's size first, so it reports
        // no photos until the new map is in place too.
        systemGroups = buildGroups(systemPathsByFolder);
        this.systemPathsByFolder = systemPathsByFolder;
    }

    private void loadSystemImages() {
        // Without mounted external storage no scan starts, the system map stays empty and a short
        // toast says why.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // get system image
                    scanSystemImages();
                }
            }).start();
        }
    }
}
