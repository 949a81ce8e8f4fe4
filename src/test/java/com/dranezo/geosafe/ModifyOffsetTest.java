/*
 * Builds a synthetic correction grid in memory and loads ModifyOffset from it. The tests check
 * that s2c shifts a point by the grid's offset, that c2s undoes it, and that a point outside the
 * grid comes back as the very same object.
 */
package com.dranezo.geosafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class ModifyOffsetTest {

	/**
	 * Every cell gets the same shift, so the expected result is just the input plus DX, DY,
	 * whatever interpolation the converter uses.
	 */
	private static final double DX = 0.0052, DY = -0.0021;
	private static ModifyOffset offset;

	/** A grid of 660 x 450 cells, 0.1 apart from 72, 10, each moved by DX, DY. */
	@BeforeClass
	public static void loadGrid() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// 297000 = 660 x 450 cells, row by row: i % 660 picks the longitude column and i / 660 the
		// latitude row, each written as an int scaled by 100000; for example, i = 661 gives 72.1 +
		// DX and 10.1 + DY.
		for (int i = 0; i < 297000; i++) {
			out.writeInt((int) Math.round((72.0 + 0.1 * (i % 660) + DX) * 100000));
			out.writeInt((int) Math.round((10.0 + 0.1 * (i / 660) + DY) * 100000));
		}
		out.close();
		offset = ModifyOffset.getInstance(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	public void convertsThroughTheGridAndBack() {
		PointDouble moved = offset.s2c(new PointDouble(121.38715, 31.118207));
		assertEquals(121.38715 + DX, moved.x, 1e-4);
		assertEquals(31.118207 + DY, moved.y, 1e-4);

		PointDouble back = offset.c2s(moved);
		assertEquals(121.38715, back.x, 1e-4);
		assertEquals(31.118207, back.y, 1e-4);
	}

	@Test
	public void leavesAPointOutsideTheGridUnchanged() {
		// The grid spans longitudes 72 to 137.9 and latitudes 10 to 54.9, so longitude 2.35 lies
		// outside it in both directions of conversion.
		PointDouble outside = new PointDouble(2.35, 48.85);
		assertSame(outside, offset.s2c(outside));
		assertSame(outside, offset.c2s(outside));
	}
}
