/*
 * Reads and writes the home list in an SQLite table reached through DBHelper, with one row for
 * each pair of user and set-to-top key. Writes start from a PHomeMessage, which values() maps into
 * every column. Reads go through find(), which maps every column back into a TMainFactoryCache.
 * Pin order lives in set_to_top_rank. updateAddOrder and updateMinusOrder shift the other pinned
 * rows of the user, while updateRankAndTopByGroupKey sets the rank and pin flag of one row. Each
 * getInstance builds a new manager, so the only shared state is what DBHelper.getInstance hands
 * back.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.legc.protocolv4.home.PHomeMessage;
import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TMainFactoryCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list of each user, kept in the table main_factory_cache under the entries' keys.
 */
public class MainFactoryManager {

	private static final String TABLE = "main_factory_cache";
	/**
	 * Selects one entry: the user and the set-to-top key. Every caller binds userId first and the
	 * key second, matching the order of the placeholders.
	 */
	private static final String ROW = "user_id = ? AND set_to_top_key = ?";

	private final DBHelper dbHelper;

	private MainFactoryManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * Builds a new manager on each call; managers hold no state of their own beyond the helper.
	 */
	public static MainFactoryManager getInstance(Context context) {
		return new MainFactoryManager(context);
	}

	/** The user's entries of new releases and of notifications. */
	public List<TMainFactoryCache> findRmDataByUserId(String userId) {
		// SQLiteDatabase.query takes only string arguments, so the two int type codes are turned
		// into text before binding.
		return find("user_id = ? AND type IN (?, ?)", userId, "" + PHomeMessage.TYPE_RESOURCE,
				"" + PHomeMessage.TYPE_MY_NOTIFY);
	}

	public List<TMainFactoryCache> findAllDataByUserIdAndType(String userId, int type) {
		return find("user_id = ? AND type = ?", userId, "" + type);
	}

	/**
	 * Stores an entry from the server; an entry already stored keeps the id of the last message
	 * that the user has read.
	 */
	public void saveOrUpdate(String userId, PHomeMessage message) {
		ContentValues values = values(userId, message);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The read mark is left out of the update, so an existing row keeps it. For example, a
		// stored client_max_id of 120 stays 120 even when the server's message carries 150.
		values.remove("client_max_id");
		// update returns the number of rows changed. A result of 0 means this user has no row for
		// the key yet, so the row is inserted, and only then with the message's client_max_id.
		if (db.update(TABLE, values, ROW, new String[] { userId, message.getSetToTopKey() }) == 0) {
			values.put("client_max_id", message.getClientMaxId());
			db.insert(TABLE, null, values);
		}
	}

	/** Stores the whole entry, the read state included. */
	public void update(String userId, PHomeMessage message) {
		// Unlike saveOrUpdate, this writes client_max_id from the message as well. With
		// CONFLICT_REPLACE, a row that breaks a unique constraint of the table is replaced by this
		// one.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values(userId, message),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Changes only msg_num. If the user has no row for the key, nothing is written.
	 */
	public void updateMsgNum(long num, String setToTopKey, String userId) {
		ContentValues values = new ContentValues();
		values.put("msg_num", num);
		dbHelper.getWritableDatabase().update(TABLE, values, ROW, new String[] { userId, setToTopKey });
	}

	public void updateRankAndTopByGroupKey(String rank, String setToTop, String setToTopKey, String userId) {
		ContentValues values = new ContentValues();
		// Both values arrive as text. A null or non-numeric string throws NumberFormatException
		// here, before anything is written.
		values.put("set_to_top_rank", Long.parseLong(rank));
		values.put("set_to_top", Integer.parseInt(setToTop));
		dbHelper.getWritableDatabase().update(TABLE, values, ROW, new String[] { userId, setToTopKey });
	}

	/** A new pin takes rank 0: every other pinned entry moves one down. */
	public void updateAddOrder(String setToTopKey, String userId) {
		// Only the user's other pinned rows with a rank of 0 or more move down one. For example,
		// ranks 0, 1, 2 become 1, 2, 3, which frees rank 0. Negative ranks stay as they are.
		dbHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET set_to_top_rank = set_to_top_rank + 1"
				+ " WHERE user_id = ? AND set_to_top_key <> ? AND set_to_top = 1 AND set_to_top_rank >= 0",
				new Object[] { userId, setToTopKey });
	}

	/** A pin of this rank is gone: the pinned entries below it move one up. */
	public void updateMinusOrder(String oldRank, String setToTopKey, String userId) {
		// For example, with oldRank "1" and other pinned ranks 0, 2, 3, the result is 0, 1, 2.
		// Ranks at or above... only ranks above 1 change. The rank is parsed to a long before
		// binding, so bad text throws before the update runs.
		dbHelper.getWritableDatabase().execSQL("UPDATE " + TABLE + " SET set_to_top_rank = set_to_top_rank - 1"
				+ " WHERE user_id = ? AND set_to_top_key <> ? AND set_to_top = 1 AND set_to_top_rank > ?",
				new Object[] { userId, setToTopKey, Long.parseLong(oldRank) });
	}

	private List<TMainFactoryCache> find(String selection, String... args) {
		List<TMainFactoryCache> caches = new ArrayList<TMainFactoryCache>();
		// A null column list selects all columns. No order is given, so the list comes back in
		// whatever order SQLite returns.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, null);
		try {
			while (cursor.moveToNext()) {
				TMainFactoryCache cache = new TMainFactoryCache();
				// getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the
				// column, so every column named below must exist.
				cache.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
				cache.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				cache.setGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("group_id")));
				cache.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
				cache.setAvatarUrl(cursor.getString(cursor.getColumnIndexOrThrow("avatar_url")));
				cache.setSetToTop(cursor.getInt(cursor.getColumnIndexOrThrow("set_to_top")));
				cache.setSetToTopRank(cursor.getLong(cursor.getColumnIndexOrThrow("set_to_top_rank")));
				cache.setMsgNum(cursor.getLong(cursor.getColumnIndexOrThrow("msg_num")));
				cache.setAnnouncementNum(cursor.getLong(cursor.getColumnIndexOrThrow("announcement_num")));
				cache.setLastTime(cursor.getLong(cursor.getColumnIndexOrThrow("last_time")));
				cache.setLastContent(cursor.getString(cursor.getColumnIndexOrThrow("last_content")));
				cache.setContentPre(cursor.getString(cursor.getColumnIndexOrThrow("content_pre")));
				cache.setClientMaxId(cursor.getLong(cursor.getColumnIndexOrThrow("client_max_id")));
				cache.setGroupAssistantStatus(cursor.getInt(cursor.getColumnIndexOrThrow("group_assistant_status")));
				cache.setAnnouncementId(cursor.getLong(cursor.getColumnIndexOrThrow("announcement_id")));
				cache.setAnnouncementTitle(cursor.getString(cursor.getColumnIndexOrThrow("announcement_title")));
				cache.setAnnouncementPicFile(cursor.getString(cursor.getColumnIndexOrThrow("announcement_pic_file")));
				cache.setAnnouncementUserName(cursor.getString(cursor.getColumnIndexOrThrow("announcement_user_name")));
				cache.setLastTopicUserPic(cursor.getString(cursor.getColumnIndexOrThrow("last_topic_user_pic")));
				caches.add(cache);
			}
		} finally {
			// Closing in finally releases the cursor even when a read or setter throws mid-loop.
			cursor.close();
		}
		return caches;
	}

	/**
	 * The two boolean flags are stored as 1 or 0. avatar_url holds the avatar's file name, or null
	 * when the message has no avatar.
	 */
	private static ContentValues values(String userId, PHomeMessage message) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("set_to_top_key", message.getSetToTopKey());
		values.put("type", message.getType());
		values.put("name", message.getName());
		values.put("group_id", message.getGroupId());
		values.put("package_name", message.getPackageName());
		values.put("avatar_url", message.getAvatar() == null ? null : message.getAvatar().getFileName());
		values.put("set_to_top", message.isSetToTop() ? 1 : 0);
		values.put("set_to_top_rank", message.getSetToTopRank());
		values.put("msg_num", message.getMsgNum());
		values.put("announcement_num", message.getAnnouncementNum());
		values.put("last_time", message.getLastTime());
		values.put("last_content", message.getLastContent());
		values.put("content_pre", message.getContentPre());
		values.put("client_max_id", message.getClientMaxId());
		values.put("group_assistant_status", message.isInGroupAssistant() ? 1 : 0);
		values.put("announcement_id", message.getAnnouncementId());
		values.put("announcement_title", message.getAnnouncementTitle());
		values.put("announcement_pic_file", message.getAnnouncementPicFile());
		values.put("announcement_user_name", message.getAnnouncementUserName());
		values.put("last_topic_user_pic", message.getLastTopicUserPic());
		return values;
	}
}
