/*
 * Stores one JSON string per tag in list_cache. Because tag is the primary key, updateListCache
 * replaces any earlier row with the same tag, and getListCache reads that row back. Each
 * getInstance call builds a new manager, but every manager shares the single DBHelper held for the
 * application.
 */
package com.lenovo.mgc.base.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TListCache;

/**
 * Server answers cached by request path, in the table list_cache.
 */
public class ListCacheManager {

	private static final String TABLE = "list_cache";

	private final DBHelper dbHelper;

	private ListCacheManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static ListCacheManager getInstance(Context context) {
		return new ListCacheManager(context);
	}

	/**
	 * The cached answer of this path, or null.
	 */
	public TListCache getListCache(String tag) {
		// The tag is bound as a selection argument rather than joined into the SQL text.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "tag = ?",
				new String[] { tag }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			TListCache cache = new TListCache();
			cache.setTag(tag);
			// getColumnIndexOrThrow throws if the table lacks the json_cache column.
			cache.setJsonCache(cursor.getString(cursor.getColumnIndexOrThrow("json_cache")));
			return cache;
		} finally {
			// The cursor is closed in finally, which also covers the early null return.
			cursor.close();
		}
	}

	public void updateListCache(TListCache cache) {
		ContentValues values = new ContentValues();
		values.put("tag", cache.getTag());
		values.put("json_cache", cache.getJsonCache());
		// With CONFLICT_REPLACE, an existing row with the same tag is deleted and the new one
		// inserted, so each tag keeps only its latest answer.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void clearAllCache() {
		// A null where clause deletes every row in the table.
		dbHelper.getWritableDatabase().delete(TABLE, null, null);
	}
}
