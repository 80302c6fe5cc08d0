/*
 * Models a loop detector device that is read from and written to an XML configuration. The Node
 * constructor takes the name, any extra attributes, mode, length, distance, lock-on, delay and
 * disabled flag from the element's attributes. WriteToXml emits the shared device attributes and
 * then the loop-specific ones. Clone builds a fresh device and fills it through the inherited
 * Copy, while CopySpecific moves the loop-only fields across and rejects any other device type.
 * The device never has sub-devices.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;
import com.belletro.configapplet.LockOnType;
import com.belletro.configapplet.LoopDetectorMode;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LoopDetectionDevice extends AbstractDetectionDevice implements Serializable {

    private static final String LOOP_DETECTION_DEVICE_ELEM = "LoopDetectionDevice";

    private static final String LOCK_ON_ATTR = "lockOn";
    private static final String VALIDATE_QUEUE_ATTR = "validateQueue";
    private static final String DISTANCE_ATTR = "distance";
    private static final String LENGTH_ATTR = "length";
    private static final String DETECTOR_TYPE_ATTR = "detectorType";
    private static final String DELAY_ATTR = "delaySecond";
    private static final String DISABLED_ATTR = "disabled";

    /**
     * Attribute names this device handles itself. GetSpecificStandardAttributes and
     * getKnownAttributes both return this same array object, so a change made through either one
     * shows up for every loop device.
     */
    private static final String[] KNOWN_ATTRIBUTE_NAMES = {
        "name", DISTANCE_ATTR, LENGTH_ATTR, DETECTOR_TYPE_ATTR, LENGTH_ATTR, DISTANCE_ATTR,
        VALIDATE_QUEUE_ATTR, LOCK_ON_ATTR, DELAY_ATTR, DISABLED_ATTR
    };

    /**
     * Defaults to continuous presence and is replaced from the detectorType attribute when the
     * device is built from XML.
     */
    private LoopDetectorMode mode = LoopDetectorMode.ContinuousPresence;

    public void setDetectorMode(LoopDetectorMode mode) {
        this.mode = mode;
    }

    public LoopDetectorMode getDetectorMode() {
        return mode;
    }

    /**
     * Lock-on and delay (in seconds, written as delaySecond) stay None and 0 until XML or a copy
     * sets them.
     */
    private LockOnType lockOn = LockOnType.None;
    private int delay = 0;

    /**
     * Length 10 is only the default for a device built in code; the Node constructor calls this
     * first and then overwrites it.
     */
    public LoopDetectionDevice() {
        // Set the defaults
        setLength(10);
    }

    public LoopDetectionDevice(Node topNode) {
        this();
        try {
            NamedNodeMap atts = topNode.getAttributes();
            setFriendlyName(ConfigureUtility.getAttribute("name", atts, ""));
            // We are reading in extra attributes we don't know about, and transforming them into
            // ExtraAttribute objects, that thereafter will be known about.
            // They need to be created first, so that subsequent calls to ConfigureUtility to have attributes
            // will find them, and be able to read the value.
            ReadExtraAttributes(atts);

            setDetectorMode(ConfigureUtility.getAttribute(DETECTOR_TYPE_ATTR, atts, LoopDetectorMode.ContinuousPresence));
            // A missing length attribute falls back to 0, not to the 10 from this(), so an element
            // without one gives a zero-length device.
            setLength(ConfigureUtility.getAttribute(LENGTH_ATTR, atts, 0));
            setDistance(ConfigureUtility.getAttribute(DISTANCE_ATTR, atts, 0));
            setLockOn(ConfigureUtility.getAttribute(LOCK_ON_ATTR, atts, LockOnType.None));
            setDelay(ConfigureUtility.getAttribute(DELAY_ATTR, atts, 0));
            setDisabled(ConfigureUtility.getAttribute(DISABLED_ATTR, atts, false));
        } catch (Exception ex) {
            // A failure while reading keeps the values already set and leaves later fields at
            // their defaults; the exception is only printed, so the constructor still returns an
            // object.
            System.out.println("Exception in LoopDetectionDevice(node): " + ex.getMessage());
        }
    }

    @Override
    public void WriteToXml(FormattedXmlWriter writer) throws XMLStreamException, IOException {

        // The common device attributes come first, and the loop-specific attributes must be added
        // before writeEndElement closes the element.
        WriteDetectionDeviceElementCommon(writer);

        writer.writeAttribute(DETECTOR_TYPE_ATTR, getDetectorMode().toString());
        writer.writeAttribute(LOCK_ON_ATTR, getLockOn().toString());
        writer.writeAttribute(DELAY_ATTR, Integer.toString(getDelay()));

        writer.writeEndElement();
    }

    @Override
    public void CopySpecific(AbstractDetectionDevice other) {
        if (!(other instanceof LoopDetectionDevice)) {
            throw new UnsupportedOperationException("Cannot copy a non-Loop device to a loop device.");
        }
        // First, we downcast to the more specific type, so we get all the specific properties of loop devices.
        LoopDetectionDevice otherLoopDevice = (LoopDetectionDevice) other;
        // Only mode, lock-on and delay are moved here; name, length, distance and the other shared
        // fields are not touched by this method.
        setDetectorMode(otherLoopDevice.getDetectorMode());
        setLockOn(otherLoopDevice.getLockOn());
        setDelay(otherLoopDevice.getDelay());
    }

    @Override
    public AbstractDetectionDevice Clone() {
        // Starts from the default constructor (length 10) and then copies this device's state over
        // it through the inherited Copy.
        AbstractDetectionDevice newDevice = new LoopDetectionDevice();
        newDevice.Copy(this);
        return newDevice;
    }

    @Override
    protected String[] GetSpecificStandardAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }

    @Override
    protected String getContainerTag() {
        return LOOP_DETECTION_DEVICE_ELEM;
    }

    @Override
    public boolean hasSubDevices() {
        return false;
    }

    @Override
    public List<String> getSubdeviceList() {
        // Returns null rather than an empty list, in line with hasSubDevices returning false, so
        // check that before iterating.
        return null;
    }

    @Override
    public void removeSubdevice(String subdevice) {
        // Always throws, because a loop device has no sub-devices to remove.
        throw new UnsupportedOperationException();
    }

    public void setLockOn(LockOnType lockOn) {
        this.lockOn = lockOn;
    }

    public LockOnType getLockOn() {
        return this.lockOn;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return this.delay;
    }

    @Override
    protected String[] getKnownAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }

}
