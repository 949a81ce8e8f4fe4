/*
 * Runs HistoryAdapter against the "poihistory" database. A fresh open holds five seeded rows,
 * listed in datetime order. The test checks that an insert becomes the latest time, that
 * getdatetime filters by a time range and a number, and that update, getdata, isnoexist and delete
 * work by number. When the table is empty, the last datetime falls back to a fixed value.
 */
package com.dranezo.geosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryAdapterTest {

	/**
	 * moveToNext starts before the first row, so every row is collected, first included; an empty
	 * cursor yields an empty list.
	 */
	private static List<String> column(Cursor cur, String name) {
		List<String> values = new ArrayList<String>();
		while (cur.moveToNext()) {
			values.add(cur.getString(cur.getColumnIndex(name)));
		}
		cur.close();
		return values;
	}

	@Test
	public void recordsListsAndSelectsPositionsByTimeAndNumber() {
		Context context = RuntimeEnvironment.getApplication();
		HistoryAdapter history = new HistoryAdapter(context);
		history.open();
		assertEquals(Arrays.asList("2013-05-05 11:07:09", "2013-05-05 11:08:08", "2013-05-05 11:10:08",
				"2013-05-05 11:16:08", "2013-05-05 11:20:08"), column(history.getAll(), "datetime"));

		// The sixth argument is the datetime and the fifth the number that getdata and delete
		// later match; the returned key is reused for update.
		long key = history.insert("31.2,121.4", "2", "3", "4", "10000000003", "2013-05-06 09:00:00");
		assertEquals("2013-05-06 09:00:00", history.getthelastdatetime());
		// Both bounds are included (11:07:09 and 11:10:08 come back), while 11:08:08 lies inside
		// the range but is dropped, because it belongs to another number.
		assertEquals(Arrays.asList("2013-05-05 11:07:09", "2013-05-05 11:10:08"),
				column(history.getdatetime("2013-05-05 11:07:09", "2013-05-05 11:10:08", "10000000001"), "datetime"));

		ContentValues change = new ContentValues();
		change.put("speed", "60");
		assertTrue(history.update(String.valueOf(key), change));
		assertEquals(Arrays.asList("60"), column(history.getdata("10000000003"), "speed"));
		// Four of the five seeded rows carry 10000000001; the fifth is the 10000000002 row deleted
		// below.
		assertEquals(4, history.getdata("10000000001").getCount());

		assertFalse(history.isnoexist("10000000002"));
		assertTrue(history.delete("10000000002"));
		assertTrue(history.isnoexist("10000000002"));
		assertFalse(history.delete("10000000002"));

		history.delete("10000000001");
		history.delete("10000000003");
		// With every row deleted, getthelastdatetime returns the fixed floor "1940-01-01 00:00:00"
		// rather than null.
		assertEquals("1940-01-01 00:00:00", history.getthelastdatetime());
		history.close();
		assertTrue(history.deleteDatabase(context, "poihistory"));
	}
}
