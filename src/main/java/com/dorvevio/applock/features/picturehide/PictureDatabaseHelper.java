/*
 * SQLite helper for a table whose rows key an id to an original path, a new path and a name.
 * onCreate creates the table only if it is missing. onUpgrade drops mediaassettable and reruns
 * onCreate, so an existing picturetable and its rows are kept across an upgrade.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PictureDatabaseHelper extends SQLiteOpenHelper {

	private static final String CREATE_PICTURE_TABLE = "CREATE TABLE IF NOT EXISTS"
			+ " picturetable("
			+ "id varchar primary key,"
			+ "origpath varchar,"
			+ "newpath varchar,"
			+ "imagesname varchar)";

	public PictureDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PICTURE_TABLE);
		Log.i("kxl", "数库据成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS mediaassettable");
		onCreate(db);
	}

}
