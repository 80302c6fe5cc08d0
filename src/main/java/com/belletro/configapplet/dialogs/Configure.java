package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.NewDetectionZoneInfo;
import com.belletro.configapplet.Validator;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.components.IntersectionDiagram;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.configapplet.components.PhaseAssignmentControl;
import com.belletro.configapplet.components.radar.RadarDetectorsPanel;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.VideoStreamInfo;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {
  // //////////////////////////////////////////////////
  // DEFINED CONSTANTS
  public enum AuthStatus {
    Configure, View, INVALID, WEB_DOWN, DB_DOWN
  }

  private final class DirectionListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      JLabel itemLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value == null) {
        itemLabel.setText("");
      } else {
        String movementName = null;
        if (value instanceof DirectionConfiguration) {
          movementName = ((DirectionConfiguration) value).getMovementName();
        } else {
          movementName = value.toString();
        }
        itemLabel.setText(movementName);
      }
      return itemLabel;
    }
  }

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

  private static final String CAMERA_NOT_FROM_INSYNC_WARNING = "Image not from CameraIO, coordinates may not match.";

  private static final String CAMERA_IMAGE_NOT_FOUND = "Unable to load image from CameraIO or camera.";

  private static final String EDIT_TEXT = "Edit";

  private static final String ADD_TEXT = "Add";

  private static final String OK_TEXT = "OK";

  private static final String DONE_LABEL = "Done";
  private static final String DRAG_A_POINT_TO_REDEFINE_STATUS_MSG = "Drag a point to redefine the zone.";
  private static final String EDGE_VIEW_ACTION = "Edge View";
  private static final String USE_DEFAULT_ACTION = "Use Default";
  private static final String EDIT_ZONE_ACTION = "EditZone";
  private static final String EDIT_SEGMENT_ACTION = "EditSegment";
  private static final String ADD_SEGMENT_ACTION = "AddSegment";
  private static final String OK_ACTION = "OK";
  private static final String UPDATE_INTERSECTION_ACTION = "Update Intersection";
  private static final String GRAB_IMAGE_ACTION = "Grab Image";
  private static final String CLEAR_ACTION = "Clear";
  private static final String CANCEL_ACTION = "Cancel";
  private static final String DONE_ACTION = "Done";
  private static final String DETECTION_ZONE_ACTION = "Detection Zone";
  private static final String SEGMENT_LINE_ACTION = "Segment Line";
  private static final String SET_PRESENCE_ACTION = "Set Presence";
  private static final String FOG_ZONE_ACTION = "Fog Zone";
  private static final String STAB_ZONE_ACTION = "Stabilization Zone";
  private static final String DELETE_POINT_ACTION = "Delete Point";
  private static final String ADD_POINT_ACTION = "Add Point";
  private static final String IGNORE_ZONE_ACTION = "Ignore Zone";
  private static final String REMOVE_ACTION = "Remove";
  private static final String ADD_ACTION = "Add";
  private static final String DIRECTION_BOX_ACTION = "_DirectionBox";
  private static final String REMOVE_SEGMENT_STATUS = "Click on segment line to remove.";
  private static final String REMOVE_POINT_STATUS = "Click on a point to remove it.";

  private static final String INPUT_ERROR_HEADER = "Input Error";

  private static final int LOOPTABLE_REFERENCE_COLUMN = 3;
  private static final int CYCLOPSTABLE_REFERENCE_COLUMN = 3;

  private static final int DEFAULT_ORIGINAL_IMAGE_WIDTH = 320;

  private static final int DEFAULT_ORIGINAL_IMAGE_HEIGHT = 240;

  private static final int MAX_POINTS_IN_POLY = 20;

  public static final int MAX_NUM_LANES_PER_APPROACH = 99;

  public static final int MAX_SEGMENT_LINES_PER_ZONE = 19;

  public static final int MAX_DET_ZONES_PER_CAMERA = 11;

  public static final int MAX_FOG_ZONES_PER_CAMERA = 9;

  public static final int MAX_IGNORE_ZONES_PER_CAMERA = 9;

  private static String m_hostUrl = "http://localhost/";

  private static String m_altHostUrl = "https://localhost/";

  private static String m_hostIP = "127.0.0.1";

  private static String m_username_b64 = "";

  private static String m_password_b64 = "";

  private static AuthStatus m_authStatus = AuthStatus.INVALID;

  private final Color lineColor = Color.white;

  private final Color shadowColor = Color.black;

  private final int shadowXoffset = 0;

  private final int shadowYoffset = 0;

  private final float shadowOpacity = .3f;

  private final float shadowSizeFactor = 1.4f;

  private final float strokeWidth = 1.75f;

  private final float dotSize = 4;

  private static Updating m_updatingFrame = new Updating();

  private static JFrame m_mainJFrame;

  private static final boolean DEBUG_LOCAL_FILE = false;

  // //////////////////////////////////////////////////
  // DATA MEMBERS
  private IntersectionConfiguration intersection = new IntersectionConfiguration();

  private String m_intersectionXMLHash = "";

  public boolean DataDirty = false;

  private int[] ZoneNumber = new int[10];

  private NewDetectionZoneInfo EditedZoneInfo = new NewDetectionZoneInfo();

  private ZoneType currentZoneType = ZoneType.NONE;

  private EditMode currentEditMode = EditMode.SELECT;

  private boolean currentlyDragging = false;

  private int draggingPointNumber = -1;

  private Point neighborToDraggedPoint[] = new Point[2];

  private Point currentDraggedPoint = new Point(0, 0);

  private int dragDeltaX;

  private int dragDeltaY;

  private boolean isAddPoint = false;

  private boolean isDeletePoint = false;

  private String serverOutput = "";

  private AutoScaleBackgroundPanel cameraView;

  private JTextField intersectionTextField;

  private JLabel directionLabel;

  private JPanel jContentPane = null;

  private JNumericField IgnoreEarlyFogModeTextField;

  private JTextField machineTextField;

  private JNumericField minutesAfterSunsetTextField;

  private JNumericField minutesBeforeSunriseTextField;

  private JButton addButton;

  private JButton editButton;

  private JButton removeButton;

  private JToggleButton detectionZoneButton;

  private JToggleButton segmentLineButton;

  private JToggleButton setPresenceButton;

  private JToggleButton fogZoneButton;

  private JToggleButton ignoreZoneButton;

  private JComboBox directionComboBox;

  private JTable table;

  private JLabel labelStatusBar;

  private JTextField intersectionIdField;

  private JLabel intersectionIdLabel;

  private JPanel jHeaderPanel;

  private JComponent jImagePanel;

  private JButton doneButton;

  private JButton clearButton;

  private JButton cancelButton;

  private JButton addsegmentButton;

  private JButton editsegmentButton;

  private JButton okButton;

  private JButton updateButton;

  private JToggleButton addPointButton;

  private JToggleButton deletePointButton;

  private JButton grabImage;

  JCheckBox isEdgeCheckBox;

  private int selectedZoneIndex = -1;

  private int selectedZoneNumber = -1;

  private ArrayList<Point> coordPointBeingDrawn = new ArrayList<>();

  private int userEnteredPhaseNumber;

  private Color selectedColor = Color.black;

  private String HeldErrorMessage = "";

  private final Map<String, Image> ImageCache = new HashMap<>();

  private final Map<String, Image> FallbackImageCache = new HashMap<>();

  private boolean DataInitialized = false;

  private boolean isEdge = false;

  private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");

  private JTable loopTable;

  private JButton btnAddCyclopsDevice;

  private JButton btnEditCyclopsDevice;

  private JButton btnRemoveCyclopsDevice;

  private JTable cyclopsTable;

  private JComboBox cameraComboBox;

  private DirectionListCellRenderer directionRenderer = new DirectionListCellRenderer();

  private JButton btnAddLoop;

  private JButton btnEditLoop;

  private JButton btnRemoveLoop;

  private JPanel rightPanel;

  private JTabbedPane selectedDirectionComponent;

  private IntersectionDiagram intersectionDiagram;

  private PhaseAssignmentControl phaseAssignmentControl;

  private JButton btnAddCamera;

  private JButton btnRemoveCamera;

  private JNumericField nmrcfldDistance;

  private JNumericField nmrcfldLength;

  private JButton btnEditCamera;

  private JPanel parameterPane;

  private RadarDetectorsPanel radarDetectorsPanel;

  private static final String CRLF = "\r\n";

  /*****************************************************************************/
  public void loadVideoDeviceNamesAndDirections() {
    directionComboBox.removeAllItems();
    directionComboBox.addItem("All");

    for (DirectionConfiguration direction : intersection.getDirectionInfos()) {
      if (direction != null) {
        directionComboBox.addItem(direction);
        directionComboBox.setRenderer(directionRenderer);
      }
    }

    // Set default selection.
    if (directionComboBox.getItemCount() > 0) {
      directionComboBox.setSelectedIndex(0);
    }

    flushImageCache();

    populateCameraComboBoxForSelectedDirection();
  }

  private void flushImageCache() {
    ImageCache.clear();
    FallbackImageCache.clear();
  }

  private void populateCameraComboBoxForSelectedDirection() {
    clearCameraParameters();

    // When the number of combo box items is zero, certain toolbar buttons need to
    // be inactivated:
    int directionSelectedIndex = directionComboBox.getSelectedIndex();

    cameraComboBox.removeAllItems();

    for (int i = 0; i < intersection.getCameraInfo().size(); i++) {
      VideoStreamInfo vsi = (VideoStreamInfo) intersection.getCameraInfo().get(i);
      if (!vsi.isVideoServer() && !vsi.isContextCamera()) {
        if (directionComboBox.getSelectedItem() instanceof DirectionConfiguration) {
          DirectionConfiguration direction = (DirectionConfiguration) directionComboBox.getSelectedItem();
          if ((directionSelectedIndex >= 0) && vsi.getFriendlyName().startsWith(direction.getMovementName())) {
            cameraComboBox.addItem(vsi);
          }
        }
      }

    }
    isEdgeCheckBox.setEnabled(false);

    if (cameraComboBox.getItemCount() == 0) {
      cameraComboBox.setVisible(false);
      cameraComboBox.addItem(null);
      btnRemoveCamera.setEnabled(false);
      btnEditCamera.setEnabled(false);
      grabImage.setEnabled(false);
    } else {
      cameraComboBox.setVisible(true);
      btnRemoveCamera.setEnabled(true);
      btnEditCamera.setEnabled(true);
      grabImage.setEnabled(true);
    }

    if (cameraComboBox.getItemCount() > 0) {
      cameraComboBox.setSelectedIndex(0);
    }
  }

  public void SaveInformation() {
    if (m_authStatus != AuthStatus.Configure) {
      m_updatingFrame.setVisible(false);
      JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
          "You do not have permissions to upload changes.");
      m_updatingFrame.setVisible(true);
      return;
    }
    try {
      Validator.ValidatorStatus ret = Validator.ValidateIntersection(intersection);

      if (ret == Validator.ValidatorStatus.FAILED) {
        String s = "Errors: " + Validator.getErrorTrace();
        if (Validator.getWarningTrace().length() > 0) {
          s += "\nWarnings: " + Validator.getWarningTrace();
        }
        m_updatingFrame.setVisible(false);
        JOptionPane.showMessageDialog(this, "Configuration file will not be updated. \n" + s, "Aborting Update!",
            JOptionPane.ERROR_MESSAGE);
        m_updatingFrame.setVisible(true);
        return;
      }
      if ((ret == Validator.ValidatorStatus.EMPTY)
          || ((ret == Validator.ValidatorStatus.OK) && (!Validator.getWarningTrace().isEmpty()))) {
        m_updatingFrame.setVisible(false);
        int n = JOptionPane.showConfirmDialog(this, "Warnings:\n" + Validator.getWarningTrace()
            + "\n\nWould you like to continue with Update?", "", JOptionPane.YES_NO_OPTION);
        m_updatingFrame.setVisible(true);
        if (n != JOptionPane.YES_OPTION) {
          return;
        }
      }
      String newHash = getFileHash("Intersection.xml");
      if (!newHash.equals(m_intersectionXMLHash)) {
        m_updatingFrame.setVisible(false);
        int n = JOptionPane.showConfirmDialog(this, "Warnings:\n"
            + "Intersection configuration has been updated by someone else while you were working." + "\n\n"
            + "Updating will overwrite their changes.  Would you like to continue with Update?", "",
            JOptionPane.YES_NO_OPTION);
        m_updatingFrame.setVisible(true);
        if (n != JOptionPane.YES_OPTION) {
          return;
        }
      }
      saveFile();
    } catch (Exception ex) {
      m_updatingFrame.setVisible(false);
      JOptionPane.showMessageDialog(this,
          "Save failed: " + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()), "Error!",
          JOptionPane.ERROR_MESSAGE);
      m_updatingFrame.setVisible(true);
    }
  }

  public void UpdateButtonHandler() {
    m_updatingFrame.centerToRect(m_mainJFrame.getLocationOnScreen(), m_mainJFrame.getBounds());
    m_updatingFrame.setVisible(true);
    m_updatingFrame.toFront();
    m_updatingFrame.addWindowFocusListener(new WindowFocusListener() {
      @Override
      public void windowLostFocus(WindowEvent e) {
        m_updatingFrame.toFront();
      }

      @Override
      public void windowGainedFocus(WindowEvent e) {
        // Do nothing here.
      }
    });
    enableComponents(m_mainJFrame.getComponents(), false);
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        SaveInformation();
        m_updatingFrame.setVisible(false);
        enableComponents(m_mainJFrame.getComponents(), true);
      }
    });
  }

  private void enableComponents(Component[] components, boolean enable) {
    for (Component comp : components) {
      comp.setEnabled(enable);
      if (comp instanceof Container) {
        enableComponents(((Container) comp).getComponents(), enable);
      }
    }
  }

  @Override
  public void init() {
    try {
      logger.InitializeLog();
      try {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e1) {
        logger.WriteToLog("Failed to load system specific look and feel, using default.");
        logger.WriteToLog(e1.getStackTrace());
      }
      disableCertificateValidation();
      checkCredentials();
      // Refresh information about system type.
      String systemType = GetSystemType(m_hostUrl);
      String systemTypeAlt = GetSystemType(m_altHostUrl);
      if (!systemType.equals("adaptive") && !systemType.equals("detector") && !systemType.equals("adaptive_unset") &&
          !systemTypeAlt.equals("adaptive") && !systemTypeAlt.equals("detector") && !systemTypeAlt.equals("adaptive_unset")) {
        String systemTypeIs = "Unknown";
        if (systemType.equals("video") || systemTypeAlt.equals("video")) {
          systemTypeIs = "Video";
        }
        m_authStatus = AuthStatus.View;
        JOptionPane
        .showMessageDialog(
            this,
            "The processor system type was reported as: " + systemTypeIs + ".  "
                + "Only systems configured as Adaptive or Detector are allowed to be configured using this utility.  "
                + "You will not be able to submit any changes to the configuration.", "Warning: View Only Mode",
                JOptionPane.WARNING_MESSAGE);
      }
      loadIntersectionXML();
      this.setPreferredSize(new Dimension(905, 590));
      this.setMinimumSize(new Dimension(905, 590));
      this.setMaximumSize(new Dimension(905, 590));
      this.setSize(905, 590);

      setContentPane(getHeaderAndImagePane());
      refreshInterfaceMode();
      loadVideoDeviceNamesAndDirections();
      if (HeldErrorMessage.isEmpty()) {
        intersectionTextField.setText(intersection.getIntersectionName());
        intersectionIdField.setText(intersection.getIntersectionId());
      } else {
        logger.WriteToLog(HeldErrorMessage);
        JOptionPane.showMessageDialog(this, HeldErrorMessage);
      }
      this.getContentPane().addComponentListener(this);
      this.getContentPane().addHierarchyBoundsListener(this);
      populateLoopTable();
      populateCyclopsTable();
      DataInitialized = true;
      cameraComboBoxChangeHandler();
    } catch (Exception ex) {
      String msg = "Exception in init: " + ex.getMessage();
      JOptionPane.showMessageDialog(this, msg);
      logger.WriteToLog(msg);
      logger.WriteToLog(ex.getStackTrace());
      throw new RuntimeException("Can't start application.  " + ex.getMessage());
    }
  }

  /*****************************************************************************/
  private void AddPointButtonHandler() {
    // get the current button state.
    boolean newStatus = (addPointButton.getSelectedObjects() != null);
    if (newStatus == isAddPoint)
     {
      return;
    }
    isAddPoint = newStatus;
    if (isAddPoint && isDeletePoint) {
      isDeletePoint = false;
      deletePointButton.setSelected(false);
    }
    labelStatusBar.setText("Click on an edge to add a new point.");
    SetStatusIndicators();
  }

  /*****************************************************************************/
  private boolean CaseDetectionFogIgnoreClickHandler(MouseEvent e) {
    boolean suppressPaint = false;
    int x = e.getX();
    int y = e.getY();
    if (!table.isEnabled() || (currentEditMode == EditMode.ADD)) {
      // If there is nothing selected, but an 'add' button has been pressed, fall through to allow a
      // zone to then be added.
      // Keep new points at least one pixel inside the image.
      if (x < 1) {
        x = 1;
      }
      if (y < 1) {
        y = 1;
      }
      if (coordPointBeingDrawn.size() < 20) {
        coordPointBeingDrawn.add(new Point(x, y));
      } else {
        JOptionPane.showMessageDialog(this, "You have reached maximum number of points allowed.", "Warning",
            JOptionPane.WARNING_MESSAGE);
      }
      clearButton.setEnabled(true);
      if (coordPointBeingDrawn.size() > 2) {
        okButton.setEnabled(true);
        doneButton.setEnabled(true);
      }
    } else {
      if (currentEditMode == EditMode.EDIT) {
        if ((currentZoneType == ZoneType.DETECTION) || (currentZoneType == ZoneType.FOG)
            || (currentZoneType == ZoneType.IGNORE)) {
          // If a different zone is being clicked than the currently edited zone,
          // this click should be ignored, as if no zone were being edited.
          int clickedZone = -1;
          if (currentZoneType == ZoneType.DETECTION) {
            clickedZone = getClickedDetectionZone(e, getSelectedVideoDetectionDevice());
          } else if (currentZoneType == ZoneType.FOG) {
            clickedZone = getClickedFogZone(e, getSelectedVideoDetectionDevice());
          } else if (currentZoneType == ZoneType.IGNORE) {
            clickedZone = getClickedIgnoreZone(e, getSelectedVideoDetectionDevice());
          }
          if ((clickedZone != -1) && (clickedZone != table.getSelectedRow())) {
            return suppressPaint;
          }
        }
        if (isAddPoint) {
          addPointToCurrentEditZone(x, y);
        } else if (isDeletePoint || (e.getButton() == MouseEvent.BUTTON2)) {
          deletePointFromCurrentEditZone(x, y);
        } else {
          // A dragged point may be a new point or an existing point.
          final int index = LocatePointBeingClickedOn(x, y); // existing index
          draggingPointNumber = index;
          if (index >= 0) {
            // Existing point is being dragged, so start dragging.

            SetDragging(true);
            Point p = coordPointBeingDrawn.get(index);
            dragDeltaX = p.x - x;
            dragDeltaY = p.y - y;
            int nIndex = (index > 0) ? (index - 1) : (coordPointBeingDrawn.size() - 1);
            neighborToDraggedPoint[0] = (Point) (coordPointBeingDrawn.get(nIndex)).clone();
            nIndex = (index < (coordPointBeingDrawn.size() - 1)) ? (index + 1) : 0;
            neighborToDraggedPoint[1] = (Point) (coordPointBeingDrawn.get(nIndex)).clone();
            DrawDragLines(p.x, p.y);
            suppressPaint = true;
          } else if (currentlyDragging) {
            UnDrawDragLines();
            SetDragging(false);
          } else {
            addPointToCurrentEditZone(x, y);
          }
        }
      }
    }
    return suppressPaint;
  }

  private void deletePointFromCurrentEditZone(int x, int y) {
    if (coordPointBeingDrawn.size() > 3) {
      DeletePointClickHandler(x, y);
    }
    deletePointButton.setSelected(false);
    labelStatusBar.setText(DRAG_A_POINT_TO_REDEFINE_STATUS_MSG);
    DeletePointButtonHandler();
    SetStatusIndicators();
  }

  private void addPointToCurrentEditZone(int x, int y) {
    if (coordPointBeingDrawn.size() < 20) {
      AddPointClickHandler(x, y);
    } else {
      JOptionPane.showMessageDialog(this, "You have reached maximum number of points allowed.", "Warning", JOptionPane.WARNING_MESSAGE);
    }
    addPointButton.setSelected(false);
    labelStatusBar.setText(DRAG_A_POINT_TO_REDEFINE_STATUS_MSG);
    AddPointButtonHandler();
    SetStatusIndicators();
  }

}
