/*
 * Tests the configuration model by writing it to XML and reading it back, using the sample
 * resource /intersection.xml and small inline documents. The read, readSample and write helpers
 * assert that ReadFromXml and WriteToXml return an empty string, so a failing read or write stops
 * the test before its own assertions run. The other tests check that cloning and copying give the
 * new object its own parts and carry every setting across.
 */
package com.belletro.insync.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import com.belletro.insync.exception.ValidationException;

public class IntersectionConfigurationTest
{
    /**
     * Parses the text; any return from ReadFromXml other than an empty string fails the calling
     * test.
     */
    public static IntersectionConfiguration read(String xml)
    {
        IntersectionConfiguration config = new IntersectionConfiguration();
        assertEquals("", config.ReadFromXml(new InputSource(new StringReader(xml))));
        return config;
    }

    public static IntersectionConfiguration readSample()
    {
        IntersectionConfiguration config = new IntersectionConfiguration();
        assertEquals("", config.ReadFromXml(new InputSource(new InputStreamReader(
                IntersectionConfigurationTest.class.getResourceAsStream("/intersection.xml"), StandardCharsets.UTF_8))));
        return config;
    }

    static String write(IntersectionConfiguration config)
    {
        StringWriter out = new StringWriter();
        assertEquals("", config.WriteToXml(out));
        return out.toString();
    }

    @Test
    void writtenConfigurationReadsBackTheSame()
    {
        // The sample is written and read back once, and the last assertion requires a second write
        // of the reread model to give the identical text, so anything the writer or reader drops
        // shows up as a difference.
        String written = write(readSample());
        IntersectionConfiguration again = read(written);

        assertEquals("Test Crossing", again.getIntersectionName());
        assertEquals("42", again.getIntersectionId());
        assertEquals(2, again.getCameraInfo().size());
        // Indexes 0 and 2 follow the order of directions in the sample; direction 1 must not find
        // the east loop by name.
        DirectionConfiguration north = again.getDirectionInfos()[0];
        VideoDetectionDevice camera = (VideoDetectionDevice) north.getDeviceByName("South Bound Cam");
        assertEquals(1, camera.getDetectionZones().size());
        assertEquals(1, camera.FogZonePolys.size());
        assertEquals(1, camera.SegLines.size());
        assertEquals(2, north.PhaseInfos.get(0).getPhaseNumber());
        DirectionConfiguration east = again.getDirectionInfos()[2];
        assertEquals(LoopDetectionDevice.class, east.getDeviceByName("Loop A").getClass());
        assertEquals(4, east.PhaseInfos.get(0).getPhaseNumber());
        assertEquals(2, east.PhaseInfos.get(0).SubPhases.get(0).getCapacity());
        assertEquals("Loop A", east.PhaseInfos.get(0).SubPhases.get(0).detectors.get(0).getName());
        assertNull(again.getDirectionInfos()[1].getDeviceByName("Loop A"));
        assertEquals(written, write(again));
    }

    @Test
    void streamWithoutItsVideoDeviceIsRejected()
    {
        // The stream has no matching video device, and the reader throws ValidationException
        // rather than returning a message, so assertThrows wraps the whole read helper.
        String xml = "<TraVisConfiguration><VideoStreamSettings><VideoStream Name=\"http://127.0.0.1/\""
                + " FriendlyName=\"South Bound 9\"/></VideoStreamSettings><Intersection name=\"x\"/></TraVisConfiguration>";
        assertThrows(ValidationException.class, () -> read(xml));
    }

    @Test
    void subphaseNamingNoDeviceLeavesTheCoverageToTheOthers()
    {
        DirectionConfiguration east = readSample().getDirectionInfos()[2];
        // A reference naming Loop B is added to the first subphase; coverage and stopbar distance
        // must still be computed without failing, and both must come out as 6.
        DetectorReference gone = new DetectorReference();
        gone.setName("Loop B");
        east.PhaseInfos.get(0).SubPhases.get(0).detectors.add(gone);
        assertEquals(6, east.getDetectorCoverage());
        assertEquals(6, east.getMaximumStopbarDistance());
    }

    @Test
    void clonedPhaseOwnsItsSubphases()
    {
        PhaseInfo phase = readSample().getDirectionInfos()[2].PhaseInfos.get(0);
        PhaseInfo copy = phase.clone();
        // The cloned subphase must report the copy's new number 3, so it is tied to the copy
        // rather than to the source phase.
        copy.setPhaseNumber(3);
        PhaseInfo.SubPhaseInfo subphase = copy.SubPhases.get(0);
        assertEquals(3, subphase.getPhaseNumber());
        // Removing it empties only the copy's list while the source keeps its one subphase, so the
        // clone got its own list.
        subphase.removeFromPhase();
        assertEquals(0, copy.SubPhases.size());
        assertEquals(1, phase.SubPhases.size());
    }

    @Test
    void copyingADeviceReplacesItsPresencePoints()
    {
        VideoDetectionDevice camera = (VideoDetectionDevice) readSample().getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        VideoDetectionDevice edited = camera.Clone();
        // The edit is made on a clone and brought back with Copy; the count staying at 1 shows
        // that Copy replaces the points instead of appending to them.
        edited.PresencePoints.get(0).setDelay(3);
        camera.Copy(edited);
        assertEquals(1, camera.PresencePoints.size());
        assertEquals(3, camera.PresencePoints.get(0).getDelay());
    }

    @Test
    void copiedConfigurationWritesTheSameAsItsSource()
    {
        IntersectionConfiguration source = read("<TraVisConfiguration><NTP IP=\"10.0.0.5\" IsServer=\"True\"/>"
                + "<Intersection name=\"x\"/></TraVisConfiguration>");
        // The source holds NTP settings, a context camera and a multiview camera with one view, so
        // equal written texts show that Copy carries over each of them.
        VideoStreamInfo context = source.addContextCamera();
        context.setFriendlyName("North Context");
        context.setDirection("North");
        context.setRegionOriginXY("10,20");
        context.setRegionDimensionWH("300,200");
        context.setRefreshRate("5");
        VideoStreamInfo.VideoStreamViewsInfo view = new VideoStreamInfo.VideoStreamViewsInfo();
        view.setmvcc_Name("West Approach");
        view.setmvcc_Phases("8");
        source.addMultiViewCamera().getChildViewList().add(view);

        IntersectionConfiguration copy = new IntersectionConfiguration();
        copy.Copy(source);
        assertEquals(write(source), write(copy));
    }

    @Test
    void multiviewCameraKeepsItsFriendlyNameThroughASave()
    {
        IntersectionConfiguration config = new IntersectionConfiguration();
        // Only a friendly name is set, and the first camera must still have it after a write and a
        // read.
        config.addMultiViewCamera().setFriendlyName("Overview");
        assertEquals("Overview", read(write(config)).getCameraInfo().get(0).getFriendlyName());
    }

    @Test
    void settingTheIpKeepsThePort() throws Exception
    {
        // setIP replaces only the host, keeping the scheme, port 8081 and path.
        VideoStreamInfo stream = new VideoStreamInfo("Cam", "http://10.0.0.1:8081/jpg/image.jpg");
        stream.setIP("10.0.0.2");
        assertEquals("http://10.0.0.2:8081/jpg/image.jpg", stream.getURL());
    }
}
