package com.belletro.configapplet;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for reading DOM attributes and points, copying and clipping polygons, and
 * converting timestamps.
 */
public class ConfigureUtility {

    /**
     * Returns the default only when the attribute is absent. A present but empty attribute yields
     * "", unlike the typed overloads below.
     */
    public static String getAttribute(String attName, NamedNodeMap atts, String defaultValue) {
        Node attNode = atts.getNamedItem(attName);
        String temp = defaultValue;
        if (attNode != null) {
            temp = attNode.getNodeValue();
        }
        return temp;
    }

    /**
     * The enum type is taken from defaultValue, so it must not be null. A present value must match
     * a constant name exactly, or valueOf throws IllegalArgumentException.
     */
    public static <T extends Enum<T>> T getAttribute(String attName, NamedNodeMap atts, T defaultValue) {
        Node attNode = atts.getNamedItem(attName);
        T temp = defaultValue;
        if (attNode != null) {
            temp = Enum.valueOf(defaultValue.getDeclaringClass(), attNode.getNodeValue());
        }
        return temp;
    }

    /**
     * Absent or empty gives the default. Any other text is false unless it equals "true", ignoring
     * case.
     */
    public static Boolean getAttribute(String attName, NamedNodeMap atts, Boolean defaultValue) {
        Node attNode = atts.getNamedItem(attName);
        if (attNode == null)
        {
            return defaultValue;
        }
        String temp = attNode.getNodeValue();
        Boolean tempValue = defaultValue;
        if (temp != null && !"".equals(temp)) {
            tempValue = Boolean.parseBoolean(temp);
        }
        return tempValue;
    }

    /**
     * Absent or empty gives the default. Non-numeric text throws NumberFormatException.
     */
    public static Double getAttribute(String attName, NamedNodeMap atts, Double defaultValue) {
        Node attNode = atts.getNamedItem(attName);
        if (attNode == null)
        {
            return defaultValue;
        }
        String temp = attNode.getNodeValue();
        Double tempValue = defaultValue;
        if (temp != null && !"".equals(temp)) {
            tempValue = Double.parseDouble(temp);
        }
        return tempValue;
    }

    /**
     * Same absent/empty rule as above. Text that is not a decimal int throws
     * NumberFormatException.
     */
    public static int getAttribute(String attName, NamedNodeMap atts, int defaultValue) {
        Node attNode = atts.getNamedItem(attName);
        if (attNode == null) {
            return defaultValue;
        }
        String temp = attNode.getNodeValue();
        int tempValue = defaultValue;
        if (temp != null && !"".equals(temp)) {
            tempValue = Integer.parseInt(temp);
        }
        return tempValue;
    }

    private static final String POINT_ELEM = "Point";
    private static final String X_ATTR = "x";
    private static final String Y_ATTR = "y";

    /**
     * Collects Point elements at any depth below topNode, in document order. Each must carry
     * integer x and y: a missing one throws NullPointerException and bad text throws
     * NumberFormatException.
     */
    public static Point[] getPoints(Element topNode) {
        NodeList points = topNode.getElementsByTagName(POINT_ELEM);
        Point[] pts = new Point[points.getLength()];

        for (int i = 0; i < points.getLength(); i++) {
            int x = Integer.parseInt(points.item(i).getAttributes().getNamedItem(X_ATTR).getNodeValue());
            int y = Integer.parseInt(points.item(i).getAttributes().getNamedItem(Y_ATTR).getNodeValue());
            pts[i] = new Point(x, y);
        }
        return pts;
    }

    /**
     * Writes the Point/x/y layout that getPoints reads back. On the first exception it returns
     * false, possibly leaving a Point element open.
     */
    public static boolean writePoints(FormattedXmlWriter writer, List<Point> points) {
        try {
            for (int i = 0; i < points.size(); i++) {
                writer.writeStartElement(POINT_ELEM);
                writer.writeAttribute(X_ATTR, Integer.toString(points.get(i).x));
                writer.writeAttribute(Y_ATTR, Integer.toString(points.get(i).y));
                writer.writeEndElement();
            }
        } catch (Exception ex) {
            System.out.println("Error in ConfigureUtility.writePoints(FormattedXmlWriter, ArrayList<Point>): " + ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * x and y must each hold at least points.size() entries. Slots past that are left untouched.
     */
    public static void PointsToIntArrays(int[] x, int[] y, ArrayList<Point> points) {
        for (int i = 0; i < points.size(); i++) {
            x[i] = points.get(i).x;
            y[i] = points.get(i).y;
        }
    }

    /**
     * Deep copy: new outer list, new inner lists and cloned points, so edits never reach polys.
     */
    public static ArrayList<List<Point>> CloneAAP(ArrayList<List<Point>> polys) {
        ArrayList<List<Point>> newPolys = new ArrayList<List<Point>>();
        for (int i = 0; i < polys.size(); i++) {
            newPolys.add(ConfigureUtility.CloneAP(polys.get(i)));
        }
        return newPolys;
    }

    public static ArrayList<Point> CloneAP(List<Point> poly) {
        ArrayList<Point> newPoly = new ArrayList<Point>();
        for (int i = 0; i < poly.size(); i++) {
            newPoly.add((Point) poly.get(i).clone());
        }
        return newPoly;
    }

    /**
     * Needs at least one point, else get(-1) throws. Returns 0 when a neighbour coincides with the
     * leftmost point or both edges have equal normalized slope, -1 when the previous neighbour's
     * is greater, else 1. Example: [(5,0),(0,0),(5,5)] gives slopes 0 and 0.5, so 1.
     */
    public static int DetermineInwardDirection(ArrayList<Point> points) {
        int minx = Integer.MAX_VALUE;
        int numberPoints = points.size();
        int minXIndex = -1;
        // find the point with the lowest x value
        for (int i = 0; i < numberPoints; i++) {
            Point pt = points.get(i);
            int x = pt.x;
            // Strict compare: on a tie the first leftmost point wins.
            if (minx > x) {
                minx = x;
                minXIndex = i;
            }
        }
        // get neighbors of min point, being careful not to go off the end of the array.
        int prevIndex = (minXIndex > 0) ? (minXIndex - 1) : (numberPoints - 1);
        int nextIndex = (minXIndex < (numberPoints - 1)) ? (minXIndex + 1) : 0;
        // compute slopes between the neighboring points and the min point.
        Point minPoint = points.get(minXIndex);
        double slopes[] = new double[2];
        for (int i = 0; i <= 1; i++) {
            Point otherPoint;
            if (i == 0) {
                otherPoint = points.get(prevIndex);
            } else {
                otherPoint = points.get(nextIndex);
            }
            double vx = otherPoint.x - minPoint.x;
            double vy = otherPoint.y - minPoint.y;
            double vlength = Math.abs(vx) + Math.abs(vy); /* this is basically the L1 norm. */
            if (vlength == 0.0) {
                return 0;
            }
            // Dividing by the L1 length keeps vy in [-1, 1], so edges of different lengths compare
            // by direction only.
            vx = vx / vlength;
            vy = vy / vlength;
            slopes[i] = vy;
        }
        if (slopes[0] == slopes[1]) {
            return 0;
        }
        if (slopes[0] > slopes[1]) {
            return -1;
        } else {
            return 1;
        }
    }

    // this method clips the polygon "inPoly" to the line defined by ptFromIn and ptToIn.
    // the clipping is defined such that the output polygon is to the "right" side of
    // the line defined by ptFromIn and ptToIn.
    public static ArrayList<Point> ClipPolygonBelowLine(
            ArrayList<Point> inPoly,
            Point ptFromIn,
            Point ptToIn) {
        // clipping proceeds as follows: we compute the planar dot product of
        // a normal vector (to the line) with each point of the polygon.
        // we then use this dot product as a "distance" metric to determine
        // whether a point is on the keep side of the line. if the sign of the
        // dot product is different between two given points, we then interpolate
        // to find the crossing of the line by our polygon.
        Point ptFrom = ptFromIn;
        Point ptTo = ptToIn;
        ArrayList<Point> newPoints = new ArrayList<Point>();
        // put leftmost point of the line as "ptFrom"
        if (ptFrom.x > ptTo.x) {
            Point temp = ptFrom;
            ptFrom = ptTo;
            ptTo = temp;
        }
        // set up the fixed information of the line
        double vx = ptTo.y - ptFrom.y;
        double vy = -(ptTo.x - ptFrom.x);
        double lineDot = ptTo.x * vx + ptTo.y * vy;
        // iterate throught the polygon points:
        int numberPointsIn = inPoly.size();
        for (int inI = 0; inI < numberPointsIn; inI++) {
            Point thisPoint = inPoly.get(inI);
            int nextIndex = (inI < numberPointsIn - 1) ? (inI + 1) : 0;
            Point nextPoint = inPoly.get(nextIndex);
            double thisDot = (vx * thisPoint.x + vy * thisPoint.y);
            // Strict compare: a vertex exactly on the line is not kept by itself, but if the next
            // vertex is kept it is re-added as a crossing with frac 0.
            boolean thisBelow = thisDot > lineDot;
            double nextDot = (vx * nextPoint.x + vy * nextPoint.y);
            boolean nextBelow = nextDot > lineDot;
            // if this is a keeper point, copy it.
            if (thisBelow) {
                newPoints.add((Point) thisPoint.clone());
            }
            // if this point and the next point are on opposite sides of the
            // line, interpolate to find a new point that crosses the line.
            if (thisBelow != nextBelow) {
                // Reached only when one dot exceeds lineDot and the other does not, so the
                // denominator is never zero and frac lies in [0, 1].
                double frac = (lineDot - thisDot) / (nextDot - thisDot);
                double dx = nextPoint.x - thisPoint.x;
                double dy = nextPoint.y - thisPoint.y;
                double newx = thisPoint.x + frac * dx;
                double newy = thisPoint.y + frac * dy;
                // The cast truncates toward zero, so a crossing point can sit up to one unit off
                // the line.
                Point newPoint = new Point((int) newx, (int) newy);
                newPoints.add(newPoint);
            }
        }
        return newPoints;
    }

    /**
     * Returns the bounding-box centre, not the area centroid. Example: x 0..5 and y 2..4 give (3,
     * 3). An empty list gives (0, 0), since MAX_VALUE + MIN_VALUE is -1.
     */
    public static Point GetCentroidOfPolygon(ArrayList<Point> points) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (int i = 0; i < points.size(); i++) {
            Point pt = points.get(i);
            if (minX > pt.x) {
                minX = pt.x;
            }
            if (maxX < pt.x) {
                maxX = pt.x;
            }
            if (minY > pt.y) {
                minY = pt.y;
            }
            if (maxY < pt.y) {
                maxY = pt.y;
            }
        }
        // centre of the bounding box, rounded to the nearest integer.
        int CentroidX = (int) (0.5 * (minX + maxX) + 0.5);
        int CentroidY = (int) (0.5 * (minY + maxY) + 0.5);

        return new Point(CentroidX, CentroidY);
    }

    /**
     * Edits the list in place. Only neighbours are compared, so the last point is kept even if it
     * equals the first.
     */
    public static void removeDuplicatesOnPath(ArrayList<Point> polyIn) {
        // drop points that repeat the point before them
        Iterator<Point> polyIter = polyIn.iterator();
        Point prevPoint = null;
        while (polyIter.hasNext()) {
            Point thisPoint = polyIter.next();
            if (prevPoint != null) {
                if (thisPoint.equals(prevPoint)) {
                    polyIter.remove();
                }
            }
            prevPoint = thisPoint;
        }
    }

    /**
     * Produces 17 digits, yyyyMMddHHmmssSSS, in the calendar's own zone. The +1 turns Calendar's
     * zero-based month into 01-12. Years past 9999 widen the string, which then will not parse
     * back.
     */
    public static String ConvertDateTimeToTimeStamp(Calendar date) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);
        int milli = date.get(Calendar.MILLISECOND);

        String str = String.format("%04d%02d%02d%02d%02d%02d%03d",
                year, month, day, hour, minute, second, milli);

        return str;
    }

    /**
     * Any length other than 17 returns 1 January of year 1 at midnight. A null throws
     * NullPointerException, and non-digits throw NumberFormatException. The calendar is lenient,
     * so out-of-range fields roll over.
     */
    public static Calendar ConvertTimeStampToDateTime(String timeStamp) {
        Calendar date = new GregorianCalendar(1, 0, 1);
        if (timeStamp.length() != 17) {
            return date;
        }
        else {
            String temp = timeStamp.substring(0, 4);
            int year = Integer.parseInt(temp);
            temp = timeStamp.substring(4, 6);
            int month = Integer.parseInt(temp);
            temp = timeStamp.substring(6, 8);
            int day = Integer.parseInt(temp);
            temp = timeStamp.substring(8, 10);
            int hour = Integer.parseInt(temp);
            temp = timeStamp.substring(10, 12);
            int minute = Integer.parseInt(temp);
            temp = timeStamp.substring(12, 14);
            int second = Integer.parseInt(temp);
            temp = timeStamp.substring(14, 17);
            int milli = Integer.parseInt(temp);

            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, month - 1);
            date.set(Calendar.DAY_OF_MONTH, day);
            date.set(Calendar.HOUR_OF_DAY, hour);
            date.set(Calendar.MINUTE, minute);
            date.set(Calendar.SECOND, second);
            date.set(Calendar.MILLISECOND, milli);
        }

        return date;
    }

}
