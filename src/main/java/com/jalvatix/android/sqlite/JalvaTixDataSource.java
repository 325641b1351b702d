package com.jalvatix.android.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.jalvatix.android.model.Category;
import com.jalvatix.android.model.Messages;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps contactsManager.db. openDataBase opens the file at DB_PATH directly, while open() goes
 * through DatabaseHandler. One of them must be called before any query method.
 */
public class JalvaTixDataSource {

	/**
	 * This path holds only for this package name under /data/data.
	 */
	private static String DB_PATH = "/data/data/com.jalvatix.android/databases/";
	private static final String KEY_MESSAGE_ID = "msgObjectId";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_CATEGORY_ID = "categoryId";
	private static final String KEY_CREATEDAT = "createdAt";
	private static final String KEY_UPDATEDAT = "updatedAt";
	private static final String KEY_FAVOURITE_ID = "favourite_id";
	private static final String KEY_NEWMESSAGE = "isNewMessage";
	private static final String MESSAGES = "messages";
	private static final String CATEGORY_KEY_ID = "ctgryObjectId";
	private static final String CATEGORY_KEY_NAME = "categoryName";
	private static final String CATEGORY = "category";
	private static final String CATEGORY_NEW_FLAG = "categoryNewFlag";

	private SQLiteDatabase database;
	private DatabaseHandler dbHelper;

	public JalvaTixDataSource(Context context) {
		dbHelper = DatabaseHandler.getInstance(context);
	}

	public void open() throws SQLException {

		database = dbHelper.getWritableDatabase();

	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase(final Context ctx) throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// By calling this method an empty database will be created into the
			// default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.
			this.dbHelper.getReadableDatabase();

			try {
				copyDataBase(ctx);
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException is rethrown as Error, so catch (Exception) blocks will not catch
				// it.
				throw new Error("Error copying database");
			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			final String myPath = DB_PATH + "contactsManager.db";
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (final SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}

		// Returns true only if the file opened read-only. Any SQLiteException counts as the file
		// being absent.
		return checkDB == null ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase(final Context ctx) throws IOException {

		// Open your local db as the input stream
		final InputStream myInput = ctx.getAssets().open("contactsManager.db");

		// Path to the just created empty db
		final String outFileName = DB_PATH + "contactsManager.db";

		// Open the empty db as the output stream
		final OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		final byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, so the loop ends there.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	public void openDataBase() throws SQLException {

		// Open the database
		final String myPath = DB_PATH + "contactsManager.db";
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	// Adding new message
	public void addMessage(Messages msg) {

		ContentValues values = new ContentValues();
		values.put(KEY_MESSAGE_ID, msg.getMessageId()); // ObjectID
		values.put(KEY_CONTENT, msg.getContent()); // Content
		values.put(KEY_CATEGORY_ID, msg.getCategoryId()); // categoryId
		// Dates are stored as epoch milliseconds. Both must be non-null or getTime throws
		// NullPointerException.
		values.put(KEY_CREATEDAT, msg.getCreatedAt().getTime());
		values.put(KEY_UPDATEDAT, msg.getUpdatedAt().getTime());
		// New messages start as not favourite (0).
		values.put(KEY_FAVOURITE_ID, 0);
		values.put(KEY_NEWMESSAGE, msg.getMsgType());
		database.insert(MESSAGES, null, values);
	}

	// Adding new Category
	public void addCategory(Category category) {

		ContentValues values = new ContentValues();
		values.put(CATEGORY_KEY_ID, category.getCategoryid()); // ObjectID
		values.put(CATEGORY_KEY_NAME, category.getMsgcategory()); // category
																	// name
		values.put(KEY_CREATEDAT, category.getCreatedAt());
		values.put(KEY_UPDATEDAT, category.getUpdatedAt());

		database.insert(CATEGORY, null, values);
	}

	public List<Category> getAllCategories() {

		List<Category> categoryList = new ArrayList<Category>();
		String selectQuery = "SELECT * FROM " + CATEGORY;

		Cursor cursor = database.rawQuery(selectQuery, null);

		// Columns are read by position, so the category table's column order must be id, name,
		// createdAt, updatedAt, new flag.
		if (cursor.moveToFirst()) {
			do {
				Category category = new Category();

				category.setCategoryid(cursor.getString(0));
				category.setMsgcategory(cursor.getString(1));
				category.setCreatedAt(cursor.getLong(2));
				category.setUpdatedAt(cursor.getLong(3));
				category.setNewMsg(cursor.getString(4));
				// Adding category to list
				categoryList.add(category);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return categoryList;

	}

	public List<Messages> getAllMessagesForCategory(String categoryId) {

		List<Messages> messageList = new ArrayList<Messages>();
		String selectQuery = "SELECT * FROM " + MESSAGES + " WHERE "
				+ KEY_CATEGORY_ID + "= ? ORDER BY "
				+ KEY_CREATEDAT + " DESC";
		Cursor cursor = database.rawQuery(selectQuery,
				new String[] { String.valueOf(categoryId) });

		if (cursor.moveToFirst()) {
			do {
				Messages message = new Messages();
				// Columns are read by position: 0 id, 1 content, 5 favourite, 6 new flag. The
				// category id and dates are not loaded.
				message.setMessageId(cursor.getString(0));
				message.setContent(cursor.getString(1));
				message.setFavourite(cursor.getInt(5));
				message.setMsgType(cursor.getString(6));
				messageList.add(message);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return messageList;

	}

	public long getLastUpdatedDate(final String TABLE_NAME) {
		// TABLE_NAME is concatenated into the SQL, so pass only a table constant such as MESSAGES.
		SQLiteStatement stmt = database.compileStatement("SELECT MAX("
				+ KEY_UPDATEDAT + ")" + " FROM " + TABLE_NAME);
		long lastUpdatedDate = stmt.simpleQueryForLong();
		stmt.close();

		return lastUpdatedDate;
	}

	public void favUnfavMsg(String msgId) {

		SQLiteStatement stmt = database.compileStatement("SELECT "
				+ KEY_FAVOURITE_ID + " FROM " + MESSAGES + " WHERE "
				+ KEY_MESSAGE_ID + "= ?");
		stmt.bindString(1, String.valueOf(msgId));

		String strSQL;
		// This throws SQLiteDoneException when no message has this id. Otherwise 0 becomes 1 and
		// any other value becomes 0.
		if (stmt.simpleQueryForLong() == 0) {
			strSQL = "UPDATE " + MESSAGES + " SET " + KEY_FAVOURITE_ID
					+ "=1 WHERE " + KEY_MESSAGE_ID + " = ?";

		} else {
			strSQL = "UPDATE " + MESSAGES + " SET " + KEY_FAVOURITE_ID
					+ "=0 WHERE " + KEY_MESSAGE_ID + " = ?";
		}
		stmt.close();
		database.execSQL(strSQL, new Object[] { String.valueOf(msgId) });
	}

	public List<Messages> getAllFavouriteMsg() {
		List<Messages> messageList = new ArrayList<Messages>();
		String selectQuery = "SELECT * FROM " + MESSAGES + " WHERE "
				+ KEY_FAVOURITE_ID + "=1";

		Cursor cursor = database.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Messages message = new Messages();
				message.setMessageId(cursor.getString(0));
				message.setContent(cursor.getString(1));
				// Adding message to list
				messageList.add(message);

			} while (cursor.moveToNext());
		}
		cursor.close();

		return messageList;

	}

	/**
	 * Takes a quoted list: the outer quotes are stripped, then the text is split on ',' and each
	 * doubled quote is undone. "'a','b''c'" gives [a, b'c]. Limit -1 keeps trailing empty items, so
	 * "'a',''" gives [a, ""].
	 */
	public void updateNewCategory(String csv) {

		String ids = csv.trim();
		if (ids.startsWith("'")) {
			ids = ids.substring(1);
		}
		if (ids.endsWith("'")) {
			ids = ids.substring(0, ids.length() - 1);
		}
		List<String> categoryIds = new ArrayList<String>();
		for (String id : ids.split("','", -1)) {
			categoryIds.add(id.replace("''", "'"));
		}
		updateNewCategory(categoryIds);

	}

	public void updateNewCategory(List<String> categoryIds) {

		if (categoryIds == null || categoryIds.isEmpty()) {
			return;
		}
		// One placeholder per id, so 3 ids give "?,?,?". SQLite caps the number of bound
		// parameters, which limits the list size.
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < categoryIds.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		String strSQL = "UPDATE " + CATEGORY + " SET " + CATEGORY_NEW_FLAG
				+ "= 'new' WHERE " + CATEGORY_KEY_ID + " in (" + placeholders
				+ ")";
		// Ids are passed as bind arguments and never spliced into the SQL text.
		database.execSQL(strSQL, categoryIds.toArray());

	}

	public void removeNewCategoryFlag() {
		String strSQL = "UPDATE " + CATEGORY + " SET " + CATEGORY_NEW_FLAG
				+ "= '' WHERE " + CATEGORY_NEW_FLAG + " = '" + "new" + "'";
		database.execSQL(strSQL);
	}

	public void removeNewMessageFlag() {
		// Clears the new flag only on messages whose category flag is already the empty string.
		// Call removeNewCategoryFlag first. Category rows whose flag is NULL do not match = ''.
		String strSQL = "UPDATE " + MESSAGES + " SET " + KEY_NEWMESSAGE
				+ "= ''" + " WHERE " + KEY_CATEGORY_ID + " in " + "("
				+ "SELECT DISTINCT(" + CATEGORY_KEY_ID + ")"
				+ " FROM " + CATEGORY + " WHERE " 
				+ CATEGORY_NEW_FLAG + " = '" + "')";
		database.execSQL(strSQL);
	}

	public void removeNewCategoryFlag(String categoryid) {

		String strSQL = "UPDATE " + CATEGORY + " SET " + CATEGORY_NEW_FLAG
				+ "= '' WHERE " + CATEGORY_KEY_ID + " = ?";
		database.execSQL(strSQL, new Object[] { String.valueOf(categoryid) });
	}

}
