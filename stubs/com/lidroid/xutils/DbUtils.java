// Stand-in for xUtils 2's DbUtils: create(context, name) opens (creating it if need be) the
// app's SQLite database of that name and keeps it.
package com.lidroid.xutils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtils {

	private final SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context, String name) {
		return new DbUtils(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
	}
}
