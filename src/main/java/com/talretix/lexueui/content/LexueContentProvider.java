/*
 * Exposes the user table of lexue_pref.db to other components through one content URI. onCreate
 * opens a single writable database, and delete, insert, query and update all share it. Each of
 * them first maps the URI to a table name, and a URI that does not match returns 0 or null without
 * touching the database. Writes notify observers of the same URI after they run.
 */
package com.talretix.lexueui.content;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class LexueContentProvider extends ContentProvider {

	/**
	 * Matches the authority and path registered in the constructor, so it resolves to the user
	 * table.
	 */
	public static Uri USER_URI = Uri.parse("content://com.talretix.lexue.prefprovider/user");

	LexueDbHelper dbHelper;
	SQLiteDatabase database;
	private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public LexueContentProvider() {
		uriMatcher.addURI("com.talretix.lexue.prefprovider", "user", 1);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tableName = getTableName(uri);
		if (tableName == null) {
			return 0;
		}
		// A null selection deletes every row of the table.
		int cnt = database.delete(tableName, selection, selectionArgs);
		if (getContext() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tableName = getTableName(uri);
		if (tableName != null) {
			// The new row id is not handed back; the caller gets the same URI it passed.
			database.insert(tableName, null, values);
		}

		Context context = getContext();
		if (context == null) {
			return uri;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver != null) {
			resolver.notifyChange(uri, null);
		}

		return uri;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new LexueDbHelper(context);
		database = dbHelper.getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String tableName = getTableName(uri);
		if (tableName != null) {
			Cursor cursor = database
					.query(tableName, projection, selection, selectionArgs, null, null, sortOrder, "1");
			return cursor;
		}
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String tableName = getTableName(uri);
		if (tableName != null) {
			int cnt = database.update(tableName, values, selection, selectionArgs);
			if (getContext() != null) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return cnt;
		}
		return 0;
	}

	private String getTableName(Uri uri) {
		int match = uriMatcher.match(uri);
		if (match != UriMatcher.NO_MATCH) {
			if (match == 1) {
				return "user";

			}
		}
		return null;
	}
}
