/*
 * Drives a PhaseAssignmentControl over an intersection read from inline XML. Each test starts from
 * setUp, which parses the XML, picks the South direction and its one phase's lanes, and gives the
 * configuration to the control. The tests then select model objects and check where the tree
 * selection lands. They also find the property sheets nested in the control and check that edits
 * there reach the model, the tree text and the XML written back.
 */
package com.belletro.configapplet.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belletro.insync.model.DetectorReference;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.VideoStreamInfo;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

class PhaseAssignmentControlTest
{
    /**
     * One multiview camera with a North and a South view, and one South direction whose phase 6
     * has two lanes: order 1 references Loop 1 and order 2 references Radar 1, the split the radar
     * and diagram-click tests rely on.
     */
    private static final String XML = """
            <Configuration TimeStamp="20240101120000000" version="1">
              <VideoStreamSettings>
                <VideoStream CameraType="Multiview Context Camera" URL="http://127.0.0.1:9090">
                  <Views>
                    <ContextCameraView Name="North View" Direction="North" Phases="2"/>
                    <ContextCameraView Name="South View" Direction="South" Phases="6"/>
                  </Views>
                </VideoStream>
              </VideoStreamSettings>
              <Intersection name="Test" id="1">
                <Direction name="South">
                  <DetectionDevices>
                    <LoopDetectionDevice name="Loop 1"/>
                    <RadarDetectionDevice name="Radar 1"/>
                  </DetectionDevices>
                  <Phases>
                    <Phase name="6" type="Vehicle">
                      <Subphase order="1"><Detectors><Detector name="Loop 1"/></Detectors></Subphase>
                      <Subphase order="2"><Detectors><Detector name="Radar 1"/></Detectors></Subphase>
                    </Phase>
                  </Phases>
                </Direction>
              </Intersection>
            </Configuration>
            """;

    private final PhaseAssignmentControl control = new PhaseAssignmentControl();
    /**
     * Field initializers run before setUp, so the tree is looked up from the control's components
     * before any configuration is set; find gives null if there is no JTree.
     */
    private final JTree tree = find(control, JTree.class);
    private final IntersectionConfiguration intersection = new IntersectionConfiguration();
    private DirectionConfiguration direction;
    private List<PhaseInfo.SubPhaseInfo> lanes;

    @BeforeEach
    void setUp()
    {
        // An empty message from ReadFromXml is taken as a read without errors.
        assertEquals("", intersection.ReadFromXml(new InputSource(new StringReader(XML))));
        // The array has at least two entries although the XML defines one direction; index 1 is
        // the one treated as South.
        direction = intersection.getDirectionInfos()[1];
        // The subphases serve as lanes in XML order, so index 0 is the Loop 1 lane and index 1 the
        // Radar 1 lane.
        lanes = direction.PhaseInfos.get(0).SubPhases;
        // The limit is given before setConfig and stays well above the lane number 3 set later.
        control.setMaximumLaneNumber(99);
        control.setConfig(intersection);
    }

    @Test
    void laneNumberEditReachesModel()
    {
        List<Object> changes = new ArrayList<>();
        // Records each treeChanged event's new value, so the test can tell the edit was announced
        // as well as applied.
        control.addPropertyChangeListener("treeChanged", e -> changes.add(e.getNewValue()));
        control.setSelectedItem(lanes.get(0));
        SubphaseProperties sheet = find(control, SubphaseProperties.class);
        // A call on the sheet acts as the user's edit; the lane's order must then read 3.
        sheet.setLaneNumber(3);
        assertEquals(3, lanes.get(0).getOrder());
        assertFalse(changes.isEmpty());
    }

    @Test
    void radarLaneIsDetected()
    {
        control.setSelectedItem(lanes.get(0));
        // Lane 0 references only Loop 1 and lane 1 only Radar 1, so the answer follows the
        // selected lane.
        assertFalse(control.checkRadarDetectorForLaneExist());
        control.setSelectedItem(lanes.get(1));
        assertTrue(control.checkRadarDetectorForLaneExist());
    }

    @Test
    void diagramClickSelectsTheEqualReferenceAndItsDirection()
    {
        // A new reference built from the device, not the one held in the lane; assertSame proves
        // the control picked the lane's own equal reference, its lane and its direction.
        DetectorReference clicked = new DetectorReference(direction.getDeviceByName("Radar 1"));
        control.setSelectedItem(clicked);
        assertSame(lanes.get(1).detectors.get(0), control.getSelectedDetectorReference());
        assertSame(lanes.get(1), control.getSelectedSubphase());
        assertSame(direction, control.getSelectedDirection());

        // A string selection that matches no detector clears the detector reference, and null then
        // clears the direction as well.
        control.setSelectedItem("1:5");
        assertNull(control.getSelectedDetectorReference());
        control.setSelectedItem(null);
        assertNull(control.getSelectedDirection());
    }

    @Test
    void multiviewViewsAreShownAndTheirNameEditReachesTheXml()
    {
        // Index 1 is the South View, the second view of the only multiview camera.
        VideoStreamInfo.VideoStreamViewsInfo view = intersection.getMultiViewCameraList().get(0).getChildViewList().get(1);
        control.setSelectedItem(view);
        // The path runs intersection name, camera type, view name.
        assertEquals("[Test, Multiview Context Camera, South View]", String.valueOf(tree.getSelectionPath()));

        find(control, MultiViewProperties.class).setViewName("Bus Bay");
        // Renaming through the sheet also renames the tree node, as the changed last path element
        // shows.
        assertEquals("[Test, Multiview Context Camera, Bus Bay]", String.valueOf(tree.getSelectionPath()));
        StringWriter written = new StringWriter();
        // WriteToXml also reports success with an empty string; the text must keep the view's
        // direction and phases next to the new name.
        assertEquals("", intersection.WriteToXml(written));
        assertTrue(written.toString().contains("Name=\"Bus Bay\" Direction=\"South\" Phases=\"6\""), written.toString());
    }

    @Test
    void addedContextCameraIsSelected()
    {
        VideoStreamInfo camera = intersection.addContextCamera();
        // The camera was added to the model directly, so setConfig runs again to rebuild the tree
        // before the camera can be selected.
        control.setConfig(intersection);
        control.setSelectedItem(camera);
        assertEquals("[Test, Context Camera]", String.valueOf(tree.getSelectionPath()));
    }

    /**
     * Depth-first search in child order that returns the first component of the type; a child that
     * matches is returned before its own children are searched, and null means none was found.
     */
    private static <T> T find(Container parent, Class<T> type)
    {
        for (Component child : parent.getComponents())
        {
            if (type.isInstance(child))
            {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
