package com.belletro.configapplet.graphics;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Stroke for drawing a line with an arrowhead at one end.
 */
public class ArrowStroke implements Stroke {

    /**
     * The constructor always overwrites these defaults.
     */
    private float lineWidth = 1f;
    private double arrowheadWidth = 5.0;
    private double arrowheadLength = 3.0;

    /**
     * Construct the stroke
     * @param lineWidth line width in units
     * @param arrowheadWidth width in units of the arrowhead
     * @param arrowheadLength length in units of the arrowhead.
     */
    public ArrowStroke(float lineWidth, double arrowheadWidth, double arrowheadLength) {
        this.lineWidth = lineWidth;
        this.arrowheadWidth = arrowheadWidth;
        this.arrowheadLength = arrowheadLength;
    }

    /**
     * Create the stroke outline. Assumes the coordinates are in a square (euclidean)
     * coordinate system, not a distorted map projection.
     * @param shape the line to add an arrowhead to.
     * @return a shape that when filled is the outline of the arrow.
     */
    @Override
    public Shape createStrokedShape(Shape shape) {

        // The arrow is lineWidth wide. The arrowhead is 
        // arrowheadWidth by arrowheadLength.
        double prevX = 0, prevY = 0;
        double currX = 0;
        double currY = 0;

        // Get the path iterator for the shape (usually a line)
        PathIterator iter = shape.getPathIterator(null, 1.0);

        // Create a stroke for the base line
        BasicStroke baseStroke = new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        // Butt caps stop the line flush at its last point, where the arrowhead covers it.
        Shape basePath = baseStroke.createStrokedShape(shape);

        // Create the arrowhead. It is a dart shape
        //             -
        //            - -
        //           -   -
        //          -  -  -
        //         -  ---  -
        // 
        // The arrowhead is placed around 0,0 with its tip in the y- direction.
        // It is rotated so it points the correct direction.
        Path2D.Double arrowPath = new Path2D.Double();
        // The dart straddles the end point. With length 3 the tip is 2.1 units ahead of it, the
        // wings 0.9 behind and the notch 0.3 behind.
        arrowPath.moveTo(0, arrowheadLength * -0.7);
        arrowPath.lineTo(arrowheadWidth * 0.5, arrowheadLength * 0.3);
        arrowPath.lineTo(0, arrowheadLength * 0.1);
        arrowPath.lineTo(arrowheadWidth * -0.5, arrowheadLength * 0.3);
        arrowPath.closePath();

        // Read lines from the iterator. We only care about the last line segment
        // as that will tell us the arrowhead direction
        Shape arrowOutline = null;
        while (!iter.isDone()) {
            double coords[] = new double[6];
            int segmentType = iter.currentSegment(coords);
            // SEG_CLOSE is ignored, so only the last explicit line segment sets the arrow
            // direction.
            switch (segmentType) {
                case PathIterator.SEG_MOVETO:
                    // A move resets both points. A path ending in a move gets no arrowhead because
                    // prev and curr are equal.
                    prevX = currX = coords[0];
                    prevY = currY = coords[1];
                    break;
                case PathIterator.SEG_LINETO:
                    // Save the existing currX and currY as the starting point
                    prevX = currX; prevY = currY;
                    // Get the new currX and currY
                    currX = coords[0]; currY = coords[1];
                    break;
            }
            iter.next();
        }

        // At this point (prevX, prevY) is the starting point of the last line segment
        // and (currX, currY) is the ending point (the end with the arrowhead)
        if ((currX !=prevX) || (currY !=prevY))
        {
            // Figure out the angle of the end
            double theta = Math.atan2(currX - prevX, prevY - currY);

            // Create a transform that both translates to the end location
            // and rotates by the angle of the last line segment
            AffineTransform transform = new AffineTransform();

            // The angle is measured from the -y axis. For a segment pointing along +x, theta is
            // pi/2, which turns the tip (0,-0.7L) to (0.7L,0). Rotation applies before
            // translation.
            transform.setToTranslation(currX, currY);
            transform.rotate(theta);
            
            // The union gives one outline, so the overlap of line and dart fills solidly.
            Area combinedPath = new Area(basePath);
            combinedPath.add(new Area(transform.createTransformedShape(arrowPath)));

            arrowOutline = combinedPath;
        }

        // An empty shape or a zero-length last segment gets the plain line with no arrowhead.
        return (arrowOutline != null) ? arrowOutline : basePath;
    }
}
