package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.components.IntersectionDiagram;
import com.belletro.configapplet.components.PhaseAssignmentControl;
import com.belletro.configapplet.components.radar.RadarDetectorsPanel;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.DetectorReference;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.RadarDetectionDevice;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Applet that edits an IntersectionConfiguration. It shows either a camera view for drawing zones
 * or an intersection diagram tied to the phase assignment tree.
 */
public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener,
        HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {
    private IntersectionConfiguration intersection = new IntersectionConfiguration();
    private int[] ZoneNumber = new int[10];
    private ZoneType currentZoneType = ZoneType.NONE;
    private EditMode currentEditMode = EditMode.SELECT;
    private AutoScaleBackgroundPanel cameraView;
    private JLabel directionLabel;
    private JButton editButton;
    private JToggleButton detectionZoneButton;
    private JToggleButton fogZoneButton;
    private JComboBox directionComboBox;
    private JTable table;
    JCheckBox isEdgeCheckBox;
    private JTable loopTable;
    private JComboBox cameraComboBox;
    private JTabbedPane selectedDirectionComponent;
    private IntersectionDiagram intersectionDiagram;
    private PhaseAssignmentControl phaseAssignmentControl;
    private JButton btnAddCamera;
    private RadarDetectorsPanel radarDetectorsPanel;
    private final Map<String, Image> ImageCache = new HashMap<>();
    private final Map<String, Image> FallbackImageCache = new HashMap<>();
    /**
     * Stays false until data is loaded. Several handlers return early while it is false.
     */
    private boolean DataInitialized = false;
    private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");

    enum ZoneType {
        NONE,
        PRESENCE,
        SEGMENT,
        DETECTION,
        IGNORE,
        FOG
    }

    enum EditMode {
        SELECT,
        ADD,
        EDIT
    }

    private JComponent getImagePaneContents() {
        // In the reduced UI the camera view is rebuilt on every call, each time with new
        // listeners. In the full UI it is built once and an intersection diagram is returned
        // instead.
        if (cameraView == null || !getShowAllUI()) {
            cameraView = new AutoScaleBackgroundPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    Configure.this.paintImageOverlay(g);
                }
            };
            cameraView.setMinimumSize(new Dimension(640, 480));
            cameraView.setPreferredSize(new Dimension(640, 480));
            cameraView.setBorder(null);
            cameraView.addMouseListener(this);
            cameraView.addMouseMotionListener(this);
            cameraView.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    super.mouseClicked(e);
                    // Clicks reach selection handling in select mode, when no zone type is active,
                    // or on any double click even while adding or editing.
                    if (Configure.this.currentEditMode == EditMode.SELECT
                            || Configure.this.currentZoneType == ZoneType.NONE || e.getClickCount() > 1) {
                        Configure.this.selectModeFromClick(e);
                    }
                }
            });
        }
        JComponent contents;
        if (!getShowAllUI()) {
            contents = cameraView;
            cameraView.setVisible(true);
            cameraView.revalidate();
        } else {
            // A new diagram is created on each call in the full UI, replacing the field that the
            // tree listeners repaint.
            intersectionDiagram = new IntersectionDiagram();
            intersectionDiagram.drawIntersection(intersection);
            intersectionDiagram.setMinimumSize(new Dimension(640, 480));
            intersectionDiagram.setPreferredSize(new Dimension(640, 480));
            intersectionDiagram.addPropertyChangeListener("itemClicked", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    Configure.this.selectNodeInTree(evt.getNewValue());
                }
            });
            contents = intersectionDiagram;
        }
        return contents;
    }

    private void startDetectorEditAction(DirectionConfiguration direction, DetectorReference reference, Boolean rename) {
        AbstractDetectionDevice device = direction.getDeviceByName(reference.getName());
        if (device instanceof VideoDetectionDevice) {
            try {
                VideoDetectionDevice video_device = (VideoDetectionDevice) device;
                String zone_str = reference.getSubdetector();
                int zone_number = Integer.parseInt(zone_str);
                int zone_index = -1;
                int selected_index = -1;
                // There is no break, so if several zones share the number, the last match wins.
                // The index is the zone's position in getDetectionZones(), and it is used as the
                // table row to select.
                for (DetectionZone zone : video_device.getDetectionZones()) {
                    selected_index++;
                    if (zone.ZoneNumber == zone_number) {
                        zone_index = selected_index;
                    }
                }
                // The order matters. Direction, Camera tab (index 0), camera, zone mode and row
                // are set first. The edit click is queued so it runs after the events those steps
                // queue.
                if (zone_index >= 0) {
                    directionComboBox.setSelectedItem(direction);
                    selectedDirectionComponent.setSelectedIndex(0);
                    cameraComboBox.setSelectedItem(intersection.findCameraInfo(reference.getName()));
                    detectionZoneButton.doClick();
                    table.getSelectionModel().setSelectionInterval(zone_index, zone_index);
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Configure.this.editButton.doClick();
                        }
                    });
                }
            } catch (Exception e) {}
        } else if (device instanceof LoopDetectionDevice) {
            LoopDetectionDevice loop_device = (LoopDetectionDevice) device;
            showEditLoopDetectorDialog(direction, loop_device, rename);
        } else if (device instanceof CyclopsDetectionDevice) {
            CyclopsDetectionDevice cyclops_device = (CyclopsDetectionDevice) device;
            showEditCyclopsDetectorDialog(direction, cyclops_device, rename);
        } else if (device instanceof RadarDetectionDevice) {
            RadarDetectionDevice radarDetectionDevice = (RadarDetectionDevice) device;
            // The radar panel is pointed at the direction selected in the phase tree, not at the
            // direction argument.
            radarDetectorsPanel.setConfiguration(phaseAssignmentControl.getSelectedDirection());
            radarDetectorsPanel.editDevice(radarDetectionDevice, false);
        }
    }

    private void startPanamorphicAddAction() {
        VideoStreamInfo vsi = intersection.addPanamorphicCamera();
        // The config is reloaded so the new camera is present before it is selected. Focus moves
        // to its property sheet only after this event completes.
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.setSelectedItem(vsi);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Configure.this.phaseAssignmentControl.requestFocusInWindow();
                Configure.this.phaseAssignmentControl.focusPropertySheetPanel();
            }
        });
    }

    private void startContextCameraAddAction() {
        VideoStreamInfo vsi = intersection.addContextCamera();
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.setSelectedItem(vsi);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Configure.this.phaseAssignmentControl.requestFocusInWindow();
                Configure.this.phaseAssignmentControl.focusPropertySheetPanel();
            }
        });
    }

    private void startMultiViewCameraAddAction() {
        VideoStreamInfo vsi = intersection.addMultiViewCamera();
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.setSelectedItem(vsi);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Configure.this.phaseAssignmentControl.requestFocusInWindow();
                Configure.this.phaseAssignmentControl.focusPropertySheetPanel();
            }
        });
    }

    private void addDetectorReference(AbstractDetectionDevice device) {
        if (device != null) {
            DetectorReference newDeviceReference = new DetectorReference(device);
            // The reference goes into whichever subphase is selected in the tree.
            phaseAssignmentControl.getSelectedSubphase().detectors.add(newDeviceReference);
            // The config is reloaded before setSelectedItem so the control includes the new
            // reference when it is selected. A null device adds nothing.
            phaseAssignmentControl.setConfig(intersection);
            phaseAssignmentControl.setSelectedItem(newDeviceReference);
        }
    }

    private PhaseAssignmentControl getPhaseAssignmentControl() {
        // Each call creates a new control and replaces the field, so listeners registered on an
        // earlier instance no longer reach it.
        phaseAssignmentControl = new PhaseAssignmentControl();
        phaseAssignmentControl.setMaximumLaneNumber(99);
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if ("CreateCamera".equals(e.getActionCommand())) {
                    Configure.this.directionComboBox.setSelectedItem(Configure.this.phaseAssignmentControl.getSelectedDirection());
                    Configure.this.refreshInterfaceMode();
                    Configure.this.selectedDirectionComponent.setSelectedIndex(0);
                    Configure.this.btnAddCamera.doClick();
                } else if ("CreateLoop".equals(e.getActionCommand())) {
                    // Creating a loop, Cyclops device or radar is queued to run after the current
                    // action event finishes.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            LoopDetectionDevice newLoop = Configure.this.createNewLoopForDirection(Configure.this.phaseAssignmentControl.getSelectedDirection());
                            Configure.this.addDetectorReference(newLoop);
                        }
                    });
                } else if ("CreateCyclopsDevice".equals(e.getActionCommand())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            CyclopsDetectionDevice newCyclopsDev = Configure.this.createNewCyclopsDeviceForDirection(Configure.this.phaseAssignmentControl.getSelectedDirection());
                            Configure.this.addDetectorReference(newCyclopsDev);
                        }
                    });
                } else if ("CreateRadar".equals(e.getActionCommand())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            Configure.this.radarDetectorsPanel.setConfiguration(Configure.this.phaseAssignmentControl.getSelectedDirection());
                            // The radar is added before the lane check. When the check fails, it
                            // is removed from the selected direction again, so a rejected radar
                            // does not stay in the configuration.
                            AbstractDetectionDevice device = Configure.this.radarDetectorsPanel.addAction();
                            if (Configure.this.phaseAssignmentControl.checkRadarDetectorForLaneExist()) {
                                JOptionPane.showMessageDialog(Configure.this.table.getRootPane(),
                                        "Only one radar detector can be added to a lane");
                                Configure.this.phaseAssignmentControl.getSelectedDirection().removeDevice(device);
                            } else {
                                Configure.this.addDetectorReference(device);
                            }
                        }
                    });
                } else if ("EditDetectorDevice".equals(e.getActionCommand())) {
                    DetectorReference detector = Configure.this.phaseAssignmentControl.getSelectedDetectorReference();
                    DirectionConfiguration direction = Configure.this.phaseAssignmentControl.getSelectedDirection();
                    Configure.this.startDetectorEditAction(direction, detector, false);
                    Configure.this.intersectionDiagram.revalidate();
                    Configure.this.intersectionDiagram.repaint();
                } else if ("CreatePanamorphic".equals(e.getActionCommand())) {
                    Configure.this.startPanamorphicAddAction();
                } else if ("CreateContextCamera".equals(e.getActionCommand())) {
                    Configure.this.startContextCameraAddAction();
                } else if ("CreateMultiViewCamera".equals(e.getActionCommand())) {
                    Configure.this.startMultiViewCameraAddAction();
                }
            }
        });
        phaseAssignmentControl.addPropertyChangeListener("treeChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Configure.this.intersectionDiagram.revalidate();
                Configure.this.intersectionDiagram.repaint();
            }
        });
        phaseAssignmentControl.addPropertyChangeListener("treeSelection", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object selectedItem = evt.getNewValue();
                // Highlights are rebuilt from scratch. A phase lights every detector in all its
                // subphases, a subphase lights its own, a single reference lights itself, and any
                // other selection leaves nothing highlighted.
                Configure.this.intersectionDiagram.clearSelections();
                if (selectedItem instanceof PhaseInfo) {
                    PhaseInfo phase = (PhaseInfo) selectedItem;
                    for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
                        for (DetectorReference reference : subphase.detectors) {
                            Configure.this.intersectionDiagram.selectDetector(reference);
                        }
                    }
                } else if (selectedItem instanceof PhaseInfo.SubPhaseInfo) {
                    PhaseInfo.SubPhaseInfo subphase = (PhaseInfo.SubPhaseInfo) selectedItem;
                    for (DetectorReference reference : subphase.detectors) {
                        Configure.this.intersectionDiagram.selectDetector(reference);
                    }
                } else if (selectedItem instanceof DetectorReference) {
                    Configure.this.intersectionDiagram.selectDetector((DetectorReference) selectedItem);
                }
            }
        });
        return phaseAssignmentControl;
    }

    private JTabbedPane getSelectedDirectionComponent() {
        if (selectedDirectionComponent == null) {
            // The arguments are TOP placement and scroll tab layout. Tab indices are fixed by the
            // add order below: 0 Camera, 1 External Detectors, 2 Radar Detectors, 3 Cyclops
            // Detectors. The change listener and startDetectorEditAction depend on these numbers.
            selectedDirectionComponent = new JTabbedPane(1, 1);
            selectedDirectionComponent.setBackground(SystemColor.control);
            selectedDirectionComponent.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Adding the first tab fires a change event. This guard keeps construction
                    // from cancelling edits or touching loop and Cyclops buttons before data is
                    // loaded.
                    if (Configure.this.DataInitialized) {
                        Configure.this.cancelAllEditOperations(true);
                        if (((JTabbedPane) e.getSource()).getSelectedIndex() == 1) {
                            Configure.this.enableDisableLoopEditButtons();
                        }
                        if (((JTabbedPane) e.getSource()).getSelectedIndex() == 3) {
                            Configure.this.enableDisableCyclopsDeviceEditButtons();
                        }
                    }
                }
            });
            selectedDirectionComponent.add("Camera", getCameraRightPanel());
            selectedDirectionComponent.add("External Detectors", getLoopsRightPanel());
            radarDetectorsPanel = new RadarDetectorsPanel();
            selectedDirectionComponent.add("Radar Detectors", radarDetectorsPanel);
            selectedDirectionComponent.add("Cyclops Detectors", getCyclopsRightPanel());
        }
        return selectedDirectionComponent;
    }

    private void getCameraDirectionCombo() {
        directionComboBox = new JComboBox<>();
        directionComboBox.addVetoableChangeListener(new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent evt) {
                // This never throws PropertyVetoException, so it never blocks the change. It only
                // commits pending edits first.
                Configure.this.completeAllEditOperations();
            }
        });
        directionComboBox.setBorder(UIManager.getBorder("ComboBox.border"));
        // directionLabel must already exist, or this throws.
        directionLabel.setLabelFor(directionComboBox);
        directionComboBox.setActionCommand("_DirectionBox");
        directionComboBox.addActionListener(this);
    }

    private JComponent getImagePane() {
        JPanel borderPanel = new JPanel();
        borderPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        borderPanel.setLayout(new BorderLayout(0, 0));
        borderPanel.add(getImagePaneContents(), "Center");
        return borderPanel;
    }

    private void ImageMouseClickHandler(MouseEvent e) {
        // Clicks are ignored until the configuration has been loaded.
        if (!DataInitialized) {
            return;
        }
        if (e.getSource().equals(cameraView)) {
            boolean suppressPaint = false;
            int x = e.getX();
            int y = e.getY();
            // Coordinates are clamped into the panel so a click or release past the edge lands on
            // the border pixel. For example, with width 640, x = 700 becomes 639 and x = -5
            // becomes 0.
            if (x < 0) {
                x = 0;
            }
            if (x >= cameraView.getWidth()) {
                x = cameraView.getWidth() - 1;
            }
            if (y < 0) {
                y = 0;
            }
            if (y >= cameraView.getHeight()) {
                y = cameraView.getHeight() - 1;
            }
            switch (currentZoneType) {
                case NONE:
                    break;
                case PRESENCE:
                    suppressPaint = CasePresenceClickHandler(x, y);
                    break;
                case SEGMENT:
                    suppressPaint = CaseSegmentClickHandler(x, y);
                    break;
                case DETECTION:
                case FOG:
                case IGNORE:
                    // These zone types get the raw event, so they do not see the clamped x and y.
                    suppressPaint = CaseDetectionFogIgnoreClickHandler(e);
                    break;
                default:
                    System.out.println("ImageMouseClickHandler: unknown zone type " + currentZoneType);
                    break;
            }
            // A handler returns true when it has already repainted, or wants no repaint.
            if (!suppressPaint) {
                repaint();
            }
        }
    }

    private VideoStreamInfo getSelectedVideoStream() {
        return (VideoStreamInfo) cameraComboBox.getSelectedItem();
    }

    private void cameraComboBoxChangeHandler() {
        if (!DataInitialized) {
            return;
        }
        if (cameraComboBox.getItemCount() == 0) {
            return;
        }
        VideoStreamInfo selectedItem = (VideoStreamInfo) cameraComboBox.getSelectedItem();
        // The old camera's image is cleared first so it is never shown under the new camera's name
        // while the new image loads.
        cameraView.setImage(null);
        cameraView.setImageStatus("");
        cameraView.repaint();
        // With no camera selected, zone state, buttons and rows are reset and edge editing is
        // disabled.
        if (selectedItem == null) {
            removeOldRows();
            SetSelectedDCZoneIndex(-1);
            SetZoneType(ZoneType.NONE);
            initialButtonStates();
            repaint();
            isEdgeCheckBox.setEnabled(false);
            fogZoneButton.setText("Fog Zone");
            return;
        }
        String camType = selectedItem.getCameraType();
        // Only these two thermal types relabel the fog button. Every other type, and a null
        // selection, get "Fog Zone".
        if (!camType.equals("FLIR Thermal") && !camType.equals("Axis Thermal")) {
            fogZoneButton.setText("Fog Zone");
        } else {
            fogZoneButton.setText("Stabilization Zone");
        }
        setCameraNameAndOtherValues();
        try {
            String friendlyName = selectedItem.getFriendlyName();
            System.out.println("Loading image for " + friendlyName);
            GrabButtonHandler(null, "Grab Image");
        } catch (Exception exp) {
            cameraView.setImageStatus("Unable to load image from CameraIO or camera.");
            cameraView.repaint();
            logger.WriteToLog(exp.getStackTrace());
            exp.printStackTrace();
        }
        removeOldRows();
        SetSelectedDCZoneIndex(-1);
        SetZoneType(ZoneType.NONE);
        initialButtonStates();
        // Edge editing is allowed only when the primary cache holds an entry for this camera. A
        // fallback image alone does not enable it.
        isEdgeCheckBox.setEnabled(ImageCache.containsKey(selectedItem.getFriendlyName()));
        repaint();
    }

    /**
     * Lookup order is the primary image cache, then the fallback cache, then a background fetch.
     * Both caches are keyed by friendly name.
     */
    private void showCachedOrFallbackImage(VideoStreamInfo videoStream, String imageURL) {
        String friendlyName = videoStream.getFriendlyName();
        if (ImageCache.get(friendlyName) != null) {
            cameraView.setImage(ImageCache.get(friendlyName));
            cameraView.setImageStatus("");
            cameraView.repaint();
        } else if (FallbackImageCache.get(friendlyName) != null) {
            cameraView.setImage(FallbackImageCache.get(friendlyName));
            // Fallback images come from a different source, so zone coordinates drawn on them may
            // not line up.
            cameraView.setImageStatus("Image not from CameraIO, coordinates may not match.");
            cameraView.repaint();
        } else {
            SwingWorker<Image, Void> worker = new SwingWorker<Image, Void>() {
                @Override
                protected Image doInBackground() throws Exception {
                    URL url = null;
                    Image image = null;
                    // This line is outside the try, so a malformed stream URL ends the worker with
                    // an exception that done() discards. An IOException inside the try only yields
                    // a null image.
                    url = new URL(videoStream.getURL());
                    try {
                        // Only when the page URL carries o=254 is the image read from a rewritten
                        // copy of it, with 254 changed to 253 and "&ip=" plus the stream URL's
                        // host appended. Otherwise the stream URL itself is read and imageURL is
                        // ignored.
                        if (imageURL.contains("o=254")) {
                            url = new URL(imageURL.replace("o=254", "o=253").concat("&ip=")
                                    .concat(new URL(videoStream.getURL()).getHost()));
                        }
                        image = ImageIO.read(url);
                    } catch (MalformedURLException e3) {
                        image = null;
                    } catch (IOException e1) {
                        image = null;
                    }
                    if (image != null) {
                        System.out.println("cached image from url " + url);
                    }
                    return image;
                }

                @Override
                protected void done() {
                    super.done();
                    Image image;
                    try {
                        image = get();
                    } catch (InterruptedException e) {
                        return;
                    } catch (ExecutionException e) {
                        return;
                    }
                    // A CameraIO image may have been cached while this worker ran. In that case
                    // the fallback is dropped so it cannot replace the better image. A null result
                    // is still stored, but get() then returns null, so the next call fetches
                    // again.
                    if (!Configure.this.ImageCache.containsKey(friendlyName)
                            || Configure.this.ImageCache.get(friendlyName) == null) {
                        Configure.this.FallbackImageCache.put(friendlyName, image);
                        Configure.this.cameraView.setImage(image);
                        Configure.this.cameraView.setImageStatus("Image not from CameraIO, coordinates may not match.");
                        Configure.this.cameraView.repaint();
                    }
                }
            };
            worker.execute();
        }
    }

    private void populateLoopTable() {
        // With no direction selected, the table keeps its previous rows.
        if (getSelectedDirection() == null) {
            return;
        }
        ArrayList<AbstractDetectionDevice> detectionDevices = getSelectedDirection().DetectionDevices;
        DefaultTableModel loopTableModel = (DefaultTableModel) loopTable.getModel();
        loopTableModel.setRowCount(0);
        List<Object[]> loopRows = new ArrayList<>();
        for (AbstractDetectionDevice device : detectionDevices) {
            if (device instanceof LoopDetectionDevice) {
                LoopDetectionDevice loopDevice = (LoopDetectionDevice) device;
                // The fourth column holds the device object itself, alongside name, distance and
                // length.
                loopRows.add(new Object[]{loopDevice.getFriendlyName(), Integer.valueOf(loopDevice.getDistance()),
                        Integer.valueOf(loopDevice.getLength()), loopDevice});
            }
        }
        // Rows are sorted by friendly name using case-sensitive String order before insertion, so
        // "Loop10" sorts before "Loop2".
        Collections.sort(loopRows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] o1, Object[] o2) {
                return ((String) o1[0]).compareTo((String) o2[0]);
            }
        });
        for (Object[] row : loopRows) {
            loopTableModel.addRow(row);
        }
    }
}
