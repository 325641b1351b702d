/*
 * Creates and opens the app's SQLite file through one shared helper. It builds the messages and
 * category tables the first time the file is created.
 */
package com.jalvatix.android.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One helper for contactsManager.db in the app. JalvaTixDataSource reads both tables by column
 * position, so the column order here is fixed. Each row is keyed on its Parse object id, so a row
 * added again is not stored twice.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "contactsManager.db";
	/**
	 * The bundled assets/contactsManager.db carries the same user_version.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * getInstance wraps the application context, so the single helper never holds on to an
	 * activity that passed it a context.
	 */
	private static DatabaseHandler instance;

	public static synchronized DatabaseHandler getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHandler(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHandler(Context context) {
		// Passing a null cursor factory gives SQLite's default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dates are stored as INTEGER columns. The primary key on the object id makes a repeated
		// insert hit a constraint rather than add a row.
		db.execSQL("CREATE TABLE messages (msgObjectId TEXT PRIMARY KEY, content TEXT, categoryId TEXT,"
				+ " createdAt INTEGER, updatedAt INTEGER, favourite_id INTEGER, isNewMessage TEXT)");
		db.execSQL("CREATE TABLE category (ctgryObjectId TEXT PRIMARY KEY, categoryName TEXT,"
				+ " createdAt INTEGER, updatedAt INTEGER, categoryNewFlag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
