/*
 * Stores one JSON string per album name in album_data. updateAlbumData replaces any row with the
 * same name, since album is the primary key, and getAlbumData reads that row back or returns null.
 * Every instance shares the application's single DBHelper.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TAlbumData;

/**
 * The albums of this device's pictures, as last read, in the table album_data.
 */
public class AlbumDataManager {

	private static final String TABLE = "album_data";

	private final DBHelper dbHelper;

	private AlbumDataManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static AlbumDataManager getInstance(Context context) {
		return new AlbumDataManager(context);
	}

	/** The stored album list under this name, or null. */
	public TAlbumData getAlbumData(String album) {
		// The album name is bound as a selection argument; it matches at most one row because
		// album is the primary key.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "album = ?", new String[] { album },
				null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			TAlbumData data = new TAlbumData();
			data.setAlbum(album);
			// getColumnIndexOrThrow throws if the json_cache column is missing; the cursor is
			// still closed in finally.
			data.setJsonCache(cursor.getString(cursor.getColumnIndexOrThrow("json_cache")));
			return data;
		} finally {
			cursor.close();
		}
	}

	public void updateAlbumData(TAlbumData data) {
		ContentValues values = new ContentValues();
		values.put("album", data.getAlbum());
		values.put("json_cache", data.getJsonCache());
		// With CONFLICT_REPLACE, the old row for the same album is deleted before the new one is
		// inserted.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
