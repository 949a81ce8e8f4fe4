/*
 * Moves a point across a 2D offset grid, forward with s2c and backward with c2s. getInstance
 * builds one shared instance, and init fills the static X and Y arrays from an object stream. Each
 * conversion samples the grid by bilinear interpolation and refines the result over ten passes.
 * Points outside the grid bounds come back unchanged.
 */
package com.dranezo.geosafe;

import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * The <code>ModifyOffset</code> class implements the Conversion Relationship between the two co-ordinates by using
 * 2D linear interpolation method.
 *
 */
public class ModifyOffset
{

    private static ModifyOffset modifyOffset;
    /**
     * Grid rows are 660 entries wide, indexed as iy * 660 + ix; X and Y are static, so all callers
     * share one table.
     */
    static double[] X = new double[297000];
    static double[] Y = new double[297000];

    private ModifyOffset(InputStream inputStream) throws Exception
    {
        init(inputStream);
    }

    /**
     * Only the first call reads the stream; later calls return the cached instance and ignore
     * their argument.
     */
    public static synchronized ModifyOffset getInstance(InputStream is) throws Exception
    {
        if (modifyOffset == null)
        {
            modifyOffset = new ModifyOffset(is);
        }
        return modifyOffset;
    }

    /**
     * The stream's ints alternate between the two arrays: int 0 goes to X[0], int 1 to Y[0], int 2
     * to X[1]. Each int is divided by 100000.0. Reading stops when available() reports 0, and the
     * stream is closed even if a read throws.
     */
    public void init(InputStream inputStream) throws Exception
    {
        ObjectInputStream in = new ObjectInputStream(inputStream);
        int i = 0;
        try
        {
            while (in.available() > 0)
            {
                    if ((i & 1) == 1){
                        Y[((i - 1) >> 1)] = in.readInt() / 100000.0;
                    }else{
                        X[(i >> 1)] = in.readInt() / 100000.0;
                    }
                    i++;
            }
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }

    /**
     * The x terms cancel, so each pass sets x to the mean of pt.x and the X value interpolated at
     * the current point, and y the same way. The bounds are checked again on every pass.
     */
    public PointDouble s2c(PointDouble pt)
    {
        int cnt = 10;
        double x = pt.x;
        double y = pt.y;

        while ((cnt--) > 0)
        {
            if ((x < 71.9989) || (x > 137.8998) || (y < 9.9997) || (y > 54.8996))
            {
                // outside the offset grid: the input point is returned unchanged
                return pt;
            }
            else
            {
                // ix and iy pick the cell, and dx and dy are the fractions inside it, each in
                // [0,1). For x = 72.25 and y = 10.13: ix = 2, iy = 1, dx ≈ 0.5 and dy ≈ 0.3. The
                // cell corners are then entries 662, 663, 1322 and 1323.
                int ix = (int)(10.0 * (x - 72.0));
                int iy = (int)(10.0 * (y - 10.0));
                double dx = 10.0 * (x - 72.0 - 0.1 * ix);
                double dy = 10.0 * (y - 10.0 - 0.1 * iy);
                x = (pt.x + x + (1.0 - dx) * (1.0 - dy) * X[(iy * 660 + ix)] + (1.0 - dy) * dx * X[(iy * 660 + ix + 1)] + dx * dy
                        * X[(iy * 660 + ix + 661)] + (1.0 - dx) * dy * X[(iy * 660 + ix + 660)] - x) / 2.0;
                y = (pt.y + y + (1.0 - dx) * (1.0 - dy) * Y[(iy * 660 + ix)] + (1.0 - dy) * dx * Y[(iy * 660 + ix + 1)] + dx * dy
                        * Y[(iy * 660 + ix + 661)] + (1.0 - dx) * dy * Y[(iy * 660 + ix + 660)] - y) / 2.0;
            }
        }
        return new PointDouble(x, y);
    }

    /**
     * This is the inverse of s2c. Each pass sets x to (pt.x + 2x minus the interpolated X) / 2, so
     * a fixed point satisfies x - interp(x) = pt.x. After ten passes the last estimate is
     * returned.
     */
    public PointDouble c2s(PointDouble pt)
    {

        int cnt = 10;
        double x = pt.x;
        double y = pt.y;

        while ((cnt--) > 0)
        {
            // If any pass leaves the bounds, the original pt is returned, not the partial
            // estimate.
            if ((x < 71.9989) || (x > 137.8998) || (y < 9.9997) || (y > 54.8996))
            {
                // outside the offset grid: the input point is returned unchanged
                return pt;
            }
            else
            {
                int ix = (int)(10.0 * (x - 72.0));
                int iy = (int)(10.0 * (y - 10.0));
                double dx = 10.0 * (x - 72.0 - 0.1 * ix);
                double dy = 10.0 * (y - 10.0 - 0.1 * iy);
                x = (pt.x + x - (1.0 - dx) * (1.0 - dy) * X[(iy * 660 + ix)] - (1.0 - dy) * dx * X[(iy * 660 + ix + 1)] - dx * dy
                        * X[(iy * 660 + ix + 661)] - (1.0 - dx) * dy * X[(iy * 660 + ix + 660)] + x) / 2.0;
                y = (pt.y + y - (1.0 - dx) * (1.0 - dy) * Y[(iy * 660 + ix)] - (1.0 - dy) * dx * Y[(iy * 660 + ix + 1)] - dx * dy
                        * Y[(iy * 660 + ix + 661)] - (1.0 - dx) * dy * Y[(iy * 660 + ix + 660)] + y) / 2.0;
            }
        }
        return new PointDouble(x, y);
    }

}
