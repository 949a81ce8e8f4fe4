/*
 * Keeps one SQLite database per saved location, named after the location, with a single table of
 * device settings. The table name, the file name and the create statement are static fields that
 * every construction rewrites, and the nested helper reads them, so they belong to the last
 * adapter built. Callers construct the adapter, call open before any data method, and call close
 * when done. open also makes sure the table holds at least one default row.
 */
package com.dranezo.geosafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {
	private static final String KEY_ID = "key_id";
	private static String DATABASE_NAME = "ZT602.db";
	private static String DATABASE_TABLE = "ZT602";
	private static final int DATABASE_VERSION = 1;
	private static String DATABASE_CREATE = null;

	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	/**
	 * Each step writes a static field, so a second adapter changes the table used by all
	 * instances. DATABASE_NAME must be set before the helper is built, because the helper's super
	 * call reads it. For the name "home" the table is home and the file is home.db.
	 */
	public DBAdapter(Context ctx, String savelocationname) {
		this.context = ctx;
		DATABASE_TABLE = savelocationname;
		DATABASE_CREATE = "create table " + DATABASE_TABLE + " (key_id INTEGER PRIMARY KEY, "
				+ "name VARCHAR, type VARCHAR, user1 VARCHAR, user2 VARCHAR, user3 VARCHAR, user4 VARCHAR, user5 VARCHAR"
				+ ", SN VARCHAR, DP VARCHAR, LP VARCHAR, adrress VARCHAR, password VARCHAR, APN VARCHAR, " + "server VARCHAR, geo VARCHAR, "
				+ "siren VARCHAR, alarm VARCHAR, extern VARCHAR" + ");";
		Log.e("DATABASE_TABLE", DATABASE_TABLE);
		Log.e("DATABASE_CREATE", DATABASE_CREATE);
		DATABASE_NAME = DATABASE_TABLE + ".db";
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * The helper's callbacks read the static fields when they fire, not when the helper is
	 * constructed.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			Log.e("DatabaseHelper", DATABASE_NAME);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			Log.e("onCreate", DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The upgrade drops the table and recreates it, so stored rows are lost.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
			Log.e("onUpgrade", "onUpgrade");
		}
	}

	/**
	 * The first call to getWritableDatabase on a new file runs onCreate. If the table is then
	 * empty, one default row is inserted, so after open the table always has at least one row. The
	 * db field is set only here.
	 */
	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		Cursor cur = getAll(); 
		if (cur.getCount()==0)
		{
			newdate();
		}
		cur.close();
		return db;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * Fills every column with a starting value; two of them are resource strings. It returns the
	 * new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long newdate() {
		ContentValues initialValues = new ContentValues();

		initialValues.put("name", context.getString(R.string.Default));
		initialValues.put("type", context.getString(R.string.masterNotRegister));
		initialValues.put("user1", "0000");
		initialValues.put("user2", "0000");
		initialValues.put("user3", "0000");
		initialValues.put("user4", "0000");
		initialValues.put("user5", "0000");
		initialValues.put("SN", "");
		initialValues.put("DP", "");
		initialValues.put("LP", "");
		initialValues.put("adrress", "");
		initialValues.put("password", "1234");
		initialValues.put("APN", "");
		initialValues.put("server", "12V");
		initialValues.put("geo", "0");
		initialValues.put("siren", "0");
		initialValues.put("alarm", "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
		initialValues.put("extern", "");
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	public long new_device(ContentValues initialValues) {
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Removes every row whose name equals the argument and returns true if at least one row went.
	 */
	public boolean delete(String deletename) {
		String whereClause = "name=?";
		String[] whereArgs = { deletename };
		return db.delete(DATABASE_TABLE, whereClause, whereArgs) > 0;
	}

	public boolean update(String itemid, ContentValues values) {
		// itemid is joined straight into the where clause, so it must be the numeric key_id as
		// text.
		return db.update(DATABASE_TABLE, values, KEY_ID + "=" + itemid, null) > 0;
	}

	public Cursor getAll() {
		return db.query(DATABASE_TABLE, null, null, null, null, null, null);
	}
	
	/**
	 * Returns true when no row has that name, and false when one or more do.
	 */
	public Boolean isnoexist(String mgpsname) throws SQLException{
		String[] selectionArgs={mgpsname};
		Log.e("gpsname",selectionArgs[0]);
		String selection = "name=?";
		Cursor cur = db.query(DATABASE_TABLE, new String[]{"name"}, selection, selectionArgs, null, null, null, null);
		int count = cur.getCount();
		cur.close();
		if (count==0) return true;
		return false;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getdata(String mgpsname) throws SQLException {
		String[] selectionArgs={mgpsname};
		Log.e("gpsname",selectionArgs[0]);
		String selection = "name=?";
		return db.query(DATABASE_TABLE, null, selection, selectionArgs, null, null, null, null);
	}
	
	/**
	 * Adds ".db" the same way the constructor builds file names, so any location name can be
	 * passed, not only this adapter's own.
	 */
	public boolean deleteDatabase(Context context,String database_name) {
		 
		database_name += ".db";
		return context.deleteDatabase(database_name);
	}
}
