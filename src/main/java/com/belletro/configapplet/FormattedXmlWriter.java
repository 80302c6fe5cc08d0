package com.belletro.configapplet;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/** 
 * This class encapsulates an XMLStreamWriter and a Transformer into one
 * simpler-to-use, and well-formatted class. Consecutive writes with this
 * class prevent syntax errors in the produced XML, and the output from
 * this class is written, indented, to the given writer.
 *
 */
public class FormattedXmlWriter
{
	/**
	 * The caller owns this writer. Nothing reaches it until writeEndDocument.
	 */
	private Writer myOutput = null;
	/**
	 * All events are buffered here first, so the finished document can be re-indented in a single
	 * pass.
	 */
	private CharArrayWriter tempOutput = null;
	private XMLStreamWriter xmlWriterIn = null;
	
    private static final String YES = "yes";
    
    /** Constructor. */
    public FormattedXmlWriter(Writer output) throws XMLStreamException
    {
        myOutput = output;

        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        if (factory == null) {
            throw new RuntimeException("factory is null");
        }
     
        tempOutput = new CharArrayWriter();
        xmlWriterIn = factory.createXMLStreamWriter(tempOutput);
        
        if (xmlWriterIn == null) {
            throw new RuntimeException("xmlWriterIn is null");
        }
    }
	
	/**
	 * Write the start element tag to the file.
	 * @param elementName - The name of the element tag.
	 */
	public void writeStartElement(String elementName) throws IOException, XMLStreamException
	{
		xmlWriterIn.writeStartElement(elementName);
	}
	
	/**
	 * Write the end element tag of the most recently written element,
	 * as well as any child elements of that most recently written element.
	 */
	public void writeEndElement() throws IOException, XMLStreamException
	{
		xmlWriterIn.writeEndElement();
	}
	
	/**
	 * Write attribute of the most recently written start element tag.
	 * attributeName - The name of the attribute (e.g. "width" would be
	 *    an appropriate attribute name of an element with tag "RECTANGLE").
	 * attributeValue - The value of the attribute (e.g. "30" would be an
	 *    appropriate value of the "width" attribute name in the example 
	 *    above, assuming the width was 30 pixels).
	 */
	public void writeAttribute(String attributeName, String attributeValue) throws IOException, XMLStreamException
	{
		xmlWriterIn.writeAttribute(attributeName, attributeValue);
	}
	
	/**
	 * Write an integer-valued attribute. 
	 * @param attributeName - The name of the attribute
	 * @param x - The attribute value
	 */
    public void writeAttribute(String attributeName, int x) throws IOException, XMLStreamException
    {
        writeAttribute(attributeName, Integer.toString(x));
    }

    /**
	 * Write a Boolean attribute name-value pair. 
	 * @param attributeName - The name of the attribute (eg. "IsSelected")
	 * @param attributeValue - The value of the attribute (eg. "false")
	 */
    public void writeAttribute(String attributeName, boolean attributeValue) throws IOException, XMLStreamException
    {
        // Writes lowercase "true" or "false", which Boolean.parseBoolean reads back.
        xmlWriterIn.writeAttribute(attributeName, attributeValue ? "true" : "false");
    }

	/**
	 * Call when needed to write the end document declarations.
	 */
	public void writeEndDocument() throws IOException, XMLStreamException, TransformerException
	{
        // Call once, after the last element: this closes the stream writer and the buffer before
        // copying out, so this object cannot produce a second document.
        xmlWriterIn.writeEndDocument();

        xmlWriterIn.close();
        tempOutput.close();

        char[] buffer = tempOutput.toCharArray();
        CharArrayReader tempReader = new CharArrayReader(buffer);
        Source tempSource = new StreamSource(tempReader);
        Result outResult = new StreamResult(myOutput);
		// Identity transform: copies the buffered XML, adding only indentation whitespace.
		Transformer trans = TransformerFactory.newInstance().newTransformer();
		trans.setOutputProperty(OutputKeys.INDENT, YES);
		trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, YES);
		trans.setOutputProperty(OutputKeys.STANDALONE, YES);
		// This key sets the indent width for Xalan-based transformers, including the JDK's
		// built-in one; others may ignore it.
		trans.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
        trans.transform(tempSource, outResult);
	}

	/**
	 * Does nothing; the output writer is left open.
	 */
	public void close()
	{
	}
}
