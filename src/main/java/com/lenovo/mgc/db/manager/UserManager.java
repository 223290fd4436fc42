/*
 * Replaces the whole contact table with a given list of users. Each user is stored as its username
 * plus the Gson JSON of the full User object, and all of it runs in one transaction.
 */
package com.lenovo.mgc.db.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lenovo.mgc.db.DBHelper;
import com.lenovo.mgc.domain.User;

import java.util.List;

/**
 * The contact list, kept in the table contact.
 */
public class UserManager {

	private final DBHelper dbHelper;
	private final Gson gson = new Gson();

	private UserManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
	}

	public static UserManager getInstance(Context context) {
		return new UserManager(context);
	}

	/** Replaces the stored contacts with these. */
	public void saveContactList(List<User> users) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and all the inserts commit together. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old contacts remain.
		db.beginTransaction();
		try {
			db.delete("contact", null, null);
			for (User user : users) {
				ContentValues values = new ContentValues();
				values.put("username", user.getUsername());
				// The json column holds the whole User, the username included, as Gson writes its
				// fields.
				values.put("json", gson.toJson(user));
				// If the table has a unique constraint that two users in the list break, the later
				// one replaces the earlier.
				db.insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
