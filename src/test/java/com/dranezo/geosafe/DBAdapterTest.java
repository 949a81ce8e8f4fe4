/*
 * Runs DBAdapter against a Robolectric application context. It checks that opening a new "ZT602"
 * store seeds one default row and that reopening adds none, then tests new_device, isnoexist,
 * update and delete with keys that match and keys that don't. It ends by deleting the database
 * file.
 */
package com.dranezo.geosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	/**
	 * Reads the first row only and closes the cursor, so every lookup needs a fresh cursor from
	 * the adapter; an empty cursor would fail in getString because moveToFirst left no row.
	 */
	private static String field(Cursor cur, String column) {
		cur.moveToFirst();
		String value = cur.getString(cur.getColumnIndex(column));
		cur.close();
		return value;
	}

	private static ContentValues device(String name) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("type", "User");
		return values;
	}

	@Test
	public void storesFindsUpdatesAndDeletesDevices() {
		Context context = RuntimeEnvironment.getApplication();
		DBAdapter db = new DBAdapter(context, "ZT602");
		db.open();
		assertEquals(1, db.getAll().getCount());
		assertEquals("Master (not registered)", field(db.getdata("Default"), "type"));
		assertEquals("1234", field(db.getdata("Default"), "password"));
		db.close();
		db.open(); // an existing store is not seeded again
		assertEquals(1, db.getAll().getCount());

		// The second insert of the same name is accepted, so two "Car" rows exist from here on;
		// only the first row's key is kept for the update.
		long key = db.new_device(device("Car"));
		db.new_device(device("Car"));
		assertFalse(db.isnoexist("Car"));
		assertTrue(db.isnoexist("Bike"));

		ContentValues change = new ContentValues();
		change.put("SN", "SN9");
		// update takes the row key as a string and returns true only when a row changed; key 999
		// matches nothing and returns false.
		assertTrue(db.update(String.valueOf(key), change));
		assertEquals("SN9", field(db.getdata("Car"), "SN"));
		assertFalse(db.update("999", change));

		// One delete by name removes both "Car" rows, so the count falls back to the seeded 1 and
		// a second delete finds nothing.
		assertTrue(db.delete("Car"));
		assertTrue(db.isnoexist("Car"));
		assertFalse(db.delete("Car"));
		assertEquals(1, db.getAll().getCount());
		db.close();

		// The file check looks for "ZT602.db", so the adapter stores the given name with a ".db"
		// suffix.
		assertTrue(db.deleteDatabase(context, "ZT602"));
		assertFalse(Arrays.asList(context.databaseList()).contains("ZT602.db"));
	}
}
