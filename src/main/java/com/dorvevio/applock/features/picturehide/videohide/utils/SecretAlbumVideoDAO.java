/*
 * Hides and restores video files for a secret album, with one SQLite row per hidden file kept
 * through VideoDbHelper. hideVideo finds the chosen entry in a caller-supplied list of maps and
 * copies the file under mobilesecurity/vid on external storage, mirroring its original folder and
 * adding a time suffix to its name. It then inserts the id, original path, new path and name.
 * restoreVideo and copyVideoFile copy a hidden file back and register it with MediaStore, while
 * the delete methods remove a hidden file, its MediaStore row or its database row, matched by
 * newpath. Each database method opens the database and closes it before returning, and the
 * videoInfo and stream fields are reused by every call rather than passed between methods.
 */
package com.dorvevio.applock.features.picturehide.videohide.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.dorvevio.applock.model.VideoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecretAlbumVideoDAO {

    /**
     * Each database method sets this to a freshly opened handle and closes it in its own finally
     * block.
     */
    private SQLiteDatabase database;
    private VideoDbHelper dbHelper;

    /**
     * These hold the streams of the copy in progress so that each copy method's finally block can
     * close them.
     */
    private InputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * hideVideo, restoreVideo, getAllRecords and the delete methods each overwrite some fields of
     * this shared record, so any field a call does not set keeps its value from an earlier call.
     */
    VideoInfo videoInfo = new VideoInfo();

    /**
     * getAllRecords replaces this with a new list on every call and returns it.
     */
    private List<HashMap<String, String>> albumRecords;

    private Context context;

    public SecretAlbumVideoDAO(Context mContext) {

        // The database file is named videotable and uses schema version 1; the helper opens it
        // only on the first getReadableDatabase or getWritableDatabase call.
        dbHelper = new VideoDbHelper(mContext, "videotable", null, 1);
        context = mContext;
    }

    /**
     * Creates basePath along with any missing parents; a failure to create it is not reported.
     */
    private void createDirIfNotExist(String basePath) {
        File desDir = new File(basePath);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
    }

    /**
     * Strips the external storage root so the rest can be appended under the hidden folder. For
     * example, with root /storage/emulated/0, the path /storage/emulated/0/DCIM/a.mp4 becomes
     * /DCIM/a.mp4. The root is applied as a regular expression, and every occurrence is removed.
     */
    private String removeBaseFromSource(String fullPath) {
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        return fullPath.replaceAll(sdcardPath, "");
    }

    /**
     * Cuts the last path part at its last dot, so clip.v2.mp4 gives clip.v2. A name with no dot
     * makes lastIndexOf return -1, substring then throws, and hideVideo returns false.
     */
    private String getFileNameWithoutExtension(String fileName) {
        String sourceFileName = new File(fileName).getName();
        int lastIndex = sourceFileName.lastIndexOf(".");
        return sourceFileName.substring(0, lastIndex);
    }

    /**
     * Removes the MediaStore video row whose DATA equals the path, then requests a rescan. On API
     * 19 and newer it broadcasts a scan of that one file; on older versions it broadcasts
     * media-mounted for all of external storage.
     */
    public void refreshMediaScan(String newSystemVideoPath) {

        context.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?",
                new String[]{newSystemVideoPath});

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(newSystemVideoPath)));
            context.sendBroadcast(intent);
            Log.i("kxl", "大于4.4");
        } else {
            Log.i("kxl", "小于4.4");
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Creates desDirInMobileSecurity and its parents; hideVideo passes the hidden root here before
     * it builds the mirrored subfolder.
     */
    public void prepareDirectory(String fileName, String desDirInMobileSecurity) {
        createDirIfNotExist(desDirInMobileSecurity);
        new File(desDirInMobileSecurity).mkdirs();
    }

    /**
     * Copies a hidden file back to its origpath. The record is picked from recoderDataList, and
     * the database is only opened and closed. A failed copy throws, so callers keep the hidden copy.
     */
    public void restoreVideo(String newpath, List<HashMap<String, String>> recoderDataList) throws IOException {
        database = dbHelper.getReadableDatabase();

        // A map matches when any of its values equals newpath, and its origpath and newpath
        // entries then fill videoInfo; a later matching map overwrites an earlier one.
        for (int i = 0; i < recoderDataList.size(); i++) {
            Map<String, String> map = recoderDataList.get(i);
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (map.containsValue(newpath)) {
                    if (key.equals("origpath")) {
                        videoInfo.origpath = value;
                    }
                    if (key.equals("newpath")) {
                        videoInfo.newpath = value;
                    }
                }
            }
        }
        try {

            // The copy runs from the hidden file to the original location, and copyVideoFile also
            // registers the restored file with MediaStore.
            copyVideoFile(videoInfo.newpath, videoInfo.origpath);
        } finally {
            // This runs even when the copy throws; nothing is written to the database here, so the
            // row stays after a restore.
            database.close();
        }
    }

    /**
     * Returns true only when both the copy and the insert succeed, and false on any exception; the
     * original file is not deleted here.
     */
    public boolean hideVideo(String path, List<HashMap<String, String>> recoderDataList) {

        // The hidden root is <external storage>/mobilesecurity/vid; videoInfo.newpath holds it
        // only until the copy result replaces it.
        File mobileSecurityDirFile = Environment.getExternalStorageDirectory().getAbsoluteFile();
        String mobileSecurityDir = mobileSecurityDirFile.getPath() + "/mobilesecurity/vid";
        videoInfo.newpath = mobileSecurityDir;

        database = dbHelper.getReadableDatabase();

        // Entries match when any value equals path; their data, imageID and imageName keys supply
        // the original path, the row id and the display name.
        for (int i = 0; i < recoderDataList.size(); i++) {
            Map<String, String> map = recoderDataList.get(i);
            for (String key : map.keySet()) {
                String value = map.get(key);

                if (map.containsValue(path)) {
                    if (key.equals("data")) {
                        videoInfo.origpath = value;
                    }
                    if (key.equals("imageID")) {
                        videoInfo.id = value;
                    }
                    if (key.equals("imageName")) {
                        videoInfo.imagesname = value;
                    }
                }
            }
        }

        try {
            String destDirPath = buildParentPath(videoInfo.origpath);
            prepareDirectory(destDirPath, mobileSecurityDir);

            // Worked example: origpath /storage/emulated/0/DCIM/a.mp4 gives source /DCIM/a.mp4,
            // the joined path /storage/emulated/0/mobilesecurity/vid/DCIM/a.mp4, and the parent
            // /storage/emulated/0/mobilesecurity/vid/DCIM/ with a trailing slash, which is created
            // before the copy.
            String source = removeBaseFromSource(videoInfo.origpath);
            String finalSecretMediaAbsoluteFilePath = joinPath(source, mobileSecurityDir);
            String finalDestDirPath = buildParentPath(finalSecretMediaAbsoluteFilePath);

            createDirIfNotExist(finalDestDirPath);
            // This equals finalDestDirPath, and copyFileToDirectory appends the new file name to
            // it directly.
            String finalSecretMediaFilePath = buildParentPath(finalSecretMediaAbsoluteFilePath);

            // The copy is saved as the original name without its extension plus the current time
            // in milliseconds, for example DCIM/a followed by that number.
            String secretMediaTransformedFile = copyFileToDirectory(finalSecretMediaFilePath, videoInfo.origpath);
            videoInfo.newpath = secretMediaTransformedFile;

            // Values follow the column order id, origpath, newpath, imagesname from VideoDbHelper;
            // a duplicate id breaks the primary key, execSQL throws, and the method returns false.
            database.execSQL("INSERT INTO videotable VALUES (?,?,?,?)",
                    new Object[]{videoInfo.id, videoInfo.origpath, videoInfo.newpath, videoInfo.imagesname});

        } catch (Exception e) {
            // Every failure, including a missing source or a name with no dot, is reported only as
            // false.
            return false;
        } finally {
            database.close();
        }
        return true;
    }

    /**
     * Returns imagesname from the first row whose newpath matches, or null when no row matches or
     * the query fails.
     */
    public String getImagesName(String newpath) {
        Cursor cursor = null;
         String imagesName = null;
        database = dbHelper.getWritableDatabase();
        try {
            cursor = database.rawQuery("select imagesname from videotable where newpath=?", new String[]{newpath});
            if (cursor != null && cursor.moveToNext()) {
                 imagesName = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return imagesName;
    }

    /**
     * Returns origpath from the first row whose newpath matches, or null when no row matches or
     * the query fails.
     */
    public String getOriginalPath(String newpath) {
        Cursor cursor = null;
         String origpath = null;
        database = dbHelper.getWritableDatabase();
        try {
            cursor = database.rawQuery("select origpath from videotable where newpath=?", new String[]{newpath});
            if (cursor != null && cursor.moveToNext()) {
                 origpath = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return origpath;

    }

    /**
     * For each map that holds newpath among its values, deletes the row named by that map's "id".
     * Errors are logged and not rethrown.
     */
    public void deleteRecordsById(String newpath, List<HashMap<String, String>> recoderDataList) {

        database = dbHelper.getReadableDatabase();

        try {
            for (int i = 0; i < recoderDataList.size(); i++) {
                Map<String, String> map = recoderDataList.get(i);
                for (String key : map.keySet()) {
                    String value = map.get(key);
                    if (map.containsValue(newpath)) {
                        if (key.equals("id")) {
                            videoInfo.id = value;
                            String[] whereArgs = {videoInfo.id};
                            database.delete("videotable", "id=?", whereArgs);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Reads every row by column position into maps keyed id, origpath, newpath and imagesname,
     * which is the list shape that restoreVideo, deleteRecordsById and deleteFilesByNewPath
     * search. If an error occurs, the rows read so far are still returned.
     */
    public List<HashMap<String, String>> getAllRecords() {
        albumRecords = new ArrayList<>();
        Cursor cursor = null;
        database = dbHelper.getWritableDatabase();
        try {
            cursor = database.rawQuery("select * from videotable", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    HashMap<String, String> map = new HashMap<>();
                    videoInfo.id = cursor.getString(0);
                    videoInfo.origpath = cursor.getString(1);
                    videoInfo.newpath = cursor.getString(2);
                    videoInfo.imagesname = cursor.getString(3);
                    map.put("id", videoInfo.id);
                    map.put("origpath", videoInfo.origpath);
                    map.put("newpath", videoInfo.newpath);
                    map.put("imagesname", videoInfo.imagesname);
                    albumRecords.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return albumRecords;
    }

    /**
     * This is plain concatenation: source keeps the leading slash from removeBaseFromSource, so no
     * separator is added.
     */
    private String joinPath(String source, String relativeDestinationDir) {
        return relativeDestinationDir + source;
    }

    /**
     * Removes every row whose newpath equals the argument and leaves the file untouched.
     */
    public void deleteByNewPath(String newpath) {

        database = dbHelper.getReadableDatabase();
        try {
            database.delete("videotable", "newpath=?", new String[]{newpath});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Does nothing when the path is missing or is a directory. Otherwise deletes the file, then
     * its row in the MediaStore Video collection, matched by DATA.
     */
    public void deleteImageFile(String newpath) {
        File file = new File(newpath);
        if (file.exists() && file.isFile()) {
            file.delete();

            String paths[] = {newpath};
            context.getContentResolver().delete(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?",
                    paths);
        }
    }

    //将文件复制到指定目录
    private String copyFileToDirectory(String destDir, String sourceFile) throws IOException {
        // Only the bare name reaches getFileNameWithoutExtension, so the hidden copy has no
        // extension.
        String sourceFileName = getFileNameWithoutExtension(new File(sourceFile).getName());
        // The millisecond suffix keeps names distinct when the same video is hidden again.
        String secretAlbumMediaFilename = sourceFileName + System.currentTimeMillis();
        // destDir must end with a slash, as buildParentPath's result does.
        String path = destDir + secretAlbumMediaFilename;
        File file = new File(sourceFile);
        // A missing source or a failed copy throws, so hideVideo returns false and inserts no row.
        if (file.exists()) {
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(path);

                // Uses a 50 KB buffer, and each pass writes only the len bytes that read returned.
                byte[] b = new byte[50 * 1024];
                int len = 0;

                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }
                inputStream.close();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                // Closing the streams again on every path has no effect on ones already closed,
                // and a close error is only logged.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else {
            throw new FileNotFoundException(sourceFile);
        }
        return path;
    }

    /**
     * Adds a MediaStore video row for filePath with DATE_TAKEN set to the file's modification time
     * in milliseconds, then notifies observers of the file URI; every exception is ignored, so a
     * failed insert never fails the copy.
     */
    private static void insertIntoMediaStore(String filePath, Context context){

        try{
            ContentValues content = new ContentValues();
            content.put(MediaStore.Video.Media.DATA, filePath);
            content.put(MediaStore.Video.Media.DATE_TAKEN, new File(filePath).lastModified());
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
            context.getContentResolver().notifyChange(Uri.parse("file://" + filePath), null);
        }catch(Exception e){}
    }

    //将文件复制到指定路径并通知媒体库
    public void copyVideoFile(String sourceFile, String destPath) throws IOException {
        // destPath is a full file path, not a directory, and an existing file there is overwritten.
        // Its folder is made again if it was removed; a failed copy throws.
        File file = new File(sourceFile);
        File destFile = new File(destPath);
        // When the source is missing, nothing is copied and nothing is thrown, so restoreVideo
        // returns normally.
        if (file.exists()) {
            destFile.getParentFile().mkdirs();
            try {
                inputStream = new FileInputStream(file);
                outputStream = new FileOutputStream(destFile);

                // Uses a 10 KB buffer, and each pass writes only the bytes that were read.
                byte[] b = new byte[10 * 1024];
                int len = 0;

                while ((len = inputStream.read(b)) != -1) {
                    outputStream.write(b, 0, len);
                }
                inputStream.close();
                outputStream.close();
                // This runs after both streams are closed, so MediaStore and the scan see the
                // complete file; it is followed by the same version-dependent broadcast as in
                // refreshMediaScan.
                insertIntoMediaStore(destPath,context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(destPath)));
                    context.sendBroadcast(intent);
                    Log.i("kxl", "大于4.4");
                } else {
                    Log.i("kxl", "小于4.4");
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Environment.getExternalStorageDirectory())));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the parent folder from the path parts, walking up until it reaches a parent with an
     * empty name (the root), and always ends with a slash. For example,
     * /storage/emulated/0/DCIM/a.mp4 gives /storage/emulated/0/DCIM/, a bare a.mp4 gives /, and
     * dir/a.mp4 gives /dir/.
     */
    public String buildParentPath(String path) {
        StringBuilder builder = new StringBuilder();
        File f = new File(path);
        while (f.getParentFile() != null && f.getParentFile().getName().length() != 0) {
            builder.insert(0, "/" + f.getParentFile().getName());
            f = f.getParentFile();
        }
        return builder.append("/").toString();
    }

    /**
     * For each map that holds newpath among its values, deletes the file at its newpath entry and
     * that file's MediaStore row, leaving database rows in place.
     */
    public void deleteFilesByNewPath(String newpath, List<HashMap<String, String>> recoderDataList) {

        for (int i = 0; i < recoderDataList.size(); i++) {
            Map<String, String> map = recoderDataList.get(i);
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (map.containsValue(newpath)) {
                    if (key.equals("newpath")) {
                        videoInfo.newpath = value;
                        File file = new File(videoInfo.newpath);
                        if (file.exists() && file.isFile()) {
                            file.delete();

                            String paths[] = {videoInfo.newpath};
                            context.getContentResolver().delete(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.MediaColumns.DATA + "=?",
                                    paths);
                        }
                    }
                }
            }
        }
    }

    public List<HashMap<String, String>> getAllVideos() {
        return getAllRecords();
    }

    public void deleteHiddenFile(String newpath, List<HashMap<String, String>> recoderDataList) {
        deleteFilesByNewPath(newpath, recoderDataList);
    }

    public void deleteRecord(String newpath, List<HashMap<String, String>> recoderDataList) {
        deleteRecordsById(newpath, recoderDataList);
    }

    /**
     * Returns the stored original path by way of getOriginalPath.
     */
    public String getHiddenName(String newpath) {
        return getOriginalPath(newpath);
    }

    public String getDisplayTitle(String newpath) {
        return getImagesName(newpath);
    }

    /**
     * newpath is the copy source and origpath its destination.
     */
    public void recoverVideo(String newpath, String origpath) throws IOException {
        copyVideoFile(newpath, origpath);
    }

    public void deleteVideoFile(String newpath) {
        deleteImageFile(newpath);
    }

    public void deleteVideoRecord(String newpath) {
        deleteByNewPath(newpath);
    }
}
