/*
 * Keeps @-mention history entries grouped by tag in at_user_history. Reads return the entries of
 * one tag in insertion order, using the AUTOINCREMENT _id. Each update appends a new row, and
 * deletion removes a single row by its id. Every instance shares the application's single
 * DBHelper.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TAtUserHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The users lately @-mentioned, oldest first, in the table at_user_history.
 */
public class AtUserHistoryManager {

	private static final String TABLE = "at_user_history";

	private final DBHelper dbHelper;

	private AtUserHistoryManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static AtUserHistoryManager getInstance(Context context) {
		return new AtUserHistoryManager(context);
	}

	public List<TAtUserHistory> getHistoryData(String tag) {
		List<TAtUserHistory> history = new ArrayList<TAtUserHistory>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "tag = ?", new String[] { tag }, null,
				null, "_id");
		try {
			while (cursor.moveToNext()) {
				TAtUserHistory entry = new TAtUserHistory();
				// The row id is kept so that deleteOneHistoryData can later find this exact row.
				entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				entry.setTag(tag);
				entry.setJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
				history.add(entry);
			}
		} finally {
			cursor.close();
		}
		// Returns an empty list, never null, when the tag has no entries.
		return history;
	}

	/** Adds the entry as the newest. */
	public void updateHistoryData(TAtUserHistory entry) {
		ContentValues values = new ContentValues();
		values.put("tag", entry.getTag());
		values.put("json", entry.getJson());
		// Always adds a new row, with no check for an equal json under the same tag.
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public void deleteOneHistoryData(TAtUserHistory entry) {
		// Matches on id alone, so only an entry read through getHistoryData carries the id needed
		// to delete its row.
		dbHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(entry.getId()) });
	}
}
