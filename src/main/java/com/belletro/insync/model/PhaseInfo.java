/*
 * Holds one controller phase and its subphases, read from a Phase element and written back to XML
 * in the same shape. The Node constructor sets the phase attributes and then builds one inner
 * SubPhaseInfo per child element, and each subphase reads its own detector references. When
 * writing, each subphase emits its references and, if a device list is given, a reference to its
 * faux detector, named from the phase number and order. SubPhaseInfo is an inner class, so every
 * subphase is bound to the PhaseInfo that created it and reads that phase's number and subphase
 * list.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to represent a Phase from a Controller Configuration.
 */
public class PhaseInfo implements Serializable {

    private final static String NAME_ATTR = "name";
    private final static String PHASE_ELEM = "Phase";
    private final static String INTERNAL_ATTR = "internal";
    private final static String TYPE_ATTR = "type";
    private final static String LOCATION_ATTR = "Location";
    private final static String ANGLE_ATTR = "Angle";

    /**
     * Standard NEMA Phase number.
     */
    protected int PhaseNumber = 0;

    /**
     * Internal numbering scheme for controllers which don't have standard Phase numbering.  
     */
    protected int NonStandardInternalPhaseNumber = 0;

    /**
     * Phase Type - recognized types are Vehicle and Pedestrian.
     */
    public String Type = "Vehicle";

    /**
     * Location of this phase.
     */
    protected String Location = "";
    public String getLocation() {
        return Location;
    }
    public void setLocation(String location) {
        Location = location;
    }

    /**
     * Optional; an empty value means the Angle attribute was absent, and it is then not written
     * back.
     */
    protected String Angle = "";
    public String getAngle() {
        return Angle;
    }
    public void setAngle(String angle) {
        Angle = angle;
    }

    /**
     * Holding pen for subphases for this phaseinfo
     */
    public ArrayList<SubPhaseInfo> SubPhases = new ArrayList<>();

    public PhaseInfo() {
        
    }

    public PhaseInfo(Node topNode) {

        NamedNodeMap atts = topNode.getAttributes();

        // The name and type attributes are required: getNamedItem returns null when one is
        // missing, which throws NullPointerException, and a non-numeric name throws
        // NumberFormatException.
        String name = atts.getNamedItem("name").getNodeValue();
        PhaseNumber = Integer.parseInt(name);
        Type = atts.getNamedItem("type").getNodeValue();
        
        if (atts.getNamedItem(LOCATION_ATTR) != null) {
            Location = atts.getNamedItem(LOCATION_ATTR).getNodeValue();
        }

        if (atts.getNamedItem(ANGLE_ATTR) != null) {
            Angle = atts.getNamedItem(ANGLE_ATTR).getNodeValue();
        }

        // The internal number defaults to 0, which WriteToXml treats as absent.
        NonStandardInternalPhaseNumber = ConfigureUtility.getAttribute(INTERNAL_ATTR, atts, 0);

        // Process Subphases, skipping non-element child nodes
        for (Node childNode = topNode.getFirstChild(); childNode != null; childNode = childNode.getNextSibling()) {
            if (childNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
           
            // PhaseNumber must already be set at this point, because each subphase is bound to
            // this phase and uses its number to find and drop its own faux detector reference.
            // Every element child becomes a subphase, whatever its tag name.
            SubPhaseInfo subphase = new SubPhaseInfo(childNode, true);
            SubPhases.add(subphase);            
        }
    }

    /**
     * Write PhaseInfo as XML
     */
    public void WriteToXml(FormattedXmlWriter writer) throws IOException, XMLStreamException {
        // With no device list, no subphase writes a faux detector reference.
        WriteToXml(writer, null);
    }

    /**
     * Write PhaseInfo as XML
     */
    public void WriteToXml(FormattedXmlWriter writer, ArrayList<AbstractDetectionDevice> detectionDevices) throws IOException, XMLStreamException {

        writer.writeStartElement(PHASE_ELEM);
        writer.writeAttribute(NAME_ATTR, Integer.toString(PhaseNumber));
        writer.writeAttribute(TYPE_ATTR, Type);
        // Empty Location and Angle, and an internal number of 0 or less, are left out, matching
        // the defaults the Node constructor uses when those attributes are absent.
        if (!Location.isEmpty()) {
            writer.writeAttribute(LOCATION_ATTR, Location);
        }
        if (!Angle.isEmpty()) {
            writer.writeAttribute(ANGLE_ATTR, Angle);
        }

        if (NonStandardInternalPhaseNumber > 0) {
            writer.writeAttribute(INTERNAL_ATTR, Integer.toString(NonStandardInternalPhaseNumber));
        }

        for (SubPhaseInfo subPhase : SubPhases) {
            subPhase.WriteToXml(writer, detectionDevices);
        }

        writer.writeEndElement();
    }

    public void Copy(PhaseInfo other) {
        PhaseNumber = other.PhaseNumber;
        NonStandardInternalPhaseNumber = other.NonStandardInternalPhaseNumber;
        Type = other.Type;
        Location = other.Location;
        Angle = other.Angle;

        // Replaces rather than appends the subphases, using a copy of each one that belongs to
        // this phase.
        SubPhases.clear();
        for (int i = 0; i < other.SubPhases.size(); i++) {
            // Created inside this PhaseInfo, so the copy is bound to this phase rather than to
            // other, and its getPhaseNumber reports this phase's number.
            SubPhaseInfo subphase = new SubPhaseInfo();
            subphase.Copy(other.SubPhases.get(i));
            SubPhases.add(subphase);
        }

    }

    /**
     * Create a new PhaseInfo based on the values in the current one.
     */
    @Override
    public PhaseInfo clone() {
        PhaseInfo newClone = new PhaseInfo();
        newClone.Copy(this);
        return newClone;
    }


    /**
     * Subclass to handle SubPhases within PhaseInfos.
     */
    public class SubPhaseInfo implements Serializable {

        private final static String DETECTORS_ELEM = "Detectors";
        private final static String ORDER_ATTR = "order";
        private final static String ENABLED_ATTR = "enabled";
        private final static String DETECTOR_ELEM = "Detector";
        private final static String CAPACITY_ATTR = "capacity";
        private final static String LIGHT_STATUS_PHASE_ATTR = "lightStatusPhase";

        /**
         * Picks an order for a new subphase but does not add it to SubPhases. For an odd phase in
         * a direction with more than one phase, the order starts past the lane count of every even
         * phase, and it is then raised past every existing subphase order of this phase. Example:
         * an even phase with orders 1 and 2 has lane count 2, so order becomes 3, and if this
         * phase already has a subphase of order 3 it becomes 4.
         */
        public SubPhaseInfo(DirectionConfiguration direction) {
            DetectionZoneEnabled = true;
            order = 1;
            if ((PhaseInfo.this.PhaseNumber % 2) == 1 && direction.PhaseInfos.size() > 1) {
                for (PhaseInfo phase : direction.PhaseInfos) {
                    if ((phase.PhaseNumber % 2) == 0) { 
                        if(phase.getLaneCount() >= order) {
                            order = phase.getLaneCount() + 1;
                        }
                    }
                }
            }
            for (SubPhaseInfo subphase : SubPhases) {
                if (subphase.order >= order) {
                    order = subphase.order + 1;
                }
            }

        }

        public void WriteToXml(FormattedXmlWriter writer) throws IOException, XMLStreamException {
            WriteToXml(writer, null);
        }
        /**
         * Write Subphase as XML
         */
        public void WriteToXml(FormattedXmlWriter writer, ArrayList<AbstractDetectionDevice> detectionDevices) throws IOException, XMLStreamException {

            writer.writeStartElement("Subphase");

            // enabled is written only when false and lightStatusPhase only when positive, so
            // default values produce no attribute, while order and capacity are always written.
            if (!DetectionZoneEnabled) {
                writer.writeAttribute(ENABLED_ATTR, DetectionZoneEnabled);
            }

            if (LightStatusPhase > 0) {
                writer.writeAttribute(LIGHT_STATUS_PHASE_ATTR, LightStatusPhase);
            }

            writer.writeAttribute(ORDER_ATTR, Integer.toString(this.order));
            writer.writeAttribute(CAPACITY_ATTR, Integer.toString(capacity));

            writer.writeStartElement(DETECTORS_ELEM);
            for (DetectorReference reference : detectors) {
                reference.WriteToXml(writer);
            }
            // Also write a reference to this subphase's "Faux" device, if one exists in the given
            // device list; those devices are not linked by the DetectorReferences. A null list skips this.
            if (detectionDevices != null) {
                int parentPhaseNumber = getPhaseNumber();
                int order = getOrder();
                // This name must match the one the Node constructor filters out: phase 4, order 2
                // gives Faux-4-2. A read and write round trip therefore drops the reference and
                // adds it again, but only if that device is in the list.
                String fauxDetName = "Faux-" + parentPhaseNumber + "-" + order;
                AbstractDetectionDevice dev = DirectionConfiguration.GetDetectorDeviceByName(detectionDevices, fauxDetName);
                if (dev != null) {
                    // Found the faux dev. write out a detectorReference
                    DetectorReference detRef = new DetectorReference(dev);
                    detRef.WriteToXml(writer);
                }
            }
            // Closes Detectors first and then the Subphase element opened at the top.
            writer.writeEndElement();

            writer.writeEndElement();

        }

        /**
         * Create a Subphase from an XML config file
         *
         * @param content the XML
         * @param addView unused
         */
        public SubPhaseInfo(Node content, boolean addView) {

            NamedNodeMap attributes = content.getAttributes();

            // Set enabled
            Node enabledAttribute = attributes.getNamedItem(ENABLED_ATTR);
            // Enabled unless the attribute says otherwise.
            DetectionZoneEnabled = true;
            if (enabledAttribute != null) {
                String value = enabledAttribute.getNodeValue();
                // Any other value, such as false or 0, disables the zone.
                DetectionZoneEnabled = "true".equalsIgnoreCase(value) || "1".equals(value);
            }

            // Set order
            Node orderAttribute = attributes.getNamedItem(ORDER_ATTR);
            if (orderAttribute != null) {
                // An absent order, capacity or lightStatusPhase stays 0, and a non-numeric value
                // throws NumberFormatException.
                order = Integer.valueOf(orderAttribute.getNodeValue());
            }

            // Set capacity
            Node capacityAttribute = attributes.getNamedItem(CAPACITY_ATTR);
            if (capacityAttribute != null) {
                capacity = Integer.valueOf(capacityAttribute.getNodeValue());
            }
            
            // Set lightStatusPhase
            Node lightStatusPhaseAttribute = attributes.getNamedItem(LIGHT_STATUS_PHASE_ATTR);
            if (lightStatusPhaseAttribute != null) {
                LightStatusPhase = Integer.valueOf(lightStatusPhaseAttribute.getNodeValue());
            }
            
            // Now get the Detectors
            Element subphaseElement = (Element) content;
            NodeList detectorElement = subphaseElement.getElementsByTagName(DETECTORS_ELEM);
            // getElementsByTagName searches all descendants, so detectors are read only when
            // exactly one Detectors element exists anywhere below the subphase; none or several
            // leave the list empty.
            if (detectorElement.getLength() == 1) {
                NodeList detectorNodes = ((Element) detectorElement.item(0)).getElementsByTagName(DETECTOR_ELEM);
                for (int i = 0; i < detectorNodes.getLength(); i++) {
                    Element detector = (Element) detectorNodes.item(i);
                    DetectorReference reference = null;
                    reference = new DetectorReference(detector);

                    // Skip the reference to this subphase's own faux detector.
                    String ignoreThisFauxDet = "Faux-" + this.getPhaseNumber() + "-" + this.order;
                    // The faux name uses the order parsed above, so order has to be read before
                    // the detectors.
                    if (!reference.getName().equals(ignoreThisFauxDet)) {
                        detectors.add(reference);
                    }
                }
            }
        }

        /**
         * Phase number of the parent phase.
         */
        public int getPhaseNumber() {
            // Reads the enclosing phase each time it is called, so a later change to that phase's
            // number changes this result too.
            return PhaseInfo.this.PhaseNumber;
        }

        /**
         * Returns true if this is a left turn. False otherwise
         */
        public boolean isLeftTurn() {
            // let's simply say that odd numbered phases are left turns.
            return (PhaseInfo.this.PhaseNumber % 2) == 1;
        }

        /**
         * Leaves order, capacity and LightStatusPhase at 0 with the zone enabled; Copy and clone
         * use it before copying values in.
         */
        public SubPhaseInfo() {
            
        }

        /**
         * Sets whether the detection zone of this Subphase is enabled.
         *
         * @param assign true or false
         */
        public void setDetectionZoneEnabled(boolean assign) {
            DetectionZoneEnabled = assign;
        }

        /**
         * Appends other's detector references rather than replacing them, and the list holds the
         * same DetectorReference objects, not copies; on a fresh subphase, as in clone, the result
         * matches other's list.
         */
        public void Copy(SubPhaseInfo other) {
            DetectionZoneEnabled = other.DetectionZoneEnabled;
            detectors.addAll(other.detectors);
            order = other.order;
            capacity = other.capacity;
            LightStatusPhase = other.LightStatusPhase;

        }
        
        /**
         * Create a new Subphase based on the current values.
         */
        @Override
        public SubPhaseInfo clone() {
            // Created from within this subphase, so the clone is bound to the same parent phase
            // but is not added to its SubPhases.
            SubPhaseInfo newClone = new SubPhaseInfo();
            newClone.Copy(this);
            return newClone;
        }

        public void removeFromPhase() {
            // Removes this instance from the parent phase's list; SubPhaseInfo does not override
            // equals, so only this exact object is removed.
            SubPhases.remove(this);
        }

        /**
         * True if the detection zone is enabled.
         */
        public boolean DetectionZoneEnabled = true;

        /**
         * List of detectors associated with this SubPhase
         */
        public final List<DetectorReference> detectors = new ArrayList<>();

        /**
         * Position of the subphase among the phase's lanes, used in the faux detector name and by
         * getLaneCount; it is 0 unless XML, a setter, the direction constructor or Copy sets it.
         */
        private int order;

        public int getOrder() {
            return order;
        }

        public void setOrder(int value) {
            order = value;
        }
        private int capacity = 0;

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int value) {
            capacity = value;
        }
        
        /**
         * 0 means unset and is not written to XML.
         */
        private int LightStatusPhase = 0;
        
        public int getLightStatusPhase() {
            return LightStatusPhase;
        }
        
        public void setLightStatusPhase(int value) {
            LightStatusPhase = value;
        }
    }
    
    public int getPhaseNumber() {
        return PhaseNumber;
    }

    public void setPhaseNumber(int PhaseNumber) {
        this.PhaseNumber = PhaseNumber;
    }

    public int getNonStandardInternalPhaseNumber() {
        return NonStandardInternalPhaseNumber;
    }

    public void setNonStandardInternalPhaseNumber(int NonStandardInternalPhaseNumber) {
        this.NonStandardInternalPhaseNumber = NonStandardInternalPhaseNumber;
    }

    /**
     * Measures the span of orders, not the number of subphases: orders 1 and 3 give 3 - 1 + 1 = 3.
     * With no subphases both sentinels stay as they are and the result is 0.
     */
    public int getLaneCount() {
        int minLaneNumber = Integer.MAX_VALUE;
        int maxLaneNumber = Integer.MIN_VALUE;
        for (PhaseInfo.SubPhaseInfo subphase : SubPhases) {
            if (subphase.order < minLaneNumber) {
                minLaneNumber = subphase.order;
            }
            if (subphase.order > maxLaneNumber) {
                maxLaneNumber = subphase.order;
            }
        }
        if (minLaneNumber == Integer.MAX_VALUE || maxLaneNumber == Integer.MIN_VALUE) {
            return 0;
        } else {
            return maxLaneNumber - minLaneNumber + 1;
        }
    }
    public boolean isTurnPhase() {
            // Same odd test as isLeftTurn, except that != 0 also counts negative odd numbers, for
            // which % 2 gives -1.
            return getPhaseNumber() % 2 != 0;
        }
}
