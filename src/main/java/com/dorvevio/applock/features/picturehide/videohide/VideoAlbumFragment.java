/*
 * Shows hidden videos grouped by folder in a grid and lets the user open a group or jump to the
 * device's own videos. Each resume clears the maps and lists, reads the hidden records from the
 * DAO, and groups them by parent folder name on a worker thread. When that is done it posts
 * message 1 to refreshHandler, which builds the grid adapter on the main thread. A second thread
 * queries MediaStore for all videos into mediaFolderMap and mediaFolders, grouped the same way.
 * The add button runs that query again before opening one folder's paths. Both groupings go
 * through buildFolderInfos, which turns a folder-to-paths map into VideoInfo entries.
 */
package com.dorvevio.applock.features.picturehide.videohide;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.model.VideoInfo;
import com.dorvevio.applock.utils.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class VideoAlbumFragment extends Fragment {
   
    /**
     * Folder name to the list of hidden video paths in it; rebuilt by processHiddenVideos and read
     * by the grid's click listener.
     */
    protected HashMap<String, List<String>> hiddenFolderMap = new HashMap<String, List<String>>();
    /**
     * Folder name to the video paths MediaStore reports in it; replaced by queryMediaVideos and
     * read by the add button.
     */
    protected HashMap<String, List<String>> mediaFolderMap = new HashMap<String, List<String>>();
    
    /**
     * One VideoInfo per key of hiddenFolderMap, in the same order as the grid adapter, so a grid
     * position indexes this list.
     */
    protected List<VideoInfo> hiddenFolders = new ArrayList<>();
    private List<VideoInfo> mediaFolders = new ArrayList<>();
    
    /**
     * Its newpath ends up holding the last "newpath" seen by processHiddenVideos.
     */
    VideoInfo currentVideo = new VideoInfo();
    
    protected GridView videoGrid;
    protected VideoGroupAdapter albumAdapter;
    
    private Toast toast;
    protected SecretAlbumVideoDAO dao;
    
    private ImageView emptyImage;
    private TextView emptyTextOne;
    private TextView emptyTextTwo;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dao = new SecretAlbumVideoDAO(getActivity().getApplicationContext());
        
        // onResume, which always follows, starts both loads on worker threads; loading here too
        // would run two loads into the same maps at once.
        return inflater.inflate(R.layout.grid_video_item_view, container, false);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        try {
            // Emptying the map here lets the size checks below start a fresh load; the try block
            // keeps an exception in this clearing from stopping the reload.
            if (hiddenFolderMap != null & hiddenFolderMap.size() > 0) {
                hiddenFolderMap.clear();
            }
            
            if (mediaFolderMap != null & mediaFolderMap.size() > 0) {
                mediaFolderMap.clear();
            }
            
            // Clearing the folder list and notifying the adapter empties the grid before the new
            // grouping arrives.
            if (hiddenFolders.size() > 0 && hiddenFolders != null) {
                hiddenFolders.clear();
                albumAdapter.notifyDataSetChanged();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The DAO read runs on the calling thread, and only the grouping moves to a worker.
        if (hiddenFolderMap.size() == 0 & hiddenFolderMap != null) {
            List<HashMap<String, String>> hiddenPathInfos = dao.getAllRecords();
            fetchHiddenVideos(hiddenPathInfos);
        }
        
        if (mediaFolderMap.size() == 0 & mediaFolderMap != null) {
            scanVideos();
        }
        
        // The loads above run on other threads, so at this point the list is usually still empty
        // and the empty state shows until refreshHandler replaces it.
        if (hiddenFolders != null && hiddenFolders.size() > 0) {
            emptyImage.setVisibility(View.GONE);
            emptyTextOne.setVisibility(View.GONE);
            emptyTextTwo.setVisibility(View.GONE);
            videoGrid.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            emptyTextOne.setVisibility(View.VISIBLE);
            emptyTextTwo.setVisibility(View.VISIBLE);
            videoGrid.setVisibility(View.GONE);
        }
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        emptyImage = view.findViewById(R.id.the_deafult_id_video);
        emptyTextOne = view.findViewById(R.id.photo_hide_example_one_video);
        emptyTextTwo = view.findViewById(R.id.photo_hide_example_two_video);
        
        videoGrid = view.findViewById(R.id.hidepicture_grid_video);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The clicked position picks a VideoInfo from hiddenFolders, and its folder name
                // looks up the paths. The cast below holds because processHiddenVideos fills the
                // map with ArrayLists.
                List<String> videopathList = hiddenFolderMap.get(hiddenFolders.get(position).getFolderName());
                Intent intent = new Intent(getActivity().getApplicationContext(), ShowHideVideoActivity.class);
                
                if (videopathList != null && videopathList.size() > 0) {
                    intent.putStringArrayListExtra("data", (ArrayList<String>) videopathList);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.photo_hide_in, R.anim.photo_hide_out);
                }
            }
        });
        
        Button addSystemVideo = view.findViewById(R.id.bu_access_system_photo_video);
        addSystemVideo.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                // It only goes on when an earlier scan found media. It then reruns the query on
                // the main thread, so the picker sees current files. If the new query returns no
                // rows, the map stays cleared and the toast shows.
                if (mediaFolders != null && mediaFolders.size() != 0) {
                    // Rescan the media store before opening the system video picker
                    mediaFolders.clear();
                    mediaFolderMap.clear();
                    
                    queryMediaVideos();
                    if (mediaFolderMap.size() != 0) {
                        if (mediaFolders.size() != 0) {
                            // The saved folder index defaults to 0. If it is out of range, for
                            // example 5 with only 3 folders, folder 0 is used instead.
                            int videoPosition = PrefsUtils.getInt(PrefKeys.LAST_VIDEO_FOLDER_POSITION, 0);
                            List<String> videoPathList;
                            if (mediaFolders.size() > videoPosition) {
                                videoPathList = mediaFolderMap.get(mediaFolders.get(videoPosition).getFolderName());
                            } else {
                                videoPathList = mediaFolderMap.get(mediaFolders.get(0).getFolderName());
                            }
                            
                            if (videoPathList != null && videoPathList.size() > 0) {
                                openShowVideo(videoPathList);
                            } else {
                                showNoVideoToast();
                            }
                        } else {
                            showNoVideoToast();
                        }
                    } else {
                        showNoVideoToast();
                    }
                } else {
                    showNoVideoToast();
                }
            }
        });
        
    }
    
    /**
     * A tap while a toast is still up cancels it and shows a new one, so repeated taps do not
     * queue a chain of toasts.
     */
    private void showNoVideoToast() {
        String noVideoStr = getResources().getString(R.string.not_video);
        if (toast == null) {
            toast = Toast.makeText(getActivity(), noVideoStr, Toast.LENGTH_LONG);
        } else {
            toast.cancel();
            toast = Toast.makeText(getActivity(), noVideoStr, Toast.LENGTH_LONG);
        }
        toast.show();
    }
    
    // Message 1 is sent once the hidden video folders have been grouped
    protected Handler refreshHandler = new Handler() {
        // Created with the no-argument Handler constructor, so it handles messages on the looper
        // of the thread that builds the fragment, and the worker's message is processed there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                
                if (hiddenFolders != null && hiddenFolders.size() > 0) {
                    emptyImage.setVisibility(View.GONE);
                    emptyTextOne.setVisibility(View.GONE);
                    emptyTextTwo.setVisibility(View.GONE);
                    
                    videoGrid.setVisibility(View.VISIBLE);
                    // A new adapter is built over the current hiddenFolders each time, and the
                    // folder count is stored in preferences.
                    albumAdapter = new VideoGroupAdapter(getActivity(), hiddenFolders, videoGrid);
                    PrefsUtils.putInt(PrefKeys.HIDE_VIDEO_FOLDER_COUNT, hiddenFolders.size());

                    videoGrid.setAdapter(albumAdapter);
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyTextOne.setVisibility(View.VISIBLE);
                    emptyTextTwo.setVisibility(View.VISIBLE);
                    
                    videoGrid.setVisibility(View.GONE);
                }
            }
        }
    };
    
    /**
     * Runs on the worker thread. Each record is a map, and only its "newpath" entry is used.
     * Videos are grouped by the name of the parent directory, so /a/x/1.mp4 and /b/x/2.mp4 both
     * land under "x".
     */
    private void processHiddenVideos(List<HashMap<String, String>> pathInfos) {
        // Filled locally and swapped in at the end, so a load still running from an earlier
        // resume never writes the map this one fills.
        HashMap<String, List<String>> hiddenFolderMap = new HashMap<String, List<String>>();
        if (pathInfos != null && pathInfos.size() > 0) {
            
            for (int i = 0; i < pathInfos.size(); i++) {
                HashMap<String, String> infos = pathInfos.get(i);
                Set<String> keys = infos.keySet();
                for (String key : keys) {
                    String path = infos.get(key);
                    
                    if (key.equals("newpath")) {
                        currentVideo.newpath = path;
                        File hideVideoFile = new File(path);
                        String folderName = hideVideoFile.getParentFile().getName();
                        if (!hiddenFolderMap.containsKey(folderName)) {
                            List<String> paths = new ArrayList<String>();
                            paths.add(path);
                            hiddenFolderMap.put(folderName, paths);
                        } else {
                            List<String> paths = hiddenFolderMap.get(folderName);
                            paths.add(path);
                            
                        }
                        
                    }
                }
            }
        }
        
        // If no record had a "newpath" entry, the map is empty and buildFolderInfos returns null;
        // the handler's null check then shows the empty state.
        hiddenFolders = buildFolderInfos(hiddenFolderMap);
        this.hiddenFolderMap = hiddenFolderMap;
        refreshHandler.sendEmptyMessage(1);
    }
    
    protected void fetchHiddenVideos(final List<HashMap<String, String>> pathInfos) {
        
        // An empty or null record list starts no grouping and sends no message, so the screen
        // keeps the empty state set in onResume.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pathInfos != null && pathInfos.size() > 0) {
                    processHiddenVideos(pathInfos);
                }
            }
        }).start();
    }
    
    /**
     * Returns null for an empty map. That early return is what lets the do-while call next()
     * before hasNext(). The order follows HashMap iteration, not insertion. For example,
     * {"Camera": [p1, p2]} gives one entry named Camera with count 2 and top path p1.
     */
    private List<VideoInfo> buildFolderInfos(HashMap<String, List<String>> hmap) {
        if (hmap.size() == 0)
            return null;
        
        List<VideoInfo> infos = new ArrayList<>();
        
        Set<Map.Entry<String, List<String>>> set = hmap.entrySet();
        Iterator<Map.Entry<String, List<String>>> entries = set.iterator();
        List<String> allkeys = new ArrayList<>();
        do {
            Map.Entry<String, List<String>> entry = entries.next();
            String key = entry.getKey();
            allkeys.add(key);
        } while (entries.hasNext());
        
        for (int i = 0; i < allkeys.size(); i++) {
            VideoInfo videoInfo = new VideoInfo();
            String foldername = allkeys.get(i);
            List<String> videos = hmap.get(foldername);
            videoInfo.setFolderName(foldername);
            if (videos != null) {
                videoInfo.setImageCounts(videos.size());
                videoInfo.setTopImagePath(videos.get(0));
            }
            
            infos.add(videoInfo);
        }
        return infos;
    }
    
    private void openShowVideo(List<String> pathList) {
        // ShowVideoActivity receives the folder's paths under "data", and nothing starts when the
        // list is empty.
        Intent intent = new Intent(getActivity(), ShowVideoActivity.class);
        if (pathList != null && pathList.size() > 0) {
            intent.putStringArrayListExtra("data", (ArrayList<String>) pathList);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
    
    private void scanVideos() {
        // The query only runs when external storage is mounted. Otherwise a toast shows,
        // mediaFolderMap stays empty, and the next resume tries again.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryMediaVideos();
                }
            }).start();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.photo_not_sd), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void queryMediaVideos() {
        // Filled locally and swapped in at the end, so a scan on another thread never writes the
        // map this one fills or the one the add button reads.
        HashMap<String, List<String>> mediaFolderMap = new HashMap<String, List<String>>();
        // Five columns are requested, but only DATA is read below.
        String[] STORE_VIDEO = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEO, null, null, null);
        if ((cursor != null) && cursor.moveToFirst()) {
            do {
                String videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // Rows with an empty path, or whose parent directory has an empty name, are
                // skipped.
                if (!TextUtils.isEmpty(videoPath)) {
                    File videoFile = new File(videoPath);
                    String folderName = videoFile.getParentFile().getName();
                    if (TextUtils.isEmpty(folderName)) {
                        continue;
                    }
                    
                    if (!mediaFolderMap.containsKey(folderName)) {
                        List<String> paths = new ArrayList<String>();
                        paths.add(videoPath);
                        mediaFolderMap.put(folderName, paths);
                    } else {
                        try {
                            List<String> paths = mediaFolderMap.get(folderName);
                            paths.add(videoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                }
            } while (cursor.moveToNext());
            
            // The fields are only replaced when the cursor has at least one row; an empty result
            // leaves the earlier folders in place.
            mediaFolders = buildFolderInfos(mediaFolderMap);
            this.mediaFolderMap = mediaFolderMap;
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
