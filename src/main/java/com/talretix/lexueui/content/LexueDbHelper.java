/*
 * Opens lexue_pref.db at schema version 1. The first time the file is opened, it creates the user
 * table with an autoincrement _id plus integer and text profile columns. onUpgrade does nothing,
 * so raising the version leaves the table as it is.
 */
package com.talretix.lexueui.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LexueDbHelper extends SQLiteOpenHelper {

	public LexueDbHelper(Context context) {
		super(context, "lexue_pref.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql = "CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"userid INTEGER, name TEXT, phone TEXT, photo TEXT," +
				" className TEXT, counsellorName TEXT, token TEXT, info TEXT" +
				")";
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
