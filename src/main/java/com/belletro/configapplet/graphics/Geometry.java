package com.belletro.configapplet.graphics;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * Geometry methods for points
 */
public class Geometry {
    /**
     * Vector from pt1 to pt2. The width and height may be negative.
     */
    public static Dimension delta(Point pt1, Point pt2) {
        return new Dimension(pt2.x - pt1.x, pt2.y - pt1.y);
    }

    /**
     * Uses consecutive vectors pt1->pt2 and pt2->pt3, not two vectors from pt1.
     */
    public static double dotProduct(Point pt1, Point pt2, Point pt3) {
        Dimension v1 = delta(pt1, pt2);
        Dimension v2 = delta(pt2, pt3);
        return v1.width * v2.width + v1.height * v2.height;
    }

    /**
     * Both vectors start at pt1. The sign tells which side of the line pt3 lies on, and the size
     * is twice the triangle area. (0,0),(1,0),(0,1) gives 1.
     */
    public static double crossProduct(Point pt1, Point pt2, Point pt3) {
        Dimension v1 = delta(pt1, pt2);
        Dimension v2 = delta(pt1, pt3);
        return v1.width * v2.height - v1.height * v2.width;
    }

    /**
     * Compute the distance from a point to the closest point on a line.
     * @param pt1 point 1 of line
     * @param pt2 point 2 of the line
     * @param pt3 the point of interest 
     * @return the distance from the point to the closest point on the line
     */
    public static double linePointDistance(Point pt1, Point pt2, Point pt3) {
        double cross = Math.abs(crossProduct(pt1, pt2, pt3));
        // Parallelogram area divided by its base gives its height.
        return cross / pt1.distance(pt2);
    }

    /**
     * Compute the distance from a point to the closest point on a line segment.
     * @param pt1 point one in the line segment
     * @param pt2 point two of the line segment
     * @param pt3 the point of interest
     * @return distance from the point to the closest point on the line segment
     */
    public static double lineSegmentPointDistance(Point pt1, Point pt2, Point pt3)
    {
        // Check for degenerate line segment
        if (pt1.equals(pt2)) {
            // Avoids dividing by a zero squared length below.
            return pt1.distance(pt3);
        }

        // The line segment is parameterized as pt1+u(pt2-pt1)
        // We find u that corresponds to the point on the segment
        // closest to pt3
        Dimension d13 = delta(pt1, pt3);
        Dimension d12 = delta(pt1, pt2);
        double dotproduct = d13.width * d12.width + d13.height * d12.height;
        double denom = pt1.distanceSq(pt2);
        // u is the projection of pt3 onto the segment. For (0,0),(10,0),(5,3), u=0.5, the foot is
        // (5,0) and the distance is 3.
        double u = dotproduct / denom;
        if (u < 0) {
            return pt1.distance(pt3);
        }
        else if (u > 1)
        {
            return pt2.distance(pt3);
        }

        // Figure out the point on the line and compute distance
        Point2D.Double lineEndpt = new Point2D.Double(pt1.x + u*d12.width, pt1.y + u*d12.height);
        return pt3.distance(lineEndpt);
    }
}
