/*
 * Writes the diagram XML for a model with one West direction and a phase 8 lane. It checks that
 * the output holds a Lane element with direction "East Bound" and phase 8. The check runs once
 * with a loop device named like the lane's detector and once with no devices at all.
 */
package com.belletro.configapplet.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.IntersectionConfigurationTest;

class IntersectionDiagramTest
{
    @Test
    void westLegIsWrittenEastBound() throws IOException
    {
        assertWritesEastBoundLane("<DetectionDevices><LoopDetectionDevice name=\"Loop W\" length=\"6\" distance=\"0\"/></DetectionDevices>");
    }

    @Test
    void laneWhoseDetectorNamesNoDeviceIsStillWritten() throws IOException
    {
        // With an empty device list, the lane's detector reference "Loop W" names no device in the
        // direction.
        assertWritesEastBoundLane("<DetectionDevices/>");
    }

    /** Writes the diagram XML of a West direction with the given devices and a phase 8 lane on "Loop W". */
    private static void assertWritesEastBoundLane(String devices) throws IOException
    {
        // The shared helper parses this XML. The devices string is placed inside the West
        // direction, before its Phases element.
        IntersectionConfiguration config = IntersectionConfigurationTest.read("<TraVisConfiguration><Intersection name=\"x\">"
                + "<Direction name=\"West\">" + devices + "<Phases><Phase name=\"8\" type=\"Vehicle\">"
                + "<Subphase order=\"1\" capacity=\"0\"><Detectors><Detector name=\"Loop W\"/></Detectors></Subphase>"
                + "</Phase></Phases></Direction></Intersection></TraVisConfiguration>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IntersectionDiagram.writeIntersectionDiagramXML(out, config, false);

        String written = out.toString();
        // The whole written text is the failure message, so a mismatch shows what was actually
        // produced.
        assertTrue(written.contains("<Lane direction=\"East Bound\" phase=\"8\""), written);
    }
}
