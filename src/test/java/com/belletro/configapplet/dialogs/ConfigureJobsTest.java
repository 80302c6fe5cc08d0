/*
 * Runs the Configure program as admin against a stored intersection file and checks loading, the
 * camera frame, saving with its hash and the prompt shown when the file changed elsewhere. It also
 * covers adding, editing and removing cameras and applying default settings in the South Bound
 * direction. Tests read window members by name through field, drive the window with push, click
 * and enter, and call update to save. They then compare the stored file, or the hash the server
 * page reports, with what the window holds.
 */
package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.IntersectionConfigurationTest;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;
import com.belletro.util.Encoder;

class ConfigureJobsTest extends ProgramRun
{
    @BeforeEach
    void startProgram() throws Exception
    {
        startAsAdmin();
    }

    @Test
    void loadShowsTheStoredConfiguration() throws Exception
    {
        assertEquals("Test Crossing", ((JTextField) field(window, "intersectionTextField")).getText());
        assertEquals("42", ((JTextField) field(window, "intersectionIdField")).getText());
        // The hash the window keeps is the MD5 of the stored file's text, which the conflict test
        // below relies on when the file changes behind the window.
        assertEquals(Encoder.MD5(stored()), field(window, "m_intersectionXMLHash"));
    }

    @Test
    void cameraFrameIsShownForTheDirectionsCamera() throws Exception
    {
        selectDirection("South Bound");
        JComboBox<?> cameras = (JComboBox<?>) field(window, "cameraComboBox");
        assertEquals("South Bound Cam", ((VideoStreamInfo) onEdt(cameras::getSelectedItem)).getFriendlyName());
        AutoScaleBackgroundPanel view = (AutoScaleBackgroundPanel) field(window, "cameraView");
        // The frame arrives after the direction is chosen, so waitFor polls the panel until it has
        // an image; it is 320 by 240, the frame size the zone tests draw on.
        Image frame = waitFor(view::getImage);
        assertEquals(320, frame.getWidth(null));
        assertEquals(240, frame.getHeight(null));
    }

    @Test
    void saveStoresTheConfigurationAndItsHash() throws Exception
    {
        // enter types and commits the new name, which update then saves.
        enter((JTextField) field(window, "intersectionTextField"), "Renamed Crossing");
        update();

        String saved = stored();
        assertTrue(saved.contains("name=\"Renamed Crossing\""));
        // The hash page takes the admin credentials URL-encoded in its query string.
        String credentials = "&u=" + URLEncoder.encode(ADMIN, StandardCharsets.UTF_8)
                + "&p=" + URLEncoder.encode(ADMIN_PASSWORD, StandardCharsets.UTF_8);
        String hash = get("helpers/databaseInterface.php?action=gethash&name=Intersection.xml&session=false" + credentials).trim();
        // The server's hash must equal both the MD5 of the stored text and the hash the window now
        // keeps.
        assertEquals(Encoder.MD5(saved), hash);
        assertEquals(hash, field(window, "m_intersectionXMLHash"));
    }

    @Test
    void saveOverSomeoneElsesChangeMayBeDeclined() throws Exception
    {
        String theirs = stored().replace("Test Crossing", "Their Crossing");
        // The stored file now differs from what the window loaded, so its hash no longer matches.
        Files.writeString(data.resolve("Intersection.xml"), theirs);
        click(window, "Update Intersection");
        // Declining the overwrite must leave the other change in place.
        click(dialog("updated by someone else"), "No");
        // An empty task on the event thread, so the dialog's handling is done before the file is
        // checked.
        onEdt(() -> null);

        assertEquals(theirs, stored());
    }

    @Test
    void addedCameraIsStoredAndRemovedCameraIsDropped() throws Exception
    {
        selectDirection("South Bound");
        push("btnAddCamera");
        AddEditCameraNameIP add = showing(AddEditCameraNameIP.class);
        onEdt(() -> {
            // The name field is the formatted field with a mask, the address field the only plain
            // text field and the port field the one showing 554; all are set on the event thread.
            find(add, JFormattedTextField.class, f -> f.getFormatter() instanceof MaskFormatter).setValue("South Bound Cam 3");
            find(add, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText("127.0.0.2");
            find(add, JComboBox.class, c -> true).setSelectedItem("FLIR Thermal");
            find(add, JFormattedTextField.class, f -> "554".equals(f.getText())).setText("8554");
            return null;
        });
        click(add, "OK");
        // The argument is the text of the message the save is expected to show for the new camera.
        update("No configuration (South Bound Cam 3)");

        IntersectionConfiguration saved = IntersectionConfigurationTest.read(stored());
        VideoStreamInfo camera = saved.findCameraInfo("South Bound Cam 3");
        assertEquals("FLIR Thermal", camera.getCameraType());
        // The stored URL joins the typed address with the changed port.
        assertEquals("rtsp://127.0.0.2:8554/ch0", camera.getURL());
        // The new camera is also stored as a video detection device of the same name in the first
        // direction.
        assertTrue(saved.getDirectionInfos()[0].getDeviceByName("South Bound Cam 3") instanceof VideoDetectionDevice);

        push("btnRemoveCamera");
        click(dialog("Do you really want to remove the camera?"), "Yes");
        update();

        saved = IntersectionConfigurationTest.read(stored());
        // Removal drops both the camera entry and its detection device.
        assertNull(saved.findCameraInfo("South Bound Cam 3"));
        assertNull(saved.getDirectionInfos()[0].getDeviceByName("South Bound Cam 3"));
    }

    @Test
    void eachCameraPortFieldRefusesALetter() throws Exception
    {
        selectDirection("South Bound");
        push("btnAddCamera");
        AddEditCameraNameIP add = showing(AddEditCameraNameIP.class);
        // The two port fields start at 554 and 80, and each must refuse a trailing letter.
        for (String port : new String[] {"554", "80"})
        {
            // Found by its starting text, so it is looked up before being changed.
            JFormattedTextField field = onEdt(() -> find(add, JFormattedTextField.class, f -> port.equals(f.getText())));
            onEdt(() -> {
                field.setText(port + "a");
                return null;
            });
            // The text is unchanged, so the letter was refused.
            assertEquals(port, onEdt(field::getText));
        }
        close(add, "Cancel");
    }

    @Test
    void editedCameraStaysSelected() throws Exception
    {
        selectDirection("South Bound");
        JComboBox<?> cameras = (JComboBox<?>) field(window, "cameraComboBox");
        Object second = onEdt(() -> {
            // The second camera is chosen so that falling back to the first camera after the edit
            // would show.
            cameras.setSelectedIndex(1);
            return cameras.getSelectedItem();
        });
        push("btnEditCamera");
        JDialog edit = showing(AddEditCameraNameIP.class);
        close(edit, "OK");

        // The very same camera object must still be selected, not just an equal one.
        assertSame(second, onEdt(cameras::getSelectedItem));
    }

    @Test
    void useDefaultReachesTheSelectedCamera() throws Exception
    {
        selectDirection("South Bound");
        // Use Default applies defaults to the selected camera; the stored values are compared with
        // a newly built device.
        click(window, "Use Default");
        update();

        VideoDetectionDevice saved = (VideoDetectionDevice) IntersectionConfigurationTest.read(stored())
                .getDirectionInfos()[0].getDeviceByName("South Bound Cam");
        VideoDetectionDevice defaults = new VideoDetectionDevice();
        assertEquals(defaults.getLength(), saved.getLength());
        assertEquals(defaults.getDistance(), saved.getDistance());
        assertEquals(defaults.Machine, saved.Machine);
        assertEquals(defaults.MinutesBeforeSunrise, saved.MinutesBeforeSunrise);
        assertEquals(defaults.MinutesAfterSunset, saved.MinutesAfterSunset);
        assertEquals(defaults.IgnoreEarlyFogMode, saved.IgnoreEarlyFogMode);
    }
}
