/*
 * Records timestamped position entries in the poihistory table of poihistory.db, each tied to a
 * number column. The constructor fixes the create statement, open creates the file on first use
 * and seeds five sample rows when the table is empty, and the query methods then select rows by
 * number or by a datetime range. Datetimes are stored as text in the fixed-width "yyyy-MM-dd
 * HH:mm:ss" form, so sorting and comparing the strings follows time order. The db field is valid
 * only between open and close.
 */
package com.dranezo.geosafe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HistoryAdapter {
	private static final String KEY_ID = "key_id";
	private static String DATABASE_NAME = "poihistory.db";
	private static String DATABASE_TABLE = "poihistory";
	private static final int DATABASE_VERSION = 1;
	private static final String IMEI = "IMEI";
	private static final String MPN = "MPN";
	private static final String GSCN = "GSCN";
	private static final String SWT = "SWT";
	private static final String GTI = "GTI";
	private static final String GN = "GN";
	private static final String Tracker = "Tracker";
	private static final String CTSS = "CTSS";
	private static final String Stocked = "Stocked";
	private static final String FPN = "FPN";
	private static final String Armed = "Armed";
	private static final String Location = "Location";
	private static final String SDT = "SDT";


	/**
	 * The constructor replaces this value before the helper can call onCreate, so the table that
	 * actually gets created is poihistory.
	 */
	private static String DATABASE_CREATE = "create table quickdial (" + KEY_ID
			+ " INTEGER PRIMARY KEY, position INTEGER, name TEXT, phone_number TEXT, ip INTEGER);";
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;
	private final Context context;

	public HistoryAdapter(Context ctx) {
		this.context = ctx;
		// The poi column holds a "lat,lon"-style text pair in the seed rows, and datetime holds
		// the text used for ordering.
		DATABASE_CREATE = "create table " + DATABASE_TABLE + " (key_id INTEGER PRIMARY KEY, poi VARCHAR, date VARCHAR, direction VARCHAR, speed VARCHAR, number VARCHAR,datetime Datetime);";
		Log.e("history", DATABASE_TABLE);
		Log.e("history", DATABASE_CREATE);
		DBHelper = new DatabaseHelper(context);
	}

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
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
			Log.e("onUpgrade", "onUpgrade");
		}
	}

	/**
	 * With an empty table it inserts five sample rows, two of them with the same poi. Otherwise it
	 * logs the poi of the first row, which is the earliest entry because getAll sorts by datetime.
	 * The cursor is closed on both paths.
	 */
	public SQLiteDatabase open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		Cursor cur = getAll();
		if (cur.getCount() == 0) {
			Log.e("数据库为空", "插入数据");
			insert("31.118207,121.38715", "2", "3", "4", "10000000001", "2013-05-05 11:16:08");
			insert("31.15347,121.291706", "2", "3", "4", "10000000001", "2013-05-05 11:07:09");
			insert("31.207516,121.412556", "2", "3", "4", "10000000002", "2013-05-05 11:08:08");
			insert("31.122909,121.458561", "2", "3", "4", "10000000001", "2013-05-05 11:10:08");
			insert("31.118207,121.38715", "2", "3", "4", "10000000001", "2013-05-05 11:20:08");
		} else {
			cur.moveToFirst();
			Log.e("数据库不为空", cur.getString(cur.getColumnIndex("poi")));
		}
		 cur.close();
		return db;
	}

	public void close() {
		DBHelper.close();
	}

	/**
	 * All values are stored as given, with no format check. Returns the row id, or -1 if the
	 * insert fails.
	 */
	public long insert(String mpoi, String mdate, String mdirection, String mspeed, String mnumber, String mdatetime) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("poi", mpoi);
		initialValues.put("date", mdate);
		initialValues.put("direction", mdirection);
		initialValues.put("speed", mspeed);
		initialValues.put("number", mnumber);
		initialValues.put("datetime", mdatetime);

		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Removes every record with the given number, not a single entry.
	 */
	public boolean delete(String deletename) {
		String whereClause = "number=?";
		String[] whereArgs = { deletename };
		return db.delete(DATABASE_TABLE, whereClause, whereArgs) > 0;
	}

	public boolean update(String itemid, ContentValues values) {
		// itemid is joined straight into the where clause as a key_id value.
		return db.update(DATABASE_TABLE, values, KEY_ID + "=" + itemid, null) > 0;
	}

	public Cursor getAll() {
		// Sorts ascending by the datetime text.
		return db.query(DATABASE_TABLE, null, null, null, null, null, "datetime");
	}

	/**
	 * Returns true when no record has the given number.
	 */
	public Boolean isnoexist(String mgpsname) throws SQLException {
		String[] selectionArgs = { mgpsname };
		Log.e("gpsname", selectionArgs[0]);
		String selection = "number=?";
		Cursor cur = db.query(DATABASE_TABLE, new String[] { "number" }, selection, selectionArgs, null, null, null, null);
		int count = cur.getCount();
		cur.close();
		Log.e("gpsname", String.valueOf(count));
		if (count == 0)
			return true;
		else
			return false;
	}

	/**
	 * Sorts ascending and moves to the last row to get the newest timestamp. With the seed rows
	 * this returns "2013-05-05 11:20:08". An empty table returns a fixed early value, so any
	 * stored time compares greater than it.
	 */
	public String getthelastdatetime() throws SQLException {
		String datetime = "1940-01-01 00:00:00";
		String orderBy = "datetime";
		Cursor cur = db.query(DATABASE_TABLE, new String[] { "datetime" }, null, null, null, null, orderBy, null);
		Log.e("getthelastdatetime", String.valueOf(cur.getCount()));
		if (cur.getCount() == 0) {
			Log.e("getthelastdatetime", "1940-00-00 00:00:00");
			return "1940-01-01 00:00:00";
		} else {
			cur.moveToLast();
			datetime = cur.getString(cur.getColumnIndex("datetime"));
			cur.close();
			Log.e("getthelastdatetime", datetime);
		}
		return datetime;
	}

	public Cursor getdata(String mgpsname) throws SQLException {
		String[] selectionArgs = { mgpsname };
		Log.e("gpsname", selectionArgs[0]);
		String selection = "number=?";
		return db.query(DATABASE_TABLE, null, selection, selectionArgs, null, null, null, null);
	}

	/**
	 * Both bounds are inclusive, and "==" is SQLite equality. With the seed rows, the range
	 * "2013-05-05 11:07:00" to "2013-05-05 11:10:59" and number 10000000001 match the rows at
	 * 11:07:09 and 11:10:08; the 11:08:08 row has another number. No order is set, and the caller
	 * must close the cursor.
	 */
	public Cursor getdatetime(String mdatetimefrom, String mdatetimeto, String simcardno) throws SQLException {
		String[] selectionArgs = { mdatetimefrom, mdatetimeto, simcardno };
		Log.e("getdatetime", selectionArgs[0]);
		String selection = "datetime>=?and datetime<=?and number==?";
		Cursor cur = db.query(DATABASE_TABLE, null, selection, selectionArgs, null, null, null, null);
		Log.e("getdatetime2", String.valueOf(cur.getCount()));
		return cur;
	}

	/**
	 * Adds ".db" to the given name before deleting the file, independent of the open connection.
	 */
	public boolean deleteDatabase(Context context, String database_name) {

		database_name += ".db";
		return context.deleteDatabase(database_name);
	}

}
