/*
 * Keeps drafts grouped by tag in draft_list, and reads return them oldest first by _id.
 * saveDraftData inserts a draft whose id is 0 and writes the new row id back into it; any later
 * save of the same object updates that row. Deleting works by id, either one row at a time or the
 * whole table at once. Every instance shares the application's single DBHelper.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TDraftList;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored drafts, oldest first, in the table draft_list.
 */
public class DraftListManager {

	private static final String TABLE = "draft_list";

	private final DBHelper dbHelper;

	private DraftListManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static DraftListManager getInstance(Context context) {
		return new DraftListManager(context);
	}

	public List<TDraftList> getDraftsData(String tag) {
		ArrayList<TDraftList> drafts = new ArrayList<TDraftList>();
		// Sorting on _id returns the drafts in the order they were first saved.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "tag = ?", new String[] { tag }, null,
				null, "_id");
		try {
			while (cursor.moveToNext()) {
				TDraftList draft = new TDraftList();
				draft.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
				draft.setTag(tag);
				draft.setJsonCache(cursor.getString(cursor.getColumnIndexOrThrow("json_cache")));
				drafts.add(draft);
			}
		} finally {
			cursor.close();
		}
		return drafts;
	}

	/** Stores a new draft, or replaces the one of the same id. */
	public void saveDraftData(TDraftList draft) {
		ContentValues values = new ContentValues();
		values.put("tag", draft.getTag());
		values.put("json_cache", draft.getJsonCache());
		// An id of 0 marks an unsaved draft. Once insert stores the new row id, say 7, the next
		// save of the same object takes the update branch and overwrites row 7.
		if (draft.getId() == 0) {
			draft.setId(dbHelper.getWritableDatabase().insert(TABLE, null, values));
		} else {
			// Replaces both the tag and the json of the row with this id; if no such row exists,
			// nothing changes.
			dbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[] { String.valueOf(draft.getId()) });
		}
	}

	/** The number of drafts deleted. */
	public int deleteOneDraftData(TDraftList draft) {
		// The result is 1 when the row existed and 0 when it did not, since _id is unique.
		return dbHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[] { String.valueOf(draft.getId()) });
	}

	public void clearAllData() {
		// A null where clause removes every draft under every tag.
		dbHelper.getWritableDatabase().delete(TABLE, null, null);
	}
}
