/*
 * Stores four integer setting flags in one row of a SQLite table, reached through a lazily created
 * single instance. Ids 0 to 3 map to FIRST_INSTALL, AUTO_LOGIN, FACEBOOK_LOGIN and SAVE_PASSWORD.
 * getUserDB reads the column by that id used as a position, so the switch in setUserDB must keep
 * the same order as the CREATE statement. A result of -1 means no row exists yet, which makes the
 * first write an insert.
 */
package com.soldanix.winnerSDK;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public class UserSettingsDB {

	public static final String TABLE_GALTALIX = "tbl_loginsdk";

	/**
	 * Column order matters: getUserDB reads values by position, so id 0 is the first column.
	 */
	private static final String CREATE_TABLE_GALTALIX = "CREATE TABLE IF NOT EXISTS [" + TABLE_GALTALIX + "]("
			+ "[FIRST_INSTALL] [int] ," + "[AUTO_LOGIN] [int] ," + "[FACEBOOK_LOGIN] [int] ,"
			+ "[SAVE_PASSWORD] [int])";

	public static final String DB_NAME = "GaltalixSDKDB";
	public static final String DEBUG_TAG = "Database Log";

	public SQLiteDatabase mDatabase = null;
	private static UserSettingsDB GameDBService = null;

	private UserSettingsDB(Context context) {
		// mDatabase is always null on a new instance, so every construction opens the database and
		// creates the table if needed.
		if (mDatabase == null) {
			mDatabase = context.openOrCreateDatabase(DB_NAME, SQLiteDatabase.CREATE_IF_NECESSARY, null);

			mDatabase.setLocale(Locale.getDefault());
			mDatabase.setLockingEnabled(true);
			mDatabase.setVersion(1);

			mDatabase.execSQL(CREATE_TABLE_GALTALIX);

		}
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance.
	 */
	public static UserSettingsDB GetDBService(Context context) {
		if (GameDBService == null) {

			GameDBService = new UserSettingsDB(context);
		}
		return GameDBService;
	}

	public void setUserDB(int id, int value) {
		ContentValues KEYS = new ContentValues();
		String name = "";
		// An id outside 0 to 3 leaves the column name empty.
		switch (id) {
		case 0:
			name = "FIRST_INSTALL";
			break;
		case 1:
			name = "AUTO_LOGIN";
			break;
		case 2:
			name = "FACEBOOK_LOGIN";
			break;
		case 3:
			name = "SAVE_PASSWORD";
			break;
		}
		KEYS.put(name, value);

		// First write, e.g. setUserDB(1, 1) on an empty table, inserts a row with only AUTO_LOGIN
		// set; later writes update every row. A stored -1 reads the same as no row and would cause
		// another insert.
		if (getUserDB(id) == -1)
			mDatabase.insertOrThrow(TABLE_GALTALIX, null, KEYS);
		else {
			mDatabase.update(TABLE_GALTALIX, KEYS, null, null);
		}

	}

	public int getUserDB(int id) {
		Cursor mCursor = mDatabase.query(TABLE_GALTALIX, null, null, null, null, null, null);
		int info = -1;
		try {
			if (mCursor.getCount() >= 1) {

				mCursor.moveToFirst();
				// Walks all rows and keeps the value from the last one.
				while (!mCursor.isAfterLast()) {
					info = mCursor.getInt(id);
					mCursor.moveToNext();
				}
				mCursor.close();
			} else {
				info = -1;
				mCursor.close();
			}

		} catch (Exception e) {
			mCursor.close();
			return info;
		}
		return info;
	}
}
