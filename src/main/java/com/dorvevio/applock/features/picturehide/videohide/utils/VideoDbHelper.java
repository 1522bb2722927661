/*
 * SQLiteOpenHelper for one table, videotable, with string columns id (the primary key), origpath,
 * newpath and imagesname, in that order.
 */
package com.dorvevio.applock.features.picturehide.videohide.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDbHelper extends SQLiteOpenHelper {

    public VideoDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS videotable(id varchar primary key,origpath varchar,newpath varchar,imagesname varchar)");
    }

    /**
     * Drops mediaassettable and reruns onCreate, whose IF NOT EXISTS clause keeps an existing
     * videotable and its rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS mediaassettable");
        onCreate(db);
    }
}
