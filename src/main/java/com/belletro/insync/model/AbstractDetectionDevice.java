package com.belletro.insync.model;

import com.belletro.configapplet.ConfigureUtility;
import com.belletro.configapplet.FormattedXmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.Node;

/**
 * Base for detector types. It holds the name, length, distance and disabled flag; subclasses
 * supply the tag, the specific attributes and the type-specific copy.
 */
public abstract class AbstractDetectionDevice extends AbstractExtraAttributesPassthrough implements Serializable
{
    protected static final String NAME_ATTR = "name";
    protected static final String LENGTH_ATTR = "length";
    protected static final String DISTANCE_ATTR = "distance";
    protected static final String DISABLED_ATTR = "disabled";

	protected AbstractDetectionDevice() {
        // Do nothing
    }

	public static AbstractDetectionDevice CreateFromNode(Node node)
    {
        // Errors in reading a detection device are logged and null is returned
        try {
            AbstractDetectionDevice result;

            // Throwaway instances are built only to read their tag, because getContainerTag is an
            // instance method. Radar is matched by a literal name.
            if (new VideoDetectionDevice().getContainerTag().equals(node.getNodeName())) {
                result = new VideoDetectionDevice(node);
            } else if (new LoopDetectionDevice().getContainerTag().equals(node.getNodeName())) {
                result = new LoopDetectionDevice(node);
            } else if (node.getNodeName().equals("RadarDetectionDevice")) {
                result = new RadarDetectionDevice(node);
            } else if (new CyclopsDetectionDevice().getContainerTag().equals(node.getNodeName())) {
                result = new CyclopsDetectionDevice(node);
            } else {
                result = null;
            }

            // An unrecognised element name is logged with its name attribute, or an empty name if
            // it has none, and null is returned. Callers must handle null.
            if (result == null) {
                String name = ConfigureUtility.getAttribute("name", node.getAttributes(), "");
                System.out.println("****Failed to create detection device '" + name + "' of type '" + node.getNodeName() + "'");
            }

            return result;
        }
        catch (Exception ex) {
            // Any exception also becomes null. The Cyclops constructor catches its own errors, so
            // a faulty Cyclops node still yields a device.
            System.out.println("Error in AbstractDetectionDevice.CreateFromNode: " + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()));
            return null;
        }
	}

	public abstract void WriteToXml(FormattedXmlWriter xmlWriter) throws XMLStreamException, IOException;
    
    /** Copies properties in this class from a passed-in device.
     * The two devices must represent the same physical item and not mix detector types.
     *
     * @param sourceDevice AbstractDetectionDevice whose properies should be copied
     */
    protected void CopyShared(AbstractDetectionDevice sourceDevice){
        // Replaces the passthrough attributes with copies of the source's pairs.
        super.Copy(sourceDevice);
        setFriendlyName(sourceDevice.getFriendlyName());
        setLength(sourceDevice.getLength());        
        setDistance(sourceDevice.getDistance());
        setDisabled(sourceDevice.getDisabled());        
    }

    /** Copies properties in this class and derived classes from a passed-in device.
     * The two devices must represent the same physical item and not mix detector types.
     *
     * @param sourceDevice AbstractDetectionDevice whose properies should be copied
     */
    public void Copy(AbstractDetectionDevice sourceDevice)
    {
        // Shared fields are copied before CopySpecific checks the type. A mismatched source throws
        // only after the shared fields have been overwritten.
        CopyShared(sourceDevice);
        CopySpecific(sourceDevice);
    }

    /** Copies specific properties in sub-classes from a passed-in device.
     * The two devices must represent the same physical item and not mix detector types.
     *
     * @param sourceDevice AbstractDetectionDevice whose properies should be copied
     */
    public abstract void CopySpecific(AbstractDetectionDevice sourceDevice);

    /**
     * Creates a clone of this detection device
     * @return clone
     */
    public abstract AbstractDetectionDevice Clone();


    /**
     * Instance field; GetStandardAttributes puts the specific names after these.
     */
    protected String [] CommonStandardAttributes = new String [] {NAME_ATTR, LENGTH_ATTR, DISTANCE_ATTR, DISABLED_ATTR};

    /**
     * Returns the list of attributes that are recognized standard
     * @return list of standard attribute names common and specific to this type
     */
    public String [] GetStandardAttributes()
    {
        String [] specAtts = GetSpecificStandardAttributes();
        int numberCommon =  CommonStandardAttributes.length;
        int numberSpec = specAtts.length;
        // For Cyclops this is 4 common plus 6 specific names, 10 entries in all.
        String [] result = new String[numberCommon + numberSpec];
        System.arraycopy(CommonStandardAttributes, 0, result, 0, numberCommon);
        System.arraycopy(specAtts, 0, result, numberCommon, numberSpec);
        return result;
    }

    /**
     * Returns a list of the standard attribute names specific to this type
     * @return list of strings containing attribute names
     */
    protected abstract String [] GetSpecificStandardAttributes();

    /**
     * Leaves the element open. The subclass writes its own attributes and then calls
     * writeEndElement.
     */
    protected void WriteDetectionDeviceElementCommon(FormattedXmlWriter xmlWriter) throws XMLStreamException, IOException
	{
        xmlWriter.writeStartElement(getContainerTag());
        xmlWriter.writeAttribute(NAME_ATTR, getFriendlyName());
        xmlWriter.writeAttribute(LENGTH_ATTR, Integer.toString(getLength()));
        xmlWriter.writeAttribute(DISTANCE_ATTR, Integer.toString(getDistance()));
        xmlWriter.writeAttribute(DISABLED_ATTR, Boolean.toString(getDisabled()));
        // Extras go after the common attributes and before the subclass attributes.
        WriteExtraAttributes(xmlWriter);
	}

    /**
     * Gets the opening tag for this detection device type
     * @return String containing the tag for this type of detector
     */
    protected abstract String getContainerTag();

	/**
	 * Subclasses that contain sub-devices should implement this to return true.
	 * @return true if this device contains other devices
	 */
	public abstract boolean hasSubDevices();
	
	/**
	 * For devices that contain sub-devices, returns their names.
	 * 
	 * @return List of names of sub-devices
	 */
	public abstract List<String> getSubdeviceList();
	
	/**
	 * For devices that contain subdevices, removes a subdevice with the given ID (name). No error if a device with this ID is not found.
	 * 
	 * @param subdevice Name of sub-device to remove
	 */
	public abstract void removeSubdevice(String subdevice);

    /** Assigned device friendly name field
     */
    private String FriendlyName;

    /** Sets the detection device friendly name
     *
     * @param friendlyName the detection device friendly name
     */
    public void setFriendlyName(String friendlyName) {
        this.FriendlyName = friendlyName;
    }

    /** Gets the detection device friendly name
     *
     * @return the detection device friendly name
     */
    public String getFriendlyName() {
        return FriendlyName;
    }

    /** Assigned device URL field
     */
    private String Url;

    /** Sets the detection device URL
     *
     * @param url the detection device URL
     */
    public void setURL(String url) {
        this.Url = url;
    }

    /** Gets the detection device URL
     *
     * @return the detection device Url
     */
    public String getURL() {
        return Url;
    }

    public void setLength(int Length) {
        length = Length;
    }
    public int getLength() {
        return length;
    }

    public void setDistance(int Distance) {
        distance = Distance;
    }

    public int getDistance() {
        return distance;
    }    

    /** Set the m_disabled field that governs the enable/disabled state for this device
     *
     * @param disabled true if the device is disabled, false otherwise
     */
    public void setDisabled(boolean disabled) {
        this.m_disabled = disabled;
    }

    /** Returns the state of the m_disabled field associated with this device
     *
     * @return the m_disable field
     */
    public boolean getDisabled() {
        return m_disabled;
    }

    /** m_disabled field for the device. Set true if the device is disabled in this config */
    private boolean m_disabled = false;
    /** User assigned length of device */
    private int length;
    /** User assigned distance of device */
    private int distance;
}
