/*
 * Runs the whole Configure program as admin and works the West Bound direction's detector tabs and
 * phase tree through their dialogs. After each change, update is called and storedWestBound reads
 * the stored file back into a model to check the result. addEditAndRemove covers the loop and
 * cyclops tabs, whose dialogs share the same shape. The radar tab, name clashes and the phase-tree
 * popup menu each have tests of their own. UI steps go through helpers such as click, showing,
 * close and onEdt, and field reads window members by name.
 */
package com.belletro.configapplet.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.belletro.configapplet.components.PhaseAssignmentControl;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfigurationTest;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.RadarDetectionDevice;

/** The loop, radar and cyclops detectors of the West Bound direction, which holds Loop A. */
class ConfigureDetectorsTest extends ProgramRun
{
    /** Text fields of the device dialogs, counted in component order. */
    private static final int NAME = 0, LOOP_LENGTH = 2, CYCLOPS_PRESENCE_ID = 1;

    @BeforeEach
    void startProgram() throws Exception
    {
        startAsAdmin();
    }

    @Test
    void loopIsAddedEditedAndRemovedOnItsTab() throws Exception
    {
        // Loop B sits next to the existing Loop A; the 3 and 7 typed into the third text field
        // come back as the stored length.
        addEditAndRemove("External Detectors", LoopDetectorDialog.class, "Loop B", LOOP_LENGTH,
                LoopDetectionDevice.class, LoopDetectionDevice::getLength);
    }

    @Test
    void cyclopsDeviceIsAddedEditedAndRemovedOnItsTab() throws Exception
    {
        // The cyclops dialog's second text field holds the presence id, so the same 3 and 7 come
        // back through getPresenceId.
        addEditAndRemove("Cyclops Detectors", CyclopsDetectorDialog.class, "Cyclops 1", CYCLOPS_PRESENCE_ID,
                CyclopsDetectionDevice.class, CyclopsDetectionDevice::getPresenceId);
    }

    /**
     * Adds the device on the tab with 3 in the dialog's field of the index, edits that to 7 and
     * removes it, saving after each step and reading the value back from the stored file.
     */
    private <T extends AbstractDetectionDevice> void addEditAndRemove(String tabTitle,
            Class<? extends Window> dialogType, String name, int field, Class<T> deviceType,
            ToIntFunction<T> storedValue) throws Exception
    {
        // directionTab selects West Bound first, so the table used below is that direction's.
        Container tab = directionTab(tabTitle);
        click(tab, "Add");
        Window add = showing(dialogType);
        type(add, NAME, name);
        type(add, field, "3");
        close(add, "OK");
        update();
        // assertInstanceOf checks the stored device's class and returns it cast for storedValue; a
        // device missing from the file fails here as null.
        assertEquals(3, storedValue.applyAsInt(assertInstanceOf(deviceType, storedDevice(name))));

        // Edit and Remove act on a selected row, so the row is selected again before each of them.
        selectRow(tab, name);
        click(tab, "Edit");
        Window edit = showing(dialogType);
        type(edit, field, "7");
        close(edit, "OK");
        update();
        assertEquals(7, storedValue.applyAsInt(assertInstanceOf(deviceType, storedDevice(name))));

        selectRow(tab, name);
        click(tab, "Remove");
        update();
        // After removal the name must no longer be found in the stored file.
        assertNull(storedDevice(name));
    }

    @Test
    void radarIsAddedEditedAndRemovedOnItsTab() throws Exception
    {
        Container tab = directionTab("Radar Detectors");
        click(tab, "Add");
        // The radar dialog is found by its title instead of a class and confirms with Add Device
        // instead of OK.
        JDialog add = titled("Add new radar device");
        type(add, NAME, "Radar 1");
        close(add, "Add Device");
        update();
        // A newly added radar is stored as not disabled.
        assertFalse(assertInstanceOf(RadarDetectionDevice.class, storedDevice("Radar 1")).getDisabled());

        selectRow(tab, "Radar 1");
        click(tab, "Edit");
        JDialog edit = titled("Edit radar device");
        // The first check box of the edit dialog is taken as the disabled flag.
        JCheckBox disabled = find(edit, JCheckBox.class, box -> true);
        // Changed on the event thread, as Swing components require.
        onEdt(() -> {
            disabled.setSelected(true);
            return null;
        });
        close(edit, "Edit Device");
        update();
        assertTrue(assertInstanceOf(RadarDetectionDevice.class, storedDevice("Radar 1")).getDisabled());

        selectRow(tab, "Radar 1");
        click(tab, "Remove");
        update();
        assertNull(storedDevice("Radar 1"));
    }

    /** Configure refuses a taken name for a loop, and for a cyclops device in a copy of the same code. */
    @Test
    void loopNamedLikeAnotherDeviceIsRefused() throws Exception
    {
        // Loop A already exists in West Bound, so this name must be refused.
        click(directionTab("External Detectors"), "Add");
        LoopDetectorDialog add = showing(LoopDetectorDialog.class);
        type(add, NAME, "Loop A");
        // click rather than close, since the dialog has to stay open after the refusal, which
        // waitFor then checks.
        click(add, "OK");
        click(dialog("There is already a device named 'Loop A'"), "OK");
        waitFor(add::isShowing);
        close(add, "Cancel");
        update();
        // Only the original device is stored, so the refused add left nothing behind.
        assertEquals(List.of("Loop A"), deviceNames(storedWestBound()));
    }

    /** The radar panel has its own check and its own option dialog. */
    @Test
    void radarNamedLikeAnotherDeviceIsRefused() throws Exception
    {
        click(directionTab("Radar Detectors"), "Add");
        JDialog add = titled("Add new radar device");
        type(add, NAME, "Loop A");
        click(add, "Add Device");
        // The radar panel's message differs from the loop dialog's; the add dialog is looked up
        // again by title before it is cancelled.
        click(dialog("Device with this name already exist!"), "OK");
        close(titled("Add new radar device"), "Cancel");
        update();
        assertEquals(List.of("Loop A"), deviceNames(storedWestBound()));
    }

    @Test
    void loopAddedOnALaneOfThePhaseTreeIsStoredAndReferencedThere() throws Exception
    {
        // The phase tree is reached through the main window's phaseAssignmentControl field.
        PhaseAssignmentControl phases = (PhaseAssignmentControl) field(window, "phaseAssignmentControl");
        JTree tree = find(phases, JTree.class, t -> true);
        // Finds the bounds of the Lane 1 row under West Bound's Phase 4 on the event thread, or
        // null when no row shows that path.
        Rectangle lane = onEdt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++)
            {
                if ("[Test Crossing, West Bound, Phase 4, Lane 1]".equals(String.valueOf(tree.getPathForRow(row))))
                {
                    return tree.getRowBounds(row);
                }
            }
            return null;
        });
        // A right-button press near the row's left edge and at its vertical middle, flagged as a
        // popup trigger, opens the tree's context menu; invokeLater lets the test thread go on to
        // wait for the menu.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON3_DOWN_MASK, lane.x + 5, lane.y + lane.height / 2, 1, true, MouseEvent.BUTTON3)));
        // The open popup is the first element of the menu selection path; the task yields null
        // until it appears.
        JPopupMenu menu = waitFor(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
        });
        JMenuItem item = find(menu, JMenuItem.class, i -> "Add Loop Detector".equals(i.getText()));
        // A button-1 release on the item triggers it as a click does.
        SwingUtilities.invokeLater(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, 0, 0,
                1, 1, 1, false, MouseEvent.BUTTON1)));
        LoopDetectorDialog add = showing(LoopDetectorDialog.class);
        type(add, NAME, "Loop B");
        close(add, "OK");
        update();

        DirectionConfiguration westBound = storedWestBound();
        assertInstanceOf(LoopDetectionDevice.class, westBound.getDeviceByName("Loop B"));
        // Lane 1 references both loops, the new one after Loop A.
        assertEquals(List.of("Loop A", "Loop B"), westBound.getLaneByNumber(1).detectors.stream()
                .map(reference -> reference.getName()).collect(Collectors.toList()));
    }

    /** Shows the West Bound direction's tab of the title and returns its contents. */
    private Container directionTab(String title) throws Exception
    {
        selectDirection("West Bound");
        // selectedDirectionComponent is the tabbed pane that holds the direction's detector tabs.
        JTabbedPane tabs = (JTabbedPane) field(window, "selectedDirectionComponent");
        return onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return (Container) tabs.getSelectedComponent();
        });
    }

    /** Types into the dialog's text field of the index, such as NAME. */
    private static void type(Window dialog, int index, String text) throws Exception
    {
        // The counter sits in an array so the lambda can increment it; each text field the
        // predicate sees bumps it, so index 2 matches the third field.
        int[] seen = { 0 };
        JTextField field = find(dialog, JTextField.class, f -> seen[0]++ == index);
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    /** Selects the row of the device in the tab's table, as a click on it does. */
    private static void selectRow(Container tab, String name) throws Exception
    {
        JTable table = find(tab, JTable.class, t -> true);
        onEdt(() -> {
            for (int row = 0; row < table.getRowCount(); row++)
            {
                // Column 0 holds the device name; each matching row replaces the selection, so the
                // last match stays selected.
                if (name.equals(table.getValueAt(row, 0)))
                {
                    table.setRowSelectionInterval(row, row);
                }
            }
            return null;
        });
    }

    /** The showing dialog of the title, such as an option dialog without a message text. */
    private static JDialog titled(String title)
    {
        return showing(JDialog.class, dialog -> title.equals(dialog.getTitle()));
    }

    private static DirectionConfiguration storedWestBound() throws Exception
    {
        // Index 2 is West Bound in the stored file, which is read afresh on each call so every
        // check sees the latest save.
        return IntersectionConfigurationTest.read(stored()).getDirectionInfos()[2];
    }

    private static AbstractDetectionDevice storedDevice(String name) throws Exception
    {
        return storedWestBound().getDeviceByName(name);
    }

    private static List<String> deviceNames(DirectionConfiguration direction)
    {
        // Names in stored order, so the list comparisons check order as well.
        return direction.DetectionDevices.stream().map(device -> device.getFriendlyName()).collect(Collectors.toList());
    }
}
