package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class Configure extends JApplet implements
        ActionListener,
        FocusListener,
        ComponentListener,
        HierarchyBoundsListener,
        ListSelectionListener,
        MouseListener,
        MouseMotionListener,
        ChangeListener {
    private final java.awt.Color lineColor = java.awt.Color.white; // Lines and points are drawn in this color.
    private final java.awt.Color shadowColor = java.awt.Color.black; // Lines and pixels with a shadow will have their 'shadow' in this color.

    private IntersectionConfiguration intersection = new IntersectionConfiguration();

    /**
     * A 0 entry is treated as an empty slot and is not shown in the table.
     */
    private int[] ZoneNumber = new int[10]; // This holds the numbers to be displayed in the table.
    private ZoneType currentZoneType = ZoneType.NONE;

    private JNumericField IgnoreEarlyFogModeTextField;
    private JTextField machineTextField;
    private JNumericField minutesAfterSunsetTextField;
    private JNumericField minutesBeforeSunriseTextField;

    // GUI controls
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    private JToggleButton detectionZoneButton;
    private JToggleButton segmentLineButton;
    private JToggleButton setPresenceButton;
    private JToggleButton fogZoneButton;
    private JToggleButton ignoreZoneButton;
    private JTable table;
    private JLabel labelStatusBar;
    private JButton doneButton;
    private JButton clearButton;
    private JButton cancelButton;
    private JButton addsegmentButton;
    private JButton editsegmentButton;
    private JButton okButton;
    private JToggleButton addPointButton;
    private JToggleButton deletePointButton;
    JCheckBox isEdgeCheckBox;

    private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");

    private JNumericField nmrcfldDistance;
    private JNumericField nmrcfldLength;

    private void drawPolygonList(Graphics2D g, ArrayList<List<Point>> polys, boolean showPointBoxes, boolean showOutline, int selectedIndex, ArrayList<Point> selectedReplacement) {
        // Works on a copy of the graphics context so the alpha composite and colour changes here
        // do not carry over to the caller's context. The copy is disposed in finally, even on an
        // exception.
        Graphics2D g2d = (Graphics2D) g.create();
        float defaultAlpha = 0.30f;
        float selectedAlpha = 0.65f;

        try {
            // Unselected polygons are filled at 30% opacity and the selected one at 65%, so the
            // selected zone stands out while the image still shows through.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, defaultAlpha));
            g2d.setColor(this.selectedColor);
            for (int i = 0; i < polys.size(); i++) {
                // Set color and opacity for this polygon
                if (i == selectedIndex) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, selectedAlpha));
                } else {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, defaultAlpha));
                }

                // Get List of polygon points to use.
                // If this is the currently selected polygon and there is a selection replacement, use it, else use the polygon in polys(i)
                List<Point> poly;
                if ((i == selectedIndex) && selectedReplacement != null) {
                    poly = ConvertPolyImageControlToOriginalImage(selectedReplacement);
                    if (poly.size() > 0) {
                        // The replacement points are converted from image-control to
                        // original-image coordinates first, because the loop below maps every
                        // polygon from original-image to screen coordinates. Repeating the first
                        // point closes the outline, so three clicked points become four points.
                        poly.add((Point) poly.get(0).clone()); // duplicate first point to end of poly to close it.
                    }
                } else {
                    poly = polys.get(i);
                }

                // Convert points to display coordinates
                Polygon p = new Polygon();

                for (Point pt : poly) {
                    Point polyPt = ConvertPointOriginalImageToScreen(pt);
                    p.addPoint(polyPt.x, polyPt.y);
                }

                if (p.npoints > 0) {
                    g2d.fillPolygon(p);

                    // Inside the loop an outline is drawn only for the selected polygon that has a
                    // replacement. Stored polygons without a replacement are filled but never
                    // outlined.
                    if (showOutline) {
                        if (selectedReplacement != null) {
                            if (selectedIndex == i) {
                                drawOutline(g2d, selectedReplacement);
                            }
                        }
                    }

                    for (int j = 0; j < p.npoints; j++) {
                        drawPoint(p.xpoints[j], p.ypoints[j], g2d);
                    }

                    if (showPointBoxes) {
                        // With selectedIndex -1, every polygon gets vertex boxes. Otherwise only
                        // the selected one does. Each box is a 10x10 square centred on the vertex,
                        // from x-5 to x+5 and y-5 to y+5.
                        if (selectedIndex == -1 || selectedIndex == i) {
                            // Saves the fill colour so the later polygons are still filled with
                            // selectedColor after the green boxes are drawn.
                            Color polygonColor = g2d.getColor();
                            g2d.setColor(java.awt.Color.green);
                            for (int j = 0; j < p.npoints; j++) {
                                int xp = p.xpoints[j] + 5;
                                int xm = p.xpoints[j] - 5;
                                int yp = p.ypoints[j] + 5;
                                int ym = p.ypoints[j] - 5;
                                g2d.drawLine(xp, yp, xm, yp);
                                g2d.drawLine(xm, yp, xm, ym);
                                g2d.drawLine(xm, ym, xp, ym);
                                g2d.drawLine(xp, ym, xp, yp);
                            }
                            g2d.setColor(polygonColor);
                        }
                    }
                }
            }

            // When nothing in the list is selected (selectedIndex below zero), the replacement is
            // a polygon still being drawn that is not yet in polys. Its outline is drawn here,
            // once, after all stored polygons. It is not filled.
            if (showOutline) {
                if (selectedReplacement != null) {
                    if (selectedIndex < 0) {
                        drawOutline(g2d, selectedReplacement);
                    }
                }

            }
        } catch (Exception e) {
            logger.WriteToLog(e.getMessage());
            logger.WriteToLog(e.getStackTrace());
            e.printStackTrace();
        } finally {
            g2d.dispose();
        }
    }

    enum ZoneType {
        NONE,
        PRESENCE,
        SEGMENT,
        DETECTION,
        IGNORE, //Ignore zones are used on thermal cameras
        FOG

    }

    enum EditMode {
        SELECT,
        ADD,
        EDIT
    }

    private java.awt.Color selectedColor = Color.black;

    protected enum PointType {
        PointOnly,
        ShadowOnly,
        Both
    }

    private JPanel getZonesPanel(boolean thermalCamera) {
        // Create the panel and layout
        JPanel zonesPanel = new JPanel();
        zonesPanel.setBackground(SystemColor.control);
        // Preferred width is 280 - 50 = 230 px.
        zonesPanel.setPreferredSize(new Dimension(280 - 50, 200));

        GridLayout grid = new GridLayout(2, 2);
        Dimension padding = new Dimension(5, 5);
        grid.setHgap(10);
        grid.setVgap(10);

        Box mainBox = Box.createVerticalBox();
        mainBox.setBorder(null);
        mainBox.setAlignmentX(0.5f);

        // Detection zone
        Box subBox_2 = Box.createHorizontalBox();
        subBox_2.setAlignmentY(0.5f);
        detectionZoneButton = new JToggleButton("Detection Zone");
        detectionZoneButton.addActionListener(this);
        detectionZoneButton.setToolTipText("Detection Zone");
        detectionZoneButton.setMaximumSize(new Dimension(196, 24));
        subBox_2.add(detectionZoneButton);
        mainBox.add(subBox_2);
        mainBox.add(Box.createRigidArea(padding));

        // Segment line and presence
        segmentLineButton = new JToggleButton("Segment Line");
        segmentLineButton.setMaximumSize(new Dimension(97, 24));
        segmentLineButton.addActionListener(this);

        Box subBox_3 = Box.createHorizontalBox();
        // 197 holds the 97-wide segment button, the 5-wide rigid gap and the 95-wide presence
        // button. The detection button's 196 keeps the three rows about the same width.
        subBox_3.setMaximumSize(new Dimension(197, 24));
        subBox_3.setAlignmentY(0.5f);
        subBox_3.add(segmentLineButton);

        Component rigidArea = Box.createRigidArea(padding);
        subBox_3.add(rigidArea);

        setPresenceButton = new JToggleButton("Set Presence");
        setPresenceButton.setMaximumSize(new Dimension(95, 24));
        setPresenceButton.addActionListener(this);
        subBox_3.add(setPresenceButton);

        mainBox.add(subBox_3);

        mainBox.add(Box.createRigidArea(padding));

        // Fog and ignore zones
        if (thermalCamera) {
            fogZoneButton = new JToggleButton("Stabilization Zone");
        } else {
            fogZoneButton = new JToggleButton("Fog Zone");
        }
        fogZoneButton.setMaximumSize(new Dimension(97, 24));
        fogZoneButton.setMargin(new Insets(2, 2, 2, 2));
        fogZoneButton.addActionListener(this);

        Box subBox_4 = Box.createHorizontalBox();
        subBox_4.setMaximumSize(new Dimension(197, 24));
        subBox_4.setAlignmentY(0.5f);
        subBox_4.add(fogZoneButton);

        rigidArea = Box.createRigidArea(padding);
        subBox_4.add(rigidArea);

        ignoreZoneButton = new JToggleButton("Ignore Zone");
        ignoreZoneButton.setMaximumSize(new Dimension(95, 24));
        ignoreZoneButton.addActionListener(this);
        subBox_4.add(ignoreZoneButton);

        mainBox.add(subBox_4);

        mainBox.add(Box.createRigidArea(padding));

        mainBox.add(subBox_4);

        // Finish building up the panel
        zonesPanel.add(mainBox);

        return zonesPanel;
    }

    private void initialButtonStates() {
        addButton.setVisible(false);
        editButton.setVisible(false);
        removeButton.setVisible(false);
        // NONE with false leaves every mode button deselected but enabled, so any mode can be
        // chosen next.
        setModeToggleButtons(ZoneType.NONE, false);
        okButton.setEnabled(false);
        okButton.setVisible(false);
        clearButton.setEnabled(false);
        clearButton.setVisible(false);
        addsegmentButton.setVisible(false);
        editsegmentButton.setVisible(false);
        doneButton.setEnabled(false);
        doneButton.setVisible(false);
        cancelButton.setVisible(false);
        addPointButton.setEnabled(false);
        addPointButton.setVisible(false);
        deletePointButton.setEnabled(false);
        deletePointButton.setVisible(false);
        labelStatusBar.setText("  ");
        SetStatusIndicators();
        isEdgeCheckBox.setEnabled(false);

    }

    private void removeOldRows() {
        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        // Clearing to zero rows empties the table before it is refilled for the new mode.
        removeOldRows.setNumRows(0);
    }

    private void detectionZoneEvents() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (selectedVideoDetectionDevice == null) {
            return;
        }

        labelStatusBar.setText("Select a zone from the list for editing, or click Add.");
        zoneTypeSelectedCommonActions();
        SetZoneType(ZoneType.DETECTION);
        setModeToggleButtons(ZoneType.DETECTION, true);

        // Built after SetZoneType so the zone numbers match the detection mode just set.
        ZoneNumber = ConstructSelectedZoneNumberArray();

        addButton.setVisible(true);
        editButton.setVisible(true);
        removeButton.setVisible(true);
        addButton.setEnabled(true);
        table.setEnabled(true);

        // setModeToggleButtons left the detection button enabled. It is disabled here as well, so
        // no mode button can be pressed until Done.
        detectionZoneButton.setEnabled(false);
        fogZoneButton.setEnabled(false);
        segmentLineButton.setEnabled(false);
        setPresenceButton.setEnabled(false);
        doneButton.setVisible(true);
        doneButton.setText("Done");
        addPointButton.setToolTipText("Click on an edge to add a new point.");
        deletePointButton.setToolTipText("Click on a point to remove it.");
        clearButton.setToolTipText("Click to remove current changes.");
        doneButton.setToolTipText("Click to exit 'Detection Zone Mode'");
        cancelButton.setToolTipText("Click to exit 'Detection Zone Mode'");

        populateTable(ZoneNumber, selectedVideoDetectionDevice.GetPhaseNumbers(this.intersection));
        repaint();
    }

    // Draws an individual point as white circle with black outline onto a Graphics2D object
    private void drawPoint(int x, int y, Graphics2D g) {
        drawPoint(x, y, g, PointType.Both);
    }

    private void drawPoint(int x, int y, Graphics2D baseGraphics, PointType type) {
        int shadowOffset = 0;
        float shadowRadius = 2.8f;
        float pointRadius = 2f;

        // The border and fill colors are set at the beginning of the program.
        Graphics2D g = (Graphics2D) baseGraphics.create();

        try {
            Ellipse2D.Double ellipse = new Ellipse2D.Double();

            // Semi-transparent shadow behind the point
            if (type != PointType.PointOnly) {
                // SRC_ATOP at 30% only tints pixels that are already drawn, so the shadow darkens
                // the image beneath without adding its own coverage.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, .3f));

                g.setColor(shadowColor);
                // setFrameFromCenter takes a corner offset by the radius, so the shadow is 5.6 px
                // across and the point 4 px across. With shadowOffset 0 the shadow forms a 0.8 px
                // ring around the point rather than a dropped shadow.
                ellipse.setFrameFromCenter(x + shadowOffset, y + shadowOffset, x + shadowOffset + shadowRadius, y + shadowOffset + shadowRadius);
                g.fill(ellipse);
            }

            if (type != PointType.ShadowOnly) {
                // Src replaces the destination pixels outright, so the point is drawn fully opaque
                // even over a translucent polygon fill.
                g.setComposite(AlphaComposite.Src);
                g.setColor(lineColor);
                ellipse.setFrameFromCenter(x, y, x + pointRadius, y + pointRadius);
                g.fill(ellipse);
            }
        } finally {
            g.dispose();
        }
    }

    /**
     * Returns 1..number, for example 3 gives {1, 2, 3}. Numbering starts at 1 because the table
     * fillers skip entries equal to 0. A count of 0 gives an empty array and a negative count
     * throws.
     */
    private int[] getIncrementingArray(int number) {
        int[] newArray = new int[number];
        for (int i = 0; i < number; i++) {
            newArray[i] = i + 1;
        }

        return newArray;
    }

    private void fogZoneEvents() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (selectedVideoDetectionDevice == null) {
            return;
        }
        labelStatusBar.setText("Select a zone from the list for editing, or click Add.");
        zoneTypeSelectedCommonActions();
        // Fog zones are numbered by position, 1 to the size of FogZonePolys, not by any stored id.
        ZoneNumber = getIncrementingArray(selectedVideoDetectionDevice.FogZonePolys.size());
        // SetZoneType must run before populateTableFogZones, which returns without filling the
        // table unless the current type is FOG.
        SetZoneType(ZoneType.FOG);
        setModeToggleButtons(ZoneType.FOG, true);
        addButton.setVisible(true);
        editButton.setVisible(true);
        removeButton.setVisible(true);
        addButton.setEnabled(true);
        detectionZoneButton.setEnabled(false);
        segmentLineButton.setEnabled(false);
        setPresenceButton.setEnabled(false);
        fogZoneButton.setEnabled(false);
        ignoreZoneButton.setEnabled(false);
        doneButton.setVisible(true);
        doneButton.setText("Done");
        addPointButton.setToolTipText("Click on an edge to add a new point.");
        deletePointButton.setToolTipText("Click on a point to remove it.");
        populateTableFogZones(ZoneNumber);
        repaint();
    }

    private void ignoreZoneEvents() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (selectedVideoDetectionDevice == null) {
            return;
        }

        VideoStreamInfo selectedVideoStream = getSelectedVideoStream();
        // Only these two camera type strings are accepted. Any other type shows the message and
        // returns before the common actions run, so the current mode and table stay as they were.
        if (!selectedVideoStream.getCameraType().equals("FLIR Thermal") && !selectedVideoStream.getCameraType().equals("Axis Thermal")) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Ignore zones are only valid on thermal cameras.");
            return;
        }

        labelStatusBar.setText("Select an ignore zone from the list for editing, or click Add.");
        zoneTypeSelectedCommonActions();
        ZoneNumber = getIncrementingArray(selectedVideoDetectionDevice.IgnoreZonePolys.size());

        // Must come before populateTableIgnoreZones, which fills nothing unless the current type
        // is IGNORE.
        SetZoneType(ZoneType.IGNORE);
        setModeToggleButtons(ZoneType.IGNORE, true);

        addButton.setVisible(true);
        editButton.setVisible(true);
        removeButton.setVisible(true);
        addButton.setEnabled(true);

        detectionZoneButton.setEnabled(false);
        segmentLineButton.setEnabled(false);
        setPresenceButton.setEnabled(false);
        fogZoneButton.setEnabled(false);
        ignoreZoneButton.setEnabled(false);
        doneButton.setVisible(true);
        doneButton.setText("Done");
        addPointButton.setToolTipText("Click on an edge to add a new point.");
        deletePointButton.setToolTipText("Click on a point to remove it.");

        populateTableIgnoreZones(ZoneNumber);
        repaint();
    }

    /**
     * Selects only the button matching currentType. With disableOthers, only that button stays
     * enabled, so NONE with true would disable all five. Without it, all five are enabled.
     */
    private void setModeToggleButtons(ZoneType currentType, boolean disableOthers) {
        detectionZoneButton.setSelected(currentType == ZoneType.DETECTION);
        segmentLineButton.setSelected(currentType == ZoneType.SEGMENT);
        setPresenceButton.setSelected(currentType == ZoneType.PRESENCE);
        fogZoneButton.setSelected(currentType == ZoneType.FOG);
        ignoreZoneButton.setSelected(currentType == ZoneType.IGNORE);

        if (disableOthers) {
            detectionZoneButton.setEnabled(currentType == ZoneType.DETECTION);
            segmentLineButton.setEnabled(currentType == ZoneType.SEGMENT);
            setPresenceButton.setEnabled(currentType == ZoneType.PRESENCE);
            fogZoneButton.setEnabled(currentType == ZoneType.FOG);
            ignoreZoneButton.setEnabled(currentType == ZoneType.IGNORE);
        } else {
            detectionZoneButton.setEnabled(true);
            segmentLineButton.setEnabled(true);
            setPresenceButton.setEnabled(true);
            fogZoneButton.setEnabled(true);
            ignoreZoneButton.setEnabled(true);
        }
    }

    /**
     * Resets to SELECT mode, clears the table and deselects any zone (index -1). Callers that need
     * another edit mode must set it after this call.
     */
    private void zoneTypeSelectedCommonActions(){
        SetEditMode(EditMode.SELECT);
        removeOldRows();
        SetSelectedDCZoneIndex(-1);
        resetBeingDrawnVariables();
        doneButton.setEnabled(true);
        editButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    private void segmentLineEvents() {
        VideoDetectionDevice device = getSelectedVideoDetectionDevice();
        if (device == null) {
            return;
        }

        labelStatusBar.setText("Click within the image to add lines dividing the detection zones into car-length segments.");

        zoneTypeSelectedCommonActions();
        SetZoneType(ZoneType.SEGMENT);
        setModeToggleButtons(ZoneType.SEGMENT, true);
        // Set after zoneTypeSelectedCommonActions, which resets the edit mode to SELECT. Segment
        // mode starts directly in ADD.
        SetEditMode(EditMode.ADD);
        //remove unnecessary buttons
        addButton.setVisible(false);
        editButton.setVisible(false);
        removeButton.setVisible(false);
        table.setEnabled(true);
        //add segment button
        addsegmentButton.setEnabled(false);
        addsegmentButton.setVisible(true);
        //edit segment button
        editsegmentButton.setEnabled(true);
        editsegmentButton.setVisible(true);
        // ok button
        okButton.setEnabled(false);
        okButton.setVisible(false);
        // clear button
        clearButton.setEnabled(true);
        clearButton.setVisible(true);
        //done button
        doneButton.setActionCommand("OK");
        doneButton.setText("Done");
        doneButton.setVisible(true);
        //addPoint button
        addPointButton.setVisible(false);
        deletePointButton.setEnabled(true);
        deletePointButton.setVisible(true);
        //disable the mode button
        detectionZoneButton.setEnabled(false);
        fogZoneButton.setEnabled(false);
        ignoreZoneButton.setEnabled(false);
        setPresenceButton.setEnabled(false);
        segmentLineButton.setEnabled(false);
        addsegmentButton.setToolTipText("Click within the image to add lines dividing the detection zones into car-length segments.");
        editsegmentButton.setToolTipText("Drag a point to move the segment line.");
        deletePointButton.setToolTipText("Click on segment line to remove.");
        clearButton.setToolTipText("Click to remove all segment lines.");
        doneButton.setToolTipText("Click to exit 'Segment Line Mode'");
        repaint();
    }

    private void setPresenceEvents() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (selectedVideoDetectionDevice == null) {
            return;
        }

        labelStatusBar.setText("Click within detection zones to select segments that trigger a call.");

        zoneTypeSelectedCommonActions();
        SetZoneType(ZoneType.PRESENCE);
        setModeToggleButtons(ZoneType.PRESENCE, true);
        //clear button
        clearButton.setVisible(true);
        clearButton.setEnabled(true);
        clearButton.setAlignmentX(0.5f);
        //done button
        doneButton.setAlignmentX(1);
        doneButton.setVisible(true);
        doneButton.setEnabled(true);
        doneButton.setText("Done");
        //ok button
        okButton.setVisible(false);
        //add point button
        addPointButton.setVisible(false);
        deletePointButton.setVisible(false);
        //disables mode toggle buttons
        detectionZoneButton.setEnabled(false);
        fogZoneButton.setEnabled(false);
        ignoreZoneButton.setEnabled(false);
        segmentLineButton.setEnabled(false);
        setPresenceButton.setEnabled(false);
        selectedVideoDetectionDevice.SortSegmentLines(); //Ensures list of segmentlines is sorted before we number.
        clearButton.setToolTipText("Click to remove all Presence Points.");
        doneButton.setToolTipText("Click to exit 'resence Points Mode'");
        repaint();
    }

    private void setInitialParameterValues() {
        // A default-constructed device supplies the starting values, so the fields show that
        // class's defaults and not those of any selected device.
        VideoDetectionDevice defaultDevice = new VideoDetectionDevice();

        IgnoreEarlyFogModeTextField.setText(Integer.toString(defaultDevice.IgnoreEarlyFogMode));
        machineTextField.setText(defaultDevice.Machine);
        minutesAfterSunsetTextField.setText(Integer.toString(defaultDevice.MinutesAfterSunset));
        minutesBeforeSunriseTextField.setText(Integer.toString(defaultDevice.MinutesBeforeSunrise));
        nmrcfldDistance.setText(Integer.toString(defaultDevice.getDistance()));
        nmrcfldLength.setText(Integer.toString(defaultDevice.getLength()));
    }

    /**
     * Does nothing unless the ignore-zone mode is already set. Entries equal to 0 are skipped, so
     * the row count can be less than the array length.
     */
    private void populateTableIgnoreZones(int[] zoneNumber) {
        if (this.currentZoneType != ZoneType.IGNORE){
            return;
        }

        int i;

        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        removeOldRows.setRowCount(0);

        for (i = 0; i < zoneNumber.length; i++) {
            if (zoneNumber[i] != 0) {
                Object[] rowData = new Object[2];
                rowData[0] = zoneNumber[i];
                rowData[1] = "ignore_zone";

                //Table is redrawn everytime we add a new zone
                DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
                tableModel.addRow(rowData);
            }//end if
        }//end for i
    }

    /**
     * Does nothing unless the fog-zone mode is already set. Zero entries are skipped as unused
     * slots.
     */
    private void populateTableFogZones(int[] zoneNumber) {
        if (this.currentZoneType != ZoneType.FOG){
            return;
        }

        int i;

        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        removeOldRows.setRowCount(0);

        for (i = 0; i < zoneNumber.length; i++) {
            if (zoneNumber[i] != 0) {
                Object[] rowData = new Object[2];
                rowData[0] = zoneNumber[i];
                rowData[1] = "fog_zone";

                //Table is redrawn everytime we add a new zone
                DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
                tableModel.addRow(rowData);
            }//end if
        }//end for i
    }

    /**
     * phaseNumbers must be at least as long as zoneNumber, since it is indexed by the same
     * position. A null array is replaced by zeros, so every zone then shows phase 0. A negative
     * phase shows as "unassigned".
     */
    private void populateTable(int[] zoneNumber, int[] phaseNumbers) {
        int i;

        int[] tempPhaseNumbers;

        if (!(phaseNumbers == null)) {
            tempPhaseNumbers = phaseNumbers;
        } else {
            tempPhaseNumbers = new int[zoneNumber.length];
        }

        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        removeOldRows.setRowCount(0);

        for (i = 0; i < zoneNumber.length; i++) {
            // A zone number of 0 marks an empty slot and produces no row. The default ten-slot
            // ZoneNumber array therefore shows nothing.
            if (zoneNumber[i] != 0) {
                Object[] rowData = new Object[2];
                rowData[0] = zoneNumber[i];
                rowData[1] = tempPhaseNumbers[i];
                if (tempPhaseNumbers[i] < 0) {
                    rowData[1] = "unassigned";
                }//end if

                //Table is redrawn everytime we add a new zone
                DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
                tableModel.addRow(rowData);
            }//end if
        }//end for i
    }
}
