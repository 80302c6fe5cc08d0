/*
 * Lists the radar devices of a direction configuration in a table and lets the user add, edit and
 * remove them through a button panel and a modal dialog. updateDetectorsTable or setConfiguration
 * must supply the configuration before any button action runs, because each action reads or
 * changes it. Every change goes both to the configuration's device list and to the table model.
 * The model's hidden third column holds the device object itself, so a selected row leads straight
 * back to its device. One edit form is reused by both dialogs, and row selection enables or
 * disables the edit and remove buttons.
 */
package com.belletro.configapplet.components.radar;

import com.belletro.configapplet.components.EditPanel;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.RadarDetectionDevice;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class RadarDetectorsPanel extends JPanel {

    private static final String ADD_BUTTON_TITLE = "Add Device";
    private static final String ADD_DIALOG_MESSAGE = "Add new radar device";
    private static final String EDIT_BUTTON_TITLE = "Edit Device";
    private static final String EDIT_DIALOG_MESSAGE = "Edit radar device";
    private static final String DEVICE_EXIST_MESSAGE = "Device with this name already exist!";

    private JScrollPane scrollPane;
    private JTable table;

    private EditPanel editButtonsPanel;

    /**
     * Created once and reused by every add and edit dialog, so its fields keep whatever the last
     * dialog left until showEditDialog overwrites them.
     */
    private RadarDetectorsEditPanel editRadarPanel;

    private DirectionConfiguration configuration;

    public RadarDetectorsPanel() {
        setBackground(SystemColor.control);
        setLayout(new BorderLayout(0, 0));

        createScrollPane();
        createTable();
        createButtonsPanel();
        createEditRadarPanel();
    }

    public void updateDetectorsTable(DirectionConfiguration configuration) {
        this.configuration = configuration;
        getTableModel().setRowCount(0);  // clears the existing rows from a table
        List<Object[]> radarRows = new ArrayList<Object[]>();
        // Only RadarDetectionDevice entries are shown, and other device types are skipped. Each
        // row holds the name, the disabled flag and the device itself for the hidden column.
        for (AbstractDetectionDevice device : configuration.DetectionDevices) {
            if (device instanceof RadarDetectionDevice) {
                RadarDetectionDevice radarDevice = (RadarDetectionDevice)device;
                radarRows.add(new Object[]{radarDevice.getFriendlyName(), radarDevice.getDisabled(), radarDevice});
            }
        }
        for (Object[] row : radarRows) {
            getTableModel().addRow(row);
        }
    }
    private void createScrollPane() {
        scrollPane = new JScrollPane();
        scrollPane.setViewportBorder(null);
        scrollPane.setAlignmentY(Component.TOP_ALIGNMENT);
        add(scrollPane, BorderLayout.CENTER);

    }
    private void createTable() {
        table = new JTable();
        scrollPane.setViewportView(table);
        table.setModel(createTableModel());
        // Removes the Reference column only from the view. The model still holds the device in
        // column 2, which the edit and remove listeners read by model index. No row sorter is set,
        // so selected view rows equal model rows.
        table.getColumnModel().removeColumn(table.getColumnModel().getColumn(2));
        // DefaultTableModel reports Object as each column's class, so with no editor for Object no
        // cell can be edited in place and all changes go through the dialog.
        table.setDefaultEditor(Object.class, null);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new SelectRowListener());
    }

    private TableModel createTableModel() {

        DefaultTableModel model = new DefaultTableModel();
        model.addColumn("Name");
        model.addColumn("Disabled");
        model.addColumn("Reference");

        return model;
    }

    private void createButtonsPanel() {

        editButtonsPanel = new EditPanel(new AddActionListener(), new EditActionListener(), new RemoveActionListener());
        add(editButtonsPanel, BorderLayout.SOUTH);
    }

    private DefaultTableModel getTableModel(){
        return (DefaultTableModel)table.getModel();
    }

    private void createEditRadarPanel() {

        editRadarPanel = new RadarDetectorsEditPanel();

    }

    /**
     * True when the name field holds at least one character. An empty name makes add and edit
     * finish without changing anything.
     */
    private boolean validateEditRadarPanel() {
        return (editRadarPanel.nameInput.getText() != null
                && editRadarPanel.nameInput.getText().length() > 0);
    }

    private boolean checkDeviceExist(String name) {
        if (configuration.deviceExists(name)) {
            JOptionPane.showMessageDialog(table.getRootPane(), DEVICE_EXIST_MESSAGE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether the edit dialog must be shown again. With old values R1/false: R1/false is
     * unchanged, so it shows a message and returns true. R1/true changes only the flag and returns
     * false. R2/false returns true with the duplicate message if R2 exists, and false otherwise.
     */
    private boolean notAbleToProceed(String name, String oldName, Boolean disabled, Boolean oldDisabled) {
        boolean deviceExist = configuration.deviceExists(name);
        boolean deviceModified = !name.equals(oldName) || !disabled.equals(oldDisabled);
        if (!deviceModified) {
            JOptionPane.showMessageDialog(table.getRootPane(), "No fields modified!");
            return true;
        }  else if (deviceModified && name.equals(oldName)) {
            return false;
        } else {
            if (deviceModified && deviceExist) {
                JOptionPane.showMessageDialog(table.getRootPane(), DEVICE_EXIST_MESSAGE);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Fills the shared form with the given values and shows it modally. It returns the chosen
     * option index: 0 for the OK button, which equals JOptionPane.OK_OPTION, 1 for Cancel, and
     * CLOSED_OPTION (-1) if the window is closed.
     */
    private int showEditDialog(String okButtonTitle, String dialogTitle, String deviceName, Boolean disabled) {

        editRadarPanel.nameInput.setText(deviceName);
        editRadarPanel.disabledCheckbox.setSelected(disabled);

        Object[] options = {okButtonTitle,
                "Cancel"};

        return JOptionPane.showOptionDialog(table.getRootPane(), editRadarPanel, dialogTitle,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, options, options[0]);
    }

    public void setConfiguration(DirectionConfiguration configuration) {
        this.configuration = configuration;
    }

    private class AddActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            addAction();
        }
    }

    /**
     * Re-shows the dialog, keeping the entered values, while the user confirms a name that already
     * exists. On OK with a non-empty name it appends a new device to the configuration and a row
     * to the table and returns that device. Otherwise it returns null.
     */
    public AbstractDetectionDevice addAction() {

        String name = "";
        Boolean disabled = false;
        int result;
        do {
            result = showEditDialog(ADD_BUTTON_TITLE, ADD_DIALOG_MESSAGE, name, disabled);
            name = editRadarPanel.nameInput.getText();
            disabled = editRadarPanel.disabledCheckbox.isSelected();
        } while (result == JOptionPane.OK_OPTION && checkDeviceExist(name));

        if (result == JOptionPane.OK_OPTION) {
            if (validateEditRadarPanel()) {
                RadarDetectionDevice newDevice = new RadarDetectionDevice(name, disabled);
                configuration.DetectionDevices.add(newDevice);
                getTableModel().addRow(new Object[]{name, disabled, newDevice});
                return newDevice;
            }
        }
        return null;
    }

    private class EditActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = table.getSelectedRow();
            if (selectedRow > -1) {
                // Column 2 is the hidden Reference column, so this is the device object rather
                // than its name.
                RadarDetectionDevice deviceToEdit = (RadarDetectionDevice)getTableModel().getValueAt(selectedRow, 2);
                editDevice(deviceToEdit, true);
                // Cells are rewritten from the device whether or not the dialog was confirmed, so
                // a cancel just writes back the same values.
                getTableModel().setValueAt(deviceToEdit.getFriendlyName(), selectedRow, 0);
                getTableModel().setValueAt(deviceToEdit.getDisabled(), selectedRow, 1);
            }
        }
    }
    /**
     * A false nameInputEnabled locks the name field, so only the flag can change. The dialog
     * repeats while notAbleToProceed rejects the input. On OK with a non-empty name the device is
     * updated and the configuration renames references from the old name to the new one.
     */
    public void editDevice(AbstractDetectionDevice radarDevice, boolean nameInputEnabled) {
        String oldName = radarDevice.getFriendlyName();
        Boolean oldDisabled = radarDevice.getDisabled();
        int result;
        String name = oldName;
        Boolean disabled = oldDisabled;

        editRadarPanel.nameInput.setEnabled(nameInputEnabled);
        do {
            result = showEditDialog(EDIT_BUTTON_TITLE, EDIT_DIALOG_MESSAGE, name, disabled);
            name = editRadarPanel.nameInput.getText();
            disabled = editRadarPanel.disabledCheckbox.isSelected();
        } while (result == JOptionPane.OK_OPTION
                && notAbleToProceed(name, oldName, disabled, oldDisabled));

        if (result == JOptionPane.OK_OPTION) {
            if (validateEditRadarPanel()) {
                String newName = editRadarPanel.nameInput.getText();
                radarDevice.setFriendlyName(newName);
                radarDevice.setDisabled(disabled);
                configuration.updateDetectorReferences(oldName, newName);
            }
        }
        // Re-enabled because the form is shared and the next add dialog needs the name editable.
        editRadarPanel.nameInput.setEnabled(true);
    }

    private class RemoveActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            int selectedRow = table.getSelectedRow();
            // Takes the device from the hidden column, so the configuration removes the same
            // object the row shows.
            RadarDetectionDevice device = (RadarDetectionDevice)getTableModel().getValueAt(selectedRow, 2);
            configuration.removeDevice(device);
            getTableModel().removeRow(selectedRow);

        }
    }

    private class SelectRowListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Both buttons are enabled only while a row is selected, since getSelectedRow returns
            // -1 when none is.
            editButtonsPanel.removeButtonEnabled(table.getSelectedRow() > -1);
            editButtonsPanel.editButtonEnabled(table.getSelectedRow() > -1);
        }
    }
}
