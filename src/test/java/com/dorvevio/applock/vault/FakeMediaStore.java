/*
 * In-memory content provider that the tests register under the "media" authority, so media store
 * inserts, queries and deletes all land in one SQLite files table. Images and video share that
 * table, and every call adds a media_type filter worked out from the URI path, so each collection
 * sees only its own rows. An insert fills in name, title, MIME type and modified time from the
 * file on disk. A delete removes the files of the matching rows before it removes the rows.
 */
package com.dorvevio.applock.vault;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * Test stand-in for the device's media provider (authority "media"), which Robolectric lacks:
 * one files table behind the Images and Video collections. Like the platform's provider up to
 * API 28, deleting a row also deletes its file.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Set by onCreate to a fresh in-memory database, so rows last only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, date_modified INTEGER, datetaken INTEGER, media_type INTEGER)");
        return true;
    }

    private static String mediaType(Uri uri) {
        // Any path with a "/video/" segment maps to "3" and everything else maps to "1". For
        // example, the Video collection's path contains "/video/", so its rows are stored and
        // matched with media_type 3.
        return uri.getPath().contains("/video/") ? "3" : "1";
    }

    private static String where(String selection) {
        // The type placeholder always comes first, so args must put its value at index 0. A
        // caller's selection is wrapped in parentheses so that an OR inside it cannot get past the
        // type filter. A null selection gives just "media_type=?".
        return "media_type=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        // One slot more than the caller's arguments; with null arguments the array holds only the
        // type value.
        String[] all = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 1];
        all[0] = mediaType(uri);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, where(selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The _data path must be present, because the name, type and modified time all come from
        // this file.
        File file = new File(values.getAsString("_data"));
        String name = file.getName();
        // Takes the text after the last dot, in lower case. With no dot, lastIndexOf gives -1 and
        // the whole name is used. For example, "c.png" gives "png".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // A display name the caller supplies is kept, but title is always overwritten with the
        // file name.
        if (!values.containsKey("_display_name")) {
            values.put("_display_name", name);
        }
        values.put("title", name);
        // Only png and mp4 are told apart; any other extension, jpg included, is recorded as
        // image/jpeg.
        values.put("mime_type", ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4" : "image/jpeg");
        // Converted from milliseconds to seconds. For example, addMedia's 1_600_000_001_000 is
        // stored as 1600000001.
        values.put("date_modified", file.lastModified() / 1000);
        values.put("media_type", Integer.valueOf(mediaType(uri)));
        // The new row id is appended to the collection URI that was passed in.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The files are found first with the same selection, because the rows that name them are
        // gone once db.delete runs.
        Cursor cursor = query(uri, new String[]{"_data"}, selection, selectionArgs, null);
        while (cursor.moveToNext()) {
            new File(cursor.getString(0)).delete();
        }
        cursor.close();
        // Returns the number of rows removed, using the same type filter as the query above.
        return db.delete("files", where(selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report zero rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
