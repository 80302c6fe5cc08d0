/*
 * Draws a traffic intersection configuration as a top-down diagram of four approaches, with
 * roadside, lane lines, turn arrows and detector zones, and records each drawn lane and detector
 * shape for hit-testing and export. paintIntersection works out lane slots, drawn road lengths and
 * one feet-per-pixel scale into fields. The rectangle helpers then read those fields to turn lane
 * numbers and feet into pixel rectangles, so they give meaningful results only after that step of
 * a paint. Each paint empties and refills the clickable list in paint order; the panel's mouse
 * listeners search it, and the static writers render off-screen to a PNG or to XML.
 */
package com.belletro.configapplet.components;

import com.belletro.configapplet.DetectorStatusType;
import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.configapplet.graphics.ArrowStroke;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectorReference;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.PhaseInfo.SubPhaseInfo;
import com.belletro.insync.model.RadarDetectionDevice;
import com.belletro.insync.model.VideoDetectionDevice;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

/**
 * Swing component whose only child is a black JPanel. The panel paints the diagram and turns mouse
 * events into tooltips, cursor changes and an "itemClicked" property change. Callers supply the
 * configuration through drawIntersection and control highlighting through the selection methods.
 */
public class IntersectionDiagram extends JComponent {


    /**
     * Configuration being drawn. While it is null, a paint only empties the clickable list and
     * draws nothing, leaving the panel's black background.
     */
    private IntersectionConfiguration intersection = null;

    /**
     * Lane slots per direction, indexed by NORTH..WEST: the direction's highest lane number plus
     * one, or 0 when it has no lanes. A highest lane number of 3 gives 4 slots, which is 44 ft of
     * road width.
     */
    private int[] laneCounts;

    /**
     * Feet of road drawn outward from the junction for each direction, including the share of
     * spare image space given to that side when the aspect ratio leaves room.
     */
    private double[] laneDrawCoverages;
    /**
     * Scale shared by every helper that converts feet to pixels. It is chosen on each paint so
     * that the tighter of the two axes fits the image exactly.
     */
    private double ftPerPixel;
    /**
     * Pixel anchor of each approach on the image edge where it starts. The north and south anchors
     * sit just past the west road, and the east and west anchors just below the north road.
     */
    private Point2D[] laneStartPoints;
    /**
     * Selection keys in the "name/subdetector" form built by referenceAsString. This is a list, so
     * the same key can be present more than once.
     */
    private List<String> selectedDetectors = new ArrayList<>();
    /**
     * Hit-test list of (key, shape) pairs in paint order. Lane keys are "direction:lane" strings
     * and detector keys are DetectorReference objects. Later entries lie on top, which is why the
     * mouse handlers keep the last match.
     */
    private List<AbstractMap.SimpleEntry<Object, Shape>> clickableObjects = new ArrayList();

    /**
     * One drawn patch of a detector on one approach. laneNumber is the first lane (lane orders
     * start at 1), laneCount is how many consecutive lanes it spans, and distance and length are
     * feet measured back from the junction end of the lane.
     */
    private class DetectorDetail {
        public int laneNumber;
        public int laneCount;
        public int distance;
        public int length;

        /**
         * Value-based hash over the enclosing diagram and all four fields, consistent with equals.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + distance;
            result = prime * result + laneCount;
            result = prime * result + laneNumber;
            result = prime * result + length;
            return result;
        }

        /**
         * Two details are equal only when they belong to the same diagram instance and all four
         * fields match. The merge loop relies on this for its inequality check and for
         * List.remove.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DetectorDetail other = (DetectorDetail) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (distance != other.distance) {
                return false;
            }
            if (laneCount != other.laneCount) {
                return false;
            }
            if (laneNumber != other.laneNumber) {
                return false;
            }
            if (length != other.length) {
                return false;
            }
            return true;
        }

        /**
         * True when the two lane spans touch end to start. For example, lanes 2–3 (laneNumber 2,
         * laneCount 2) are adjacent to a detail starting at lane 4 and to one with laneNumber 1
         * and laneCount 1, but not to one starting at lane 3.
         */
        public boolean adjacentTo(DetectorDetail o) {
            return laneNumber + laneCount == o.laneNumber || o.laneNumber + o.laneCount == laneNumber;
        }

        /**
         * Widens this detail to cover both spans, assuming they touch: lanes 2–3 merged with lane
         * 4 become laneNumber 2, laneCount 3. Distance and length stay as this detail's own.
         */
        public void merge(DetectorDetail o) {
            laneNumber = Math.min(laneNumber, o.laneNumber);
            laneCount = laneCount + o.laneCount;
        }

        private IntersectionDiagram getOuterType() {
            return IntersectionDiagram.this;
        }

    }

    /**
     * Double-buffers the panel's paint: the diagram is drawn into an off-screen image the size of
     * this component, then copied in one step. The panel is this component's only child, added at
     * the BorderLayout centre, so it normally has the same size.
     */
    protected void paintIntersection(Graphics g) {
        Image buffer = createImage(getWidth(), getHeight());
        paintIntersection(buffer);
        g.drawImage(buffer, 0, 0, getWidth(), getHeight(), null);
    }

    /**
     * Draws with detector zones visible, as the on-screen panel does.
     */
    public void paintIntersection(Image image) {
        paintIntersection(image, true);
    }

    /**
     * With drawDetectors false, every detector shape is still computed and added to the clickable
     * list; only the fills and outlines are skipped. The XML export relies on that.
     */
    public void paintIntersection(Image image, boolean drawDetectors) {
        // Emptied first so that shapes from an earlier size or configuration never answer mouse
        // hits.
        clickableObjects.clear();
        if (intersection != null) {
            Graphics2D graphics = (Graphics2D) image.getGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            graphics.setBackground(Color.black);
            int width = image.getWidth(null);
            int height = image.getHeight(null);

            graphics.clearRect(0, 0, width, height);

            // The direction constants NORTH..WEST double as indexes into getDirectionInfos.
            laneCounts = new int[]{
                    intersection.getDirectionInfos()[NORTH].getMaxLaneNumber(),
                    intersection.getDirectionInfos()[SOUTH].getMaxLaneNumber(),
                    intersection.getDirectionInfos()[EAST].getMaxLaneNumber(),
                    intersection.getDirectionInfos()[WEST].getMaxLaneNumber()
            };

            // The extra slot on each non-empty approach gives the road one lane width beyond its
            // highest-numbered lane. An approach with no lanes stays at 0 and is later covered
            // with roadside.
            for (int i = 0; i < laneCounts.length; i++) {
                if (laneCounts[i] != 0)
                    laneCounts[i] = laneCounts[i] + 1;
            }

            // Road length each approach needs in feet: its farthest stop bar plus
            // PADDING_DISTANCE.
            double[] laneCoverages = new double[]{
                    intersection.getDirectionInfos()[NORTH].getMaximumStopbarDistance() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[SOUTH].getMaximumStopbarDistance() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[EAST].getMaximumStopbarDistance() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[WEST].getMaximumStopbarDistance() + PADDING_DISTANCE
            };

            // Detector reach for each approach, padded the same way; the capped road length never
            // cuts it off. For example, a 150 ft stop bar and 40 ft of detectors give max(50,
            // min(160, 100)) = 100 ft drawn, while 130 ft of detectors give 140 ft.
            double[] detectorCoverages = new double[]{
                    intersection.getDirectionInfos()[NORTH].getDetectorCoverage() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[SOUTH].getDetectorCoverage() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[EAST].getDetectorCoverage() + PADDING_DISTANCE,
                    intersection.getDirectionInfos()[WEST].getDetectorCoverage() + PADDING_DISTANCE
            };

//      Cap the drawn road length, unless the detectors reach further
            laneDrawCoverages = new double[]{
                    Math.max(detectorCoverages[NORTH], Math.min(laneCoverages[NORTH], MAX_CAPACITY)),
                    Math.max(detectorCoverages[SOUTH], Math.min(laneCoverages[SOUTH], MAX_CAPACITY)),
                    Math.max(detectorCoverages[EAST], Math.min(laneCoverages[EAST], MAX_CAPACITY)),
                    Math.max(detectorCoverages[WEST], Math.min(laneCoverages[WEST], MAX_CAPACITY))
            };

            // Feet spanned horizontally: the wider of the north and south roads plus the east and
            // west road lengths. Dividing by the image width gives the scale this axis would need.
            double eastWestDistance = (Math.max(laneCounts[NORTH], laneCounts[SOUTH]) * LANE_WIDTH_IN_FEET) + laneDrawCoverages[EAST] + laneDrawCoverages[WEST];
            double eastWestFtPerPixel = eastWestDistance / (float) width;


            // The same for the vertical axis, using the wider of the east and west roads.
            double northSouthDistance = (Math.max(laneCounts[EAST], laneCounts[WEST]) * LANE_WIDTH_IN_FEET) + laneDrawCoverages[NORTH] + laneDrawCoverages[SOUTH];
            double northSouthFtPerPixel = northSouthDistance / (float) height;


            // The larger scale wins, so both axes fit. For a 640x480 image with 4-slot north/south
            // roads, 3-slot east/west roads and 110 ft on every side, horizontal needs 264 / 640 =
            // 0.4125 ft/px and vertical 253 / 480 ≈ 0.527 ft/px, so 0.527 is used.
            ftPerPixel = Math.max(eastWestFtPerPixel, northSouthFtPerPixel);

            // The axis that did not set the scale ends short of the image edge, so its spare feet
            // are split between its two approaches. In the example, 264 ft spans about 501 px,
            // which is under 640, so 640 × 0.527 − 264 ≈ 73.3 ft is added, about 36.7 ft each to
            // east and west.
            if (Math.round(eastWestDistance / ftPerPixel) < width) {
                double eastWestExtraDistance = (width * ftPerPixel) - eastWestDistance;
                laneDrawCoverages[EAST] += eastWestExtraDistance / 2;
                laneDrawCoverages[WEST] += eastWestExtraDistance / 2;
            }

            // The same padding for the vertical axis. The axis that set the scale already fills
            // the image, so normally only the other one gains length.
            if (Math.round(northSouthDistance / ftPerPixel) < height) {
                double northSouthExtraDistance = (height * ftPerPixel) - northSouthDistance;
                laneDrawCoverages[NORTH] += northSouthExtraDistance / 2;
                laneDrawCoverages[SOUTH] += northSouthExtraDistance / 2;
            }

            // North roads hang from the top edge and south roads rise from the bottom edge, both
            // starting just right of the west road. East and west roads run in from the side edges
            // just below the north road. Every lane rectangle is measured from these points.
            laneStartPoints = new Point2D[]{
                    new Point2D.Double(laneDrawCoverages[WEST] / ftPerPixel, 0),
                    new Point2D.Double(laneDrawCoverages[WEST] / ftPerPixel, height),
                    new Point2D.Double(width, laneDrawCoverages[NORTH] / ftPerPixel),
                    new Point2D.Double(0, laneDrawCoverages[NORTH] / ftPerPixel)
            };

            // Width-2 stroke for the roadside outlines.
            graphics.setStroke(new BasicStroke(2));

            // Whole-road rectangles (from lane 1 across every slot) bound the grass areas. With 0
            // slots, a rectangle has zero width or height.
            Rectangle2D northRect = getDirectionRectangle(NORTH, 1, laneCounts[NORTH]);
            Rectangle2D southRect = getDirectionRectangle(SOUTH, 1, laneCounts[SOUTH]);
            Rectangle2D eastRect = getDirectionRectangle(EAST, 1, laneCounts[EAST]);
            Rectangle2D westRect = getDirectionRectangle(WEST, 1, laneCounts[WEST]);

            // Corner radius in pixels. Each corner patch starts this far outside the image, so
            // only the corner facing the junction shows as rounded.
            double roundingSize = 32f;

            // Grass between the north and west roads, from beyond the top-left corner to the north
            // road's left edge and the west road's top edge. The next three blocks fill the other
            // corners when both of their roads exist.
            if (laneCounts[NORTH] != 0 && laneCounts[WEST] != 0)
                paintRoadside(graphics, new RoundRectangle2D.Double(-roundingSize, -roundingSize, northRect.getMinX() + roundingSize, westRect.getMinY() + roundingSize, roundingSize, roundingSize));

            if (laneCounts[NORTH] != 0 && laneCounts[EAST] != 0)
                paintRoadside(graphics, new RoundRectangle2D.Double(northRect.getMaxX(), -roundingSize, width - northRect.getMaxX() + roundingSize, eastRect.getMinY() + roundingSize, roundingSize, roundingSize));

            if (laneCounts[SOUTH] != 0 && laneCounts[WEST] != 0)
                paintRoadside(graphics, new RoundRectangle2D.Double(-roundingSize, westRect.getMaxY(), southRect.getMinX() + roundingSize, height - westRect.getMaxY() + roundingSize, roundingSize, roundingSize));

            if (laneCounts[SOUTH] != 0 && laneCounts[EAST] != 0)
                paintRoadside(graphics, new RoundRectangle2D.Double(southRect.getMaxX(), eastRect.getMaxY(), width - southRect.getMaxX() + roundingSize, height - eastRect.getMaxY() + roundingSize, roundingSize, roundingSize));


            // Without a north approach, one polygon covers the whole top band, from the image top
            // down to the top edges of the east and west roads. It takes the place of the two
            // corner patches skipped above.
            if (laneCounts[NORTH] == 0) {
                Path2D.Double edgePath = new Path2D.Double();
                edgePath.moveTo(0, 0);
                edgePath.lineTo(width, 0);
                edgePath.lineTo(eastRect.getMaxX(), eastRect.getMinY());
                edgePath.lineTo(eastRect.getMinX(), eastRect.getMinY());
                edgePath.lineTo(westRect.getMaxX(), westRect.getMinY());
                edgePath.lineTo(westRect.getMinX(), westRect.getMinY());
                edgePath.lineTo(0, 0);
                paintRoadside(graphics, edgePath);
            }


            // Without a south approach, the polygon spans the bottom band, from the lower edges of
            // the west and east roads to the image bottom.
            if (laneCounts[SOUTH] == 0) {
                Path2D.Double edgePath = new Path2D.Double();
                edgePath.moveTo(0, westRect.getMaxY());
                edgePath.lineTo(westRect.getMaxX(), westRect.getMaxY());
                edgePath.lineTo(eastRect.getMinX(), eastRect.getMaxY());
                edgePath.lineTo(eastRect.getMaxX(), eastRect.getMaxY());
                edgePath.lineTo(width, height);
                edgePath.lineTo(0, height);
                edgePath.lineTo(0, westRect.getMaxY());
                paintRoadside(graphics, edgePath);
            }

            // Without an east approach, the polygon spans the right band, from the right edges of
            // the north and south roads to the image's right side.
            if (laneCounts[EAST] == 0) {
                Path2D.Double edgePath = new Path2D.Double();
                edgePath.moveTo(northRect.getMaxX(), 0);
                edgePath.lineTo(width, 0);
                edgePath.lineTo(width, height);
                edgePath.lineTo(southRect.getMaxX(), height);
                edgePath.lineTo(southRect.getMaxX(), southRect.getMinY());
                edgePath.lineTo(northRect.getMaxX(), northRect.getMaxY());
                edgePath.lineTo(northRect.getMaxX(), 0);
                paintRoadside(graphics, edgePath);
            }

            // Without a west approach, the polygon spans the left band up to the left edges of the
            // north and south roads.
            if (laneCounts[WEST] == 0) {
                Path2D.Double edgePath = new Path2D.Double();
                edgePath.moveTo(0, 0);
                edgePath.lineTo(northRect.getMinX(), 0);
                edgePath.lineTo(northRect.getMinX(), northRect.getMaxY());
                edgePath.lineTo(southRect.getMinX(), southRect.getMinY());
                edgePath.lineTo(southRect.getMinX(), height);
                edgePath.lineTo(0, height);
                edgePath.lineTo(0, 0);
                paintRoadside(graphics, edgePath);
            }


            // A lane with a positive capacity gets a marker over the part of the lane farther than
            // that capacity from the junction. Lane numbers are looked up from 0 to the last slot;
            // a null lane or zero capacity draws nothing.
            for (int i = 0; i < laneCounts[NORTH]; i++) {
                SubPhaseInfo lane = intersection.getDirectionInfos()[NORTH].getLaneByNumber(i);
                if (lane != null && lane.getCapacity() > 0)
                    drawLaneEndMarking(graphics, getLaneEndMarkerRectangle(NORTH, i, lane.getCapacity()), getLaneEndMarkerRectangleWraps(NORTH, i, lane.getCapacity()));
            }

            for (int i = 0; i < laneCounts[SOUTH]; i++) {
                SubPhaseInfo lane = intersection.getDirectionInfos()[SOUTH].getLaneByNumber(i);
                if (lane != null && lane.getCapacity() > 0)
                    drawLaneEndMarking(graphics, getLaneEndMarkerRectangle(SOUTH, i, lane.getCapacity()), getLaneEndMarkerRectangleWraps(SOUTH, i, lane.getCapacity()));
            }

            for (int i = 0; i < laneCounts[EAST]; i++) {
                SubPhaseInfo lane = intersection.getDirectionInfos()[EAST].getLaneByNumber(i);
                if (lane != null && lane.getCapacity() > 0)
                    drawLaneEndMarking(graphics, getLaneEndMarkerRectangle(EAST, i, lane.getCapacity()), getLaneEndMarkerRectangleWraps(EAST, i, lane.getCapacity()));
            }

            for (int i = 0; i < laneCounts[WEST]; i++) {
                SubPhaseInfo lane = intersection.getDirectionInfos()[WEST].getLaneByNumber(i);
                if (lane != null && lane.getCapacity() > 0)
                    drawLaneEndMarking(graphics, getLaneEndMarkerRectangle(WEST, i, lane.getCapacity()), getLaneEndMarkerRectangleWraps(WEST, i, lane.getCapacity()));
            }

            // Dashed white dividers: 10 px on, 10 px off.
            graphics.setStroke(new BasicStroke(1.25f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, new float[]{10.0f}, 1.0f));
            graphics.setColor(Color.white);

            // White dashes separate lane i from lane i+1 for i = 1 to slots−2, and each such lane
            // rectangle is registered as clickable. The loops use different rectangle edges
            // because south and west lanes are numbered in the opposite screen direction. With 4
            // slots, dividers follow lanes 1 and 2.
            for (int i = 1; i < laneCounts[NORTH] - 1; i++) {

                Rectangle2D rect = getDirectionRectangle(NORTH, i, 1);
                graphics.draw(new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(NORTH, i), rect));
            }

            for (int i = 1; i < laneCounts[SOUTH] - 1; i++) {

                Rectangle2D rect = getDirectionRectangle(SOUTH, i, 1);
                graphics.draw(new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMinX(), rect.getMaxY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(SOUTH, i), rect));
            }

            for (int i = 1; i < laneCounts[EAST] - 1; i++) {

                Rectangle2D rect = getDirectionRectangle(EAST, i, 1);
                graphics.draw(new Line2D.Double(rect.getMinX(), rect.getMaxY(), rect.getMaxX(), rect.getMaxY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(EAST, i), rect));
            }

            for (int i = 1; i < laneCounts[WEST] - 1; i++) {

                Rectangle2D rect = getDirectionRectangle(WEST, i, 1);
                graphics.draw(new Line2D.Double(rect.getMaxX(), rect.getMinY(), rect.getMinX(), rect.getMinY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(WEST, i), rect));
            }


            graphics.setStroke(new BasicStroke(1.5f));

            // A solid yellow line follows the highest-numbered lane (slot count minus one),
            // between it and the extra slot. That lane is registered here, so lanes 1 to the
            // highest are each clickable once and the extra slot is not.
            graphics.setColor(Color.yellow);
            if (laneCounts[NORTH] > 1) {
                Rectangle2D rect = getDirectionRectangle(NORTH, laneCounts[NORTH] - 1, 1);
                graphics.draw(new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMaxX(), rect.getMinY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(NORTH, laneCounts[NORTH] - 1), rect));
            }

            if (laneCounts[SOUTH] > 1) {
                Rectangle2D rect = getDirectionRectangle(SOUTH, laneCounts[SOUTH] - 1, 1);
                graphics.draw(new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMinX(), rect.getMaxY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(SOUTH, laneCounts[SOUTH] - 1), rect));
            }
            if (laneCounts[EAST] > 1) {
                Rectangle2D rect = getDirectionRectangle(EAST, laneCounts[EAST] - 1, 1);
                graphics.draw(new Line2D.Double(rect.getMaxX(), rect.getMaxY(), rect.getMinX(), rect.getMaxY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(EAST, laneCounts[EAST] - 1), rect));
            }

            if (laneCounts[WEST] > 1) {
                Rectangle2D rect = getDirectionRectangle(WEST, laneCounts[WEST] - 1, 1);
                graphics.draw(new Line2D.Double(rect.getMinX(), rect.getMinY(), rect.getMaxX(), rect.getMinY()));
                clickableObjects.add(new AbstractMap.SimpleEntry(getLaneKey(WEST, laneCounts[WEST] - 1), rect));
            }


            // Detectors are handled one approach at a time. Each subphase (lane) first gets its
            // disabled-zone tint and turn arrow. Its detector references are then collected into
            // DetectorDetail spans, grouped by reference.
            for (int i = 0; i < 4; i++) {
                // Maps the configuration index to the drawing constant; both numberings run 0 to 3
                // identically.
                int directionConstant = convertExtDirectonToIntDirection(i);
                Map<DetectorReference, List<DetectorDetail>> detectorDetails = new HashMap<>();

                DirectionConfiguration directionConfiguration = intersection.getDirectionInfos()[i];

                for (PhaseInfo phase : directionConfiguration.PhaseInfos)
                    for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
                        // A lane whose detection zone is off is tinted 40 % red across its whole
                        // rectangle.
                        if (!subphase.DetectionZoneEnabled) {
                            Rectangle2D laneRect = getDirectionRectangle(directionConstant, subphase.getOrder(), 1);
                            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.4f));
                            graphics.setColor(Color.red);
                            graphics.fill(laneRect);
                        }
                        // Lanes with order 0 get no arrow. Odd phase numbers draw the left-turn
                        // arrow and even ones the straight arrow, in opaque white.
                        if (subphase.getOrder() > 0) {
                            graphics.setComposite(AlphaComposite.Src);
                            graphics.setColor(Color.white);
                            drawLaneArrow(graphics, directionConstant, subphase.getOrder(), phase.getPhaseNumber() % 2 != 0);
                        }
                        for (DetectorReference reference : subphase.detectors) {
                            AbstractDetectionDevice detector = directionConfiguration.getDeviceByName(reference.getName());
                            // A reference that names no device in this direction is not drawn.
                            if (detector == null) {
                                continue;
                            }
                            // Each reference starts as a single-lane detail at the lane's order,
                            // with the device's own distance and length.
                            DetectorDetail detectorDetail = new DetectorDetail();
                            detectorDetail.laneCount = 1;
                            detectorDetail.laneNumber = subphase.getOrder();
                            detectorDetail.length = detector.getLength();
                            detectorDetail.distance = detector.getDistance();
                            // For a reference already seen, the new detail joins an existing one
                            // with the same distance and length that touches it. Otherwise it is
                            // stored as a separate span.
                            if (detectorDetails.containsKey(reference)) {
                                List<DetectorDetail> currentDetails = detectorDetails.get(reference);
                                DetectorDetail detectorMerged = null;
                                for (DetectorDetail detectorToCheck : currentDetails) {
                                    if (detectorToCheck.distance == detectorDetail.distance && detectorToCheck.length == detectorDetail.length && detectorToCheck.adjacentTo(detectorDetail)) {
                                        detectorToCheck.merge(detectorDetail);
                                        detectorMerged = detectorToCheck;
                                        break;
                                    }
                                }


                                // Joining can make a span touch another span of the same
                                // reference. The loop therefore keeps folding the last merged
                                // detail into any other adjacent detail, and removing it, until
                                // nothing joins. Example: spans at lanes 1 and 3 exist and lane 2
                                // arrives; it joins lane 1 as 1–2, then lane 3 absorbs that as
                                // laneNumber 1, laneCount 3.
                                if (detectorMerged != null) {
                                    while (detectorMerged != null) {
                                        DetectorDetail detectorToMerge = detectorMerged;
                                        detectorMerged = null;

                                        for (int j = 0; j < currentDetails.size(); j++) {
                                            DetectorDetail detectorFromList = currentDetails.get(j);
                                            if (!detectorToMerge.equals(detectorFromList) && detectorFromList.adjacentTo(detectorToMerge)) {
                                                detectorFromList.merge(detectorToMerge);
                                                currentDetails.remove(detectorToMerge);
                                                detectorMerged = detectorFromList;
                                                break;
                                            }
                                        }
                                    }

                                } else {
                                    detectorDetails.get(reference).add(detectorDetail);
                                }
                            } else {
                                List<DetectorDetail> newList = new ArrayList<>();
                                newList.add(detectorDetail);
                                detectorDetails.put(reference, newList);
                            }
                        }
                    }


                // Devices are drawn in four passes by type: video, loop, radar, then
                // CyclopsDetectionDevice. Later types paint over earlier ones and come later in
                // the clickable list, where the mouse handlers prefer them. A reference whose
                // device is none of these types is not drawn.
                for (DetectorReference reference : detectorDetails.keySet()) {
                    AbstractDetectionDevice detector = directionConfiguration.getDeviceByName(reference.getName());
                    if (detector instanceof VideoDetectionDevice) {
                        drawDetector(graphics, directionConstant, detectorDetails, reference, detector, drawDetectors, directionConfiguration);
                    }
                }

                for (DetectorReference reference : detectorDetails.keySet()) {
                    AbstractDetectionDevice detector = directionConfiguration.getDeviceByName(reference.getName());
                    if (detector instanceof LoopDetectionDevice) {
                        drawDetector(graphics, directionConstant, detectorDetails, reference, detector, drawDetectors, directionConfiguration);
                    }
                }

                for (DetectorReference reference : detectorDetails.keySet()) {
                    AbstractDetectionDevice detector = directionConfiguration.getDeviceByName(reference.getName());
                    if (detector instanceof RadarDetectionDevice) {
                        drawDetector(graphics, directionConstant, detectorDetails, reference, detector, drawDetectors, directionConfiguration);
                    }
                }

                for (DetectorReference reference : detectorDetails.keySet()) {
                    AbstractDetectionDevice detector = directionConfiguration.getDeviceByName(reference.getName());
                    if (detector instanceof CyclopsDetectionDevice) {
                        drawDetector(graphics, directionConstant, detectorDetails, reference, detector, drawDetectors, directionConfiguration);
                    }
                }

            }

            // Resets the composite, then releases the Graphics obtained from the image.
            graphics.setComposite(AlphaComposite.Src);
            graphics.dispose();
        }
    }

    /**
     * Draws a lane-end marker. Normally it is a light grey fill; when outline is true it is a dark
     * grey fill with a light grey border, which the caller asks for when too little lane is left
     * beyond the capacity. It draws on a copy of the context, so colour changes do not carry over.
     */
    private void drawLaneEndMarking(Graphics2D gOrig, Shape roadArea, boolean outline) {
        Graphics2D graphics = (Graphics2D) gOrig.create();
        if (!outline) {
            graphics.setColor(Color.lightGray);
            graphics.fill(roadArea);
        } else {
            graphics.setColor(Color.darkGray);
            graphics.fill(roadArea);
            graphics.setColor(Color.lightGray);
            graphics.draw(roadArea);
        }
        graphics.dispose();
    }

    /**
     * Arrow dimensions are feet converted to pixels. Both shapes run from ARROW_START feet before
     * the junction end of the lane to PADDING_DISTANCE feet short of it.
     */
    private void drawLaneArrow(Graphics2D graphics, int directionConstant, int order, boolean isLeft) {
        // At 0.5 ft/px, the 2.5 ft shaft and the 8 ft wide, 4 ft long head become 5, 16 and 8 px.
        // The previous stroke is restored at the end.
        Stroke oldStroke = graphics.getStroke();
        graphics.setStroke(new ArrowStroke((float) (ARROW_WIDTH / ftPerPixel), ARROWHEAD_WIDTH / ftPerPixel, ARROWHEAD_LENGTH / ftPerPixel));
        Rectangle2D laneRect = getDirectionRectangle(directionConstant, order, 1);
        Path2D.Double arrowLine = new Path2D.Double();
        // A left-turn arrow runs along a line offset one sixth of a lane width from the centre. It
        // then turns a quarter circle through a quadratic segment with its control point at 45
        // degrees, and runs 0.8 offsets across the road. For 11 ft lanes at 0.5 ft/px, the offset
        // is 11 / 3 ≈ 3.67 px.
        if (isLeft) {
            double leftMarkerOffset = (LANE_WIDTH_IN_FEET) / (6 * ftPerPixel);
            double dx = leftMarkerOffset * Math.cos(Math.PI / 4), dy = leftMarkerOffset * Math.sin(Math.PI / 4);
            double arcStartX, arcStartY, arcEndX, arcEndY;
            switch (directionConstant) {
                // The north road's traffic heads down the screen; the arrow starts left of centre
                // and bends toward +x.
                case NORTH:
                    arrowLine.moveTo(laneRect.getCenterX() - leftMarkerOffset, laneRect.getMaxY() - ARROW_START / ftPerPixel);

                    arcStartX = laneRect.getCenterX() - leftMarkerOffset;
                    arcStartY = laneRect.getMaxY() - (PADDING_DISTANCE / ftPerPixel) - leftMarkerOffset;
                    arrowLine.lineTo(arcStartX, arcStartY);

                    arcEndX = arcStartX + leftMarkerOffset;
                    arcEndY = arcStartY + leftMarkerOffset;
                    arrowLine.quadTo(arcEndX - dx, arcStartY + dy, arcEndX, arcEndY);

                    arrowLine.lineTo(arcEndX + (0.8 * leftMarkerOffset), arcEndY);
                    break;
                // Mirror image of north: heading up the screen and bending toward −x.
                case SOUTH:
                    arrowLine.moveTo(laneRect.getCenterX() + leftMarkerOffset, laneRect.getMinY() + ARROW_START / ftPerPixel);

                    arcStartX = laneRect.getCenterX() + leftMarkerOffset;
                    arcStartY = laneRect.getMinY() + (PADDING_DISTANCE / ftPerPixel) + leftMarkerOffset;
                    arrowLine.lineTo(arcStartX, arcStartY);

                    arcEndX = arcStartX - leftMarkerOffset;
                    arcEndY = arcStartY - leftMarkerOffset;
                    arrowLine.quadTo(arcEndX + dx, arcStartY - dy, arcEndX, arcEndY);

                    arrowLine.lineTo(arcEndX - (0.8 * leftMarkerOffset), arcEndY);
                    break;
                // The east road's traffic heads toward −x; the arrow bends toward +y.
                case EAST:
                    arrowLine.moveTo(laneRect.getMinX() + ARROW_START / ftPerPixel, laneRect.getCenterY() - leftMarkerOffset);

                    arcStartX = laneRect.getMinX() + (PADDING_DISTANCE / ftPerPixel) + leftMarkerOffset;
                    arcStartY = laneRect.getCenterY() - leftMarkerOffset;
                    arrowLine.lineTo(arcStartX, arcStartY);

                    arcEndX = arcStartX - leftMarkerOffset;
                    arcEndY = arcStartY + leftMarkerOffset;
                    arrowLine.quadTo(arcStartX - dx, arcEndY - dy, arcEndX, arcEndY);

                    arrowLine.lineTo(arcEndX, arcEndY + (0.8 * leftMarkerOffset));
                    break;
                // The west road's traffic heads toward +x; the arrow bends toward −y.
                case WEST:
                    arrowLine.moveTo(laneRect.getMaxX() - ARROW_START / ftPerPixel, laneRect.getCenterY() + leftMarkerOffset);

                    arcStartX = laneRect.getMaxX() - (PADDING_DISTANCE / ftPerPixel) - leftMarkerOffset;
                    arcStartY = laneRect.getCenterY() + leftMarkerOffset;
                    arrowLine.lineTo(arcStartX, arcStartY);

                    arcEndX = arcStartX + leftMarkerOffset;
                    arcEndY = arcStartY - leftMarkerOffset;
                    arrowLine.quadTo(arcStartX + dx, arcEndY + dy, arcEndX, arcEndY);

                    arrowLine.lineTo(arcEndX, arcEndY - (0.8 * leftMarkerOffset));
                    break;
            }
        } else {
            // A straight arrow stays on the lane centre. With the current constants it is 20 ft
            // long, 40 px at 0.5 ft/px.
            switch (directionConstant) {
                case NORTH:
                    arrowLine.moveTo(laneRect.getCenterX(), laneRect.getMaxY() - ARROW_START / ftPerPixel);
                    arrowLine.lineTo(laneRect.getCenterX(), laneRect.getMaxY() - (PADDING_DISTANCE / ftPerPixel));
                    break;
                case SOUTH:
                    arrowLine.moveTo(laneRect.getCenterX(), laneRect.getMinY() + ARROW_START / ftPerPixel);
                    arrowLine.lineTo(laneRect.getCenterX(), laneRect.getMinY() + (PADDING_DISTANCE / ftPerPixel));
                    break;
                case EAST:
                    arrowLine.moveTo(laneRect.getMinX() + ARROW_START / ftPerPixel, laneRect.getCenterY());
                    arrowLine.lineTo(laneRect.getMinX() + (PADDING_DISTANCE / ftPerPixel), laneRect.getCenterY());
                    break;
                case WEST:
                    arrowLine.moveTo(laneRect.getMaxX() - ARROW_START / ftPerPixel, laneRect.getCenterY());
                    arrowLine.lineTo(laneRect.getMaxX() - (PADDING_DISTANCE / ftPerPixel), laneRect.getCenterY());
                    break;
            }
        }
        graphics.draw(arrowLine);
        graphics.setStroke(oldStroke);
    }

    /**
     * Identity mapping from configuration index to drawing constant; any value outside 0..3 gives
     * 0 (NORTH).
     */
    private int convertExtDirectonToIntDirection(int i) {
        int directionConstant = 0;
        switch (i) {
            case 0:
                directionConstant = NORTH;
                break;
            case 1:
                directionConstant = SOUTH;
                break;
            case 2:
                directionConstant = EAST;
                break;
            case 3:
                directionConstant = WEST;
                break;
        }
        return directionConstant;
    }

    /**
     * Identity mapping back to the number used in lane keys; values outside 0..3 also give 0.
     */
    private int convertIntDirectonToExtDirection(int i) {
        int directionConstant = 0;
        switch (i) {
            case 0:
                directionConstant = NORTH;
                break;
            case 1:
                directionConstant = SOUTH;
                break;
            case 2:
                directionConstant = EAST;
                break;
            case 3:
                directionConstant = WEST;
                break;
        }
        return directionConstant;
    }

    /**
     * Builds a lane key of the form "direction:lane", for example "2:3" for lane 3 of the east
     * road. The tooltip handler and the XML writer split it on the colon.
     */
    private String getLaneKey(int direction, int i) {
        return String.format("%d:%d", convertIntDirectonToExtDirection(direction), i);
    }

    /**
     * Fills an area with grass green and outlines it in light grey using the current stroke.
     */
    private void paintRoadside(Graphics2D graphics, Shape grassArea) {
        graphics.setPaint(new Color(32, 202, 74));
        graphics.fill(grassArea);
        graphics.setColor(Color.lightGray);
        graphics.draw(grassArea);
    }

    /**
     * Draws every detail of one reference, halving a detail across the lane when a device of the
     * same type overlaps it. Each shape is registered for hits even when drawDetector is false.
     */
    private void drawDetector(Graphics2D graphics, int directionConstant, Map<DetectorReference, List<DetectorDetail>> detectorDetails, DetectorReference reference, AbstractDetectionDevice detector, boolean drawDetector, DirectionConfiguration directionConfiguration) {
        // Fill colour depends on the device type, and a failed reference status overrides it with
        // red. Fills are 60 % opaque.
        if (drawDetector) {
            if (detector instanceof VideoDetectionDevice) {
                graphics.setColor(Color.blue);
            } else if (detector instanceof RadarDetectionDevice) {
                graphics.setColor(Color.orange);
            } else if (detector instanceof CyclopsDetectionDevice) {
                graphics.setColor(Color.pink);
            } else {
                graphics.setColor(Color.green);
            }
            if (reference.getStatus() == DetectorStatusType.Failed)
                graphics.setColor(Color.red);
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        }
        for (DetectorDetail detail : detectorDetails.get(reference)) {
            // A detail becomes a half-lane strip when another reference of the same device class
            // has a single-lane detail on the same lane and this detail's start distance lies
            // within [distance2, distance2 + length2). Which half it gets depends on whether that
            // other reference comes before or after this one in the key set.
            LaneCoverage coverage = LaneCoverage.Full;
            boolean duplicateBeforeSelf = true;
            for (DetectorReference reference2 : detectorDetails.keySet()) {
                AbstractDetectionDevice detector2 = directionConfiguration.getDeviceByName(reference2.getName());
                // Passing this reference in the iteration clears the flag, so overlaps found
                // afterwards choose RightHalf. With A before B and both single-lane at 0–20 ft, A
                // gets RightHalf and B gets LeftHalf. If A starts at 0 and B at 10, only B, which
                // starts inside A, is halved.
                if (reference2.sameDetectorAs(reference)) {
                    duplicateBeforeSelf = false;
                    continue;
                }
                if (detector.getClass().equals(detector2.getClass())) {
                    for (DetectorDetail detail2 : detectorDetails.get(reference2)) {
                        if (detail2.laneNumber == detail.laneNumber && detail2.laneCount == 1 && detail.laneCount == 1 && detail.distance >= detail2.distance && detail.distance < detail2.distance + detail2.length)
                            coverage = duplicateBeforeSelf ? LaneCoverage.LeftHalf : LaneCoverage.RightHalf;
                    }
                }
            }
            // The rounded rectangle is inset 2 px on every side, so adjacent detectors keep a
            // visible gap. The disabled cross uses the rectangle before the inset.
            Rectangle2D detectorRect = getDetectorRectangle(directionConstant, detail.laneNumber, detail.laneCount, detail.distance, detail.length, coverage);
            RoundRectangle2D.Double roundRect = new RoundRectangle2D.Double(detectorRect.getX(), detectorRect.getY(), detectorRect.getWidth(), detectorRect.getHeight(), 4, 4);
            roundRect.setFrameFromDiagonal(roundRect.getMinX() + 2, roundRect.getMinY() + 2, roundRect.getMaxX() - 2, roundRect.getMaxY() - 2);
            if (drawDetector) {
                graphics.fill(roundRect);
                // A selected reference gets a yellow 2 px outline and any other a grey one.
                // setPaintMode overwrites with the current colour, so the outline is drawn at full
                // strength. Colour, stroke and composite are restored afterwards, so the next fill
                // is translucent again.
                if (selectedDetectors.contains(referenceAsString(reference))) {
                    Color oldColor = graphics.getColor();
                    Stroke oldStroke = graphics.getStroke();
                    Composite oldComp = graphics.getComposite();
                    graphics.setPaintMode();
                    graphics.setColor(Color.yellow);
                    graphics.setStroke(new BasicStroke(2f));
                    graphics.draw(roundRect);
                    graphics.setComposite(oldComp);
                    graphics.setStroke(oldStroke);
                    graphics.setColor(oldColor);
                } else {
                    Color oldColor = graphics.getColor();
                    Stroke oldStroke = graphics.getStroke();
                    Composite oldComp = graphics.getComposite();
                    graphics.setPaintMode();
                    graphics.setColor(Color.gray);
                    graphics.setStroke(new BasicStroke(2f));
                    graphics.draw(roundRect);
                    graphics.setComposite(oldComp);
                    graphics.setStroke(oldStroke);
                    graphics.setColor(oldColor);
                }
                // A disabled device gets a red 5 px cross from corner to corner, with coordinates
                // truncated to int.
                if (detector.getDisabled()) {
                    Color oldColor = graphics.getColor();
                    Stroke oldStroke = graphics.getStroke();
                    graphics.setColor(Color.red);
                    graphics.setStroke(new BasicStroke(5));
                    int leftX = (int) detectorRect.getX();
                    int rightX = (int) (detectorRect.getX() + detectorRect.getWidth());
                    int topY = (int) detectorRect.getY();
                    int botY = (int) (detectorRect.getY() + detectorRect.getHeight());

                    graphics.drawLine(leftX, topY, rightX, botY);
                    graphics.drawLine(leftX, botY, rightX, topY);
                    graphics.setStroke(oldStroke);
                    graphics.setColor(oldColor);
                }
            }
            // Registered outside the drawDetector check, so hidden detectors can still be exported
            // and hit-tested.
            clickableObjects.add(new AbstractMap.SimpleEntry(reference, roundRect));
        }
    }

    /**
     * The part of the lane width a detector strip covers; getDetectorRectangle sets which screen
     * side each half maps to.
     */
    public enum LaneCoverage {
        LeftHalf, RightHalf, Full
    }

    /**
     * Converts a detector span to pixels inside the lane rectangle, measuring distance back from
     * the junction end. That end is the bottom of north lanes, top of south lanes, left of east
     * lanes and right of west lanes. For north at 0.5 ft/px, distance 10 and length 20 give a 40
     * px tall strip ending 20 px above the lane's bottom.
     */
    private Rectangle2D getDetectorRectangle(int direction, int lanenumber, int lanesToCover, int distance, int length, LaneCoverage coverage) {

        Rectangle2D laneRect = getDirectionRectangle(direction, lanenumber, lanesToCover);
        // On north, RightHalf is the larger-x half; on south, LeftHalf is. On east, RightHalf is
        // the lower half (larger y); on west, LeftHalf is. Full keeps the whole width.
        switch (direction) {
            case NORTH:
                return new Rectangle2D.Double(laneRect.getMinX() + ((coverage == LaneCoverage.RightHalf) ? laneRect.getWidth() / 2 : 0), laneRect.getMaxY() - ((distance + length) / ftPerPixel), laneRect.getWidth() / ((coverage == LaneCoverage.Full) ? 1 : 2), length / ftPerPixel);

            case SOUTH:
                return new Rectangle2D.Double(laneRect.getMinX() + ((coverage == LaneCoverage.LeftHalf) ? laneRect.getWidth() / 2 : 0), laneRect.getMinY() + (distance / ftPerPixel), laneRect.getWidth() / ((coverage == LaneCoverage.Full) ? 1 : 2), length / ftPerPixel);
            case EAST:
                return new Rectangle2D.Double(laneRect.getMinX() + (distance / ftPerPixel), laneRect.getMinY() + ((coverage == LaneCoverage.RightHalf) ? laneRect.getHeight() / 2 : 0), length / ftPerPixel, laneRect.getHeight() / ((coverage == LaneCoverage.Full) ? 1 : 2));
            case WEST:
                return new Rectangle2D.Double(laneRect.getMaxX() - ((distance + length) / ftPerPixel), laneRect.getMinY() + ((coverage == LaneCoverage.LeftHalf) ? laneRect.getHeight() / 2 : 0), length / ftPerPixel, laneRect.getHeight() / ((coverage == LaneCoverage.Full) ? 1 : 2));
        }

        // Not reached, since getDirectionRectangle throws for any direction other than the four
        // handled above.
        return laneRect;
    }

    /**
     * Returns true when less than PADDING_DISTANCE remains after removing cutStartFt, converted to
     * pixels, from the junction end of the lane. The caller uses this to draw that lane's marker
     * as an outline.
     */
    private boolean getLaneEndMarkerRectangleWraps(int direction, int laneNumber, double cutStartFt) {
        Rectangle2D rectangle = getDirectionRectangle(direction, laneNumber, 1);
        double cutStartPixels = (cutStartFt / ftPerPixel);
        double cutDimension = 0;
        double cutCoord = 0;
        switch (direction) {
            case NORTH:
                cutDimension = rectangle.getHeight() - cutStartPixels;
                return cutDimension < PADDING_DISTANCE;
            case SOUTH:
                cutCoord = rectangle.getY() + cutStartPixels;
                return cutCoord > (rectangle.getMaxY() - PADDING_DISTANCE);
            case EAST:
                cutCoord = rectangle.getX() + cutStartPixels;
                return cutCoord > (rectangle.getMaxX() - PADDING_DISTANCE);
            case WEST:
                cutDimension = rectangle.getWidth() - cutStartPixels;
                return cutDimension < PADDING_DISTANCE;
        }
        return false;
    }

    /**
     * Keeps the outer end of a lane: the part farther than cutStartFt from the junction, clamped
     * to at least PADDING_DISTANCE long. For a north lane 200 px long at 0.5 ft/px with 60 ft
     * capacity, 120 px are cut, leaving an 80 px marker hanging from the top edge.
     */
    private Rectangle2D getLaneEndMarkerRectangle(int direction, int laneNumber, double cutStartFt) {
        Rectangle2D rectangle = getDirectionRectangle(direction, laneNumber, 1);
        double cutStartPixels = (cutStartFt / ftPerPixel);
        double cutDimension = 0;
        double cutCoord = 0;
        switch (direction) {
            case NORTH:
                cutDimension = rectangle.getHeight() - cutStartPixels;
                if (cutDimension <= PADDING_DISTANCE)
                    cutDimension = PADDING_DISTANCE;
                rectangle.setRect(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), cutDimension);
                break;
            // South and east lanes have their junction end at the low coordinate, so the marker
            // starts cutStartFt in and runs to the far edge. Its start is clamped so it cannot
            // begin within PADDING_DISTANCE of that edge.
            case SOUTH:
                cutCoord = rectangle.getY() + cutStartPixels;
                cutDimension = rectangle.getHeight() - cutStartPixels;
                if (cutCoord > (rectangle.getMaxY() - PADDING_DISTANCE))
                    cutCoord = rectangle.getMaxY() - PADDING_DISTANCE;
                if (cutDimension <= PADDING_DISTANCE)
                    cutDimension = PADDING_DISTANCE;
                rectangle.setRect(rectangle.getX(), cutCoord, rectangle.getWidth(), cutDimension);
                break;
            case EAST:
                cutCoord = rectangle.getX() + cutStartPixels;
                cutDimension = rectangle.getWidth() - cutStartPixels;
                if (cutCoord > (rectangle.getMaxX() - PADDING_DISTANCE))
                    cutCoord = rectangle.getMaxX() - PADDING_DISTANCE;
                if (cutDimension <= PADDING_DISTANCE)
                    cutDimension = PADDING_DISTANCE;
                rectangle.setRect(cutCoord, rectangle.getY(), cutDimension, rectangle.getHeight());
                break;
            case WEST:
                cutDimension = rectangle.getWidth() - cutStartPixels;
                if (cutDimension <= PADDING_DISTANCE)
                    cutDimension = PADDING_DISTANCE;
                rectangle.setRect(rectangle.getX(), rectangle.getY(), cutDimension, rectangle.getHeight());
                break;
        }

        return rectangle;
    }

    /**
     * Pixel rectangle covering lanesToCover lanes from laneNumber (counted from 1) over the
     * approach's full drawn length. North and east lanes count from the left or top of their road,
     * south and west from the right or bottom. Lane 1 of a 4-slot south road sits 4 − 0 − 1 = 3
     * widths in, the rightmost slot. Needs the geometry fields from the current paint.
     */
    private Rectangle2D getDirectionRectangle(int direction, int laneNumber, int lanesToCover) {

        int laneIndex = laneNumber - 1;
        double laneWidthFt = LANE_WIDTH_IN_FEET;
        Rectangle2D rectangle;
        switch (direction) {
            case NORTH:
                rectangle = new Rectangle2D.Double(laneStartPoints[NORTH].getX() + laneIndex * laneWidthFt / ftPerPixel, laneStartPoints[NORTH].getY(), ((laneWidthFt / ftPerPixel) * lanesToCover), laneDrawCoverages[NORTH] / ftPerPixel);
                break;
            case SOUTH:
                rectangle = new Rectangle2D.Double(laneStartPoints[SOUTH].getX() + (laneCounts[SOUTH] - laneIndex - lanesToCover) * laneWidthFt / ftPerPixel, laneStartPoints[SOUTH].getY() - laneDrawCoverages[SOUTH] / ftPerPixel, (laneWidthFt / ftPerPixel) * lanesToCover, laneDrawCoverages[SOUTH] / ftPerPixel);
                break;
            case EAST:
                rectangle = new Rectangle2D.Double(laneStartPoints[EAST].getX() - laneDrawCoverages[EAST] / ftPerPixel, laneStartPoints[EAST].getY() + (laneIndex) * laneWidthFt / ftPerPixel, laneDrawCoverages[EAST] / ftPerPixel, (laneWidthFt / ftPerPixel) * lanesToCover);
                break;
            case WEST:
                rectangle = new Rectangle2D.Double(laneStartPoints[WEST].getX(), laneStartPoints[WEST].getY() + (laneCounts[WEST] - laneIndex - lanesToCover) * laneWidthFt / ftPerPixel, laneDrawCoverages[WEST] / ftPerPixel, (laneWidthFt / ftPerPixel) * lanesToCover);
                break;
            default:
                // Any direction outside 0..3 is rejected.
                throw new UnsupportedOperationException("Unknown direction for lane.");
        }
        return rectangle;
    }

    /**
     * Direction constants, also used as the index into getDirectionInfos, laneCounts,
     * laneDrawCoverages and laneStartPoints.
     */
    private static final int NORTH = 0;
    private static final int SOUTH = 1;
    private static final int EAST = 2;
    private static final int WEST = 3;

    /**
     * The distances below are in feet and are divided by ftPerPixel when drawn.
     */
    private static final double LANE_WIDTH_IN_FEET = 11;
    private static final double ARROW_START = 30.f;
    private static final double ARROW_LENGTH = 20.f;
    private static final double ARROWHEAD_LENGTH = 4.f;
    private static final double ARROWHEAD_WIDTH = 8.f;
    private static final double ARROW_WIDTH = 2.5f;
    /**
     * Added to stop-bar and detector reach; also the gap left between an arrow tip and the
     * junction end.
     */
    private static final double PADDING_DISTANCE = 10;
    /**
     * Upper limit on the road length drawn from stop-bar distances alone; detector reach may
     * exceed it.
     */
    private static final double MAX_CAPACITY = 100;
    private static final double MIN_CAPACITY_DRAW = 10;
    /**
     * Attribute names used by the XML export.
     */
    private static final String DIRECTION_ATTR = "direction";
    private static final String PHASE_ATTR = "phase";
    private static final String ISLEFT_ATTR = "isLeft";


    /**
     * Builds the painting panel and its listeners; nothing is drawn until drawIntersection
     * supplies a configuration.
     */
    public IntersectionDiagram() {

        setLayout(new BorderLayout(0, 0));
        // The panel paints the diagram through this component's paintIntersection, which uses the
        // outer component's size.
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintIntersection(g);
            }

        };
        panel.setBackground(Color.black);
        add(panel);
        panel.setLayout(new BorderLayout(0, 0));
        panel.setToolTipText(null);

        // A click reports the last clickable shape containing the point, which is the topmost in
        // paint order, as the new value of an "itemClicked" property change. A click on empty
        // space reports null. Because the old value is null, clicking the same object again still
        // fires.
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                Object clickedObject = null;
                for (AbstractMap.SimpleEntry<Object, Shape> entry : clickableObjects
                ) {
                    if (entry.getValue().contains(e.getX(), e.getY())) {
                        clickedObject = entry.getKey();
                    }
                }

                if (e.getComponent() instanceof JPanel) { //Dismiss the tooltip on click.
                    ((JPanel) e.getComponent()).setToolTipText(null);
                }

                firePropertyChange("itemClicked", null, clickedObject);

            }

        });


        // Moving the mouse shows a hand cursor over any clickable shape and sets a tooltip, with
        // the last hit winning. Lane keys show "Lane n" and detectors show the reference's
        // toString. Drag events are ignored.
        panel.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {

            }

            @Override
            public void mouseMoved(MouseEvent e) {

                if (e.getComponent() != null) {
                    String oldToolTip = null, newToolTip = null;
                    if (e.getComponent() instanceof JPanel) {
                        oldToolTip = ((JPanel) e.getComponent()).getToolTipText();
                    }
                    // The default cursor is set first, so moving off every shape resets it.
                    e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    for (AbstractMap.SimpleEntry<Object, Shape> entry : clickableObjects
                    ) {
                        if (entry.getValue().contains(e.getX(), e.getY())) {
                            e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                            if (e.getComponent() instanceof JPanel) {
                                if (entry.getKey() instanceof String) {
                                    String laneKey = (String) entry.getKey();
                                    if (laneKey.contains(":")) {
                                        String[] parts = laneKey.split(":");
                                        newToolTip = "Lane " + parts[1];
                                    }
                                } else {
                                    newToolTip = entry.getKey().toString();
                                }
                            }
                        }
                    }
                    //Quick reference check first; equals decides whether the tooltip text really changed.
                    //noinspection StringEquality
                    if (oldToolTip != newToolTip)
                        if (e.getComponent() instanceof JPanel && (newToolTip == null || !newToolTip.equals(oldToolTip)))
                            ((JPanel) e.getComponent()).setToolTipText(newToolTip);
                }
            }
        });
    }

    /**
     * Adds the reference's "name/subdetector" key and repaints; selecting the same reference twice
     * stores two copies.
     */
    public void selectDetector(DetectorReference reference) {
        selectedDetectors.add(referenceAsString(reference));
        repaint();
    }

    private String referenceAsString(DetectorReference reference) {
        return String.format("%s/%s", reference.getName(), reference.getSubdetector());
    }

    /**
     * Removes one copy of the key, so a reference selected twice stays highlighted after a single
     * deselect.
     */
    public void deselectDetector(DetectorReference reference) {
        selectedDetectors.remove(referenceAsString(reference));
        repaint();
    }

    /**
     * Drops every highlight and repaints.
     */
    public void clearSelections() {
        selectedDetectors.clear();
        repaint();
    }

    /**
     * Stores the configuration and schedules a repaint. The geometry and clickable list are
     * rebuilt at that paint, not here.
     */
    public void drawIntersection(IntersectionConfiguration intersection) {
        this.intersection = intersection;
        repaint();
    }

    /**
     * Read-only view of the live list: each later paint empties and refills it.
     */
    public List<AbstractMap.SimpleEntry<Object, Shape>> getClickableObjects() {
        return Collections.unmodifiableList(clickableObjects);
    }

    /**
     * This uses a fixed 640x480 image and an off-screen diagram with detectors not drawn. An
     * IOException is passed to the caller, and then the stream is not closed.
     */
    public static void writeIntersectionBackgroundPNG(OutputStream imageStream, IntersectionConfiguration intersection, boolean leaveOpen) throws IOException {
        // A fresh diagram is used, so the call needs no displayed component. The image type has no
        // alpha channel, so the cleared black background is opaque.
        BufferedImage diagramImage = new BufferedImage(640, 480, BufferedImage.TYPE_3BYTE_BGR);
        IntersectionDiagram diagram = new IntersectionDiagram();
        diagram.drawIntersection(intersection);
        diagram.paintIntersection(diagramImage, false);
        ImageIO.write(diagramImage, "png", imageStream);
        if (!leaveOpen)
            imageStream.close();
    }

    /**
     * Renders the same off-screen 640x480 diagram as the PNG writer, then writes its clickable
     * shapes as a Lanes element followed by a Detectors element. Both loops count every list
     * entry, so each zOrder is the entry's 1-based position in paint order, one sequence shared by
     * lanes and detectors. XML and transformer failures are rethrown as IOException.
     */
    public static void writeIntersectionDiagramXML(OutputStream dataStream, IntersectionConfiguration intersection, boolean leaveOpen) throws IOException {

        BufferedImage diagramImage = new BufferedImage(640, 480, BufferedImage.TYPE_3BYTE_BGR);
        IntersectionDiagram diagram = new IntersectionDiagram();
        diagram.drawIntersection(intersection);
        diagram.paintIntersection(diagramImage, false);

        List<AbstractMap.SimpleEntry<Object, Shape>> objects = diagram.getClickableObjects();
        try {
            BufferedWriter dataOutput = new BufferedWriter(new OutputStreamWriter(dataStream));
            FormattedXmlWriter writer = new FormattedXmlWriter(dataOutput);
            writer.writeStartElement("DiagramDetails");

            writer.writeStartElement("Lanes");
            int zOrder = 0;
            for (AbstractMap.SimpleEntry<Object, Shape> entry : objects) {
                zOrder++;
                Object obj = entry.getKey();
                // For a lane key "direction:lane", the direction number picks the travel label
                // (the top road carries south-bound traffic) and the name used to find the
                // configuration direction.
                if (obj instanceof String) {
                    String[] parts = ((String) obj).split(":");
                    int directionNum = Integer.valueOf(parts[0]);
                    int laneNumber = Integer.valueOf(parts[1]);
                    writer.writeStartElement("Lane");
                    String directionName = "";
                    switch (directionNum) {
                        case NORTH:
                            writer.writeAttribute(DIRECTION_ATTR, "South Bound");
                            directionName = "North";
                            break;
                        case SOUTH:
                            writer.writeAttribute(DIRECTION_ATTR, "North Bound");
                            directionName = "South";
                            break;
                        case EAST:
                            writer.writeAttribute(DIRECTION_ATTR, "West Bound");
                            directionName = "East";
                            break;
                        case WEST:
                            writer.writeAttribute(DIRECTION_ATTR, "East Bound");
                            directionName = "West";
                            break;
                    }
                    // Phase and left-turn attributes are written only when a direction with that
                    // name has the lane; otherwise the element carries just the lane number,
                    // zOrder and shape.
                    for (DirectionConfiguration direction : intersection.getDirectionInfos()) {
                        if (direction.Name.equals(directionName)) {
                            SubPhaseInfo subphase = direction.getLaneByNumber(laneNumber);
                            if (subphase != null) {
                                writer.writeAttribute(PHASE_ATTR, subphase.getPhaseNumber());
                                writer.writeAttribute(ISLEFT_ATTR, subphase.isLeftTurn());
                            }
                        }
                    }

                    writer.writeAttribute("laneNumber", Integer.toString(laneNumber));
                    writer.writeAttribute("zOrder", Integer.toString(zOrder));
                    writePoints(writer, entry.getValue());

                    writer.writeEndElement();
                }
            }

            writer.writeEndElement();


            // Detector entries are the DetectorReference keys. The counter restarts at 0 and again
            // counts lane entries, so detector zOrders keep their positions in the shared
            // sequence.
            writer.writeStartElement("Detectors");
            zOrder = 0;
            for (AbstractMap.SimpleEntry<Object, Shape> entry : objects) {
                zOrder++;
                Object obj = entry.getKey();
                if (obj instanceof DetectorReference) {
                    DetectorReference reference = (DetectorReference) obj;
                    writer.writeStartElement("Detector");
                    writer.writeAttribute("name", reference.getName());
                    writer.writeAttribute("subdevice", reference.getSubdetector());
                    writer.writeAttribute("zOrder", Integer.toString(zOrder));

                    writePoints(writer, entry.getValue());
                    writer.writeEndElement();
                }
            }
            writer.writeEndElement();

            writer.writeEndElement();
            writer.writeEndDocument();

            // With leaveOpen, the writer is not closed, so the caller's stream stays open.
            if (!leaveOpen)
                dataOutput.close();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes a Shape element holding the integer bounding box, then one child per path segment,
     * with coordinates truncated to int (12.9 becomes 12). Lane rectangles produce move, line and
     * close segments; rounded detector rectangles also produce cubic corner curves.
     */
    private static void writePoints(FormattedXmlWriter writer, Shape value) throws IOException, XMLStreamException {
        writer.writeStartElement("Shape");
        PathIterator iterator = value.getPathIterator(null);
        Rectangle bounds = value.getBounds();
        writer.writeAttribute("x", bounds.x);
        writer.writeAttribute("y", bounds.y);
        writer.writeAttribute("width", bounds.width);
        writer.writeAttribute("height", bounds.height);
        while (!iterator.isDone()) {
            // Six floats hold the largest segment: a cubic with two control points and an end
            // point.
            float[] coords = new float[6];
            int type = iterator.currentSegment(coords);
            switch (type) {
                case PathIterator.SEG_MOVETO:
                    writer.writeStartElement("MoveTo");
                    writer.writeAttribute("x", (int) coords[0]);
                    writer.writeAttribute("y", (int) coords[1]);
                    writer.writeEndElement();
                    break;
                case PathIterator.SEG_LINETO:
                    writer.writeStartElement("LineTo");
                    writer.writeAttribute("x", (int) coords[0]);
                    writer.writeAttribute("y", (int) coords[1]);
                    writer.writeEndElement();
                    break;
                case PathIterator.SEG_QUADTO:
                    writer.writeStartElement("QuadTo");
                    writer.writeAttribute("control_x", (int) coords[0]);
                    writer.writeAttribute("control_y", (int) coords[1]);
                    writer.writeAttribute("x", (int) coords[2]);
                    writer.writeAttribute("y", (int) coords[3]);
                    writer.writeEndElement();
                    break;
                case PathIterator.SEG_CUBICTO:
                    writer.writeStartElement("CubicTo");
                    writer.writeAttribute("control1_x", (int) coords[0]);
                    writer.writeAttribute("control1_y", (int) coords[1]);
                    writer.writeAttribute("control2_x", (int) coords[2]);
                    writer.writeAttribute("control2_y", (int) coords[3]);
                    writer.writeAttribute("x", (int) coords[4]);
                    writer.writeAttribute("y", (int) coords[5]);
                    writer.writeEndElement();
                    break;
                case PathIterator.SEG_CLOSE:
                    writer.writeStartElement("Close");
                    writer.writeEndElement();
                    break;

            }
            iterator.next();
        }
        writer.writeEndElement();
    }
}
