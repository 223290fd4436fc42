package com.lenovo.mgc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own SQLite database: one helper for each application.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static DBHelper instance;

	private final Context context;

	private DBHelper(Context context) {
		super(context, "mgc.db", null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		Context application = context.getApplicationContext();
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
		db.execSQL("CREATE TABLE list_cache (tag TEXT PRIMARY KEY, json_cache TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
