/*
 * Models a radar detection device. The Node constructor reads its name, length, distance, disabled
 * flag, detector mode, lock-on and delay from the element's attributes. WriteToXml writes the
 * common device attributes followed by mode, lock-on and delay. A second constructor builds a
 * device from just a name and a disabled flag. The device reports no sub-devices and no specific
 * or known attribute names.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.configapplet.LockOnType;
import com.belletro.configapplet.LoopDetectorMode;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Radar Detection Device Class.
 */
public class RadarDetectionDevice extends AbstractDetectionDevice{

    private final static String DETECTOR_TYPE_ATTR = "detectorType";
    private final static String LOCK_ON_ATTR = "lockOn";
    private final static String DELAY_ATTR = "delaySecond";

    /**
     * Fixed values that getDistance and getLength report, whatever setDistance or setLength
     * stored.
     */
    private static final int DEFAULT_RADAR_DISTANCE = 0;
    private static final int DEFAULT_RADAR_LENGTH = 6;
    public static final String NODE_NAME = "RadarDetectionDevice";

    
    private LoopDetectorMode mode = LoopDetectorMode.ContinuousPresence;
    public LoopDetectorMode getMode() {
        return mode;
    }

    public void setMode(LoopDetectorMode mode) {
        this.mode = mode;
    }
    private LockOnType lockOn = LockOnType.None;

    public LockOnType getLockOn() {
        return lockOn;
    }

    public void setLockOn(LockOnType lockOn) {
        this.lockOn = lockOn;
    }
    private int delay = 0;
    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }


    /**
     * Unlike the loop device, exceptions raised while reading attributes are not caught and reach
     * the caller; a missing attribute falls back to the default given in its call.
     */
    public RadarDetectionDevice(Node topNode) {
        NamedNodeMap atts = topNode.getAttributes();
        String name = ConfigureUtility.getAttribute("name", atts, "");

        setFriendlyName(name);
        setLength(ConfigureUtility.getAttribute("length", atts, 0));
        setDistance(ConfigureUtility.getAttribute("distance", atts, 0));
        setDisabled(ConfigureUtility.getAttribute("disabled", atts, false));
        setMode(ConfigureUtility.getAttribute(DETECTOR_TYPE_ATTR, atts, LoopDetectorMode.ContinuousPresence));
        setLockOn(ConfigureUtility.getAttribute(LOCK_ON_ATTR, atts, LockOnType.None));
        setDelay(ConfigureUtility.getAttribute(DELAY_ATTR, atts, 0));
    }

    /**
     * Mode, lock-on and delay keep their field defaults.
     */
    public RadarDetectionDevice(String name, Boolean disabled) {
        setFriendlyName(name);
        setDisabled(disabled);
    }


    @Override
    public void WriteToXml(FormattedXmlWriter writer) throws XMLStreamException, IOException {

        // The common attributes come first, and the radar-specific ones must be added before
        // writeEndElement closes the element.
        WriteDetectionDeviceElementCommon(writer);

            writer.writeAttribute(DETECTOR_TYPE_ATTR, getMode().toString());
            writer.writeAttribute(LOCK_ON_ATTR, getLockOn().toString());
            writer.writeAttribute(DELAY_ATTR, Integer.toString(getDelay()));
      
        writer.writeEndElement();
    }

    @Override
    public void CopySpecific(AbstractDetectionDevice other) {
    }

    @Override
    public AbstractDetectionDevice Clone() {
        return null;
    }

    @Override
    protected String[] GetSpecificStandardAttributes() {
        // Returns a new empty array on each call, so no attribute names count as specific to
        // radar.
        return new String[0];
    }

    @Override
    protected String getContainerTag() {
        return NODE_NAME;
    }

    @Override
    public boolean hasSubDevices() {
        return false;
    }

    @Override
    public List<String> getSubdeviceList() {
        return null;
    }

    /**
     * Does nothing, whereas the loop device throws here.
     */
    @Override
    public void removeSubdevice(String subdevice) {
    }

    /**
     * Always reports 0, ignoring any distance the constructor read from XML.
     */
    @Override
    public int getDistance() {
        return DEFAULT_RADAR_DISTANCE;
    }

    /**
     * Always reports 6, ignoring any length the constructor read from XML.
     */
    @Override
    public int getLength() {
        return DEFAULT_RADAR_LENGTH;
    }

    @Override
    protected String[] getKnownAttributes() {
        return new String[0];
    }
}
