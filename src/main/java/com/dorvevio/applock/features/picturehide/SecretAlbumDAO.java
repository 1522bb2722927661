/*
 * Hides a photo by copying it into a mirror folder under external storage and recording its
 * MediaStore id, original path, hidden path and display name in a SQLite row. Restoring copies the
 * file back and registers it with MediaStore again. Callers pass the lists from
 * ImageService.getImages or getAllPictures, and findRecord picks the matching map by value. Every
 * database method opens its own connection and closes it before returning, so no connection is
 * shared between calls.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo twin of SecretAlbumVideoDAO: keeps the "picturetable" rows in step with copies placed
 * under external storage "mobilesecurity/pic". The table lives in its own database file, since
 * PictureDatabaseHelper creates only this table.
 */
public class SecretAlbumDAO {

    private static final String TABLE = "picturetable";

    private PictureDatabaseHelper dbHelper;
    private Context context;

    public SecretAlbumDAO(Context context) {
        dbHelper = new PictureDatabaseHelper(context, TABLE, null, 1);
        this.context = context;
    }

    /**
     * One map per row with the keys id, origpath, newpath, imagesname; empty on an empty table.
     */
    public List<HashMap<String, String>> getAllPictures() {
        List<HashMap<String, String>> records = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery("select id, origpath, newpath, imagesname from " + TABLE, null);
        try {
            while (cursor.moveToNext()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", cursor.getString(0));
                map.put("origpath", cursor.getString(1));
                map.put("newpath", cursor.getString(2));
                map.put("imagesname", cursor.getString(3));
                records.add(map);
            }
        } finally {
            cursor.close();
            // The database is closed in the same finally block as the cursor, so the returned maps
            // are plain strings with no link to the database.
            database.close();
        }
        return records;
    }

    /**
     * Copies the picture into the pic tree, mirroring its path relative to external storage, as
     * "base name + millis" without extension, then inserts its row. mediaRows are the ImageService
     * maps ("data", "imageID", "imageName"); the one whose values hold path is used.
     */
    public boolean hidePicture(String path, List<HashMap<String, String>> mediaRows) {
        // Any value can match, so a path equal to some row's id or name would select that row too.
        Map<String, String> row = findRecord(path, mediaRows);
        if (row == null) {
            return false;
        }
        String origpath = row.get("data");
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: with root /storage/emulated/0 and origpath /storage/emulated/0/DCIM/a.jpg,
        // relative is /DCIM/a.jpg and destDir is /storage/emulated/0/mobilesecurity/pic/DCIM. A
        // path outside root is appended whole.
        String relative = origpath.startsWith(root) ? origpath.substring(root.length()) : origpath;
        File destDir = new File(root + "/mobilesecurity/pic" + relative).getParentFile();
        destDir.mkdirs();
        String name = new File(origpath).getName();
        int dot = name.lastIndexOf('.');
        // The extension is cut and the current millis appended, so a.jpg becomes "a" followed by
        // the millis digits. The check dot > 0 keeps a name that starts with a dot whole.
        File dest = new File(destDir, (dot > 0 ? name.substring(0, dot) : name) + System.currentTimeMillis());
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            // The copy runs before the insert, so a row is only written after its file was copied.
            // If either step throws, the catch deletes the new copy and returns false.
            copyFile(new File(origpath), dest);
            database.execSQL("INSERT INTO " + TABLE + " VALUES (?,?,?,?)",
                    new Object[]{row.get("imageID"), origpath, dest.getPath(), row.get("imageName")});
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
            return false;
        } finally {
            database.close();
        }
        return true;
    }

    /**
     * Deletes the picture's MediaStore Images row, then asks the scanner to look at the path again.
     */
    public void removeFromMediaStore(String origPath) {
        // Deleting by DATA removes only rows whose stored path equals origPath exactly. The file
        // itself stays on disk.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + " = ?", new String[]{origPath});
        scanFile(origPath);
    }

    /**
     * Copies the hidden file of the record holding newpath back to its origpath.
     */
    public void restorePicture(String newpath, List<HashMap<String, String>> records) throws IOException {
        Map<String, String> record = findRecord(newpath, records);
        if (record != null) {
            // The record's own paths are used, so newpath only serves to select the record.
            restoreFile(record.get("newpath"), record.get("origpath"));
        }
    }

    /**
     * Copies newpath to origpath (overwriting), registers it in MediaStore Images and scans it.
     * A failed copy throws, so callers keep the hidden copy.
     */
    public void restoreFile(String newpath, String origpath) throws IOException {
        File dest = new File(origpath);
        // Parent folders are made again in case the original folder was removed after hiding.
        dest.getParentFile().mkdirs();
        try {
            copyFile(new File(newpath), dest);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, origpath);
        // DATE_TAKEN gets the new copy's modification time in milliseconds, which is the time of
        // the copy, not the original photo's time.
        values.put(MediaStore.Images.Media.DATE_TAKEN, dest.lastModified());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        scanFile(origpath);
    }

    /**
     * Deletes the hidden file of the record holding newpath; the row stays.
     */
    public void deleteFilesFromList(String newpath, List<HashMap<String, String>> records) {
        Map<String, String> record = findRecord(newpath, records);
        if (record != null) {
            deleteHiddenFile(record.get("newpath"));
        }
    }

    /**
     * Deletes the row named by the "id" of the record holding newpath.
     */
    public void deleteRecordsById(String newpath, List<HashMap<String, String>> records) {
        Map<String, String> record = findRecord(newpath, records);
        if (record != null) {
            // SQL delete by id removes every row carrying that id, not only the row the record
            // came from.
            delete("id=?", record.get("id"));
        }
    }

    public String getOriginalPath(String newpath) {
        return queryColumn("origpath", newpath);
    }

    /**
     * The picture's display name, or null when no row has this newpath.
     */
    public String getFileName(String newpath) {
        return queryColumn("imagesname", newpath);
    }

    /**
     * Deletes the hidden file and any MediaStore Images row for it.
     */
    public void deleteHiddenFile(String newpath) {
        File file = new File(newpath);
        // isFile is false for a missing path or for a folder, so both do nothing. The MediaStore
        // delete runs only after a file was found.
        if (file.isFile()) {
            file.delete();
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{newpath});
        }
    }

    /**
     * Removes only the database row. The file stays on disk.
     */
    public void deleteRecord(String newpath) {
        delete("newpath=?", newpath);
    }

    private void delete(String where, String arg) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        try {
            database.delete(TABLE, where, new String[]{arg});
        } finally {
            database.close();
        }
    }

    private String queryColumn(String column, String newpath) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // column is pasted into the SQL text, so callers pass only the literal column names above,
        // while newpath goes in as a bound argument. Only the first matching row is read.
        Cursor cursor = database.rawQuery("select " + column + " from " + TABLE + " where newpath=?", new String[]{newpath});
        try {
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
            database.close();
        }
    }

    /**
     * The first map whose values hold value, as SecretAlbumVideoDAO matches them.
     */
    private Map<String, String> findRecord(String value, List<HashMap<String, String>> records) {
        for (HashMap<String, String> map : records) {
            if (map.containsValue(value)) {
                return map;
            }
        }
        return null;
    }

    private void scanFile(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to read that path
        // again and add or drop its entry.
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    private static void copyFile(File source, File dest) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            // FileOutputStream truncates an existing dest, which is how restoreFile overwrites the
            // file at the original path.
            OutputStream out = new FileOutputStream(dest);
            try {
                // The buffer is 50 KB, and each read writes only len bytes, since the last read
                // usually fills just part of the buffer.
                byte[] buffer = new byte[50 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                // The nested finally blocks close the output first and the input last, each one
                // even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
