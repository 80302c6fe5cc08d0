/*
 * Models one detection device that is read from and written back to a DOM element, carrying a
 * presence id and an advance id on top of the shared name, length, distance and disabled fields.
 * The no-argument constructor sets defaults, and the node constructor then overwrites them from
 * the element's attributes. Attribute names not in the known list are kept as passthrough extras
 * and written out again. Copy and Clone move values only between devices of this same type.
 */
package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CyclopsDetectionDevice extends AbstractDetectionDevice implements Serializable
{    
    private static final String CYCLOPS_DETECTION_DEVICE_ELEM = "CyclopsDetectionDevice";
    private static final String DISTANCE_ATTR = "distance";
    private static final String LENGTH_ATTR = "length";
    private static final String PRESENCEID_ATTR = "presenceDetId";
    private static final String ADVANCEID_ATTR = "advanceDetId";
    private static final String DISABLED_ATTR = "disabled";
    
    /**
     * Serves both as the passthrough filter and as this type's specific standard names; any
     * attribute not listed here ends up in ExtraAttributes.
     */
    private static final String [] KNOWN_ATTRIBUTE_NAMES = {
        NAME_ATTR, 
        DISTANCE_ATTR, 
        LENGTH_ATTR, 
        PRESENCEID_ATTR, 
        ADVANCEID_ATTR, 
        DISABLED_ATTR};

	public CyclopsDetectionDevice()
    {
        super();
		// Default values
        setLength(5);
        setPresenceId(1);
        setAdvanceId("0");
	}
	public CyclopsDetectionDevice(Node topNode)
    {
        // Defaults are set first, so if an exception stops the reads part way, the fields not yet
        // read keep those defaults.
        this();

        try {
            NamedNodeMap atts = topNode.getAttributes();
            setFriendlyName(ConfigureUtility.getAttribute(NAME_ATTR, atts, ""));
            ReadExtraAttributes(atts);
            // A missing length attribute yields 0 here, not the default of 5 set by the
            // no-argument constructor; likewise a missing presence id gives 0, not 1.
            setLength(ConfigureUtility.getAttribute(LENGTH_ATTR, atts, 0));
            setDistance(ConfigureUtility.getAttribute(DISTANCE_ATTR, atts, 0));
            setPresenceId(ConfigureUtility.getAttribute(PRESENCEID_ATTR, atts, 0));
            setAdvanceId(ConfigureUtility.getAttribute(ADVANCEID_ATTR, atts, "0"));
            setDisabled(ConfigureUtility.getAttribute(DISABLED_ATTR, atts, Boolean.valueOf(false)));
        }
        catch (Exception ex) {
            // The exception is only logged, so the device is still built, partly filled.
            System.out.println("Exception in CyclopsDetectionDevice(node): " + ex.getMessage());
        }
        
    }

    /**
     * Write the detection device to XML
     * @param xmlWriter The FormattedXmlWriter instance
     */
    @Override
    public void WriteToXml(FormattedXmlWriter xmlWriter) throws XMLStreamException, IOException
    {
        // Opens the element and writes the common attributes and extras, so it must run before the
        // specific attributes; writeEndElement closes that same element.
        WriteDetectionDeviceElementCommon(xmlWriter);
        xmlWriter.writeAttribute(PRESENCEID_ATTR, Integer.toString(getPresenceId()));
        xmlWriter.writeAttribute(ADVANCEID_ATTR, getAdvanceId());
        xmlWriter.writeEndElement();
    }

    @Override
    public void CopySpecific(AbstractDetectionDevice sourceDevice)
    {
        // Copy runs CopyShared before this, so on a type mismatch the shared fields and extras are
        // already overwritten when this throws.
        if (!(sourceDevice instanceof CyclopsDetectionDevice)) {
            throw new UnsupportedOperationException(
                    "Cannot copy a non-Cyclops device to a Cyclops device.");}
        CyclopsDetectionDevice cyclopsSourceDevice = (CyclopsDetectionDevice)sourceDevice;
        setPresenceId(cyclopsSourceDevice.getPresenceId());
        setAdvanceId(cyclopsSourceDevice.getAdvanceId());
    }

    @Override
    public AbstractDetectionDevice Clone() {
        // Create and fill in the device
        CyclopsDetectionDevice newDevice = new CyclopsDetectionDevice();
        // The new device starts with the constructor defaults, which Copy then replaces with this
        // device's values.
        newDevice.Copy(this);
        return newDevice;
    }

    @Override
    protected String [] GetSpecificStandardAttributes()
    {
        return KNOWN_ATTRIBUTE_NAMES;
    }

    @Override
    protected String getContainerTag(){return CYCLOPS_DETECTION_DEVICE_ELEM;}   

    /**
     * Subclasses that contain sub-devices should implement this to return true.
     * @return true if this device contains other devices
     */
    @Override
    public boolean hasSubDevices() {
        return false;
    }
    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<String> getSubdeviceList() {
        // This device has no sub-devices
        return null;
    }
    @Override
    public void removeSubdevice(String deviceId) {
        // Always throws, because this device has no sub-devices.
        throw new UnsupportedOperationException();
    }
    /** Assigned device cyclops presenceDetId field */
    private int presenceId = 0;
    /** Assigned device cyclops advanceDetId field */
    private String advanceId = "0";
    public void setPresenceId(Integer id){
        presenceId = id;
    }
    public Integer getPresenceId(){
        return presenceId;
    }
    public void setAdvanceId(String id){
        advanceId = id;
    }
    public String getAdvanceId(){
        return advanceId;
    }

    @Override
    protected String[] getKnownAttributes() {
        return KNOWN_ATTRIBUTE_NAMES;
    }
    
}
