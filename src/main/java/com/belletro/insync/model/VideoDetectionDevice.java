/*
 * Holds one video detector's configuration and moves it to and from XML: the Node constructor
 * reads attributes, polygons, segment lines and presence points from a DOM element, and WriteToXml
 * writes them back with unrecognised child elements re-emitted. Geometry queries share state.
 * GetZoneNumber tests a point against the detection-zone polygons with ContainsPoint, and
 * GetSegmentNumber places it between the segment lines. Presence points are not stored with a zone
 * or segment; each lookup recomputes both from the current geometry. ComputeInfo must run after
 * zones or segment lines change, because it passes ordering and segment data down to each
 * DetectionZone.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;

import java.awt.Point;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VideoDetectionDevice extends AbstractDetectionDevice implements
        Serializable {
	// XML element and attribute names
	private static final String DISABLED_ATTR = "disabled";
	private static final String MACHINE_ATTR = "machine";
	private static final String IGNORE_EARLY_FOG_MODE_ATTR = "IgnoreEarlyFogMode";
	private static final String MINUTES_BEFORE_SUNRISE_ATTR = "minutesBeforeSunrise";
	private static final String MINUTES_AFTER_SUNSET_ATTR = "minutesAfterSunset";
	private static final String ZONES_ELEM = "Zones";
	private static final String IGNORE_ZONES_ELEM = "IgnoreZones";
	private static final String SHARPNESS_ZONES_ELEM = "SharpnessZones";
	private static final String SEGMENT_LINES_ELEM = "SegmentLines";
	private static final String PRESENCE_POINTS_ELEM = "PresencePoints";
	private static final String X_ATTR = "x";
	private static final String Y_ATTR = "y";
	private static final String DELAY_SECOND_ATTR = "delaySecond";
	private static final String FRAME_RATE_ATTR = "frameRate";
	private static final String HEAVY_MINIMUM_NUM_BRIGHT_PIXELS_VEH_ATTR = "heavyMinimumNumBrightPixelsVeh";
	private static final String SHOW_DETECTION_ZONES_ATTR = "showDetectionZones";
	private static final String TMC_MIN_PERCENTAGE_ATTR = "tmcMinPercentage";

	/**
	 * Returned by both getKnownAttributes and GetSpecificStandardAttributes, so the two report the
	 * same names.
	 */
	private static final String[] KNOWN_ATTRIBUTE_NAMES = { "name",
		"distance", "length", MACHINE_ATTR, FRAME_RATE_ATTR,
		SHOW_DETECTION_ZONES_ATTR, HEAVY_MINIMUM_NUM_BRIGHT_PIXELS_VEH_ATTR,
		TMC_MIN_PERCENTAGE_ATTR, IGNORE_EARLY_FOG_MODE_ATTR,
		MINUTES_BEFORE_SUNRISE_ATTR, MINUTES_AFTER_SUNSET_ATTR, DISABLED_ATTR };
    public int MinutesAfterSunset = DEFAULT_MINUTES_AFTER_SUNSET;
    public int MinutesBeforeSunrise = DEFAULT_MINUTES_BEFORE_SUNRISE;
    public int IgnoreEarlyFogMode = DEFAULT_IGNORE_EARLY_FOG_MODE;
    /**
     * Each polygon read from XML is an Arrays.asList view over the array that getPoints returns,
     * so it is fixed-size: add or remove on it throws, and only set works.
     */
    public ArrayList<List<Point>> FogZonePolys = new ArrayList<List<Point>>();
    public ArrayList<List<Point>> IgnoreZonePolys = new ArrayList<List<Point>>();
    /**
     * Each array is a line; GetSegmentNumber, SortSegmentLines and CopySpecific use only elements
     * 0 and 1, and fail on arrays shorter than two.
     */
    public ArrayList<Point[]> SegLines = new ArrayList<Point[]>();
    public ArrayList<PresencePoint> PresencePoints = new ArrayList<PresencePoint>();
    private ArrayList<DetectionZone> DetectionZones = new ArrayList<DetectionZone>();
    /**
     * Written back unconditionally by WriteToXml; "." is the value used when the attribute is
     * absent.
     */
    public String Machine = ".";
    /**
     * Child elements of the device node that the constructor did not recognise, kept as live DOM
     * nodes so WriteToXml can re-emit them.
     */
    private ArrayList<Node> unknownElements = new ArrayList<Node>();

	public static final int DEFAULT_MINUTES_AFTER_SUNSET = 15;
	public static final int DEFAULT_MINUTES_BEFORE_SUNRISE = 15;
	public static final int DEFAULT_IGNORE_EARLY_FOG_MODE = 20;

    /**
     * An inner, non-static class, so every instance also holds a reference to an enclosing device;
     * its zone and segment are never stored and are worked out from x and y by the outer lookups.
     */
    public class PresencePoint implements Serializable {
        private int x;
        private int y;
        private int delay;

        public PresencePoint(int x, int y, int delay) {
            setX(x);
            setY(y);
            setDelay(delay);
        }

        /**
         * Returns a new point with the same x, y and delay; the enclosing device of the copy is
         * the one this point belongs to.
         */
        public PresencePoint clone() {
            return new PresencePoint(getX(), getY(), getDelay());
        }

        public String toString() {
            return String.format("(%d, %d) delay: %d", getX(), getY(),
                    getDelay());
        }

        public void setDelay(int delay) {
            this.delay = delay;
        }

        public int getDelay() {
            return delay;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getX() {
            return x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public int getY() {
            return y;
        }
    }

    // Constructors
    public VideoDetectionDevice() {
        // Only the no-argument constructor uses 50; the Node constructor replaces it with the
        // "length" attribute, which falls back to 0, not 50.
        setLength(50);
    }

    /**
     * Any exception is printed and swallowed, so a failure midway leaves a partly filled device
     * with the rest still at defaults.
     */
    @SuppressWarnings("unused")
    public VideoDetectionDevice(Node topNode) {
        this();
        try {
			NamedNodeMap atts = topNode.getAttributes();
			setFriendlyName(ConfigureUtility.getAttribute("name", atts, ""));
			setLength(ConfigureUtility.getAttribute("length", atts, 0));
			setDistance(ConfigureUtility.getAttribute("distance", atts, 0));
			MinutesAfterSunset = ConfigureUtility.getAttribute(
					MINUTES_AFTER_SUNSET_ATTR, atts, DEFAULT_MINUTES_AFTER_SUNSET);
			MinutesBeforeSunrise = ConfigureUtility.getAttribute(
					MINUTES_BEFORE_SUNRISE_ATTR, atts, DEFAULT_MINUTES_BEFORE_SUNRISE);

			IgnoreEarlyFogMode = ConfigureUtility.getAttribute(
					IGNORE_EARLY_FOG_MODE_ATTR, atts, DEFAULT_IGNORE_EARLY_FOG_MODE);

			Machine = ConfigureUtility.getAttribute(MACHINE_ATTR, atts, ".");

			setDisabled(ConfigureUtility.getAttribute(DISABLED_ATTR, atts, Boolean.valueOf(false)));

			// Read URL
			NodeList vsNodes = topNode.getOwnerDocument().getElementsByTagName(
					"VideoStream");
			// Searches every VideoStream element in the whole owner document, not just this node;
			// the outer loop never breaks, so when several streams have a matching FriendlyName
			// the last one sets the URL.
			for (int i = 0; i < vsNodes.getLength(); i++) {
				Node node = vsNodes.item(i);

				NamedNodeMap nnm = node.getAttributes();
				int correctNode = -1;
				for (int j = 0; j < nnm.getLength(); j++) {
					if (nnm.item(j).getNodeName()
							.equals("FriendlyName")
							&& nnm.item(j).getNodeValue()
									.equals(getFriendlyName())) {
						correctNode = j;
						break;
					}
				}
				// correctNode is used only as a found flag; the URL comes from the stream's "Name"
				// attribute, and a match without one throws and ends the constructor through the
				// catch.
				if (correctNode != -1) {
					setURL(nnm.getNamedItem("Name").getNodeValue());
				}
			}

			ReadExtraAttributes(atts);
			Node childNode = topNode.getFirstChild();
			// Only element children are dispatched; text and comment nodes between them are
			// skipped.
			while (childNode != null) {
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					String nodeName = childNode.getNodeName();
					if (nodeName.equals(ZONES_ELEM)) {
						ReadDetectionZoneNodes(childNode);
					} else if (nodeName.equals(SHARPNESS_ZONES_ELEM)) {
						Node grandChildNode = childNode.getFirstChild();
						while (grandChildNode != null) {
							if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
								FogZonePolys
										.add(Arrays
												.asList(ConfigureUtility
														.getPoints((Element) grandChildNode)));
							}
							grandChildNode = grandChildNode.getNextSibling();
						}
					} else if (nodeName.equals(IGNORE_ZONES_ELEM)) {
						Node grandChildNode = childNode.getFirstChild();
						while (grandChildNode != null) {
							if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
								IgnoreZonePolys
										.add(Arrays
												.asList(ConfigureUtility
														.getPoints((Element) grandChildNode)));
							}
							grandChildNode = grandChildNode.getNextSibling();
						}
					} else if (nodeName.equals(SEGMENT_LINES_ELEM)) {
						Node grandChildNode = childNode.getFirstChild();
						while (grandChildNode != null) {
							if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
								SegLines.add(ConfigureUtility
										.getPoints((Element) grandChildNode));
							}
							grandChildNode = grandChildNode.getNextSibling();
						}
					} else if (nodeName.equals(PRESENCE_POINTS_ELEM)) {
						Node grandChildNode = childNode.getFirstChild();
						while (grandChildNode != null) {
							if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {
                                NamedNodeMap subAtts = grandChildNode
										.getAttributes();

								int x = ConfigureUtility.getAttribute(X_ATTR,
										subAtts, 0);
								int y = ConfigureUtility.getAttribute(Y_ATTR,
										subAtts, 0);
								int delay = ConfigureUtility.getAttribute(
										DELAY_SECOND_ATTR, subAtts, 0);
								PresencePoints.add(new PresencePoint(x, y,
										delay));
							}
							grandChildNode = grandChildNode.getNextSibling();
						}
					} else {
						// Any element name not matched above is kept here as it is rather than
						// dropped.
						unknownElements.add(childNode);
					}
				}
				childNode = childNode.getNextSibling();
			}
			// Must follow the child loop, because it needs the zones and segment lines that loop
			// has just loaded.
			ComputeInfo();
		} catch (Exception ex) {
			System.out.println("Exception in DetectionDevice(node): "
					+ ex.getMessage());
		}
	}

	// Methods
    public int GetZoneNumber(int x, int y) {
        // The first zone in list order whose polygon contains the point wins, so with overlapping
        // zones list order decides; -1 means no zone.
        int zoneNum = -1;
		for (int i = 0; i < getDetectionZones().size(); i++) {
			if (ContainsPoint(getDetectionZones().get(i).ZonePoints, x, y)) {
				zoneNum = getDetectionZones().get(i).ZoneNumber;
                break;
            }
        }
        return zoneNum;
    }

    /**
     * Even-odd ray test: counts the polygon edges crossed by a ray running right from (x, y), with
     * the last vertex joined back to the first.
     */
    public boolean ContainsPoint(ArrayList<Point> points, int x, int y) {
        int[] xCoord = new int[points.size()];
        int[] yCoord = new int[points.size()];
        ConfigureUtility.PointsToIntArrays(xCoord, yCoord, points);
        int numOfCrosses = 0;

        for (int i = 0; i < xCoord.length; i++) {
            int x1, y1, x2, y2;
            x1 = xCoord[i];
            y1 = yCoord[i];
            if (i == xCoord.length - 1) {
                x2 = xCoord[0];
                y2 = yCoord[0];
            } else {
                x2 = xCoord[i + 1];
                y2 = yCoord[i + 1];
            }
            // The half-open test (one end at or below y, the other strictly above) counts an edge
            // through a vertex at height y only once.
            if ((y1 <= y && y2 > y) || (y1 > y && y2 <= y)) {
                double percentDistAlongLine;
                if (y1 == y2) {
                    percentDistAlongLine = 0;
                } else {
                    percentDistAlongLine = ((double) y - (double) y1)
                            / ((double) y2 - (double) y1);
                }
                // Example with square (0,0),(10,0),(10,10),(0,10) and point (5,5): edge
                // (10,0)-(10,10) crosses at x 10 and counts; edge (0,10)-(0,0) crosses at x 0,
                // left of 5, and does not; one crossing is odd, so the point is inside.
                if (x < x1 + percentDistAlongLine * (x2 - x1)) {
                    numOfCrosses += 1;
                }
            }
        }

        // An empty list gives zero crossings, so it contains nothing.
        return numOfCrosses % 2 == 1;
    }

    /**
     * Returns the index of the first line in list order that passes below the point, so results
     * only make sense once SortSegmentLines has ordered the lines top to bottom.
     */
    public int GetSegmentNumber(int x, int y) {
        int segmentNumber = -1;
        int maxSegment = 1;

        for (int i = 0; i < SegLines.size(); i++) {
            Point[] line = SegLines.get(i);
            int x1, y1, x2, y2;
            x1 = line[0].x;
            y1 = line[0].y;
            x2 = line[1].x;
            y2 = line[1].y;

            // Ends at SegLines.size() when no line is below the point; with no lines it stays 1.
            maxSegment = i + 1;

            float multiplier;
            if (x1 != x2) {
                // Fraction of the way from x1 to x2 at the point's x; values outside 0..1 extend
                // the line beyond its ends, and a vertical line uses y1.
                multiplier = (x1 - (float) x) / (x1 - (float) x2);
            } else {
                multiplier = 0;
            }

            // Example: line (0,100)-(200,200) and point (100,120) give multiplier 0.5 and crossY
            // 150; 120 < 150 (screen y grows downward), so the point is in segment 0.
            int crossY = (int) (y1 + (y2 - y1) * multiplier);

            if (y < crossY) {
                segmentNumber = i;
                break;
            }
        }

        // A point below every line falls into the segment after the last one.
        if (segmentNumber < 0) {
            segmentNumber = maxSegment;
        }

        return segmentNumber;
    }

    /**
     * IgnoreEarlyFogMode is written even at its default, unlike the sunrise and sunset minutes.
     * Empty lists still produce empty container elements.
     */
    @Override
    public void WriteToXml(FormattedXmlWriter writer) throws IOException,
            XMLStreamException {
		WriteDetectionDeviceElementCommon(writer);
		writer.writeAttribute(MACHINE_ATTR, Machine);

        // The defaults match the reader's, so omitting the attribute keeps the value on reload.
        if (MinutesBeforeSunrise != DEFAULT_MINUTES_BEFORE_SUNRISE)
			writer.writeAttribute(MINUTES_BEFORE_SUNRISE_ATTR,
					Integer.toString(MinutesBeforeSunrise));
        if (MinutesAfterSunset != DEFAULT_MINUTES_AFTER_SUNSET)
			writer.writeAttribute(MINUTES_AFTER_SUNSET_ATTR,
					Integer.toString(MinutesAfterSunset));
		writer.writeAttribute(IGNORE_EARLY_FOG_MODE_ATTR,
				Integer.toString(IgnoreEarlyFogMode));

		WriteXmlZonesElement(writer);

		writer.writeStartElement(SHARPNESS_ZONES_ELEM);
        for (int i = 0; i < FogZonePolys.size(); i++) {
			writer.writeStartElement("SharpnessZone");
			ConfigureUtility.writePoints(writer, FogZonePolys.get(i));
            writer.writeEndElement();
        }
        writer.writeEndElement();

		writer.writeStartElement(IGNORE_ZONES_ELEM);
        for (int i = 0; i < IgnoreZonePolys.size(); i++) {
			writer.writeStartElement("IgnoreZone");
			ConfigureUtility.writePoints(writer, IgnoreZonePolys.get(i));
            writer.writeEndElement();
        }
        writer.writeEndElement();

		writer.writeStartElement(SEGMENT_LINES_ELEM);
        for (int i = 0; i < SegLines.size(); i++) {
			writer.writeStartElement("SegmentLine");
            Point[] pp = SegLines.get(i);
			// Writes every point of the array, although the reader and the geometry code use only
			// the first two.
			ConfigureUtility.writePoints(writer, Arrays.asList(pp));
            writer.writeEndElement();
        }
        writer.writeEndElement();

		writer.writeStartElement(PRESENCE_POINTS_ELEM);
        for (int i = 0; i < PresencePoints.size(); i++) {
			writer.writeStartElement("PresencePoint");
            PresencePoint pres = PresencePoints.get(i);
			writer.writeAttribute(X_ATTR, Integer.toString(pres.getX()));
			writer.writeAttribute(Y_ATTR, Integer.toString(pres.getY()));
			writer.writeAttribute(DELAY_SECOND_ATTR,
					Integer.toString(pres.getDelay()));
            writer.writeEndElement();
        }
        writer.writeEndElement();

        // Unknown elements follow all known ones, so their original position among siblings is not
        // kept.
        for (int i = 0; i < unknownElements.size(); i++) {
            WriteElementAndChildren(writer, unknownElements.get(i));
        }
        // Each start element opened in this method is closed before this point, so this one closes
        // the element that was open when the attributes above were written.
        writer.writeEndElement();
    }

    /**
     * Reproduces element names and attributes recursively; text content, comments and other
     * non-element children are not written.
     */
    private void WriteElementAndChildren(FormattedXmlWriter writer,
            Node element) throws IOException, XMLStreamException {
        writer.writeStartElement(element.getNodeName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            writer.writeAttribute(attributes.item(i).getNodeName(),
                    attributes.item(i).getNodeValue());
        }
        for (int i = 0; i < element.getChildNodes().getLength(); i++) {
            if (element.getChildNodes().item(i).getNodeType() == Node.ELEMENT_NODE) {
                WriteElementAndChildren(writer, element.getChildNodes().item(i));
            }
        }
        writer.writeEndElement();
    }

    /**
     * The cast throws ClassCastException if dother is not a VideoDetectionDevice.
     */
    @Override
    public void CopySpecific(AbstractDetectionDevice dother) {
        VideoDetectionDevice other = (VideoDetectionDevice) dother;

        MinutesAfterSunset = other.MinutesAfterSunset;
        MinutesBeforeSunrise = other.MinutesBeforeSunrise;
        IgnoreEarlyFogMode = other.IgnoreEarlyFogMode;
        FogZonePolys = ConfigureUtility.CloneAAP(other.FogZonePolys);
        IgnoreZonePolys = ConfigureUtility.CloneAAP(other.IgnoreZonePolys);

        SegLines = new ArrayList<Point[]>();
        Machine = other.Machine;
        for (Point[] pp : other.SegLines) {
            // Only the first two points of each line are copied, as new Point objects.
            Point[] qq = new Point[2];
            for (int i = 0; i < 2; i++) {
                qq[i] = (Point) pp[i].clone();
            }
            SegLines.add(qq);
        }
        // Presence points, detection zones and unknown elements are refilled into this device's
        // existing lists, while the polygon lists and SegLines are replaced with new lists.
        PresencePoints.clear();
        for (int i = 0; i < other.PresencePoints.size(); i++) {
            PresencePoints.add(other.PresencePoints.get(i).clone());
        }

		getDetectionZones().clear();
		for (int i = 0; i < other.getDetectionZones().size(); i++) {
			DetectionZone zone =other.getDetectionZones().get(i).clone();
			getDetectionZones().add(zone);
		}
		// The unknown DOM nodes themselves are shared with other, not copied.
		unknownElements.clear();
		for (int i = 0; i < other.unknownElements.size(); i++) {
			unknownElements.add(other.unknownElements.get(i));
		}
    }

	/**
	 * Builds one DetectionZone from every element child and appends it, so zones read here add to
	 * any already in the list.
	 */
	protected void ReadDetectionZoneNodes(Node childNode) {
		Node grandChildNode = childNode.getFirstChild();
		while (grandChildNode != null) {
			if (grandChildNode.getNodeType() == Node.ELEMENT_NODE) {

                DetectionZone newZone = new DetectionZone(grandChildNode);
				getDetectionZones().add(newZone);

            }
            grandChildNode = grandChildNode.getNextSibling();
        }
    }

	protected void WriteXmlZonesElement(FormattedXmlWriter writer)
			throws XMLStreamException, IOException {
		writer.writeStartElement(ZONES_ELEM);
        for (int i = 0; i < getDetectionZones().size(); i++) {
			getDetectionZones().get(i).WriteToXml(writer);
        }
        writer.writeEndElement();

    }

    /**
     * Starts from a device built with the no-argument constructor, so anything Copy leaves alone
     * keeps that constructor's defaults.
     */
    @Override
    public VideoDetectionDevice Clone()  {
        VideoDetectionDevice newClone = new VideoDetectionDevice();
        newClone.Copy(this);
        return newClone;
    }

    /**
     * A fresh outer list with each zone's GetPoints result, in detection-zone list order.
     */
    public ArrayList<List<Point>> GetDetectionZonePolys() {
        ArrayList<List<Point>> polys = new ArrayList<List<Point>>();
		for (int i = 0; i < getDetectionZones().size(); i++) {
			polys.add(getDetectionZones().get(i).GetPoints());
        }
        return polys;
    }

    /**
     * Returns what CloneAAP produces from the field, not the field itself.
     */
    public ArrayList<List<Point>> GetFogZonePolys() {
        return ConfigureUtility.CloneAAP(FogZonePolys);
    }

    public ArrayList<List<Point>> GetIgnoreZonePolys() {
        return ConfigureUtility.CloneAAP(IgnoreZonePolys);
    }

    public int[] GetZoneNumbers() {
		int[] zoneNums = new int[getDetectionZones().size()];

		for (int i = 0; i < getDetectionZones().size(); i++) {
			zoneNums[i] = getDetectionZones().get(i).ZoneNumber;
        }
        return zoneNums;
    }

    /**
     * For each zone, in list order, the phase number of the first phase whose subphase has a
     * detector with this device's name and a subdetector equal to the zone number as text; -1 when
     * none matches.
     */
    public int[] GetPhaseNumbers(IntersectionConfiguration intersection) {
		int[] phaseNums = new int[getDetectionZones().size()];

		int i = -1;
		for (DetectionZone zone : getDetectionZones()) {
            i++;
            int thisPhase = -1;
            boolean gotit = false;
			for (DirectionConfiguration direction : intersection.getDirectionInfos()) {
                boolean directionFound = false;

                // Directions that do not include this device by name are skipped.
                if (direction.getDeviceByName(getFriendlyName()) != null) {
                    directionFound = true;
                }
                if (directionFound) {
                    for (PhaseInfo phase : direction.PhaseInfos) {
                        for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
                            for (DetectorReference detector : subphase.detectors) {
								// The string comparison is exact: zone 3 matches subdetector "3"
								// but not "03".
								if ((detector.getName()
										.equals(getFriendlyName()))
										&& (detector.getSubdetector()
												.equals(Integer
														.toString(zone.ZoneNumber)))) {
                                    gotit = true;
                                    break;
                                }
                            }
                            if (gotit)
                                break;
                        }
                        if (gotit) {
                            thisPhase = phase.getPhaseNumber();
                            break;
                        }
                    }
                }
                if (gotit)
                    break;
            }
            // The search stops at the first matching direction, so later directions are never
            // consulted for this zone.
            phaseNums[i] = thisPhase;
        }
        return phaseNums;
    }

    // Compute Segment and Zone adjacency information for each zone
    public void ComputeInfo() {
		// Resets every zone's AutoCountZoneComputed flag before recomputing. With no zones the
		// rest of the method does nothing.
		for (int i = 0; i < getDetectionZones().size(); i++) {
			getDetectionZones().get(i).AutoCountZoneComputed = false;
        }

		int numberZones = getDetectionZones().size();
		// Sorts a copy of the zones, so the order of the detection-zone list itself is unchanged.
		DetectionZone[] sortZones = new DetectionZone[numberZones];
		getDetectionZones().toArray(sortZones);
        Double[] averageX = new Double[numberZones];
        for (int i = 0; i < numberZones; i++) {
			averageX[i] = getDetectionZones().get(i).getAverageX();
        }

        // Bubble sort by average x, left to right; the strict comparison keeps zones with equal
        // averages in list order.
        for (int i = numberZones - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                int nextIndex = j + 1;
                if (averageX[j] > averageX[nextIndex]) {
                    Double temp = averageX[j];
                    averageX[j] = averageX[nextIndex];
                    averageX[nextIndex] = temp;
                    DetectionZone ptemp = sortZones[j];
                    sortZones[j] = sortZones[nextIndex];
                    sortZones[nextIndex] = ptemp;
                }
            }
        }

        ArrayList<Point[]> segments = null;
        if (SegLines.size() > 0) {
            segments = SegLines;
        } else {
            // Without configured lines a single horizontal line at y 999 is used, so zones still
            // get segment data.
            Point[] points = { new Point(0, 999), new Point(999, 999) };
            segments = new ArrayList<Point[]>();
            segments.add(points);
        }

        for (int i = 0; i < numberZones; i++) {
            // With a single zone it is both leftmost and rightmost.
            boolean isLeftmost = (i == 0);
            boolean isRightmost = (i == numberZones - 1);

            sortZones[i].ComputeInfo(segments, isLeftmost, isRightmost);
        }
    }

    /**
     * Orders lines top to bottom by the sum of their two end y values, which ranks them the same
     * as their mean y.
     */
    public void SortSegmentLines() {
        int numSegments = SegLines.size();
        Point[][] segments = new Point[numSegments][];
        int[] ycoord = new int[numSegments];

        for (int i = 0; i < numSegments; i++) {
            segments[i] = SegLines.get(i);
            // Example: lines at y 40/60 and 10/30 sum to 100 and 40, so the second moves first.
            ycoord[i] = segments[i][0].y + segments[i][1].y;
        }

        boolean movedAny = false;
        for (int i = numSegments - 1; i >= 1; i--) {
            for (int j = 0; j < i; j++) {
                int nextIndex = j + 1;
                if (ycoord[j] > ycoord[nextIndex]) {
                    // Switch.
                    movedAny = true;

                    int tmpY = ycoord[j];
                    ycoord[j] = ycoord[nextIndex];
                    ycoord[nextIndex] = tmpY;

                    Point[] tmpSegment = segments[j];
                    segments[j] = segments[nextIndex];
                    segments[nextIndex] = tmpSegment;
                }
            }
        }
        // If List was same as sort order, then do nothing
        if (!movedAny)
            return;
        // The existing list object is refilled, so references other code holds to SegLines stay
        // valid.
        SegLines.clear();
        for (Point[] pp : segments) {
            SegLines.add(pp);
        }
    }

    @Override
    protected String[] getKnownAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }

    @Override
    public String[] GetSpecificStandardAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }

	/**
	 * Returns the first zone with that number, or null.
	 */
	public DetectionZone getZoneByNumber(int subdevice) {
        for (DetectionZone zone: getDetectionZones()) {
			if (zone.ZoneNumber == subdevice)
                return zone;
        }
        return null;
    }

    @Override
    public String getContainerTag() {
        return "VideoDetectionDevice";
    }

	@Override
	public boolean hasSubDevices() {
		return true;
	}

	@Override
	public List<String> getSubdeviceList() {
		List<String> subdeviceNames = new ArrayList<String>();
		for (DetectionZone zone: getDetectionZones()) {
			subdeviceNames.add(Integer.toString(zone.ZoneNumber));
		}
		// Compares numerically so "10" comes after "9"; a plain string sort would put it first. A
		// non-numeric entry cannot occur, since each comes from an int.
		Collections.sort(subdeviceNames, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				Integer first = Integer.valueOf(o1);
				Integer second = Integer.valueOf(o2);
				return first.compareTo(second);
			}
		});
		return subdeviceNames;
	}

	@Override
	public void removeSubdevice(String subdevice) {
		// Integer.valueOf throws NumberFormatException for non-numeric input.
		Integer zoneNumber = Integer.valueOf(subdevice);
		// Must run before the zone is removed: GetZoneNumber needs the polygon to place the
		// points, and after removal they would report -1 and remain.
		removePresencePointsFromZone(zoneNumber);
		getDetectionZones().remove(getZoneByNumber(zoneNumber.intValue()));
	}

	/**
	 * Uses the iterator's remove so deleting while looping does not throw
	 * ConcurrentModificationException.
	 */
	public void removePresencePoint(int zoneNum, int segNum) {
		Iterator<PresencePoint> pointIter = PresencePoints.iterator();
		while (pointIter.hasNext()) {
			PresencePoint point = pointIter.next();
			if (this.GetZoneNumber(point.x, point.y) == zoneNum && this.GetSegmentNumber(point.x, point.y) == segNum) {
				pointIter.remove();
			}
		}
	}

	public void removePresencePointsFromZone(int zoneNum) {
		Iterator<PresencePoint> pointIter = PresencePoints.iterator();
		while (pointIter.hasNext()) {
			PresencePoint point = pointIter.next();
			if (this.GetZoneNumber(point.x, point.y) == zoneNum) {
				pointIter.remove();
			}
		}
	}

	/**
	 * Keeps at most one point for each zone and segment cell: a point already in the same cell is
	 * moved and given the new delay instead of a second one being added.
	 */
	public void addPresencePoint(int x, int y, int delay) {
		// Points outside every zone share zone -1, so two such points in the same segment also
		// replace each other.
		PresencePoint point = getPresencePoint(GetZoneNumber(x, y), GetSegmentNumber(x, y));
		if (point == null) {
			this.PresencePoints.add(new PresencePoint(x, y, delay));
		} else {
			// Writes the fields directly, bypassing the setters.
			point.x = x;
			point.y = y;
			point.delay = delay;
		}
	}

	/**
	 * Returns 0 when no point falls in that zone and segment.
	 */
	public int getDelay(int zoneNum, int segNum) {
		int delay = 0;
		PresencePoint selectedPoint = getPresencePoint(zoneNum, segNum);
		if (selectedPoint != null) delay = selectedPoint.delay;
		return delay;
	}

	/**
	 * Recomputes each point's zone and segment from current geometry, so editing zones or lines
	 * can move points between cells; with duplicates, list order decides.
	 */
	private PresencePoint getPresencePoint(int zoneNum, int segNum) {
		PresencePoint selectedPoint = null;
		for (PresencePoint point : this.PresencePoints) {
			if (this.GetZoneNumber(point.x, point.y) == zoneNum && this.GetSegmentNumber(point.x, point.y) == segNum) {
				selectedPoint = point;
				break;
			}
		}
		return selectedPoint;
	}

	/**
	 * Stores the given list itself, so later changes through either reference affect both.
	 */
	public void setDetectionZones(ArrayList<DetectionZone> detectionZones) {
		DetectionZones = detectionZones;
	}

	/**
	 * Returns the live list, not a copy; callers that modify it change this device.
	 */
	public ArrayList<DetectionZone> getDetectionZones() {
		return DetectionZones;
	}
}
