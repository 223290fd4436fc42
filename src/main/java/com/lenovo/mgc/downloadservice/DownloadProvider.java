/*
 * Serves the downloads table of DBHelper's database through the ContentProvider calls. A URI with
 * a second path segment is read as one row's id, which where() and args() add in front of the
 * caller's selection. Every write notifies DownloadManager.CONTENT_URI, the URI that each query's
 * cursor watches, so any change refreshes every open query.
 */
package com.lenovo.mgc.downloadservice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.mgc.db.DBHelper;

/**
 * Serves the downloads table at DownloadManager.CONTENT_URI, and each row at its id URI.
 */
public class DownloadProvider extends ContentProvider {

	private static final String TABLE = "downloads";

	private DBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DBHelper.getInstance(getContext());
		// Returning true reports a successful start; the helper is only fetched, not opened, here.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				args(uri, selectionArgs), null, null, sortOrder);
		// Watches the base URI even for a single-row query, since writes notify only that URI.
		cursor.setNotificationUri(getContext().getContentResolver(), DownloadManager.CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The URI is not used: inserts always go to the table. insertWithOnConflict returns -1 on
		// failure, which then ends up as the id of the returned URI.
		long id = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		// Notifies after every insert, update and delete, even when no row changed.
		getContext().getContentResolver().notifyChange(DownloadManager.CONTENT_URI, null);
		return DownloadManager.getIdUri(id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(DownloadManager.CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = dbHelper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(DownloadManager.CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return isRow(uri) ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
	}

	private static boolean isRow(Uri uri) {
		// "downloads" has one segment and "downloads/7" has two, so two or more means a single
		// row.
		return uri.getPathSegments().size() > 1;
	}

	/** A row's URI narrows the selection to that row's id. */
	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		// The parentheses keep a caller's OR inside the id test. For example, "status = ? OR
		// status = ?" becomes "_id = ? AND (status = ? OR status = ?)".
		return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		if (!isRow(uri)) {
			return selectionArgs;
		}
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// The id goes first to match the leading "_id = ?" from where(). For example,
		// ".../downloads/7" with the arguments {"2"} gives {"7", "2"}. A non-numeric last segment
		// makes parseId throw NumberFormatException.
		args[0] = String.valueOf(ContentUris.parseId(uri));
		for (int i = 0; i < count; i++) {
			args[i + 1] = selectionArgs[i];
		}
		return args;
	}
}
