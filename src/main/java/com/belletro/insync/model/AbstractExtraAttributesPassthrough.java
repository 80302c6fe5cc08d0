package com.belletro.insync.model;

import com.belletro.configapplet.FormattedXmlWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Base class for detection devices and other logical objects that read and write attributes.
 * This class contains provision for "passthrough" attributes that are not explicitly 
 * recognized. The attributes are capable of being read and written back out. 
 */
public abstract class AbstractExtraAttributesPassthrough implements Serializable {
    
    /**
     * Storage for the attributes. The outer ArrayList represents the unbounded list of 
     * attributes whose length is not known in advance. The inner array always
     * is length 2 and consists of the {Key,Value} pair for the attribute.
     */
    public ArrayList<String[]> ExtraAttributes = new ArrayList<String[]>();

    /**
     * Skips the known attributes and adds any other extras to the
     * ExtraAttributes list.
     * @param atts NamedNodeMap containing attribute names and values
     */
    protected void ReadExtraAttributes(NamedNodeMap atts)
    {
        // Names match exactly and are case-sensitive. Extras keep the order in which atts returns
        // them.
        int numberAttributes = atts.getLength();
        String [] standard = getKnownAttributes();
        // Find out if each attribute is known to us
        for (int i = 0; i < numberAttributes; ++i) 
        {
            Node thisItem = atts.item(i);
            String attName = thisItem.getNodeName();
            String attValue = thisItem.getNodeValue();
            boolean isKnown = false;
            for (int j = 0; j < standard.length; j++)
            {
                if (attName.equals(standard[j]))
                {
                    isKnown = true;
                    break;
                }
            }
            if (!isKnown)
            {
                // Add to the list of extras
                String[] tArray = new String[] {attName, attValue};
                // The list is not cleared here, so reading twice appends the extras twice.
                ExtraAttributes.add(tArray);
            }
        }
    }

    /**
     * Gets the list of recognized attribute names.
     * 
     * @return String array containing the names of the attributes that are processed
     * by the implementing class
     */
    protected abstract String [] getKnownAttributes();

    /**
     * Writes all the extra attributes that are unrecognized
     * @param xmlWriter The FormattedXmlWriter instance
     * @throws IOException
     * @throws XMLStreamException 
     */
    protected void WriteExtraAttributes(FormattedXmlWriter xmlWriter) throws IOException, XMLStreamException
    {
        for (int i = 0; i < ExtraAttributes.size(); i++)
        {
            String [] tArray = ExtraAttributes.get(i);
            // Each pair is written as stored. Only names not filtered as known on read end up
            // here.
            xmlWriter.writeAttribute(tArray[0], tArray[1]);
        }
    }

    protected void Copy(AbstractExtraAttributesPassthrough other)
    {
        // The list is cleared first so the result matches other exactly. Each pair array is
        // cloned, so later edits to one object's pairs don't reach the other.
        ExtraAttributes.clear();
        for (String[] attr : other.ExtraAttributes)
        {
            ExtraAttributes.add(attr.clone());
        }
    }
}
