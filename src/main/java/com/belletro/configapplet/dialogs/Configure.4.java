package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.components.JNonEmptyTextField;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * One applet acts as the listener for all its own widgets, so each handler must tell sources apart
 * by the event's source or action command.
 */
@SuppressWarnings("serial")
public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {

    /**
     * Tells the drawing and limit logic which list a new zone belongs to; NONE means no zone is
     * being drawn.
     */
    enum ZoneType { 
        NONE, 
        PRESENCE, 
        SEGMENT, 
        DETECTION, 
        IGNORE, 
        FOG 
    };
    
    /**
     * Model
     */
    private IntersectionConfiguration intersection = new IntersectionConfiguration();
    
    /**
     * Track which zone is being drawn/manipulated.
     */
    private ZoneType currentZoneType = ZoneType.NONE;
    
    private JPanel jContentPane = null;
    private JNumericField IgnoreEarlyFogModeTextField;
    private JTextField machineTextField;
    private JNumericField minutesAfterSunsetTextField;
    private JNumericField minutesBeforeSunriseTextField;
    
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JComboBox directionComboBox;
    
    /**
     * Points of the shape under construction; the list object is kept and only cleared between
     * shapes.
     */
    private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();
    
    private JTable cyclopsTable; 
    private JNumericField nmrcfldDistance;
    private JNumericField nmrcfldLength;
    private JPanel parameterPane;

    
    
    /**
     * Rebuilds the Cyclops table for the selected direction, leaving it as it was when no
     * direction is selected.
     */
    private void populateCyclopsTable() {
        
        if (getSelectedDirection() == null) {
            return;
        }

        ArrayList<AbstractDetectionDevice> detectionDevices = getSelectedDirection().DetectionDevices;
        
        /* Clear the table. */
        DefaultTableModel cyclopsTableModel = (DefaultTableModel) cyclopsTable.getModel();
        // Drops every row but keeps the columns, so the rows added below line up with the existing
        // headers.
        cyclopsTableModel.setRowCount(0);

        /* Filter out cyclops devices and sort them. */
        List<Object[]> cyclopsRows = new ArrayList<Object[]>();
	for (AbstractDetectionDevice device : detectionDevices) {
            if (device instanceof CyclopsDetectionDevice) {
                CyclopsDetectionDevice cyclopsDevice = (CyclopsDetectionDevice)device;
                // The last cell holds the device itself so a selected row leads straight back to
                // the model object; the first cell is the sort key.
                cyclopsRows.add(new Object[] { 
                    cyclopsDevice.getFriendlyName(),
                    cyclopsDevice.getPresenceId(), 
                    cyclopsDevice.getAdvanceId(),
                    cyclopsDevice
                });
            }
	}
        // Plain String order, so "Cyclops10" sorts before "Cyclops2"; each friendly name must be a
        // non-null String or the sort throws.
        Collections.sort(cyclopsRows, new Comparator<Object[]>(){ 
            @Override
            public int compare(Object[] o1, Object[] o2) {
                /* Compare the labels (i.e. Cyclops#) */
                return ((String)o1[0]).compareTo((String)o2[0]);
            } 
        });
        
        /* Add a row for each Cyclops. */
        for (Object[] row : cyclopsRows) {
            cyclopsTableModel.addRow(row);
        }
    }
    
    /**
     * Returns null when nothing is selected or the selected item is not a DirectionConfiguration.
     */
    private DirectionConfiguration getSelectedDirection() {
        Object selectedItem = directionComboBox.getSelectedItem();
        if (selectedItem instanceof DirectionConfiguration) {
            return ((DirectionConfiguration)selectedItem);
        }
        return null;
    }
    
    /**
     * Fills the camera fields from the selected device and shows the pane; any missing selection
     * or empty list leaves them blank and hidden.
     */
    private void setCameraNameAndOtherValues() {
        // Clearing first means every early return below leaves the pane hidden with no stale
        // values from the previous camera.
        clearCameraParameters();
        
        if (getSelectedDirection() == null) {
            return;
        }

        if (getSelectedVideoStream() == null) {
            return;
        }
        
        if (intersection.getDirectionInfos().length <= 0) {
            System.out.println("setCameraNameAndOtherValues: intersection.DirectionInfos empty");
            return;
        }

        if (getSelectedDirection().DetectionDevices.size() <= 0) {
            System.out.println("setCameraNameAndOtherValues: DetectionDevices empty");
            return;
        }

        // Not null-checked; both selections passed the checks above, and the device named after
        // the stream must be a VideoDetectionDevice or the cast throws.
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        IgnoreEarlyFogModeTextField.setText("" + selectedVideoDetectionDevice.IgnoreEarlyFogMode);
        machineTextField.setText(selectedVideoDetectionDevice.Machine);
        minutesAfterSunsetTextField.setText(Integer.toString(selectedVideoDetectionDevice.MinutesAfterSunset));
        minutesBeforeSunriseTextField.setText(Integer.toString(selectedVideoDetectionDevice.MinutesBeforeSunrise));
        nmrcfldDistance.setText(Integer.toString(selectedVideoDetectionDevice.getDistance()));
        nmrcfldLength.setText(Integer.toString(selectedVideoDetectionDevice.getLength()));
        
        parameterPane.setVisible(true);

    }
        
    /**
     * Blanks every field and hides the pane.
     */
    private void clearCameraParameters() {
        IgnoreEarlyFogModeTextField.setText(null);
        machineTextField.setText(null);
        minutesAfterSunsetTextField.setText(null);
        minutesBeforeSunriseTextField.setText(null);
        nmrcfldDistance.setText(null);
        nmrcfldLength.setText(null);
    
        parameterPane.setVisible(false);
    }
    
    /**
     * Finds the device by the selected stream's friendly name; null when either the stream or the
     * direction is unselected.
     */
    private VideoDetectionDevice getSelectedVideoDetectionDevice() {
        VideoStreamInfo selectedVideoStream = getSelectedVideoStream();
        DirectionConfiguration selectedDirection = getSelectedDirection();
        if (selectedVideoStream != null && selectedDirection != null) {
            // The cast throws ClassCastException if the device with that name is not a
            // VideoDetectionDevice.
            return (VideoDetectionDevice)selectedDirection.getDeviceByName(selectedVideoStream.getFriendlyName());
        }
        return null;
    }
    
    /**
     * Precondition for this and the other update methods: a device is selected, or the dereference
     * throws a NullPointerException.
     */
    private void updateDistance(String s) {
        // Empty or non-integer text, or a value outside int range, throws NumberFormatException
        // before the model is touched.
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        // Writes only when the value changed, so leaving a field untouched does not call the
        // setter.
        if (newValue != selectedVideoDetectionDevice.getDistance()) {
            selectedVideoDetectionDevice.setDistance(newValue);
        }
    }
    
    private void updateLength(String s) {
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (newValue != selectedVideoDetectionDevice.getLength()) {
            selectedVideoDetectionDevice.setLength(newValue);
        }
    }
    
    
    private void updateMinutesBeforeSunrise(String s) {
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (newValue != selectedVideoDetectionDevice.MinutesBeforeSunrise) {
            selectedVideoDetectionDevice.MinutesBeforeSunrise = newValue;
        }
    }
        
    private void updateMinutesAfterSunset(String s) {
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (newValue != selectedVideoDetectionDevice.MinutesAfterSunset) {
            selectedVideoDetectionDevice.MinutesAfterSunset = newValue;
        }
    }
        
    /**
     * Empty text is stored as "." rather than as an empty string.
     */
    private void updateMachine(String s) {
        if (s.isEmpty()) {
            s = ".";
        }
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (!s.equals(selectedVideoDetectionDevice.Machine)) {
            selectedVideoDetectionDevice.Machine = s;
        }
    }
    
    /**
     * This edits IgnoreEarlyFogMode, the value shown as "Night-Day Switch Duration" in minutes.
     */
    private void updateDetThreshold(String s) {
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (newValue != selectedVideoDetectionDevice.IgnoreEarlyFogMode) {
            selectedVideoDetectionDevice.IgnoreEarlyFogMode = newValue;
        } 
    }
    
    /**
     * Created lazily and then reused, so every caller gets the same panel.
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
        }
        return jContentPane;
    }

    
    
    /**
     * Builds the parameter fields into the shared content pane and replaces its layout; a second
     * call would add another copy and point the fields at the new widgets.
     */
    private JPanel getParameterPane() {
        jContentPane = getJContentPane();
        jContentPane.setPreferredSize(new Dimension(230, 200));
        jContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, null, null));
        getJContentPane().setLayout(new BoxLayout(getJContentPane(), BoxLayout.X_AXIS));

        JPanel panel = new JPanel();
        jContentPane.add(panel);
        GridBagLayout gbl_panel = new GridBagLayout();
        // Three used columns (label, field, unit) plus a filler column; the Double.MIN_VALUE
        // weight on the last column and row is the filler.
        gbl_panel.columnWidths = new int[] { 0, 0, 0, 0 };
        // Seven used rows (0 to 6, the button on row 6) plus the filler row.
        gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        // Only the field column has weight, so extra width goes to the text fields and not to the
        // labels.
        gbl_panel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gbl_panel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
        panel.setLayout(gbl_panel);

        JLabel labelMachine = new JLabel("Host Machine: ");
        GridBagConstraints gbc_labelMachine = new GridBagConstraints();
        gbc_labelMachine.anchor = GridBagConstraints.EAST;
        gbc_labelMachine.insets = new Insets(0, 0, 5, 5);
        gbc_labelMachine.gridx = 0;
        gbc_labelMachine.gridy = 0;
        panel.add(labelMachine, gbc_labelMachine);

        machineTextField = new JNonEmptyTextField(13);
        GridBagConstraints gbc_machineTextField = new GridBagConstraints();
        gbc_machineTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_machineTextField.insets = new Insets(0, 0, 5, 5);
        gbc_machineTextField.gridx = 1;
        gbc_machineTextField.gridy = 0;
        panel.add(machineTextField, gbc_machineTextField);
        machineTextField.addFocusListener(this);
        labelMachine.setLabelFor(machineTextField);

        JLabel IgnoreEarlyFogModeLabel = new JLabel("Night-Day Switch Duration: ");
        GridBagConstraints gbc_IgnoreEarlyFogModeLabel = new GridBagConstraints();
        gbc_IgnoreEarlyFogModeLabel.anchor = GridBagConstraints.EAST;
        gbc_IgnoreEarlyFogModeLabel.insets = new Insets(0, 5, 5, 5);
        gbc_IgnoreEarlyFogModeLabel.gridx = 0;
        gbc_IgnoreEarlyFogModeLabel.gridy = 1;
        panel.add(IgnoreEarlyFogModeLabel, gbc_IgnoreEarlyFogModeLabel);
        IgnoreEarlyFogModeLabel.setAlignmentX(1.0F);

        IgnoreEarlyFogModeTextField = new JNumericField(3);
        // The sunset and sunrise fields below get no minimum here, unlike this one and the two
        // distance fields.
        IgnoreEarlyFogModeTextField.setMinValue(0);
        GridBagConstraints gbc_IgnoreEarlyFogModeTextField = new GridBagConstraints();
        gbc_IgnoreEarlyFogModeTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_IgnoreEarlyFogModeTextField.insets = new Insets(0, 0, 5, 5);
        gbc_IgnoreEarlyFogModeTextField.gridx = 1;
        gbc_IgnoreEarlyFogModeTextField.gridy = 1;
        panel.add(IgnoreEarlyFogModeTextField, gbc_IgnoreEarlyFogModeTextField);
        IgnoreEarlyFogModeTextField.addFocusListener(this);
        IgnoreEarlyFogModeLabel.setLabelFor(IgnoreEarlyFogModeTextField);

        JLabel IgnoreEarlyFogModeminLabel = new JLabel("min");
        GridBagConstraints gbc_IgnoreEarlyFogModeminLabel = new GridBagConstraints();
        gbc_IgnoreEarlyFogModeminLabel.anchor = GridBagConstraints.WEST;
        gbc_IgnoreEarlyFogModeminLabel.insets = new Insets(0, 0, 5, 5);
        gbc_IgnoreEarlyFogModeminLabel.gridx = 2;
        gbc_IgnoreEarlyFogModeminLabel.gridy = 1;
        panel.add(IgnoreEarlyFogModeminLabel, gbc_IgnoreEarlyFogModeminLabel);

        JLabel labelMinutesAfterSunset = new JLabel("Sunset Offset: ");
        GridBagConstraints gbc_labelMinutesAfterSunset = new GridBagConstraints();
        gbc_labelMinutesAfterSunset.anchor = GridBagConstraints.EAST;
        gbc_labelMinutesAfterSunset.insets = new Insets(0, 0, 5, 5);
        gbc_labelMinutesAfterSunset.gridx = 0;
        gbc_labelMinutesAfterSunset.gridy = 2;
        panel.add(labelMinutesAfterSunset, gbc_labelMinutesAfterSunset);

        minutesAfterSunsetTextField = new JNumericField(3);
        GridBagConstraints gbc_minutesAfterSunsetTextField = new GridBagConstraints();
        gbc_minutesAfterSunsetTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_minutesAfterSunsetTextField.insets = new Insets(0, 0, 5, 5);
        gbc_minutesAfterSunsetTextField.gridx = 1;
        gbc_minutesAfterSunsetTextField.gridy = 2;
        panel.add(minutesAfterSunsetTextField, gbc_minutesAfterSunsetTextField);
        minutesAfterSunsetTextField.addFocusListener(this);
        labelMinutesAfterSunset.setLabelFor(minutesAfterSunsetTextField);

        JLabel MinutesAfterSunsetminLabel = new JLabel("min");
        GridBagConstraints gbc_MinutesAfterSunsetminLabel = new GridBagConstraints();
        gbc_MinutesAfterSunsetminLabel.anchor = GridBagConstraints.WEST;
        gbc_MinutesAfterSunsetminLabel.insets = new Insets(0, 0, 5, 5);
        gbc_MinutesAfterSunsetminLabel.gridx = 2;
        gbc_MinutesAfterSunsetminLabel.gridy = 2;
        panel.add(MinutesAfterSunsetminLabel, gbc_MinutesAfterSunsetminLabel);

        JLabel labelMinutesBeforeSunrise = new JLabel("Sunrise Offset: ");
        GridBagConstraints gbc_labelMinutesBeforeSunrise = new GridBagConstraints();
        gbc_labelMinutesBeforeSunrise.anchor = GridBagConstraints.EAST;
        gbc_labelMinutesBeforeSunrise.insets = new Insets(0, 0, 5, 5);
        gbc_labelMinutesBeforeSunrise.gridx = 0;
        gbc_labelMinutesBeforeSunrise.gridy = 3;
        panel.add(labelMinutesBeforeSunrise, gbc_labelMinutesBeforeSunrise);

        minutesBeforeSunriseTextField = new JNumericField(3);
        GridBagConstraints gbc_minutesBeforeSunriseTextField = new GridBagConstraints();
        gbc_minutesBeforeSunriseTextField.fill = GridBagConstraints.HORIZONTAL;
        gbc_minutesBeforeSunriseTextField.insets = new Insets(0, 0, 5, 5);
        gbc_minutesBeforeSunriseTextField.gridx = 1;
        gbc_minutesBeforeSunriseTextField.gridy = 3;
        panel.add(minutesBeforeSunriseTextField, gbc_minutesBeforeSunriseTextField);
        minutesBeforeSunriseTextField.addFocusListener(this);
        labelMinutesBeforeSunrise.setLabelFor(minutesBeforeSunriseTextField);

        JLabel MinutesBeforeSunriseminLabel = new JLabel("min");
        GridBagConstraints gbc_MinutesBeforeSunriseminLabel = new GridBagConstraints();
        gbc_MinutesBeforeSunriseminLabel.anchor = GridBagConstraints.WEST;
        gbc_MinutesBeforeSunriseminLabel.insets = new Insets(0, 0, 5, 5);
        gbc_MinutesBeforeSunriseminLabel.gridx = 2;
        gbc_MinutesBeforeSunriseminLabel.gridy = 3;
        panel.add(MinutesBeforeSunriseminLabel, gbc_MinutesBeforeSunriseminLabel);
        
        JLabel lblDistance = new JLabel("Min Distance from Stopbar:");
        GridBagConstraints gbc_lblDistance = new GridBagConstraints();
        gbc_lblDistance.anchor = GridBagConstraints.EAST;
        gbc_lblDistance.insets = new Insets(0, 0, 5, 5);
        gbc_lblDistance.gridx = 0;
        gbc_lblDistance.gridy = 4;
        panel.add(lblDistance, gbc_lblDistance);
        
        nmrcfldDistance = new JNumericField();
        nmrcfldDistance.setMinValue(0);
        nmrcfldDistance.addFocusListener(this);
        GridBagConstraints gbc_nmrcfldDistance = new GridBagConstraints();
        gbc_nmrcfldDistance.fill = GridBagConstraints.HORIZONTAL;
        gbc_nmrcfldDistance.insets = new Insets(0, 0, 5, 5);
        gbc_nmrcfldDistance.gridx = 1;
        gbc_nmrcfldDistance.gridy = 4;
        panel.add(nmrcfldDistance, gbc_nmrcfldDistance);
        
        JLabel lblFt = new JLabel("ft");
        GridBagConstraints gbc_lblFt = new GridBagConstraints();
        gbc_lblFt.anchor = GridBagConstraints.WEST;
        gbc_lblFt.insets = new Insets(0, 0, 5, 5);
        gbc_lblFt.gridx = 2;
        gbc_lblFt.gridy = 4;
        panel.add(lblFt, gbc_lblFt);
        
        JLabel lblLength = new JLabel("Coverage Distance:");
        GridBagConstraints gbc_lblLength = new GridBagConstraints();
        gbc_lblLength.anchor = GridBagConstraints.EAST;
        gbc_lblLength.insets = new Insets(0, 0, 5, 5);
        gbc_lblLength.gridx = 0;
        gbc_lblLength.gridy = 5;
        panel.add(lblLength, gbc_lblLength);
        
        nmrcfldLength = new JNumericField();
        nmrcfldLength.setMinValue(0);
        nmrcfldLength.addFocusListener(this);
        GridBagConstraints gbc_nmrcfldLength = new GridBagConstraints();
        gbc_nmrcfldLength.insets = new Insets(0, 0, 5, 5);
        gbc_nmrcfldLength.fill = GridBagConstraints.HORIZONTAL;
        gbc_nmrcfldLength.gridx = 1;
        gbc_nmrcfldLength.gridy = 5;
        panel.add(nmrcfldLength, gbc_nmrcfldLength);
        
        JLabel lblFt_1 = new JLabel("ft");
        GridBagConstraints gbc_lblFt_1 = new GridBagConstraints();
        gbc_lblFt_1.anchor = GridBagConstraints.WEST;
        gbc_lblFt_1.insets = new Insets(0, 0, 5, 5);
        gbc_lblFt_1.gridx = 2;
        gbc_lblFt_1.gridy = 5;
        panel.add(lblFt_1, gbc_lblFt_1);

        // No action command is set, so the handler sees the button text "Use Default" as the
        // command.
        JButton reset = new JButton("Use Default");
        GridBagConstraints gbc_reset = new GridBagConstraints();
        gbc_reset.gridwidth = 3;
        gbc_reset.gridx = 0;
        gbc_reset.gridy = 6;
        panel.add(reset, gbc_reset);
        reset.addActionListener(this);
        reset.setToolTipText("Reset to default values");
        reset.setAlignmentX(0.5F);
        
        return jContentPane;
    }
    
    private void resetBeingDrawnVariables() {
		coordPointBeingDrawn.clear();
	}

    /**
     * Counts zones of the given type on the selected device; NONE, PRESENCE and SEGMENT always
     * give 0.
     */
    private int getNumberOfZones(ZoneType typeOfZone) {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (typeOfZone == ZoneType.FOG) {
            return selectedVideoDetectionDevice.FogZonePolys.size();
        } else if (typeOfZone == ZoneType.IGNORE) {
            return selectedVideoDetectionDevice.IgnoreZonePolys.size();
        } else if (typeOfZone == ZoneType.DETECTION) {
            /* Detection zones count by their highest zone number. */
            int iDetZone;
            int largestZoneNumber = 0;
            for (iDetZone = 0; iDetZone < selectedVideoDetectionDevice.getDetectionZones().size(); iDetZone++) {
                DetectionZone dZone = (DetectionZone) selectedVideoDetectionDevice.getDetectionZones().get(iDetZone);
                int zoneNumber = dZone.ZoneNumber;
                if (zoneNumber > largestZoneNumber) {
                    largestZoneNumber = zoneNumber;
                }
            }
            return largestZoneNumber;
        }
        return 0;
    }
    
    /**
     * Number of segment lines on the selected device; a device must be selected.
     */
    private int checkNoOfLines() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        int noOfLines = selectedVideoDetectionDevice.SegLines.size();
        return noOfLines;
    }

    /**
     * Shows a modal warning and returns false once a type is at its limit; callers must stop
     * adding when it returns false.
     */
    private boolean canZonesBeAdded() {
        /* Make sure we can add a new zone. */
        int noOfZones = getNumberOfZones(currentZoneType);
        // At 11 (detection) or 9 (fog, ignore) the count already equals the limit, so ">=" blocks
        // the 12th or 10th zone.
        if (currentZoneType == ZoneType.DETECTION && noOfZones >= 11) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Detection zones for this camera. You have reached the maximum of 11 detection zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (currentZoneType == ZoneType.FOG && noOfZones >= 9) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Fog zones for this camera. You have reached the maximum of 9 Fog zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (currentZoneType == ZoneType.IGNORE && noOfZones >= 9) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Ignore zones for this camera. You have reached the maximum of 9 ignore zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // Types without a limit here, including NONE, are always allowed.
        return true;
    }
    
    /**
     * Creates new buttons on each call and reassigns the button fields to them.
     */
    private JPanel getButtonsPanel() {
        JPanel jButtonsPanel = new JPanel();
        jButtonsPanel.setBackground(SystemColor.control);
        jButtonsPanel.setPreferredSize(new Dimension(250, 40));

        // Add and Remove have no action command set, so their commands are their texts "Add" and
        // "Remove"; Edit uses "EditZone".
        addButton = new JButton("Add");
        addButton.addActionListener(this);
        jButtonsPanel.setLayout(new BoxLayout(jButtonsPanel, BoxLayout.X_AXIS));
        jButtonsPanel.add(addButton);
        editButton = new JButton("Edit");
        editButton.setActionCommand("EditZone");
        editButton.addActionListener(this);
        jButtonsPanel.add(editButton);
        removeButton = new JButton("Remove");
        removeButton.addActionListener(this);
        addButton.setToolTipText("Add new zone to the list.");
        editButton.setToolTipText("Edit selected zone from the list.");
        removeButton.setToolTipText("Remove selected zone from the list.");
        jButtonsPanel.add(removeButton);

        return jButtonsPanel;
    }

}
