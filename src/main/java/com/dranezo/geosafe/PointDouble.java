package com.dranezo.geosafe;

/**
 * A coordinate pair as ModifyOffset reads and returns it: x is the longitude, y the latitude.
 */
public class PointDouble {
	public double x;
	public double y;

	public PointDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
