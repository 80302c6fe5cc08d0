/*
 * Parses a one-element XML string into an attribute map and checks that
 * ConfigureUtility.getAttribute returns the enum constant named by the attribute value.
 */
package com.belletro.configapplet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

class ConfigureUtilityTest
{
    enum Mode
    {
        /**
         * The empty bodies make each constant an instance of an anonymous subclass of Mode, so the
         * default's getClass() is not Mode.class.
         */
        First { }, Second { }
    }

    @Test
    void enumDefaultWithClassBodyReadsAPresentName() throws Exception
    {
        NamedNodeMap atts = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader("<e mode=\"Second\"/>"))).getDocumentElement().getAttributes();
        assertEquals(Mode.Second, ConfigureUtility.getAttribute("mode", atts, Mode.First));
    }
}
