/*
 * Draws detection, stabilization and ignore zones, segment lines and presence points on the South
 * Bound camera view and checks what each save stores. Each test starts as admin with South Bound
 * selected. mouse turns frame points into events on the camera view. addZoneOnPhase2 chains the
 * mode buttons, the drawing, the zone info dialog and the save. Results are read back from the
 * stored file's first direction, which holds the South Bound camera, and each new item follows one
 * already stored.
 */
package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfigurationTest;
import com.belletro.insync.model.VideoDetectionDevice;

/** Zones, lines and points drawn on the South Bound camera's 320x240 frame. */
class ConfigureZonesTest extends ProgramRun
{
    @BeforeEach
    void startProgram() throws Exception
    {
        startAsAdmin();
        selectDirection("South Bound");
    }

    @Test
    void detectionZoneIsStoredWithALaneOfItsPhase() throws Exception
    {
        // Four corners in frame pixels, with y counted up from the bottom edge.
        addZoneOnPhase2(200, 20, 260, 20, 250, 120, 210, 120);

        DirectionConfiguration north = IntersectionConfigurationTest.read(stored()).getDirectionInfos()[0];
        VideoDetectionDevice camera = (VideoDetectionDevice) north.getDeviceByName("South Bound Cam");
        assertEquals(2, camera.getDetectionZones().size());
        // One zone was already stored, so the new one is second and numbered 2.
        assertEquals(2, camera.getDetectionZones().get(1).ZoneNumber);
        assertEquals(List.of(new Point(200, 20), new Point(260, 20), new Point(250, 120), new Point(210, 120)),
                camera.getDetectionZones().get(1).ZonePoints);
        // Some lane of the first phase must reference the camera with subdetector 2, the new
        // zone's number.
        assertTrue(north.PhaseInfos.get(0).SubPhases.stream().flatMap(lane -> lane.detectors.stream())
                .anyMatch(detector -> detector.getName().equals("South Bound Cam") && detector.getSubdetector().equals("2")));
    }

    @Test
    void zoneAboveAnotherWithTheSameAverageXIsNumberedAfterIt() throws Exception
    {
        // The average x is (100+160+150+110)/4 = 130 and y runs from 130 to 200; the stored zone
        // numbers must come out as 1 then 2 for this zone.
        addZoneOnPhase2(100, 130, 160, 130, 150, 200, 110, 200);

        VideoDetectionDevice camera = (VideoDetectionDevice) IntersectionConfigurationTest.read(stored())
                .getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        assertEquals(List.of(1, 2), camera.getDetectionZones().stream().map(zone -> zone.ZoneNumber).toList());
    }

    @Test
    void stabilizationAndIgnoreZonesAreStoredForAThermalCamera() throws Exception
    {
        push("btnEditCamera");
        JDialog edit = showing(AddEditCameraNameIP.class);
        JComboBox<?> types = find(edit, JComboBox.class, box -> true);
        onEdt(() -> {
            // The camera type is switched to a thermal one before the stabilization and ignore
            // zone buttons are used.
            types.setSelectedItem("FLIR Thermal");
            return null;
        });
        click(edit, "OK");
        click(window, "Stabilization Zone");
        push("addButton");
        // Three points make a triangle, stored after the stabilization zone already there.
        mouse(MouseEvent.MOUSE_PRESSED, 200, 180, 240, 180, 240, 220);
        // The same button is OK while drawing, then Done to leave the mode.
        push("doneButton");
        push("doneButton");
        push("ignoreZoneButton");
        push("addButton");
        mouse(MouseEvent.MOUSE_PRESSED, 260, 20, 300, 20, 300, 60);
        push("doneButton");
        update();

        VideoDetectionDevice camera = (VideoDetectionDevice) IntersectionConfigurationTest.read(stored())
                .getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        assertEquals(List.of(List.of(new Point(10, 180), new Point(50, 180), new Point(50, 220)),
                List.of(new Point(200, 180), new Point(240, 180), new Point(240, 220))), camera.FogZonePolys);
        assertEquals(List.of(List.of(new Point(260, 20), new Point(300, 20), new Point(300, 60))), camera.IgnoreZonePolys);
    }

    @Test
    void segmentLineIsStored() throws Exception
    {
        push("segmentLineButton");
        // Two points from x 90 to 170 at height 100 make the line, stored after the existing one.
        mouse(MouseEvent.MOUSE_PRESSED, 90, 100, 170, 100);
        push("doneButton");
        update();

        VideoDetectionDevice camera = (VideoDetectionDevice) IntersectionConfigurationTest.read(stored())
                .getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        assertEquals(2, camera.SegLines.size());
        assertArrayEquals(new Point[] {new Point(90, 100), new Point(170, 100)}, camera.SegLines.get(1));
    }

    @Test
    void presencePointIsStoredWithItsDelay() throws Exception
    {
        push("setPresenceButton");
        // A single press places the point, and a dialog then asks for its delay.
        mouse(MouseEvent.MOUSE_PRESSED, 130, 100);
        JDialog delay = dialog("Enter presence delay for zone 1,segment 2");
        JTextField seconds = find(delay, JTextField.class, field -> true);
        onEdt(() -> {
            seconds.setText("4");
            return null;
        });
        click(delay, "OK");
        push("doneButton");
        update();

        VideoDetectionDevice camera = (VideoDetectionDevice) IntersectionConfigurationTest.read(stored())
                .getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        assertEquals(2, camera.PresencePoints.size());
        VideoDetectionDevice.PresencePoint point = camera.PresencePoints.get(1);
        // The point keeps the frame coordinates given and the 4 typed as its delay.
        assertEquals(List.of(130, 100, 4), List.of(point.getX(), point.getY(), point.getDelay()));
    }

    @Test
    void clickInAZoneSelectsItsModeAndRow() throws Exception
    {
        // Press, release and click at one point, the sequence a real click sends.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
        {
            mouse(id, 130, 90);
        }

        AbstractButton detectionZone = (AbstractButton) field(window, "detectionZoneButton");
        JTable table = (JTable) field(window, "table");
        assertTrue(onEdt(detectionZone::isSelected));
        // The click falls in the first stored zone, so detection zone mode turns on and table row
        // 0 is selected.
        assertEquals(0, (int) onEdt(table::getSelectedRow));
    }

    /** Draws a detection zone on a stop-bar camera, gives it phase 2 and saves. */
    private void addZoneOnPhase2(int... framePoints) throws Exception
    {
        // Only a stop-bar camera, at distance 0, gives its new zones a lane.
        enter((JTextField) field(window, "nmrcfldDistance"), "0");
        // Detection zone mode, then Add, the points and Done, after which the zone info dialog
        // opens.
        push("detectionZoneButton");
        push("addButton");
        mouse(MouseEvent.MOUSE_PRESSED, framePoints);
        push("doneButton");
        JDialog info = showing(DetectionZoneInfoDialog.class);
        JComboBox<?> phases = find(info, JComboBox.class, box -> true);
        onEdt(() -> {
            // setSelectedItem matches items by equals, so the boxed Integer 2 selects phase 2 only
            // if the items are Integers.
            phases.setSelectedItem(2);
            return null;
        });
        click(info, "OK");
        update();
    }

    /**
     * Sends the camera image, later on the event thread, a mouse event at each point given in
     * pixels of the camera frame, whose y axis runs up from the bottom edge.
     */
    private void mouse(int id, int... framePoints) throws Exception
    {
        JComponent view = (JComponent) field(window, "cameraView");
        // The view has no size until laid out, and the scaling below needs its width and height.
        waitFor(() -> view.getWidth() > 0);
        for (int i = 0; i < framePoints.length; i += 2)
        {
            // Scales frame x to view pixels: in a 640-wide view, x 130 becomes 260.
            int x = Math.round(framePoints[i] * view.getWidth() / 320f);
            // Flips y so frame y counts up from the bottom: in a 480-high view, y 100 becomes
            // (240-100)*2 = 280.
            int y = Math.round((240 - framePoints[i + 1]) * view.getHeight() / 240f);
            // Each event is queued on the event thread in point order, as button 1 with no
            // modifiers.
            SwingUtilities.invokeLater(() -> view.dispatchEvent(
                    new MouseEvent(view, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
        }
    }
}
