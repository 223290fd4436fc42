/*
 * Keeps at most one stored login in login_info, always at id 1. Writes replace the whole row with
 * id 1, and reads select id = 1 and map each column to a TLoginInfo field. updateLoginInfo maps
 * the fields back to columns and, only for status 1, then calls getEntrance on the application.
 * setIsNew changes only the is_new flag of that row.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.mgc.MgcApplication;
import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.db.table.TLoginInfo;

/**
 * Keeps the one stored login in the table login_info.
 */
public class LoginManager {

	private static final String TABLE = "login_info";
	/**
	 * Every read and update targets the single login row.
	 */
	private static final String ROW = "id = 1";

	private final DBHelper dbHelper;

	public LoginManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	/**
	 * The stored login, or null when nobody has logged in on this device.
	 */
	public TLoginInfo getLoginInfo() {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, ROW, null, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			TLoginInfo info = new TLoginInfo();
			info.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow("user_id")));
			info.setSessionId(cursor.getString(cursor.getColumnIndexOrThrow("session_id")));
			info.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
			info.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
			info.setNickname(cursor.getString(cursor.getColumnIndexOrThrow("nickname")));
			info.setAvatarFilename(cursor.getString(cursor.getColumnIndexOrThrow("avatar_filename")));
			info.setLevel(cursor.getString(cursor.getColumnIndexOrThrow("level")));
			info.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
			info.setAccountType(cursor.getString(cursor.getColumnIndexOrThrow("account_type")));
			// The flag is stored as the integer 1 or 0 and read back as true for any nonzero
			// value.
			info.setIsNew(cursor.getInt(cursor.getColumnIndexOrThrow("is_new")) != 0);
			info.setHasEasemob(cursor.getInt(cursor.getColumnIndexOrThrow("has_easemob")));
			info.setSalt(cursor.getString(cursor.getColumnIndexOrThrow("salt")));
			info.setUpMessage(cursor.getString(cursor.getColumnIndexOrThrow("up_message")));
			info.setUpItcodeFlag(cursor.getString(cursor.getColumnIndexOrThrow("up_itcode_flag")));
			return info;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Replaces the stored login with this one; a login connects the push.
	 */
	public void updateLoginInfo(TLoginInfo info) {
		ContentValues values = new ContentValues();
		// The fixed id makes the replace overwrite the previous login rather than add a second
		// row.
		values.put("id", 1);
		values.put("user_id", info.getUserId());
		values.put("session_id", info.getSessionId());
		values.put("username", info.getUsername());
		values.put("password", info.getPassword());
		values.put("nickname", info.getNickname());
		values.put("avatar_filename", info.getAvatarFilename());
		values.put("level", info.getLevel());
		values.put("status", info.getStatus());
		values.put("account_type", info.getAccountType());
		values.put("is_new", info.isNew() ? 1 : 0);
		values.put("has_easemob", info.getHasEasemob());
		values.put("salt", info.getSalt());
		values.put("up_message", info.getUpMessage());
		values.put("up_itcode_flag", info.getUpItcodeFlag());
		// The replace writes every column, so a null field in info clears its stored column.
		dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// Runs only after the row is written, and only when status is 1; any other status just
		// stores the row.
		if (info.getStatus() == 1) {
			MgcApplication.getInstance().getEntrance();
		}
	}

	/** Marks the stored login's user as no longer new. */
	public void setIsNew(boolean isNew) {
		ContentValues values = new ContentValues();
		values.put("is_new", isNew ? 1 : 0);
		// With no stored login, no row matches and nothing changes.
		dbHelper.getWritableDatabase().update(TABLE, values, ROW, null);
	}
}
