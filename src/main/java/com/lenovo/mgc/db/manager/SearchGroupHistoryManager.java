/*
 * Keeps recent group searches in the search_history table, grouped by tag. updateHistoryData
 * replaces any equal entry, so each tag and JSON pair appears once. getHistoryData lists a tag's
 * entries newest first with their _id, and deleteOneHistoryData removes a single entry by that id.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TSearchGroupHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups searched for lately, newest first, in the table search_history.
 */
public class SearchGroupHistoryManager {

	private static final String TABLE = "search_history";

	private final DBHelper dbHelper;

	private SearchGroupHistoryManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static SearchGroupHistoryManager getInstance(Context context) {
		return new SearchGroupHistoryManager(context);
	}

	/** Stores the entry; the same group searched again keeps only its newest entry. */
	public void updateHistoryData(TSearchGroupHistory entry) {
		// Deleting equal rows before inserting is what keeps one row per search. For example,
		// searching the same group again leaves a single row carrying the newer create_time, so it
		// sorts first.
		dbHelper.getWritableDatabase().delete(TABLE, "tag = ? AND json = ?", new String[] { entry.getTag(), entry.getJson() });
		ContentValues values = new ContentValues();
		values.put("tag", entry.getTag());
		values.put("json", entry.getJson());
		values.put("create_time", entry.getCreateTime());
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	public List<TSearchGroupHistory> getHistoryData(String tag) {
		List<TSearchGroupHistory> history = new ArrayList<TSearchGroupHistory>();
		// Sorting by create_time DESC puts the newest first; rows with equal times come in no set
		// order.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "tag = ?", new String[] { tag }, null,
				null, "create_time DESC");
		try {
			while (cursor.moveToNext()) {
				TSearchGroupHistory entry = new TSearchGroupHistory();
				entry.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				// The tag is copied from the argument, since the selection guarantees it matches.
				entry.setTag(tag);
				entry.setJson(cursor.getString(cursor.getColumnIndexOrThrow("json")));
				entry.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("create_time")));
				history.add(entry);
			}
		} finally {
			cursor.close();
		}
		return history;
	}

	public void deleteOneHistoryData(TSearchGroupHistory entry) {
		// Uses the id filled in by getHistoryData. An entry built by hand keeps id 0 and deletes
		// nothing unless some row has _id 0.
		dbHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(entry.getId()) });
	}
}
