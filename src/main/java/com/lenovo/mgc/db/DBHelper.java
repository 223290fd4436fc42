/*
 * Creates the mgc.db database at schema version 1, building every table in onCreate the first time
 * it is opened. onUpgrade does nothing, so the schema at version 1 is never altered later.
 * getInstance keeps one helper and replaces it only when called with a different application
 * context, so every manager built from the same app shares one open database.
 */
package com.lenovo.mgc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite database: one helper for each application.
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Read and written only inside the synchronized getInstance.
	 */
	private static DBHelper instance;

	private final Context context;

	private DBHelper(Context context) {
		super(context, "mgc.db", null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
		// Compared by identity with the application context, so activity or service contexts from
		// the same app all reach the same helper.
		if (instance == null || instance.context != application) {
			instance = new DBHelper(application);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login_info (id INTEGER PRIMARY KEY, user_id INTEGER, session_id TEXT,"
				+ " username TEXT, password TEXT, nickname TEXT, avatar_filename TEXT, level TEXT,"
				+ " status INTEGER, account_type TEXT, is_new INTEGER, has_easemob INTEGER, salt TEXT,"
				+ " up_message TEXT, up_itcode_flag TEXT)");
		// tag is the primary key, which lets ListCacheManager replace an answer by its tag.
		db.execSQL("CREATE TABLE list_cache (tag TEXT PRIMARY KEY, json_cache TEXT)");
		db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, resource_id TEXT,"
				+ " download_url TEXT, file_name TEXT, local_file_path TEXT, app_name TEXT, package_name TEXT,"
				+ " version_code INTEGER, version_name TEXT, icon_url TEXT, thread_id INTEGER,"
				+ " download_length INTEGER, total_length INTEGER, download_status INTEGER,"
				+ " network_status INTEGER, lastmod_time INTEGER)");
		// album is the primary key, which lets AlbumDataManager replace a list by album name.
		db.execSQL("CREATE TABLE album_data (album TEXT PRIMARY KEY, json_cache TEXT)");
		// The AUTOINCREMENT _id records insert order, and readers sort on it to return the oldest
		// rows first.
		db.execSQL("CREATE TABLE at_user_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, json TEXT)");
		db.execSQL("CREATE TABLE draft_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, json_cache TEXT)");
		db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, json TEXT,"
				+ " create_time INTEGER)");
		db.execSQL("CREATE TABLE contact (username TEXT PRIMARY KEY, json TEXT)");
		// The composite key allows one row per user for each set_to_top_key.
		db.execSQL("CREATE TABLE main_factory_cache (user_id TEXT, set_to_top_key TEXT, type INTEGER,"
				+ " name TEXT, group_id INTEGER, package_name TEXT, avatar_url TEXT, set_to_top INTEGER,"
				+ " set_to_top_rank INTEGER, msg_num INTEGER, announcement_num INTEGER, last_time INTEGER,"
				+ " last_content TEXT, content_pre TEXT, client_max_id INTEGER, group_assistant_status INTEGER,"
				+ " announcement_id INTEGER, announcement_title TEXT, announcement_pic_file TEXT,"
				+ " announcement_user_name TEXT, last_topic_user_pic TEXT, PRIMARY KEY (user_id, set_to_top_key))");
	}

	/**
	 * Empty, because the version stays 1 and tables are only created in onCreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
