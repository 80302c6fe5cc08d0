package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;

import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Detection zone for overlay on a camera image to delineate areas where vehicle detection is desired.
 */
public class DetectionZone extends AbstractExtraAttributesPassthrough implements Serializable, Cloneable
{
    /** Zone number field read from XML*/
    public int ZoneNumber = -1;
    private static final String ZONE_NUMBER_ATTR = "zoneNumber";
    private static final String[] KNOWN_ATTRIBUTE_NAMES = {ZONE_NUMBER_ATTR};

    /** arraylist of points describing the detection zone */
    public ArrayList<Point> ZonePoints = new ArrayList<Point>();

    /** True once the auto count zones have been computed */
    public boolean AutoCountZoneComputed = false;

    /** List of computed auto count zones based on intersection with coil lines */
    public ArrayList<ArrayList<Point>> AutoCountZonePoints = new ArrayList<ArrayList<Point>>();

    /** Detection zone constructor */
    public DetectionZone() {
	}

    /** Constructor for detection zone with xml parse node
     * 
     * @param topNode xml parse node to read detection zone from
     */
    public DetectionZone(Node topNode) {
        NamedNodeMap atts = topNode.getAttributes();
        // A missing attribute gives 0, while the no-argument constructor leaves -1.
        this.ZoneNumber = ConfigureUtility.getAttribute(ZONE_NUMBER_ATTR, atts, 0);
        Point[] points = ConfigureUtility.getPoints((Element) topNode);
        for(int i = 0; i < points.length; i++) {
            this.ZonePoints.add(points[i]);
        }
        // zoneNumber is the only known attribute; every other attribute on the element is passed
        // through.
        ReadExtraAttributes(atts);
    }

    /**
     * Copies properties from another DetectionZone
     * @param other 
     */
    public void Copy(DetectionZone other)
    {
        super.Copy(other);
        ZoneNumber = other.ZoneNumber;

        ZonePoints.clear();
        for (int i = 0; i < other.ZonePoints.size(); i++)
        {
            // Points are cloned so the two zones never share a mutable Point.
            ZonePoints.add((Point)other.ZonePoints.get(i).clone());
        }

        AutoCountZonePoints.clear();
        for (ArrayList<Point> pts : other.AutoCountZonePoints)
        {
            // ArrayList.clone is shallow: the list is new, but its Point objects are shared with
            // other.
            AutoCountZonePoints.add((ArrayList)pts.clone());
        }            

        AutoCountZoneComputed = other.AutoCountZoneComputed;
    }
    
    /**
     * Creates a clone of this detection zone and returns it
     * @return clone of detection zone
     */
    @Override
    public DetectionZone clone()
    {
        // Built through Copy instead of super.clone so the lists are fresh.
        DetectionZone newClone = new DetectionZone();
        newClone.Copy(this);
        return newClone;
    }

    /** Sets the detection zone to the passed in points
     *
     * @param points ArrayList of Point object for the detection zone polygon
     */
    public void SetXYPoints(ArrayList<Point> points)
    {
        ZonePoints.clear();
        for (int i = 0; i < points.size(); i++)
        {
            // Clones each point so later edits by the caller don't change this zone.
            ZonePoints.add((Point)points.get(i).clone());
        }
    }

    /** Get the detection zone points
     */
    public ArrayList<Point> GetPoints()
    {
        ArrayList<Point> pts = new ArrayList<Point>();
        for (int i = 0; i < ZonePoints.size(); i++)
        {
            // Returns copies; changing them leaves the zone unchanged.
            pts.add((Point)ZonePoints.get(i).clone());
        }
        return pts;
    }

    /**
    * Write the detection zone to XML
    * @param xmlWriter The FormattedXmlWriter instance
    */
    public String WriteToXml(FormattedXmlWriter xmlWriter) throws IOException, XMLStreamException
    {
        xmlWriter.writeStartElement("DetectionZone");
        xmlWriter.writeAttribute(ZONE_NUMBER_ATTR, Integer.toString(ZoneNumber));
        // A zone without points is written with no point data.
        if(ZonePoints.size() > 0) {
            ConfigureUtility.writePoints(xmlWriter, ZonePoints);
        }
        WriteExtraAttributes(xmlWriter);
        xmlWriter.writeEndElement();

        // Always returns an empty string.
        return "";
    }


    /**
     * Marks the zones as computed and clears them even when the zone has no points. Each segment
     * is a two-point array, and only the first segment that succeeds contributes zones.
     */
    public void ComputeInfo(ArrayList<Point[]> segments, boolean isLeftmost, boolean isRightmost)
    {
        AutoCountZoneComputed = true;
        AutoCountZonePoints.clear();
        if (ZonePoints.size() == 0) {return;}

        for (Point[] pts : segments)
        {
            if (ComputeInfo(pts[0], pts[1], isLeftmost, isRightmost)){break;}
        }
    }

    public boolean ComputeInfo(Point fromPtSegment, Point toPtSegment, boolean isLeftmost, boolean isRightmost)
    {
        // Clip the polygon to the portion underneath the segment
        ArrayList<Point> firstSegment = ConfigureUtility.ClipPolygonBelowLine(ZonePoints, fromPtSegment, toPtSegment);
        // An empty clip means this segment gives nothing, so the caller tries the next.
        if (firstSegment.size() == 0){return false;} // Indicates the coil is above the starting area
                
        // Remove extra points
        ConfigureUtility.removeDuplicatesOnPath(firstSegment);
        // Fewer than three distinct points is no polygon.
        if (firstSegment.size() < 3){return false;} 
            
        // Find centroid of the clipped region.
        Point centroid = ConfigureUtility.GetCentroidOfPolygon(firstSegment);

        // Determine the ordering of the vertices - clockwise or counter-clockwise
        int inwardDirection = ConfigureUtility.DetermineInwardDirection(firstSegment);
        // A zero direction gives no inward side to offset toward, so the segment is skipped.
        if (inwardDirection == 0){return false;}

        // Now find the edges that bound the centroid to find edges that span
        // the intersection
        ArrayList<Point[]> edges = new ArrayList<Point[]>();
        int numberPointsIn = firstSegment.size();
        for (int inI = 0; inI < numberPointsIn; inI++)
        {
            Point thisPoint = firstSegment.get(inI);
            // The last point wraps to index 0 to close the polygon.
            int nextIndex = (inI < numberPointsIn - 1) ? (inI + 1) : 0;
            Point nextPoint = firstSegment.get(nextIndex);
            boolean thisBelow = thisPoint.y < centroid.y;
            boolean nextBelow = nextPoint.y < centroid.y;
            // Both ends must have y strictly smaller than the centroid's y.
            if (thisBelow && nextBelow) // This edge lies below the centroid
            {    
                Point[] edge = new Point[] {thisPoint, nextPoint};
                edges.add(edge);
            }
        }
        // If no edge qualifies, the two points with the smallest y form the edge.
        if (edges.size() == 0)
        {
            // Use the two lowest points
            Point ptlow = new Point();
            Point ptnextlow = new Point();
            int lowy = Integer.MAX_VALUE;
            int nextlowy = Integer.MAX_VALUE;
            for (int i = 0; i < numberPointsIn; ++i)
            {
                Point thisPoint = firstSegment.get(i);
                int y = thisPoint.y;
                // Tracks the two smallest y values. For y values 5,2,7,1 the result is 1 then 2.
                // On ties, the earlier point stays lowest because the test is strict.
                if (y < lowy)
                {
                    nextlowy = lowy;
                    lowy = y;

                    ptnextlow = ptlow;
                    ptlow = thisPoint;
                }
                else if (y < nextlowy)
                {
                    nextlowy = y;
                    ptnextlow = thisPoint;
                }
            }
            // TODO: Fix this later if needed to place the intersection fully within the polygon
            // by going rightwards from the two lowest points until the interior of the polygon is reached
            Point[] edge = new Point[] {ptlow, ptnextlow};
            edges.add(edge);
        }

        for (Point[] edge : edges)
        {
            // Compute lines to represent each edge in the auto-count zones. These lines should
            // be shifted toward the centroid from the actual edge. Assume each line to be a vector
            // with the points ordered counter-clockwise around the polygon to find the inward 
            // direction of the line.
            Point fromPt = edge[0];
            int fromX = fromPt.x;
            int fromY = fromPt.y;

            Point toPt = edge[1];
            int toX = toPt.x;
            int toY = toPt.y;

            // Equal x values fall into the leftwards branch.
            if (fromX < toX) // Vector from pt1 to pt2 is rightwards
            {
                if (isLeftmost)
                {
                    // Use the left 75% of the intersection if it is the leftmost 
                    // for this region of rightwards lines
                    double newToX = fromX + 0.75*(toX - fromX);
                    double newToY = fromY + 0.75*(toY - fromY);
                    toX = (int) (newToX + 0.5);;
                    toY = (int) (newToY + 0.5);;

                    toPt = new Point(toX, toY);
                }
                else if (isRightmost)
                {
                    // Use the right 75% of the intersection if it is the rightmost
                    // for this region of rightwards lines
                    double newFromX = fromX + 0.25*(toX - fromX);
                    double newFromY = fromY + 0.25*(toY - fromY);
                    fromX = (int) (newFromX + 0.5);;
                    fromY = (int) (newFromY + 0.5);;

                    fromPt = new Point(fromX, fromY);
                }
                else
                {
                    // Use the middle 50% of the intersection
                    double newFromX = fromX + 0.25*(toX - fromX);
                    double newFromY = fromY + 0.25*(toY - fromY);
                    double newToX = fromX + 0.75*(toX - fromX);
                    double newToY = fromY + 0.75*(toY - fromY);
                    fromX = (int) (newFromX + 0.5);;
                    fromY = (int) (newFromY + 0.5);;
                    fromPt = new Point(fromX, fromY);
                    toX = (int) (newToX + 0.5);;
                    toY = (int) (newToY + 0.5);;
                    toPt = new Point(toX, toY);
                }
            }
            else // Vector from pt1 to pt2 is leftwards
            {
                if (isLeftmost)
                {
                    // Use the left 75% of the intersection if it is the leftmost
                    // among the leftwards lines
                    double newfromX = toX + 0.75*(fromX - toX);
                    double newfromY = toY + 0.75*(fromY - toY);
                    fromX = (int) (newfromX + 0.5);;
                    fromY = (int) (newfromY + 0.5);;
                    fromPt = new Point(fromX, fromY);
                }
                else if (isRightmost)
                {
                    // Use the right 75% of the intersection if it is the rightmost
                    // among the leftwards lines
                    double newtoX = toX + 0.25*(fromX - toX);
                    double newtoY = toY + 0.25*(fromY - toY);
                    toX = (int) (newtoX + 0.5);;
                    toY = (int) (newtoY + 0.5);;
                    toPt = new Point(toX, toY);
                }
                else
                {
                    // Use the middle 50% of the intersection
                    double newtoX = toX + 0.25*(fromX - toX);
                    double newtoY = toY + 0.25*(fromY - toY);
                    double newfromX = toX + 0.75*(fromX - toX);
                    double newfromY = toY + 0.75*(fromY - toY);
                    toX = (int) (newtoX + 0.5);;
                    toY = (int) (newtoY + 0.5);;
                    toPt = new Point(toX, toY);
                    fromX = (int) (newfromX + 0.5);;
                    fromY = (int) (newfromY + 0.5);;
                    fromPt = new Point(fromX, fromY);
                }
            }

            // Create a vector perpendicular to the edge from pt1 to pt2
            double dx = toX - fromX;
            double dy = toY - fromY;
            double vlength = Math.sqrt(dx * dx + dy * dy);
            // (dy, -dx) rotates the edge direction by a right angle; dividing by the length makes
            // it a unit vector.
            double vx = dy / vlength;
            double vy = -dx / vlength;
            // The sign of inwardDirection picks the side. For edge (0,0)->(10,0), v is (0,-1) and
            // the neighbour line lies at y=-3; reversed, it lies at y=+3.
            if (inwardDirection < 0)
            {
                // Reverse the vector
                vx = -vx;
                vy = -vy;
            }

            // Select a 3-pixel distance to create a neighboring line 
            double pixLength = 3.0;
            double adjX = pixLength*vx;
            double adjY = pixLength*vy;

            // Create a neighboring line adjacent to the main line on the
            // inside (centroid) of the polygon
            double tx = fromX + adjX;
            double ty = fromY + adjY;
            Point fromPtNeighbor = new Point((int)(tx + 0.5), (int)(ty + 0.5));

            tx = toX + adjX;
            ty = toY + adjY;
            Point toPtNeighbor = new Point((int)(tx + 0.5), (int)(ty + 0.5));

            // Save the 4-point auto-count line; this is a polygon
            ArrayList<Point> newPoly = new ArrayList<Point>();
            // The order from, to, toNeighbor, fromNeighbor walks around the strip, so its edges
            // never cross.
            newPoly.add(fromPt);
            newPoly.add(toPt);
            newPoly.add(toPtNeighbor);
            newPoly.add(fromPtNeighbor);
            AutoCountZonePoints.add(newPoly);
        }

        // True stops the caller's loop over segments.
        return true;
    }

    /**
     * Gets the average X coordinate of the detection zone
     * @return double containing average X coordinate
     */
    public Double getAverageX()
    {
        // An empty zone returns 0 instead of dividing by zero.
        if (ZonePoints.size() == 0) {return 0d;}

        Double sumX = 0d;
        for (Point point : ZonePoints)
        {
            sumX += point.x;
        }
        return sumX / ZonePoints.size();
    }

    @Override
    protected String[] getKnownAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }
}
