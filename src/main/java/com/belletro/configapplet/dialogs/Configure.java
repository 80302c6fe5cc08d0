package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.LoopDetectorMode;
import com.belletro.configapplet.NewDetectionZoneInfo;
import com.belletro.configapplet.Validator;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.components.IntersectionDiagram;
import com.belletro.configapplet.components.JGradientButton;
import com.belletro.configapplet.components.JNonEmptyTextField;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.configapplet.components.PhaseAssignmentControl;
import com.belletro.configapplet.components.WideVetoableComboBox;
import com.belletro.configapplet.components.radar.RadarDetectorsPanel;
import com.belletro.configapplet.graphics.Geometry;
import com.belletro.configapplet.layout.WrapLayout;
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
import com.belletro.util.Base64;
import com.belletro.util.Encoder;
import com.belletro.util.IPValidation;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import org.xml.sax.InputSource;

/**
 * Applet that edits the detection zones of one intersection's cameras on a scaled camera image.
 * Clicks arrive in image-control coordinates, while the model stores original-image coordinates,
 * so every hand-off converts between the two.
 * <p>
 * Applet that edits an IntersectionConfiguration. It shows either a camera view for drawing zones
 * or an intersection diagram tied to the phase assignment tree.
 * <p>
 * One applet acts as the listener for all its own widgets, so each handler must tell sources apart
 * by the event's source or action command.
 * <p>
 * This dialog runs as an applet or standalone through main. It handles its own events and
 * dispatches on the event source.
 */
@SuppressWarnings("serial")
public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {
  // //////////////////////////////////////////////////
  // DEFINED CONSTANTS
  public enum AuthStatus {
    /**
     * Configure and View come from the server's permission answer in GetPermissions, WEB_DOWN and
     * DB_DOWN make checkCredentials exit, and INVALID is the starting value. SaveInformation
     * uploads only while the static status is Configure, and init can lower Configure to View
     * after the system-type query.
     */
    Configure, View, INVALID, WEB_DOWN, DB_DOWN
  }

  /**
   * Shows direction combo entries by movement name instead of toString. The "All" string entry
   * falls back to toString, and a null entry shows as blank text.
   */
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

  /**
   * Chooses the overlay the user works on. NONE means no mode toggle is active, and clicks on the
   * image then pick a mode through selectModeFromClick. The value drives click dispatch in
   * ImageMouseClickHandler, overlay visibility in getZonePainting and which table populate method
   * fills the zone table.
   */
  enum ZoneType {
    NONE,
    PRESENCE,
    SEGMENT,
    DETECTION,
    //Ignore zones are used on thermal cameras
    IGNORE,
    FOG
  }

  /**
   * SELECT browses the zone table, ADD collects new points in coordPointBeingDrawn, and EDIT
   * moves, adds or removes points of a copied zone. The copy reaches the model only when OK or
   * Done commits it, except for segment lines, which are written on mouse release.
   */
  enum EditMode {
    SELECT,
    ADD,
    EDIT
  }

  /**
   * Status texts that cameraView shows over the frame: one for a frame taken straight from the
   * camera, whose scale may differ from the server frame, and one for when no frame loads at all.
   */
  private static final String CAMERA_NOT_FROM_INSYNC_WARNING = "Image not from CameraIO, coordinates may not match.";

  private static final String CAMERA_IMAGE_NOT_FOUND = "Unable to load image from CameraIO or camera.";

  private static final String EDIT_TEXT = "Edit";

  private static final String ADD_TEXT = "Add";

  private static final String OK_TEXT = "OK";

  private static final String DONE_LABEL = "Done";
  private static final String DRAG_A_POINT_TO_REDEFINE_STATUS_MSG = "Drag a point to redefine the zone.";
  /**
   * Command strings. actionPerformed dispatches on the command text, or on the button text when
   * the command is empty, so a button's text or command must match one of these values exactly to
   * do anything.
   */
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

  /**
   * Index of the hidden fourth column that stores the device object itself in each table row. The
   * edit and remove buttons read the device back from this column instead of looking it up by
   * name.
   */
  private static final int LOOPTABLE_REFERENCE_COLUMN = 3;
  private static final int CYCLOPSTABLE_REFERENCE_COLUMN = 3;

  /**
   * Fallback original-image size that getImageSize uses when no frame is loaded, so coordinate
   * conversion still has a scale. With a 640-wide view, panel x=320 maps to original x=160.
   */
  private static final int DEFAULT_ORIGINAL_IMAGE_WIDTH = 320;

  private static final int DEFAULT_ORIGINAL_IMAGE_HEIGHT = 240;

  /**
   * Upper bound on vertices per drawn polygon. It is checked before each added point both while
   * adding a new zone and while inserting points in edit mode.
   */
  private static final int MAX_POINTS_IN_POLY = 20;

  /**
   * Lanes per approach. addToZoneCoords creates a lane for a new zone only while the direction's
   * highest lane number is below this, and the phase tree receives it as its maximum.
   */
  public static final int MAX_NUM_LANES_PER_APPROACH = 99;

  /**
   * Compared with the device's total number of segment lines in CaseSegmentClickHandler, not with
   * a count per zone.
   */
  public static final int MAX_SEGMENT_LINES_PER_ZONE = 19;

  /**
   * Compared by canZonesBeAdded with the highest detection zone number, not with the number of
   * zones in the list.
   */
  public static final int MAX_DET_ZONES_PER_CAMERA = 11;

  public static final int MAX_FOG_ZONES_PER_CAMERA = 9;

  public static final int MAX_IGNORE_ZONES_PER_CAMERA = 9;

  // Address of the web server
  private static String m_hostUrl = "http://localhost/";

  /**
   * Second server that saveFile tries when the upload to m_hostUrl returns nothing or times out.
   * main derives it by swapping the URL scheme between http and https.
   */
  private static String m_altHostUrl = "https://localhost/";

  /**
   * Set from the second argument and checked by IPValidation in main; no request in this class
   * reads it.
   */
  private static String m_hostIP = "127.0.0.1";

  /**
   * Base64 credentials. main may set them from the -u and -p arguments, checkCredentials replaces
   * them once the server accepts a login, and the file, hash, upload and permission requests send
   * them.
   */
  private static String m_username_b64 = "";

  private static String m_password_b64 = "";

  /**
   * Static, so it applies to every instance. checkCredentials sets it, init can lower it to View
   * after the system-type check, and SaveInformation refuses to upload unless it is Configure.
   */
  private static AuthStatus m_authStatus = AuthStatus.INVALID;

  // Lines and points are drawn in this color.
  private final Color lineColor = Color.white;

  // Lines and pixels with a shadow will have their 'shadow' in this color.
  private final Color shadowColor = Color.black;

  /**
   * Zero offsets place the shadow line exactly under the main line. In drawSegmentLine the shadow
   * shows only because it is drawn with a wider stroke.
   */
  private final int shadowXoffset = 0;

  private final int shadowYoffset = 0;

  private final float shadowOpacity = .3f;

  /**
   * Scale applied to a glyph's outline for its shadow in drawShadowedCharacter. At 1.4 the shadow
   * glyph is 40% larger than the white character drawn on top of it.
   */
  private final float shadowSizeFactor = 1.4f;

  /**
   * Stroke width of segment lines. The 2.45 shadow stroke drawn first is wider, so a dark rim
   * shows on both sides of each line.
   */
  private final float strokeWidth = 1.75f;

  private final float dotSize = 4;

  /**
   * Static progress window shown by UpdateButtonHandler. Every dialog in the save path hides it
   * first and shows it again afterwards, so the window does not cover the dialog.
   */
  private static Updating m_updatingFrame = new Updating();

  /**
   * Set only by main. UpdateButtonHandler and the camera and zone dialogs position themselves from
   * it, so those paths assume the standalone frame exists.
   */
  private static JFrame m_mainJFrame;

  private static final boolean DEBUG_LOCAL_FILE = false;

  // //////////////////////////////////////////////////
  // DATA MEMBERS
  /**
   * Model
   */
  private IntersectionConfiguration intersection = new IntersectionConfiguration();

  /**
   * Server hash of Intersection.xml taken after a clean load or returned by the last successful
   * save. SaveInformation fetches the current hash and warns when it differs, which reveals a
   * change made in another session.
   */
  private String m_intersectionXMLHash = "";

  public boolean DataDirty = false;

  // This holds the numbers to be displayed in the table.
  private int[] ZoneNumber = new int[10];

  /**
   * Passed into DetectionZoneInfoDialog. OkButtonClickHandler resets its phase to -1 before every
   * dialog and reads the chosen phase from it afterwards.
   */
  private NewDetectionZoneInfo EditedZoneInfo = new NewDetectionZoneInfo();

  //determines type of zone being added or edited
  /**
   * Track which zone is being drawn/manipulated.
   */
  private ZoneType currentZoneType = ZoneType.NONE;

  //determines type of operation when a draw occurs on mouse released
  private EditMode currentEditMode = EditMode.SELECT;

  /**
   * True from a press on an existing vertex until the release. mouseDragged ignores motion while
   * it is false, and mouseReleased writes currentDraggedPoint into coordPointBeingDrawn at
   * draggingPointNumber.
   */
  private boolean currentlyDragging = false;

  /**
   * Index in coordPointBeingDrawn of the vertex being dragged, or -1 when no drag is active.
   */
  private int draggingPointNumber = -1;

  /**
   * Clones of the vertices on either side of the dragged one, wrapping at the ends of the polygon.
   * Segment lines use only slot 0, the other end of the line. Because they are copies they stay
   * fixed while the dragged point moves.
   */
  private Point neighborToDraggedPoint[] = new Point[2];

  /**
   * Last point that DrawDragLines drew to. UnDrawDragLines draws the same lines again in XOR mode
   * to erase them, so only DrawDragLines may change this value.
   */
  private Point currentDraggedPoint = new Point(0, 0);

  /**
   * Offset from the press position to the grabbed vertex. It is added to every drag position, so
   * the vertex keeps its distance from the cursor instead of jumping under it.
   */
  private int dragDeltaX;

  private int dragDeltaY;

  /**
   * Mirrors the add-point toggle, and isDeletePoint mirrors the delete toggle. The toggle handlers
   * compare these flags with the button state so that they act only on real changes, and turning
   * one on turns the other off.
   */
  private boolean isAddPoint = false;

  private boolean isDeletePoint = false;

  /**
   * Set by GrabButtonHandler to a text starting "File Found" once an image URL is built. The frame
   * fetch runs only when the text has that prefix.
   */
  private String serverOutput = "";

  /**
   * Panel that shows the scaled frame. Its size defines image-control coordinates, and
   * getImagePaneContents replaces it each time a single direction is shown.
   */
  private AutoScaleBackgroundPanel cameraView;

  private JTextField intersectionTextField;

  private JLabel directionLabel;

  private JPanel jContentPane = null;

  /**
   * Parameter field for the selected video device. This field and the others below it commit their
   * value on focus loss, through focusLost and the matching update method.
   */
  private JNumericField IgnoreEarlyFogModeTextField;

  private JTextField machineTextField;

  private JNumericField minutesAfterSunsetTextField;

  private JNumericField minutesBeforeSunriseTextField;

  // GUI controls
  private JButton addButton;

  // UI Components
  // Control Panel
  private JButton editButton;

  private JButton removeButton;

  private JToggleButton detectionZoneButton;

  private JToggleButton segmentLineButton;

  private JToggleButton setPresenceButton;

  private JToggleButton fogZoneButton;

  private JToggleButton ignoreZoneButton;

  /**
   * Index 0 is the string "All" and the other entries are DirectionConfiguration objects. Any
   * selection that is not a DirectionConfiguration counts as the all-directions view in
   * getShowAllUI.
   */
  private JComboBox directionComboBox;

  /**
   * Zone table shared by the detection, fog and ignore modes. The selected row number is used
   * directly as the index into the active zone list.
   */
  private JTable table;

  /**
   * Status line under the image. SetStatusIndicators resets it to blank spaces.
   */
  private JLabel labelStatusBar;

  private JTextField intersectionIdField;

  private JLabel intersectionIdLabel;

  private JPanel jHeaderPanel;

  private JComponent jImagePanel;

  /**
   * The command of this button switches between "Done" and "OK", so the same button either ends
   * the current mode or commits a new zone. Several handlers reset both its text and its command.
   */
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

  /**
   * Enabled only once a grabbed frame for the selected camera is in ImageCache. Checking it sets
   * isEdge, which changes the operation the next grab requests.
   */
  JCheckBox isEdgeCheckBox;

  /**
   * Index of the selected zone, or segment line, in the active list, -1 when none.
   * selectedZoneNumber holds the detection zone's stored number, which can differ from index+1
   * until renumberZones runs.
   */
  private int selectedZoneIndex = -1;

  private int selectedZoneNumber = -1;

  //the points the user is currently adding
  private ArrayList<Point> coordPointBeingDrawn = new ArrayList<>();

  /**
   * Phase chosen in the zone dialog. A value of 0 marks a rejected choice and repeats the dialog
   * loop in OkButtonClickHandler.
   */
  private int userEnteredPhaseNumber;

  /**
   * Fill color for the next drawPolygonList call. paintImageOverlay sets it for each zone type
   * just before calling that type's paint method.
   */
  private Color selectedColor = Color.black;

  /**
   * Parse error kept by loadIntersectionXML. When it is non-empty, init logs and shows it instead
   * of filling the name and id fields.
   */
  private String HeldErrorMessage = "";

  /**
   * Frames grabbed through the server image page, keyed by camera friendly name. A cached entry
   * lets showCachedOrFallbackImage skip the network and enables edge view.
   */
  private final Map<String, Image> ImageCache = new HashMap<>();

  /**
   * Frames read from the camera's own URL, keyed by friendly name. They are shown with the warning
   * that coordinates may not match.
   */
  private final Map<String, Image> FallbackImageCache = new HashMap<>();

  /**
   * The controls that an update disabled, to be enabled again when it ends.
   */
  private final Set<Component> disabledForUpdate = new HashSet<>();

  /**
   * Set at the end of init. Event handlers return early until then, so listeners fired while the
   * UI is built and the model loaded do not act on half-built state.
   */
  private boolean DataInitialized = false;

  /**
   * When true, GrabButtonHandler requests operation 1 instead of 253 from the image page and
   * leaves out the camera host and port.
   */
  private boolean isEdge = false;

  /**
   * Writes log entries under a fixed directory on a Windows drive.
   */
  private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");

  private JTable loopTable;

  private JButton btnAddCyclopsDevice;

  private JButton btnEditCyclopsDevice;

  private JButton btnRemoveCyclopsDevice;

  private JTable cyclopsTable;

  /**
   * Lists the VideoStreamInfo entries of the selected direction. It holds a single null entry when
   * the direction has none, so the selection handler sees an empty choice.
   */
  private JComboBox cameraComboBox;

  private DirectionListCellRenderer directionRenderer = new DirectionListCellRenderer();

  private JButton btnAddLoop;

  private JButton btnEditLoop;

  private JButton btnRemoveLoop;

  /**
   * Child 0 of this panel is swapped by refreshInterfaceMode between the phase tree and the
   * direction tabs.
   */
  private JPanel rightPanel;

  private JTabbedPane selectedDirectionComponent;

  /**
   * Created again each time the all-directions view is shown, and drawn from the current model.
   */
  private IntersectionDiagram intersectionDiagram;

  /**
   * getPhaseAssignmentControl creates a new control each time. Listeners elsewhere reach it
   * through this field, so they always act on the newest instance.
   */
  private PhaseAssignmentControl phaseAssignmentControl;

  private JButton btnAddCamera;

  private JButton btnRemoveCamera;

  private JNumericField nmrcfldDistance;

  private JNumericField nmrcfldLength;

  private JButton btnEditCamera;

  private JPanel parameterPane;

  /**
   * Radar tab. Detection edits and the tree's radar command point it at a direction before using
   * it.
   */
  private RadarDetectorsPanel radarDetectorsPanel;

  private static final String CRLF = "\r\n";

  /*****************************************************************************/
  public void loadVideoDeviceNamesAndDirections() {
    // Rebuilds the direction list from scratch. "All" is always index 0, so the default selection
    // below is the all-directions view.
    directionComboBox.removeAllItems();
    directionComboBox.addItem("All");

    // Null entries of the model's direction array are skipped.
    for (DirectionConfiguration direction : intersection.getDirectionInfos()) {
      if (direction != null) {
        directionComboBox.addItem(direction);
        directionComboBox.setRenderer(directionRenderer);
      }
    }

    // Set default selection.
    if (directionComboBox.getItemCount() > 0) {
      // Selecting index 0 fires the combo's action listener, which reaches refreshInterfaceMode
      // through actionPerformed once DataInitialized is true.
      directionComboBox.setSelectedIndex(0);
    }

    // Frames are keyed by camera name, so a reloaded direction list drops cached frames that might
    // belong to renamed or removed cameras.
    flushImageCache();

    populateCameraComboBoxForSelectedDirection();
  }

  private void flushImageCache() {
    ImageCache.clear();
    FallbackImageCache.clear();
  }

  private void populateCameraComboBoxForSelectedDirection() {
    // The parameter fields are blanked and hidden first. setCameraNameAndOtherValues fills them
    // again once a camera is selected.
    clearCameraParameters();

    // When the number of combo box items is zero, certain toolbar buttons need to
    // be inactivated:
    int directionSelectedIndex = directionComboBox.getSelectedIndex();

    // The combo is rebuilt from the full camera list on every call.
    cameraComboBox.removeAllItems();

    for (int i = 0; i < intersection.getCameraInfo().size(); i++) {
      VideoStreamInfo vsi = intersection.getCameraInfo().get(i);
      // Video servers and context cameras never appear here. A camera belongs to the selected
      // direction when its friendly name starts with the direction's movement name, so renaming it
      // away from that prefix hides it from the direction.
      if (!vsi.isVideoServer() && !vsi.isContextCamera()) {
        if (directionComboBox.getSelectedItem() instanceof DirectionConfiguration) {
          DirectionConfiguration direction = (DirectionConfiguration) directionComboBox.getSelectedItem();
          if ((directionSelectedIndex >= 0) && vsi.getFriendlyName().startsWith(direction.getMovementName())) {
            cameraComboBox.addItem(vsi);
          }
        }
      }

    }
    // Edge view stays disabled until a frame for the chosen camera has been grabbed.
    isEdgeCheckBox.setEnabled(false);

    // With no cameras the combo gets one null entry, so getSelectedItem returns null and
    // cameraComboBoxChangeHandler resets the zone UI instead of loading an image; the camera
    // buttons that need a selection are disabled.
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
    // Upload is refused without configure permission. The progress window is hidden while the
    // message shows so it does not cover the message.
    if (m_authStatus != AuthStatus.Configure) {
      m_updatingFrame.setVisible(false);
      JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
          "You do not have permissions to upload changes.");
      m_updatingFrame.setVisible(true);
      return;
    }
    try {
      // Validation runs on the in-memory model. FAILED aborts and shows errors and warnings, EMPTY
      // or OK with warnings asks the user, and OK with no warnings goes straight on.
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
      // Compares the server's current hash with the one recorded at load or at the last save. A
      // mismatch means the file changed elsewhere, and continuing overwrites that change.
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
      // saveFile shows its own result dialogs and records the new hash on success.
      saveFile();
    } catch (Exception ex) {
      m_updatingFrame.setVisible(false);
      // Any runtime exception in validation, hashing or upload is shown with its stack trace
      // instead of reaching the event thread.
      JOptionPane.showMessageDialog(this,
          "Save failed: " + ex.getMessage() + "\n" + Arrays.toString(ex.getStackTrace()), "Error!",
          JOptionPane.ERROR_MESSAGE);
      m_updatingFrame.setVisible(true);
    }
  }

  public void UpdateButtonHandler() {
    // Needs m_mainJFrame, which only main sets, to centre the progress window.
    m_updatingFrame.centerToRect(m_mainJFrame.getLocationOnScreen(), m_mainJFrame.getBounds());
    m_updatingFrame.setVisible(true);
    m_updatingFrame.toFront();
    // Brings the progress window back to the front whenever it loses focus, so it stays above the
    // main frame during the save.
    final WindowFocusListener keepInFront = new WindowFocusListener() {
      @Override
      public void windowLostFocus(WindowEvent e) {
        m_updatingFrame.toFront();
      }

      @Override
      public void windowGainedFocus(WindowEvent e) {
        // Do nothing here.
      }
    };
    m_updatingFrame.addWindowFocusListener(keepInFront);
    // Disables every component of the main frame and records the ones that were enabled, so the
    // later call turns on only those.
    enableComponents(m_mainJFrame.getComponents(), false);
    // The save is queued on the event thread so the progress window and the disabled controls can
    // be painted first. The save itself still runs on the event thread, and this runnable undoes
    // the disabling afterwards.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        SaveInformation();
        m_updatingFrame.setVisible(false);
        m_updatingFrame.removeWindowFocusListener(keepInFront);
        enableComponents(m_mainJFrame.getComponents(), true);
      }
    });
  }

  private void enableComponents(Component[] components, boolean enable) {
    for (Component comp : components) {
      // Only what was enabled before the update is enabled again after it.
      if (enable ? disabledForUpdate.remove(comp) : comp.isEnabled() && disabledForUpdate.add(comp)) {
        comp.setEnabled(enable);
      }
      // Recurses into every container, whether or not the container itself changed state.
      if (comp instanceof Container) {
        enableComponents(((Container) comp).getComponents(), enable);
      }
    }
  }

  @Override
  public void init() {
    try {
      // Logging starts first so the rest of init can write to the log.
      logger.InitializeLog();
      try {
        // A failure to set the system look and feel is logged, and startup continues with the
        // default.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e1) {
        logger.WriteToLog("Failed to load system specific look and feel, using default.");
        logger.WriteToLog(e1.getStackTrace());
      }
      // Installs the default SSLContext factory for HTTPS connections made later.
      disableCertificateValidation();
      // Blocks in a login loop until the server grants configure or view access, or the process
      // exits.
      checkCredentials();
      // Refresh information about system type.
      String systemType = GetSystemType(m_hostUrl);
      // Both hosts are asked. The system counts as configurable if either one reports "adaptive",
      // "detector" or "adaptive_unset".
      String systemTypeAlt = GetSystemType(m_altHostUrl);
      // When neither host reports one of the three accepted types, the dialog names "Video" if
      // either host said "video", and "Unknown" otherwise.
      if (!systemType.equals("adaptive") && !systemType.equals("detector") && !systemType.equals("adaptive_unset") &&
          !systemTypeAlt.equals("adaptive") && !systemTypeAlt.equals("detector") && !systemTypeAlt.equals("adaptive_unset")) {
        String systemTypeIs = "Unknown";
        if (systemType.equals("video") || systemTypeAlt.equals("video")) {
          systemTypeIs = "Video";
        }
        // Lowers the status to View even after checkCredentials granted Configure, so
        // SaveInformation will refuse to upload.
        m_authStatus = AuthStatus.View;
        JOptionPane
        .showMessageDialog(
            this,
            "The processor system type was reported as: " + systemTypeIs + ".  "
                + "Only systems configured as Adaptive or Detector are allowed to be configured using this utility.  "
                + "You will not be able to submit any changes to the configuration.", "Warning: View Only Mode",
                JOptionPane.WARNING_MESSAGE);
      }
      // The XML is loaded before the UI is built, so the combos and tables built next see the
      // parsed model.
      loadIntersectionXML();
      // Fixed 905x590 size. getHeaderAndImagePane derives the right column's width from this
      // width.
      this.setPreferredSize(new Dimension(905, 590));
      this.setMinimumSize(new Dimension(905, 590));
      this.setMaximumSize(new Dimension(905, 590));
      this.setSize(905, 590);

      // Builds the whole widget tree. Later calls in init use the fields it creates.
      setContentPane(getHeaderAndImagePane());
      // Runs while the direction combo is still empty, so getShowAllUI is true and the first build
      // shows the phase tree and the intersection diagram.
      refreshInterfaceMode();
      // Fills the direction combo and selects "All". Its listeners do nothing yet because
      // DataInitialized is still false.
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
      // Both tables fill only for a selected direction. "All" is selected at this point, so both
      // return at once.
      populateLoopTable();
      populateCyclopsTable();
      // Handlers that check DataInitialized act on events from here on.
      DataInitialized = true;
      // Runs explicitly because camera selections made during setup were ignored while
      // DataInitialized was false.
      cameraComboBoxChangeHandler();
    } catch (Exception ex) {
      // Startup failures are shown, logged and rethrown, so the applet never runs
      // half-initialized.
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
    // getSelectedObjects is non-null only while the toggle is selected. The handler is reached
    // from stateChanged as well as from the click handlers, so an unchanged state returns at once.
    if (newStatus == isAddPoint)
     {
      return;
    }
    isAddPoint = newStatus;
    // Add and delete exclude each other. isDeletePoint is cleared before the toggle is deselected,
    // so the change event that follows finds the state unchanged and returns.
    if (isAddPoint && isDeletePoint) {
      isDeletePoint = false;
      deletePointButton.setSelected(false);
    }
    labelStatusBar.setText("Click on an edge to add a new point.");
    SetStatusIndicators();
  }

  /*****************************************************************************/
  private boolean CaseDetectionFogIgnoreClickHandler(MouseEvent e) {
    // Returns true only when drag lines were drawn in XOR mode, which a repaint would erase.
    boolean suppressPaint = false;
    int x = e.getX();
    int y = e.getY();
    // Points are collected while the table is disabled or the mode is ADD. Otherwise only EDIT
    // mode reacts, and a click in SELECT mode does nothing here.
    if (!table.isEnabled() || (currentEditMode == EditMode.ADD)) {
      // If there is nothing selected, but an 'add' button has been pressed, fall through to allow a
      // zone to then be added.
      // Keep new points at least one pixel inside the image.
      if (x < 1) {
        // New points are kept at least one pixel from the left and top edges.
        x = 1;
      }
      if (y < 1) {
        y = 1;
      }
      // A point past the limit is refused with a warning, but the buttons below are still updated.
      if (coordPointBeingDrawn.size() < MAX_POINTS_IN_POLY) {
        coordPointBeingDrawn.add(new Point(x, y));
      } else {
        JOptionPane.showMessageDialog(this, "You have reached maximum number of points allowed.", "Warning",
            JOptionPane.WARNING_MESSAGE);
      }
      clearButton.setEnabled(true);
      // Three points are the fewest that form a polygon, so OK and Done unlock on the third click.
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
          // A click that hits no stored zone (-1) still goes on, so vertices can be added outside
          // the zone being edited.
          if (currentZoneType == ZoneType.DETECTION) {
            clickedZone = getClickedDetectionZone(e, getSelectedVideoDetectionDevice());
          } else if (currentZoneType == ZoneType.FOG) {
            clickedZone = getClickedFogZone(e, getSelectedVideoDetectionDevice());
          } else if (currentZoneType == ZoneType.IGNORE) {
            clickedZone = getClickedIgnoreZone(e, getSelectedVideoDetectionDevice());
          }
          // Clicks inside a different stored zone than the selected row are dropped so that
          // editing stays on one zone.
          if ((clickedZone != -1) && (clickedZone != table.getSelectedRow())) {
            return suppressPaint;
          }
        }
        // The add-point and delete-point toggles take priority over dragging. A middle-button
        // press deletes as well.
        if (isAddPoint) {
          addPointToCurrentEditZone(x, y);
        } else if (isDeletePoint || (e.getButton() == MouseEvent.BUTTON2)) {
          deletePointFromCurrentEditZone(x, y);
        } else {
          // A dragged point may be a new point or an existing point.
          final int index = LocatePointBeingClickedOn(x, y); // existing index
          // -1 when the press is not on a vertex of the edited copy.
          draggingPointNumber = index;
          if (index >= 0) {
            // Existing point is being dragged, so start dragging.

            SetDragging(true);
            // Offset from the press to the vertex, used by mouseDragged so the vertex keeps its
            // position relative to the cursor.
            Point p = coordPointBeingDrawn.get(index);
            dragDeltaX = p.x - x;
            dragDeltaY = p.y - y;
            // Neighbours wrap around. In a 5-point polygon, index 0 gets index 4 as previous and
            // index 1 as next neighbour, and index 4 gets 3 and 0.
            int nIndex = (index > 0) ? (index - 1) : (coordPointBeingDrawn.size() - 1);
            neighborToDraggedPoint[0] = (Point) (coordPointBeingDrawn.get(nIndex)).clone();
            nIndex = (index < (coordPointBeingDrawn.size() - 1)) ? (index + 1) : 0;
            neighborToDraggedPoint[1] = (Point) (coordPointBeingDrawn.get(nIndex)).clone();
            // The lines go straight onto the panel in XOR mode, so the full repaint is suppressed
            // to keep them on screen.
            DrawDragLines(p.x, p.y);
            suppressPaint = true;
          } else if (currentlyDragging) {
            // A press away from every vertex while a drag is still active erases the lines and
            // ends the drag.
            UnDrawDragLines();
            SetDragging(false);
          } else {
            // A plain press away from every vertex inserts a new vertex on the nearest edge.
            addPointToCurrentEditZone(x, y);
          }
        }
      }
    }
    return suppressPaint;
  }

  private void deletePointFromCurrentEditZone(int x, int y) {
    // A polygon keeps at least three points. With exactly three the click removes nothing, but the
    // toggle still resets.
    if (coordPointBeingDrawn.size() > 3) {
      DeletePointClickHandler(x, y);
    }
    // Delete is a one-shot action: the toggle clears after each click, and the handler call brings
    // isDeletePoint in line with it.
    deletePointButton.setSelected(false);
    labelStatusBar.setText(DRAG_A_POINT_TO_REDEFINE_STATUS_MSG);
    DeletePointButtonHandler();
    SetStatusIndicators();
  }

  private void addPointToCurrentEditZone(int x, int y) {
    // Inserts on the nearest edge unless the polygon is already at the 20-point limit.
    if (coordPointBeingDrawn.size() < MAX_POINTS_IN_POLY) {
      AddPointClickHandler(x, y);
    } else {
      JOptionPane.showMessageDialog(this, "You have reached maximum number of points allowed.", "Warning", JOptionPane.WARNING_MESSAGE);
    }
    // Add is a one-shot action as well: the toggle clears after each click and the status line
    // goes back to the drag hint.
    addPointButton.setSelected(false);
    labelStatusBar.setText(DRAG_A_POINT_TO_REDEFINE_STATUS_MSG);
    AddPointButtonHandler();
    SetStatusIndicators();
  }

	/**
	 * Result of LocateSegmentPoint: which end (0 or 1) of which segment line lies within 5
	 * original-image pixels of a click. pointIndex stays -1 when no end is near, and segmentNumber
	 * is meaningful only when pointIndex is set.
	 */
	public class SegmentLocateResponse {
	
		int pointIndex = -1;
		int segmentNumber = -1;
	}
	
	private boolean CasePresenceClickHandler(int x, int y) {

		// *****************************************************************************************
		// Presence Zone Code - Actions to be taken on mouse click
		// *****************************************************************************************
		// If the mouse is clicked inside of a zone then add a point to the presence list.
		// If the mouse is clicked outside of all the zones then show an error message.
		// *****************************************************************************************
		boolean suppressPaint = false;
		// The click becomes the only drawn point, so the presence logic always sees exactly one
		// point and a highlight at the click position.
		coordPointBeingDrawn.clear();
		Point icPt = new Point(x, y);
		coordPointBeingDrawn.add(icPt);
		
		// Zone lookup and presence points use original-image coordinates, so the click is
		// converted first.
		Point selectedPt = this.ConvertPointImageControlToOriginalImage(icPt);
		int selectedX = selectedPt.x;
		int selectedY = selectedPt.y;
				
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// GetZoneNumber returns -1 when the point is in no detection zone, which shows a warning
		// and drops the point.
		int zoneNum = selectedVideoDetectionDevice.GetZoneNumber(selectedX, selectedY);
		
		if(zoneNum == -1) {
			JOptionPane.showMessageDialog(this, "Please click inside a zone.", "Input Error", JOptionPane.WARNING_MESSAGE);
			coordPointBeingDrawn.clear();
		} else {
			if (coordPointBeingDrawn.size() == 1) {
				// call the DelayValue form to get the user input
				// cases : dialog values - Delay Value (user defined), -1, -2

				int segNum = selectedVideoDetectionDevice.GetSegmentNumber(selectedX, selectedY);
				// The dialog starts at the stored delay for this zone and segment. The segment is
				// shown one-based, so segNum 0 appears as segment 1.
				int enteredDelay = showDelayValueDialog(
						selectedVideoDetectionDevice.getDelay(zoneNum, segNum),
						zoneNum,
						segNum+1);

				// A result of -2 removes the presence point of this zone and segment, -1 means
				// cancel and leaves it, and any other number adds or updates the point with that
				// delay.
				if(enteredDelay == -2) {
					// The user wants to delete this delay point.
					selectedVideoDetectionDevice.removePresencePoint(zoneNum, segNum);
				}
				else if(enteredDelay != -1) {
					// add or update the delay point with the new delay.
					selectedVideoDetectionDevice.addPresencePoint(selectedX, selectedY, enteredDelay);
				}
			}
		}
		return suppressPaint;
	}
	
	private boolean CaseSegmentClickHandler(int x, int y) {
		boolean suppressPaint = false;
		// Segment ADD draws new lines or deletes one. Segment EDIT drags an end of an existing
		// line, or deletes one.
		if (currentEditMode == EditMode.ADD) {
			// *****************************************************************************************
			// Segment Code - Actions to be taken on mouse click
			// *****************************************************************************************
			if (isDeletePoint == false) {
				// The limit counts every segment line on the device.
				int i = checkNoOfLines();
				if (i >= MAX_SEGMENT_LINES_PER_ZONE) {
					JOptionPane.showMessageDialog(this, "You cannot add any more segment lines. You have reached the maximum of 19 segment lines.",
										"Input Error", JOptionPane.WARNING_MESSAGE);
				} else if (this.coordPointBeingDrawn.size() < 2) {
					// Points are kept at least one pixel from the left and top edges, as for
					// zones.
					if (x < 1) {
						x = 1;
					}
					if (y < 1) {
						y = 1;
					}
					// The first click of a line is kept as a pending point, and segmentLinePaint
					// shows it as a dot.
					this.coordPointBeingDrawn.add(new Point(x,y));
					clearButton.setEnabled(true);
					// A line is complete at the second click: both points are converted to
					// original-image coordinates and stored, and the drawn points reset for the
					// next line.
					if (this.coordPointBeingDrawn.size() == 2) {
						addToSegmentLines();
						coordPointBeingDrawn.clear();
						okButton.setEnabled(true);
					}
				}
			} else {
				// With delete on, a click removes the line under it, and the toggle resets after
				// one removal.
				DeleteSegmentClickHandler(x, y);
				deletePointButton.setSelected(false);
				this.DeletePointButtonHandler();				
			}

			// *****************************************************************************************
			// End Segment Code
			// *****************************************************************************************
		} else if (currentEditMode == EditMode.EDIT) {
			// *****************************************************************************************
			// Edit Segment Code - Actions to be taken on mouse click
			// *****************************************************************************************
			if (isDeletePoint) {
				// Delete in edit mode works the same way as in add mode.
				DeleteSegmentClickHandler(x, y);
				deletePointButton.setSelected(false);
				this.DeletePointButtonHandler();				
			} else {
				// A press near an end of a stored line copies that line into coordPointBeingDrawn
				// in image-control coordinates and sets selectedZoneIndex to the line's index.
				int pointIndex = LocateSegmentPointAndCopy(x, y);
				if (pointIndex >= 0) {
					
					// Capture the starting point as we're dragging
					SetDragging(true);
					
					// Set the instance variable to note which point we're dragging.
					draggingPointNumber = pointIndex;
					Point p = coordPointBeingDrawn.get(pointIndex);
					
					// Build an offset so that we can "drag" our point from its center
					// rather than from the top, left of the cursor.
					dragDeltaX = p.x - x;
					dragDeltaY = p.y - y;
					
					// A line has two points, so the other end is index 1-pointIndex: 0 for end 1
					// and 1 for end 0.
					int nIndex = 1-pointIndex;
					neighborToDraggedPoint[0] = (Point)coordPointBeingDrawn.get(nIndex).clone();
					
					// Draw the lines
					DrawDragLines(p.x, p.y);
					
					// Don't redraw everything
					suppressPaint = true;
				} else {
					// A press away from every line end cancels any active drag.
					draggingPointNumber = -1;
					if (currentlyDragging == true) {						
						UnDrawDragLines();
						
						SetDragging(false);
					}
				}
			}
			// *****************************************************************************************
			// End Edit Segment Code
			// *****************************************************************************************
		}
		return suppressPaint;
	}
	

	private void DeletePointButtonHandler() {

		// Same change check as the add toggle: null selected objects means the toggle is off.
		boolean newStatus = (
				deletePointButton.getSelectedObjects() == null
				) ? false : true;
		
		if (newStatus == isDeletePoint) {
			return;
		}

		isDeletePoint = newStatus;
		// In segment mode, turning delete on empties the drawn points, which drops a pending first
		// click, and turns add off.
		if(currentZoneType == ZoneType.SEGMENT){
			this.labelStatusBar.setText("Click on segment line to remove.");
			if(isDeletePoint) {
				coordPointBeingDrawn.clear();
				if(this.isAddPoint) { 
					isAddPoint = false;
					addPointButton.setSelected(false);
				}
			}
		} else {
			this.labelStatusBar.setText("Click on a point to remove it.");
		}
		SetStatusIndicators();
		repaint();
	}
	
	private void AddPointClickHandler(int x, int y) {

		Point newPoint = new Point(x, y);
		// findClosestLineSegment returns the index of the edge's start vertex, so the new vertex
		// goes right after it. For the edge from vertex 2 to vertex 3 the point lands at index 3,
		// and the closing edge (size-1) appends at the end.
		int pointIndex = findClosestLineSegment(newPoint);

		if (pointIndex < 0)
			return;
		
		// Fewer than three points give -1 above, so nothing is added to an open polyline.
		coordPointBeingDrawn.add(pointIndex+1, newPoint);
		// Done stays enabled only while a polygon remains.
		boolean enoughToSave = (coordPointBeingDrawn.size() >= 3); 
		this.doneButton.setEnabled(enoughToSave);

		this.repaint();
	}
	
	private void DeletePointClickHandler(int x, int y) {

		// The hit radius is 5 pixels on each axis in image-control coordinates.
		int     pointIndex = LocatePointBeingClickedOn(x, y);

		if (pointIndex < 0)
			return;
		
		coordPointBeingDrawn.remove(pointIndex);
		boolean enoughToSave = (coordPointBeingDrawn.size() >= 3); 
		this.doneButton.setEnabled(enoughToSave);

		this.repaint();
	}
	
	private void CopyIntoCoordsBeingDrawn(List<Point> points) {
		// A new list replaces the old one instead of refilling it. The stored zone is untouched
		// until OK or Done writes the edited copy back, and each point is converted to
		// image-control coordinates.
		coordPointBeingDrawn = new ArrayList<Point>();
		for(Point p : points) {
			Point cpt = ConvertPointOriginalImageToImageControl(p);
			coordPointBeingDrawn.add(cpt);			
		}
	}

	private void DeleteSegmentClickHandler(int x, int y) {
		// Hit-testing happens in original-image space against the stored lines.
		int segmentIndex = LocateSegmentBeingClickedOn(x, y);
					
		if(segmentIndex < 0)
			return;
		
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// The line is removed from the device's list by index at once, and there is no undo.
		selectedVideoDetectionDevice.SegLines.remove(segmentIndex);
		
		// Clears the line selection and any drawn points, so no edit continues on a shifted index.
		this.selectedZoneIndex = -1;
		this.resetBeingDrawnVariables();
		repaint();
	}

	private void DrawDragLines(int x, int y) {
		// Draws on the panel's live Graphics, outside paintComponent, so the next repaint replaces
		// these lines.
		Graphics2D g = (Graphics2D)cameraView.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		DrawDragLines(x,y,g);
		g.dispose();
	}
	
	private int findClosestLineSegment(Point p) {
		
		Point endPoint;
		Point startPoint;
		int segmentNum=-1;

		// Needs a closed polygon of at least three points, and returns -1 otherwise.
		if(coordPointBeingDrawn.size() > 2) {

			endPoint = coordPointBeingDrawn.get(0);
			startPoint = endPoint;
			
			double lineSegmentPointDistance;
			double closestDistance = Double.MAX_VALUE;
			// Edge i-1 runs from point i-1 to point i. The strict < keeps the first edge when
			// distances tie.
			for (int i=1; i < coordPointBeingDrawn.size(); i++) {
				
				startPoint = endPoint;
				endPoint = coordPointBeingDrawn.get(i);
				lineSegmentPointDistance = Geometry.lineSegmentPointDistance(startPoint, endPoint, p);
				if (lineSegmentPointDistance < closestDistance) {
					closestDistance = lineSegmentPointDistance;
					segmentNum = i-1;
				}
			}
			// The closing edge, from the last point back to point 0, gets the index size-1.
			lineSegmentPointDistance = Geometry.lineSegmentPointDistance(endPoint, coordPointBeingDrawn.get(0), p);
			if (lineSegmentPointDistance < closestDistance) {
				closestDistance = lineSegmentPointDistance;
				segmentNum = coordPointBeingDrawn.size() - 1;
			}
		}
		return segmentNum;
	}

	private int LocateSegmentBeingClickedOn(int x, int y) {

		Point p = new Point(x,y);
		// Converted to original-image space first, so the 5-unit tolerance of PointCloseToLine is
		// in original pixels. With a 640-wide panel over a 320-wide frame it spans 10 screen
		// pixels.
		p=this.ConvertPointImageControlToOriginalImage(p);
		x = p.x; y = p.y;
		
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		
		int numSegments = selectedVideoDetectionDevice.SegLines.size();
		for(int i=0; i< numSegments; i++) {
			Point[] seg = selectedVideoDetectionDevice.SegLines.get(i);
			if (PointCloseToLine(x, y, seg[0], seg[1]) == true) {
				return i;
			}
		}

		return -1;
	}

	private SegmentLocateResponse LocateSegmentPoint(int x, int y) {
		// Stored lines are in original-image coordinates, so the click is converted before
		// comparing.
		SegmentLocateResponse response = new SegmentLocateResponse();
		Point oiPt = this.ConvertPointImageControlToOriginalImage(new Point(x,y));

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		
		for(Point[] pp : selectedVideoDetectionDevice.SegLines) {
			// segmentNumber counts up from -1, so it equals the index of the line being tested.
			// The loop breaks at the first match with both fields set.
			response.segmentNumber++;
			int x0 = pp[0].x;
			int y0 = pp[0].y;
			int x1 = pp[1].x;
			int y1 = pp[1].y;
			// The start point is checked before the end point, so when both ends are within 5
			// pixels the start wins.
			if ((Math.abs(x0-oiPt.x) <= 5) && (Math.abs(y0-oiPt.y) <= 5)) {
				response.pointIndex = 0;
				break;
			}
			else if ((Math.abs(x1-oiPt.x) <= 5) && (Math.abs(y1-oiPt.y) <= 5)) {
				response.pointIndex = 1;
				break;
			}
		}
		return response;
	}

	private int LocateSegmentPointAndCopy(int x, int y) {
		// Reads the selected device only after locating the end; -1 means nothing was copied.
		SegmentLocateResponse response = LocateSegmentPoint(x, y);

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		if (response.pointIndex == -1) {
			return -1;
		}
		// Replaces the drawn points with the chosen line's two ends in image-control coordinates,
		// the form drawSegmentLine and the drag code expect.
		coordPointBeingDrawn.clear();
		Point[] pp = selectedVideoDetectionDevice.SegLines.get(response.segmentNumber);
		for(Point p : pp) {
			coordPointBeingDrawn.add(ConvertPointOriginalImageToImageControl(p));
		}		
		
		// Marks which stored line mouseReleased must write back.
		selectedZoneIndex = response.segmentNumber;
		return response.pointIndex;

	}

	private boolean PointCloseToLine(int x, int y, Point pt, Point npt) {
		// Tolerance in the coordinate space of the arguments; LocateSegmentBeingClickedOn passes
		// original-image values.
		final int fuzz = 5;
		
		double distance = Geometry.lineSegmentPointDistance(pt,  npt,  new Point(x,y));
		
		return distance < fuzz;
	}
	
	private void SetDragging(boolean bState) {
		currentlyDragging = bState;
		SetStatusIndicators();
	}

	private void UnDrawDragLines() {
		Graphics2D g = (Graphics2D)cameraView.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		UnDrawDragLines(g);
		g.dispose();
	}

	private void DrawDragLines(int x, int y, Graphics2D g1) {
		Graphics2D g = SetUpDrawForDragLines(g1);
		try {
			// Polygons show two neighbour lines and segment lines one, matching how
			// neighborToDraggedPoint was filled.
			int numberNeighbors = currentZoneType == ZoneType.SEGMENT ? 1 : 2;
			for(int i=0; i<numberNeighbors; i++) {
				g.drawLine(neighborToDraggedPoint[i].x, neighborToDraggedPoint[i].y, x, y);
			}
			// Records the endpoint so the matching UnDrawDragLines erases exactly these lines.
			currentDraggedPoint = new Point(x, y);
		} finally {
			g.dispose();
		}
	}
	

	private void UnDrawDragLines(Graphics2D g1) {
		Graphics2D g = SetUpDrawForDragLines(g1);

		try {
			// Redraws the same lines to the last drawn position; XOR makes the second drawing
			// remove the first.
			int numberNeighbors = currentZoneType == ZoneType.SEGMENT ? 1 : 2;
			for(int i=0; i<numberNeighbors; i++) {
				g.drawLine(neighborToDraggedPoint[i].x, neighborToDraggedPoint[i].y, currentDraggedPoint.x, currentDraggedPoint.y);
			}
		} finally {
			g.dispose();
		}	
	}

	// XOR mode lets the same lines be drawn a second time to erase them.
	private Graphics2D SetUpDrawForDragLines(Graphics2D g1) {
		// Works on a copy so the XOR mode does not carry over to the caller's Graphics.
		Graphics2D g = (Graphics2D)g1.create();
		g.setColor(Color.BLACK);
		g.setXORMode(Color.white);
		return g;
	}
	
	private int LocatePointBeingClickedOn(int x, int y) {
		int index = 0;
		for (Point p : coordPointBeingDrawn) {
			// The first vertex within a 5-pixel box wins, so overlapping vertices resolve to the
			// lower index.
			if ((Math.abs(x - p.x) <= 5) && (Math.abs(y - p.y) <= 5)){
				return index;
			}
			index++;
		}
		return -1;
	}

	// ****************************************************************************************
	// Different UI Items
	// ****************************************************************************************
	// This method returns the main content pane. It contains
	// * The Intersection and camera direction (header)
	// * The camera view (image)
	// * The image controls
	// * The right panel with the update button below it.
	private JPanel getHeaderAndImagePane() {
		// Left column: header in row 0, image in row 1, image controls in row 2.
		JPanel leftBox = new JPanel();
		GridBagLayout gbl_leftBox = new GridBagLayout();
		gbl_leftBox.columnWidths = new int[] {0};
		gbl_leftBox.rowHeights = new int[] {0, 0, 0};
		gbl_leftBox.columnWeights = new double[]{1.0};
		// Only the controls row takes extra vertical space.
		gbl_leftBox.rowWeights = new double[]{0.0, 0.0, 1.0};
		leftBox.setLayout(gbl_leftBox);
		
		rightPanel = new JPanel();
		rightPanel.setBackground(SystemColor.control);
		BorderLayout rightPanelLayout = new BorderLayout();
		rightPanelLayout.setVgap(5);
		rightPanelLayout.setHgap(5);
		rightPanel.setLayout(rightPanelLayout);
		
		// Building the right panel first creates the camera tab's combo, zone table and mode
		// buttons, which later parts of the UI and refreshInterfaceMode use.
		rightPanel.add(this.getRightPanelContents(), BorderLayout.CENTER);
		
		JPanel jFooterPane = new JPanel();
		jFooterPane.setBackground(SystemColor.control);
		jFooterPane.setLayout(new BorderLayout(0, 0));
		updateButton = getUpdateButton();
		jFooterPane.add(updateButton, BorderLayout.CENTER);
		
		rightPanel.add(jFooterPane, BorderLayout.SOUTH);
		
		Component horizontalGlue = Box.createHorizontalGlue();
		jFooterPane.add(horizontalGlue, BorderLayout.EAST);
		Component verticalStrut = Box.createVerticalStrut(5);
		jFooterPane.add(verticalStrut, BorderLayout.SOUTH);

		JPanel contentPane = new JPanel();
		contentPane.setBackground(SystemColor.control);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWeights = new double[]{0.0, 1.0};
		// The second column starts at the applet width minus the fixed left side. With the 905
		// width set in init it is 905-6-652=247.
		gbl_contentPane.columnWidths = new int[] {0, getWidth() - 6 - 652};
		gbl_contentPane.rowHeights = new int[] {0};
		gbl_contentPane.rowWeights = new double[]{1.0};
		contentPane.setLayout(gbl_contentPane);
		GridBagConstraints gbc_leftBox = new GridBagConstraints();
		gbc_leftBox.gridx = 0;
		gbc_leftBox.gridy = 0;
		gbc_leftBox.fill = GridBagConstraints.BOTH;
		contentPane.add(leftBox, gbc_leftBox);

		GridBagConstraints gbc_rightPanel = new GridBagConstraints();
		gbc_rightPanel.gridx = 1;
		gbc_rightPanel.gridy = 0;
		gbc_rightPanel.fill = GridBagConstraints.BOTH;
		gbc_rightPanel.insets = new Insets(0, 5, 0, 0);
		
		contentPane.add(rightPanel, gbc_rightPanel);


		// The left panel contains
		// * The Intersection Identifier
		// * The Image viewer
		// * The image controls
		// //////////////////////////////////////////////////////// //
		jHeaderPanel = getHeaderPanel();
		GridBagConstraints gbc_jHeaderPanel = new GridBagConstraints();
		gbc_jHeaderPanel.fill = GridBagConstraints.BOTH;
		gbc_jHeaderPanel.insets = new Insets(0, 0, 0, 0);
		gbc_jHeaderPanel.gridx = 0;
		gbc_jHeaderPanel.gridy = 0;
		leftBox.add(jHeaderPanel, gbc_jHeaderPanel);


		// Initialize the image panel.
		jImagePanel = getImagePane();
		GridBagConstraints gbc_jImagePanel = new GridBagConstraints();
		gbc_jImagePanel.anchor = GridBagConstraints.NORTH;
		gbc_jImagePanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_jImagePanel.insets = new Insets(0, 0, 0, 0);
		gbc_jImagePanel.gridx = 0;
		gbc_jImagePanel.gridy = 1;
		leftBox.add(jImagePanel, gbc_jImagePanel);


		GridBagConstraints gbc_controls = new GridBagConstraints();
		gbc_controls.fill = GridBagConstraints.HORIZONTAL;
		gbc_controls.insets = new Insets(5, 5, 0, 0);
		gbc_controls.gridx = 0;
		gbc_controls.gridy = 2;
		gbc_controls.anchor = GridBagConstraints.NORTH;
		// Creates okButton, doneButton, grabImage, the point toggles and the status label used by
		// the handlers.
		leftBox.add(getImageControlsPanel(), gbc_controls);

		return contentPane;
	}
	
	private JPanel getHeaderPanel() {
	
		JPanel header = new JPanel();
		header.setBackground(SystemColor.control);
		

		// //////////////////////////////////////////////////////// //
		// Intersection
		// //////////////////////////////////////////////////////// //
		
		JLabel intersectionLabel = new JLabel("Intersection: ");
		// Name field. It commits the name to the model on focus loss, and init fills it after the
		// load.
		intersectionTextField = new JTextField();
		intersectionTextField.setName("IntersectionName");
		// The anonymous listener writes on every focus loss. focusLost in this class also checks
		// this field, but the field is not registered with the applet as its listener.
		intersectionTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}
			@Override
			public void focusLost(FocusEvent e) {
				intersection.setIntersectionName(intersectionTextField.getText());
			}
		});
		intersectionLabel.setLabelFor(intersectionTextField);
		intersectionTextField.setPreferredSize(new Dimension(120, 20));
		intersectionTextField.setMaximumSize(new Dimension(120, 20));
		intersectionTextField.setColumns(21);
		intersectionTextField.setBorder(UIManager.getBorder("FormattedTextField.border"));
		intersectionTextField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		intersectionTextField.setEditable(true);
		intersectionTextField.setBackground(Color.WHITE);
		directionLabel = new JLabel("Direction: ");
		// Creates directionComboBox. It must follow the creation of directionLabel, because it
		// links the label to the combo.
		getCameraDirectionCombo();

		intersectionLabel.setHorizontalAlignment(SwingConstants.LEFT);
		directionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
				
		directionComboBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		intersectionIdLabel = new JLabel("ATSPM Id:");
		intersectionIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		intersectionIdField = new JTextField();
		intersectionIdField.setName("IntersectionId");
		intersectionIdField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}
			@Override
			public void focusLost(FocusEvent e) {
				intersection.setIntersectionId(intersectionIdField.getText());
			}
		});
		intersectionIdLabel.setLabelFor(intersectionIdField);
		intersectionIdField.setPreferredSize(new Dimension(50, 20));
		intersectionIdField.setMaximumSize(new Dimension(50, 20));
		intersectionIdField.setColumns(21);
		intersectionIdField.setBorder(UIManager.getBorder("FormattedTextField.border"));
		intersectionIdField.setFont(new Font("Tahoma", Font.PLAIN, 11));
		intersectionIdField.setEditable(true);
		intersectionIdField.setBackground(Color.WHITE);

		// //////////////////////////////////////////////////////// //
		WrapLayout wl_header = new WrapLayout();
		header.setLayout(wl_header);
		header.add(intersectionLabel);
		header.add(intersectionTextField);
		header.add(directionLabel);
		directionComboBox.setPreferredSize(new Dimension(85, 20));
		
		intersectionTextField.setToolTipText("Enter Intersection Name");
		directionComboBox.setToolTipText("Select Direction");
		intersectionIdField.setToolTipText("Enter ATSPM Control Id");
		
		header.add(directionComboBox);
		header.add(intersectionIdLabel);
		header.add(intersectionIdField);

		return header;
	}
	// ///////////////////////////////////////////////////////////////////////
	// Header Panel Methods
	// ///////////////////////////////////////////////////////////////////////

	private boolean getShowAllUI() {
		
		// True when the combo does not exist yet, nothing is selected, or the "All" string is
		// selected. Only a DirectionConfiguration selection shows the per-direction UI.
		if(this.directionComboBox == null) {
			return true;
		} else {
			if (directionComboBox.getSelectedIndex() < 0) {
				return true;
			}
			else if(!(directionComboBox.getSelectedItem() instanceof DirectionConfiguration)) {
				return true;
			}
			return false;			
		}
	}
	private JComponent getRightPanelContents() {
		
		// Always built first, so the tab pane and its widgets exist even while the all-directions
		// tree is shown.
		getSelectedDirectionComponent();
		if(getShowAllUI() == true) {
			return this.getPhaseAssignmentControl();
		} else {
			return getSelectedDirectionComponent();
		}
	}

    private JComponent getImagePaneContents() {
        // A new panel is made on the first call and each time a single direction is shown. The
        // replaced panel's listeners go with it.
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
            // The applet receives presses, releases and motion for zone editing.
            cameraView.addMouseListener(this);
            cameraView.addMouseMotionListener(this);
            // Clicks in select mode, with no zone type, or double clicks also choose the zone type
            // from whatever was clicked.
            cameraView.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    super.mouseClicked(e);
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
            // In the all-directions view a new diagram is drawn from the model, and clicks on it
            // select the matching tree node.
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
        // The device is found by the reference's name within the given direction.
        AbstractDetectionDevice device = direction.getDeviceByName(reference.getName());
        if (device instanceof VideoDetectionDevice) {
            try {
                VideoDetectionDevice video_device = (VideoDetectionDevice) device;
                String zone_str = reference.getSubdetector();
                // A video reference's subdetector is its zone number. The zone is found by number,
                // and when numbers repeat the last match wins.
                int zone_number = Integer.parseInt(zone_str);
                int zone_index = -1;
                int selected_index = -1;
                for (DetectionZone zone : video_device.getDetectionZones()) {
                    selected_index++;
                    if (zone.ZoneNumber == zone_number) {
                        zone_index = selected_index;
                    }
                }
                // Switches the direction, the Camera tab (index 0) and the camera, then clicks the
                // detection toggle, so the UI enters detection mode with the zone's row selected.
                if (zone_index >= 0) {
                    directionComboBox.setSelectedItem(direction);
                    selectedDirectionComponent.setSelectedIndex(0);
                    cameraComboBox.setSelectedItem(intersection.findCameraInfo(reference.getName()));
                    detectionZoneButton.doClick();
                    table.getSelectionModel().setSelectionInterval(zone_index, zone_index);
                    // The edit click is queued so it runs after the selection events from the
                    // calls above.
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
            // Loop and cyclops devices open their own edit dialog with the rename flag passed on.
            showEditLoopDetectorDialog(direction, loop_device, rename);
        } else if (device instanceof CyclopsDetectionDevice) {
            CyclopsDetectionDevice cyclops_device = (CyclopsDetectionDevice) device;
            showEditCyclopsDetectorDialog(direction, cyclops_device, rename);
        } else if (device instanceof RadarDetectionDevice) {
            RadarDetectionDevice radarDetectionDevice = (RadarDetectionDevice) device;
            // Radar edits go through the radar panel, pointed at the tree's selected direction
            // first.
            radarDetectorsPanel.setConfiguration(phaseAssignmentControl.getSelectedDirection());
            radarDetectorsPanel.editDevice(radarDetectionDevice, false);
        }
    }

    private void startPanamorphicAddAction() {
        // The model creates and returns the new camera entry, and setConfig reloads the tree so
        // the entry can be selected.
        VideoStreamInfo vsi = intersection.addPanamorphicCamera();
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.setSelectedItem(vsi);
        // Focus moves to the property sheet after the tree update has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Configure.this.phaseAssignmentControl.requestFocusInWindow();
                Configure.this.phaseAssignmentControl.focusPropertySheetPanel();
            }
        });
    }

    private void startContextCameraAddAction() {
        // Same flow as the panoramic camera, for a context camera.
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
        // Same flow again, for a multi-view camera.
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
        // A null device, as when the dialog is cancelled, adds nothing.
        if (device != null) {
            DetectorReference newDeviceReference = new DetectorReference(device);
            // The new reference goes into the tree's selected subphase, then the tree reloads and
            // selects it.
            phaseAssignmentControl.getSelectedSubphase().detectors.add(newDeviceReference);
            phaseAssignmentControl.setConfig(intersection);
            phaseAssignmentControl.setSelectedItem(newDeviceReference);
        }
    }

    private PhaseAssignmentControl getPhaseAssignmentControl() {
        // A new control on each call. The field is repointed, so listeners that go through the
        // field use the newest instance.
        phaseAssignmentControl = new PhaseAssignmentControl();
        phaseAssignmentControl.setMaximumLaneNumber(MAX_NUM_LANES_PER_APPROACH);
        phaseAssignmentControl.setConfig(intersection);
        phaseAssignmentControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Commands from the tree. "CreateCamera" switches to that direction's Camera tab
                // and presses the add-camera button; the other create commands add a device
                // through its dialog and attach it to the selected subphase.
                if ("CreateCamera".equals(e.getActionCommand())) {
                    Configure.this.directionComboBox.setSelectedItem(Configure.this.phaseAssignmentControl.getSelectedDirection());
                    Configure.this.refreshInterfaceMode();
                    Configure.this.selectedDirectionComponent.setSelectedIndex(0);
                    Configure.this.btnAddCamera.doClick();
                } else if ("CreateLoop".equals(e.getActionCommand())) {
                    // Deferred so the dialog opens after the tree's own event has finished.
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
                            AbstractDetectionDevice device = Configure.this.radarDetectorsPanel.addAction();
                            // A radar added to a lane that already has one is removed from the
                            // direction again instead of being referenced.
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
        // Tree edits redraw the diagram.
        phaseAssignmentControl.addPropertyChangeListener("treeChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Configure.this.intersectionDiagram.revalidate();
                Configure.this.intersectionDiagram.repaint();
            }
        });
        // Selecting a phase or subphase highlights all of its detectors on the diagram, and a
        // single reference highlights only itself.
        phaseAssignmentControl.addPropertyChangeListener("treeSelection", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object selectedItem = evt.getNewValue();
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
        // Built once. Later calls return the same tab pane, so the camera tab's widgets are
        // created only once.
        if (selectedDirectionComponent == null) {
            // Tab indices are fixed by the add order below: 0 Camera, 1 External Detectors,
            // 2 Radar Detectors, 3 Cyclops Detectors. The change listener and
            // startDetectorEditAction depend on these numbers.
            selectedDirectionComponent = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
            selectedDirectionComponent.setBackground(SystemColor.control);
            selectedDirectionComponent.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Switching tabs after init cancels any zone edit and clears the zone type.
                    // The loop tab (1) and cyclops tab (3) refresh their button states.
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
            // The radar panel is kept in a field because tree commands and detector edits reach it
            // directly.
            radarDetectorsPanel = new RadarDetectorsPanel();
            selectedDirectionComponent.add("Radar Detectors", radarDetectorsPanel);
            selectedDirectionComponent.add("Cyclops Detectors", getCyclopsRightPanel());
        }
        return selectedDirectionComponent;
    }

    private void getCameraDirectionCombo() {
        directionComboBox = new JComboBox<>();
        // On any vetoable change from the combo, edits in progress are committed first. The
        // listener never vetoes.
        directionComboBox.addVetoableChangeListener(new VetoableChangeListener() {
            @Override
            public void vetoableChange(PropertyChangeEvent evt) {
                Configure.this.completeAllEditOperations();
            }
        });
        directionComboBox.setBorder(UIManager.getBorder("ComboBox.border"));
        directionLabel.setLabelFor(directionComboBox);
        // Its command "_DirectionBox" reaches refreshInterfaceMode through actionPerformed.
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
        if (!DataInitialized) {
            return;
        }
        // Only presses on the camera panel count.
        if (e.getSource().equals(cameraView)) {
            boolean suppressPaint = false;
            int x = e.getX();
            int y = e.getY();
            // Clamped to the panel bounds before dispatch, so stored points stay on the image.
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
            // Dispatch by active zone type. NONE ignores the press here; the separate click
            // adapter picks a mode instead.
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
                    suppressPaint = CaseDetectionFogIgnoreClickHandler(e);
                    break;
                default:
                    System.out.println("ImageMouseClickHandler: unknown zone type " + currentZoneType);
                    break;
            }
            // Handlers that drew XOR drag lines return true so that no repaint wipes them.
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
        // Returns on an empty combo, which happens between removeAllItems and the refill.
        if (cameraComboBox.getItemCount() == 0) {
            return;
        }
        VideoStreamInfo selectedItem = (VideoStreamInfo) cameraComboBox.getSelectedItem();
        // Clears the view first, so the previous camera's frame is not shown while the new one
        // loads.
        cameraView.setImage(null);
        cameraView.setImageStatus("");
        cameraView.repaint();
        // The null entry means the direction has no cameras: reset to no zone mode and stop.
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
        // The two thermal camera types relabel the fog button, and actionPerformed treats both
        // labels alike.
        if (!camType.equals("FLIR Thermal") && !camType.equals("Axis Thermal")) {
            fogZoneButton.setText("Fog Zone");
        } else {
            fogZoneButton.setText("Stabilization Zone");
        }
        setCameraNameAndOtherValues();
        try {
            String friendlyName = selectedItem.getFriendlyName();
            System.out.println("Loading image for " + friendlyName);
            // Starts an asynchronous grab; the frame arrives later through the worker's done
            // method.
            GrabButtonHandler(null, "Grab Image");
        } catch (Exception exp) {
            cameraView.setImageStatus("Unable to load image from CameraIO or camera.");
            cameraView.repaint();
            logger.WriteToLog(exp.getStackTrace());
            exp.printStackTrace();
        }
        // Zone mode, selection and buttons are reset for the new camera, while the grab runs in
        // the background.
        removeOldRows();
        SetSelectedDCZoneIndex(-1);
        SetZoneType(ZoneType.NONE);
        initialButtonStates();
        // Edge view needs a grabbed frame, so the box is enabled only when one is already cached.
        // The grab enables it when a frame arrives.
        isEdgeCheckBox.setEnabled(ImageCache.containsKey(selectedItem.getFriendlyName()));
        repaint();
    }

    private void showCachedOrFallbackImage(VideoStreamInfo videoStream, String imageURL) {
        String friendlyName = videoStream.getFriendlyName();
        // Order of preference: a grabbed frame, then a camera frame fetched earlier, then a
        // background fetch from the camera.
        if (ImageCache.get(friendlyName) != null) {
            cameraView.setImage(ImageCache.get(friendlyName));
            cameraView.setImageStatus("");
            cameraView.repaint();
        } else if (FallbackImageCache.get(friendlyName) != null) {
            cameraView.setImage(FallbackImageCache.get(friendlyName));
            cameraView.setImageStatus("Image not from CameraIO, coordinates may not match.");
            cameraView.repaint();
        } else {
            // The network read runs off the event thread, and done() applies the result on it.
            SwingWorker<Image, Void> worker = new SwingWorker<Image, Void>() {
                @Override
                protected Image doInBackground() throws Exception {
                    URL url = null;
                    Image image = null;
                    url = new URL(videoStream.getURL());
                    try {
                        // When the page URL carries operation 254, the request is rewritten to
                        // operation 253 with the camera host appended. Otherwise the camera's own
                        // stream URL is read as an image.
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
                    // The fallback frame is applied only if no grabbed frame arrived in the
                    // meantime, so a late camera frame never replaces a server frame. A null frame
                    // is stored and set as well, which leaves the view empty with the warning
                    // status.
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
        // With "All" selected there is no direction, and the table keeps its rows.
        if (getSelectedDirection() == null) {
            return;
        }
        ArrayList<AbstractDetectionDevice> detectionDevices = getSelectedDirection().DetectionDevices;
        DefaultTableModel loopTableModel = (DefaultTableModel) loopTable.getModel();
        // Cleared before filling, so stale rows from the previous direction go away.
        loopTableModel.setRowCount(0);
        List<Object[]> loopRows = new ArrayList<>();
        for (AbstractDetectionDevice device : detectionDevices) {
            if (device instanceof LoopDetectionDevice) {
                LoopDetectionDevice loopDevice = (LoopDetectionDevice) device;
                // Each row keeps the device itself in the hidden fourth column.
                loopRows.add(new Object[]{loopDevice.getFriendlyName(), Integer.valueOf(loopDevice.getDistance()),
                        Integer.valueOf(loopDevice.getLength()), loopDevice});
            }
        }
        // Rows are sorted by name, independent of list order. As plain string comparison, "Loop10"
        // comes before "Loop2".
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

    private void populateCyclopsTable() {
        
        // Same rule as the loop table: with no direction the rows stay.
        if (getSelectedDirection() == null) {
            return;
        }

        // Only CyclopsDetectionDevice entries become rows, sorted by name like the loops.
        ArrayList<AbstractDetectionDevice> detectionDevices = getSelectedDirection().DetectionDevices;
        
        /* Clear the table. */
        DefaultTableModel cyclopsTableModel = (DefaultTableModel) cyclopsTable.getModel();
        cyclopsTableModel.setRowCount(0);

        /* Filter out cyclops devices and sort them. */
        List<Object[]> cyclopsRows = new ArrayList<Object[]>();
	for (AbstractDetectionDevice device : detectionDevices) {
            if (device instanceof CyclopsDetectionDevice) {
                CyclopsDetectionDevice cyclopsDevice = (CyclopsDetectionDevice)device;
                cyclopsRows.add(new Object[] { 
                    cyclopsDevice.getFriendlyName(),
                    cyclopsDevice.getPresenceId(), 
                    cyclopsDevice.getAdvanceId(),
                    cyclopsDevice
                });
            }
	}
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
    
    private DirectionConfiguration getSelectedDirection() {
        Object selectedItem = directionComboBox.getSelectedItem();
        if (selectedItem instanceof DirectionConfiguration) {
            return ((DirectionConfiguration)selectedItem);
        }
        return null;
    }
    
    private void setCameraNameAndOtherValues() {
        // Cleared first, so each early return below leaves the pane hidden.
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

        // The device whose friendly name matches the selected camera.
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        IgnoreEarlyFogModeTextField.setText("" + selectedVideoDetectionDevice.IgnoreEarlyFogMode);
        machineTextField.setText(selectedVideoDetectionDevice.Machine);
        minutesAfterSunsetTextField.setText(Integer.toString(selectedVideoDetectionDevice.MinutesAfterSunset));
        minutesBeforeSunriseTextField.setText(Integer.toString(selectedVideoDetectionDevice.MinutesBeforeSunrise));
        nmrcfldDistance.setText(Integer.toString(selectedVideoDetectionDevice.getDistance()));
        nmrcfldLength.setText(Integer.toString(selectedVideoDetectionDevice.getLength()));
        
        // The pane becomes visible only after every field is filled from the device.
        parameterPane.setVisible(true);

    }
        
    private void clearCameraParameters() {
        IgnoreEarlyFogModeTextField.setText(null);
        machineTextField.setText(null);
        minutesAfterSunsetTextField.setText(null);
        minutesBeforeSunriseTextField.setText(null);
        nmrcfldDistance.setText(null);
        nmrcfldLength.setText(null);
    
        parameterPane.setVisible(false);
    }
    
    private VideoDetectionDevice getSelectedVideoDetectionDevice() {
        VideoStreamInfo selectedVideoStream = getSelectedVideoStream();
        DirectionConfiguration selectedDirection = getSelectedDirection();
        if (selectedVideoStream != null && selectedDirection != null) {
            // Devices are joined to cameras only by friendly name within the selected direction.
            // The result is null when no camera or "All" is selected.
            return (VideoDetectionDevice)selectedDirection.getDeviceByName(selectedVideoStream.getFriendlyName());
        }
        return null;
    }
    
    private void updateDistance(String s) {
        // Integer.parseInt throws NumberFormatException on blank or non-numeric text.
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        // Writes only when the value differs from the stored one.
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
        
    private void updateMachine(String s) {
        // An empty host name is stored as ".".
        if (s.isEmpty()) {
            s = ".";
        }
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (!s.equals(selectedVideoDetectionDevice.Machine)) {
            selectedVideoDetectionDevice.Machine = s;
        }
    }
    
    private void updateIgnoreEarlyFogMode(String s) {
        int newValue = Integer.parseInt(s);
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (newValue != selectedVideoDetectionDevice.IgnoreEarlyFogMode) {
            selectedVideoDetectionDevice.IgnoreEarlyFogMode = newValue;
        } 
    }
    
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
        }
        return jContentPane;
    }

    
    
    private JPanel getParameterPane() {
        // Builds into the shared jContentPane, so it is meant to run once, from
        // getCameraRightPanel.
        jContentPane = getJContentPane();
        jContentPane.setPreferredSize(new Dimension(230, 200));
        jContentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED, null, null));
        getJContentPane().setLayout(new BoxLayout(getJContentPane(), BoxLayout.X_AXIS));

        JPanel panel = new JPanel();
        jContentPane.add(panel);
        GridBagLayout gbl_panel = new GridBagLayout();
        gbl_panel.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_panel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        // The last column and row get a tiny weight so the real cells stay packed to the top left.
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

        // Host machine field. It commits on focus loss through updateMachine.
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

        // Numeric field with a minimum of 0, committed through updateIgnoreEarlyFogMode.
        IgnoreEarlyFogModeTextField = new JNumericField(3);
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
        // Distance and coverage length fields, both with a minimum of 0. Distance 0 marks a
        // stop-bar camera, which can create lanes for new zones.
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

        // "Use Default" sets every field to a new device's defaults and writes them into the
        // selected device.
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

    private int getNumberOfZones(ZoneType typeOfZone) {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        if (typeOfZone == ZoneType.FOG) {
            return selectedVideoDetectionDevice.FogZonePolys.size();
        } else if (typeOfZone == ZoneType.IGNORE) {
            return selectedVideoDetectionDevice.IgnoreZonePolys.size();
        } else if (typeOfZone == ZoneType.DETECTION) {
            /* Detection zones count by their highest zone number. */
            int iDetZone;
            // With zones numbered 1, 2 and 5 the count is 5, so the limit check treats gaps as
            // used numbers.
            int largestZoneNumber = 0;
            for (iDetZone = 0; iDetZone < selectedVideoDetectionDevice.getDetectionZones().size(); iDetZone++) {
                DetectionZone dZone = selectedVideoDetectionDevice.getDetectionZones().get(iDetZone);
                int zoneNumber = dZone.ZoneNumber;
                if (zoneNumber > largestZoneNumber) {
                    largestZoneNumber = zoneNumber;
                }
            }
            // Fog and ignore zones are counted by list size above; segment and presence give 0.
            return largestZoneNumber;
        }
        return 0;
    }
    
    private int checkNoOfLines() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        return selectedVideoDetectionDevice.SegLines.size();
    }

    private boolean canZonesBeAdded() {
        /* Make sure we can add a new zone. */
        int noOfZones = getNumberOfZones(currentZoneType);
        // Detection compares its highest zone number with 11, and fog and ignore compare their
        // list sizes with 9. Segment and presence always pass.
        if (currentZoneType == ZoneType.DETECTION && noOfZones >= MAX_DET_ZONES_PER_CAMERA) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Detection zones for this camera. You have reached the maximum of 11 detection zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (currentZoneType == ZoneType.FOG && noOfZones >= MAX_FOG_ZONES_PER_CAMERA) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Fog zones for this camera. You have reached the maximum of 9 Fog zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        } else if (currentZoneType == ZoneType.IGNORE && noOfZones >= MAX_IGNORE_ZONES_PER_CAMERA) {
            JOptionPane.showMessageDialog(this,
                    "You cannot add any more Ignore zones for this camera. You have reached the maximum of 9 ignore zones.",
                    "Input Error",
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
    private JPanel getButtonsPanel() {
        JPanel jButtonsPanel = new JPanel();
        jButtonsPanel.setBackground(SystemColor.control);
        jButtonsPanel.setPreferredSize(new Dimension(250, 40));

        // Add and Remove use their button text as command.
        addButton = new JButton("Add");
        addButton.addActionListener(this);
        jButtonsPanel.setLayout(new BoxLayout(jButtonsPanel, BoxLayout.X_AXIS));
        jButtonsPanel.add(addButton);
        editButton = new JButton("Edit");
        // Edit uses "EditZone" so it is not confused with the segment "Edit" button, which sends
        // "EditSegment".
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

	// removes the selected zone of the current zone type, then closes the gap left in the subphase order.
	private void RemoveButtonHandler() {
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// Segment mode removes nothing here; segment lines are deleted by clicking them.
		if (currentZoneType != ZoneType.SEGMENT) {
			if (currentZoneType == ZoneType.DETECTION) {
				// A detection zone is removed through the direction by zone number, then the
				// remaining zones are renumbered from left to right.
				getSelectedDirection().removeSubdevice(selectedVideoDetectionDevice,
						Integer.toString(selectedZoneNumber));
				SetSelectedDCZoneIndex(-1);
				// Renumbering rewrites subphase references to the new numbers. The flag decides
				// whether lane orders are rebuilt as well.
				renumberZones(CanAssignAndCreateNewLanesPhasesForNewDetectionZone());
			} else if (currentZoneType == ZoneType.FOG) {
				// Fog and ignore zones are removed by list index.
				selectedVideoDetectionDevice.FogZonePolys.remove(selectedZoneIndex);
			} else if (currentZoneType == ZoneType.IGNORE) {
				selectedVideoDetectionDevice.IgnoreZonePolys.remove(selectedZoneIndex);
			}
		}

		populateTableAfterOk();
		SetSelectedDCZoneIndex(-1);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		if (currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG
				|| currentZoneType == ZoneType.IGNORE) {
			addButton.setEnabled(true);
		}
		// Recomputes the device's derived data after the change.
		selectedVideoDetectionDevice.ComputeInfo();

		// Counts subphases across all phases of the direction.
		int numSubphases = 0;
		for (PhaseInfo phase : getSelectedDirection().PhaseInfos) {
			numSubphases += phase.SubPhases.size();
		}

		// collect the order numbers that no subphase uses any more.
		ArrayList<Integer> subphaseOrdersRemoved = new ArrayList<Integer>();
		// Candidates run from 1 to n+1, and removing every order in use leaves the gaps. With
		// orders 1, 2 and 4 among 3 subphases, candidates 1 to 4 leave 3.
		for (int i = 1; i <= numSubphases + 1; i++) {
			subphaseOrdersRemoved.add(Integer.valueOf(i));
		}
		for (PhaseInfo phase : getSelectedDirection().PhaseInfos) {
			for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
				subphaseOrdersRemoved.remove(Integer.valueOf(subphase.getOrder()));
			}
		}

		// shift the orders above the first gap down by one.
		int subphaseOrderRemoved = 0;
		// The first gap is the lane that went away.
		if (subphaseOrdersRemoved.size() >= 1) {
			subphaseOrderRemoved = subphaseOrdersRemoved.get(0).intValue();
			// A gap within 1..n means a lane was removed, and every order above it moves down by
			// one, so 1, 2, 4 become 1, 2, 3. When the only gap is n+1 the orders were already
			// contiguous.
			if (subphaseOrderRemoved <= numSubphases) {
				for (PhaseInfo phase : getSelectedDirection().PhaseInfos) {
					for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
						if (subphase.getOrder() > subphaseOrderRemoved) {
							subphase.setOrder(subphase.getOrder() - 1);
						}
					}
				}
			}
		}
		repaint();
	}

	// builds the loop detector table with its add / edit / remove buttons.
	private JPanel getLoopsRightPanel() {
		JPanel loopsRightPanel = new JPanel();
		loopsRightPanel.setBackground(SystemColor.control);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportBorder(null);
		scrollPane.setAlignmentY(0.0F);

		loopTable = new JTable();
		scrollPane.setViewportView(loopTable);
		// The model starts with one blank row that populateLoopTable replaces. Only the hidden
		// reference column reports itself editable.
		loopTable.setModel(new DefaultTableModel(new Object[][] { { "", null, null, null } },
				new String[] { "Name", "Distance", "Length", "Reference" }) {
			boolean[] columnEditables = { false, false, false, true };

			@Override
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		loopTable.getColumnModel().getColumn(0).setPreferredWidth(180);
		loopTable.getColumnModel().getColumn(1).setPreferredWidth(41);
		loopTable.getColumnModel().getColumn(2).setPreferredWidth(41);

		// the hidden last column holds the device object itself.
		loopTable.getColumnModel().getColumn(LOOPTABLE_REFERENCE_COLUMN).setPreferredWidth(0);
		// Zero width hides the column while keeping the device in the model.
		loopTable.getColumnModel().getColumn(LOOPTABLE_REFERENCE_COLUMN).setMinWidth(0);
		loopTable.getColumnModel().getColumn(LOOPTABLE_REFERENCE_COLUMN).setMaxWidth(0);

		TableCellRenderer headerRenderer = loopTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer centerHeaderRenderer = (DefaultTableCellRenderer) headerRenderer;
			centerHeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
		TableCellRenderer stringCellRenderer = loopTable.getDefaultRenderer(String.class);
		if (stringCellRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) stringCellRenderer;
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
		}
		TableCellRenderer integerCellRenderer = loopTable.getDefaultRenderer(Integer.class);
		if (integerCellRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) integerCellRenderer;
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
		}

		// One row at a time, so the edit and remove buttons act on a single device.
		loopTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		loopTable.setColumnSelectionAllowed(false);
		loopTable.setRowSelectionAllowed(true);
		loopTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				handleLoopSelectionEvent(e);
			}
		});

		// double click edits the loop.
		loopTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click goes through the Edit button, so its enabled state and handler
				// apply.
				if (e.getClickCount() == 2) {
					btnEditLoop.doClick();
				} else {
					super.mouseClicked(e);
				}
			}
		});

		loopsRightPanel.setLayout(new BorderLayout(0, 0));
		loopsRightPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBackground(SystemColor.control);
		loopsRightPanel.add(panel, BorderLayout.SOUTH);

		btnAddLoop = new JButton("Add");
		panel.add(btnAddLoop);

		btnEditLoop = new JButton("Edit");
		panel.add(btnEditLoop);
		btnEditLoop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = loopTable.getSelectedRow();
				// The device comes from the hidden column, not from its name, so the exact object
				// is edited.
				if (selectedRow >= 0) {
					LoopDetectionDevice loopToEdit = (LoopDetectionDevice) loopTable.getModel().getValueAt(selectedRow,
							LOOPTABLE_REFERENCE_COLUMN);
					// Rows refresh only if the dialog confirmed an edit.
					if (showEditLoopDetectorDialog(getSelectedDirection(), loopToEdit, true)) {
						populateLoopTable();
					}
				}
			}
		});
		btnEditLoop.setEnabled(false);

		btnRemoveLoop = new JButton("Remove");
		panel.add(btnRemoveLoop);
		btnRemoveLoop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = loopTable.getSelectedRow();
				if (selectedRow >= 0) {
					LoopDetectionDevice loopToRemove = (LoopDetectionDevice) loopTable.getModel()
							.getValueAt(selectedRow, LOOPTABLE_REFERENCE_COLUMN);
					// Removes the device object from the selected direction's list.
					getSelectedDirection().removeDevice(loopToRemove);
					populateLoopTable();
				}
			}
		});
		btnRemoveLoop.setEnabled(false);

		btnAddLoop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deferred so the dialog opens after the button event has finished.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DirectionConfiguration selectedDirection = getSelectedDirection();
						createNewLoopForDirection(selectedDirection);
						populateLoopTable();
					}
				});
			}
		});

		return loopsRightPanel;
	}

	// asks for a new loop until its name is unique in the direction or the dialog is cancelled.
	private LoopDetectionDevice createNewLoopForDirection(DirectionConfiguration selectedDirection) {
		if (selectedDirection == null) {
			return null;
		}
		LoopDetectorDialog addLoopDialog = new LoopDetectorDialog(SwingUtilities.windowForComponent(this));
		// A new default device supplies the dialog's starting values.
		LoopDetectionDevice defaultLoop = new LoopDetectionDevice();
		addLoopDialog.setLoopName(defaultLoop.getFriendlyName());
		addLoopDialog.setDistance(defaultLoop.getDistance());
		addLoopDialog.setLength(defaultLoop.getLength());
		addLoopDialog.setLockOn(defaultLoop.getLockOn());
		addLoopDialog.setDisabled(defaultLoop.getDisabled());

		// Loops while the dialog returns confirmed. A name already used shows a warning and
		// reopens the dialog, and cancel leaves the loop and returns null.
		for (Boolean addConfirmed = addLoopDialog.showDialog(); addConfirmed; addConfirmed = addLoopDialog
				.showDialog()) {
			// Uniqueness is checked against this direction's devices.
			if (!selectedDirection.deviceExists(addLoopDialog.getLoopName())) {
				LoopDetectionDevice newLoop = convertLoopDialogToObject(addLoopDialog);
				selectedDirection.addDetectionDevice(newLoop);
				addLoopDialog.dispose();
				return newLoop;
			}
			JOptionPane.showMessageDialog(this, "There is already a device named '" + addLoopDialog.getLoopName()
					+ "'.  Please select another name.");
		}
		addLoopDialog.setVisible(false);
		addLoopDialog.dispose();
		return null;
	}

	// builds the cyclops detector table with its add / edit / remove buttons.
	private JPanel getCyclopsRightPanel() {
		JPanel cyclopsRightPanel = new JPanel();
		cyclopsRightPanel.setBackground(SystemColor.control);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportBorder(null);
		scrollPane.setAlignmentY(0.0F);

		cyclopsTable = new JTable();
		scrollPane.setViewportView(cyclopsTable);
		// Same layout as the loop table, with the cyclops device kept in the hidden fourth column.
		cyclopsTable.setModel(new DefaultTableModel(new Object[][] { { "", null, null, null } },
				new String[] { "Name", "Presence", "Advance", "References" }) {
			boolean[] columnEditables = { false, false, false, true };

			@Override
			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		cyclopsTable.getColumnModel().getColumn(0).setPreferredWidth(180);
		cyclopsTable.getColumnModel().getColumn(1).setPreferredWidth(41);
		cyclopsTable.getColumnModel().getColumn(2).setPreferredWidth(41);

		// the hidden last column holds the device object itself.
		cyclopsTable.getColumnModel().getColumn(CYCLOPSTABLE_REFERENCE_COLUMN).setPreferredWidth(0);
		cyclopsTable.getColumnModel().getColumn(CYCLOPSTABLE_REFERENCE_COLUMN).setMinWidth(0);
		cyclopsTable.getColumnModel().getColumn(CYCLOPSTABLE_REFERENCE_COLUMN).setMaxWidth(0);

		TableCellRenderer headerRenderer = cyclopsTable.getTableHeader().getDefaultRenderer();
		if (headerRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer centerHeaderRenderer = (DefaultTableCellRenderer) headerRenderer;
			centerHeaderRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		}
		TableCellRenderer stringCellRenderer = cyclopsTable.getDefaultRenderer(String.class);
		if (stringCellRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) stringCellRenderer;
			renderer.setHorizontalAlignment(SwingConstants.LEFT);
		}
		TableCellRenderer integerCellRenderer = cyclopsTable.getDefaultRenderer(Integer.class);
		if (integerCellRenderer instanceof DefaultTableCellRenderer) {
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer) integerCellRenderer;
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
		}

		cyclopsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cyclopsTable.setColumnSelectionAllowed(false);
		cyclopsTable.setRowSelectionAllowed(true);
		cyclopsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				handleCyclopsDeviceSelectionEvent(e);
			}
		});

		// double click edits the cyclops device.
		cyclopsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					btnEditCyclopsDevice.doClick();
				} else {
					super.mouseClicked(e);
				}
			}
		});

		cyclopsRightPanel.setLayout(new BorderLayout(0, 0));
		cyclopsRightPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel panel = new JPanel();
		panel.setBackground(SystemColor.control);
		cyclopsRightPanel.add(panel, BorderLayout.SOUTH);

		btnAddCyclopsDevice = new JButton("Add");
		panel.add(btnAddCyclopsDevice);

		btnEditCyclopsDevice = new JButton("Edit");
		panel.add(btnEditCyclopsDevice);
		btnEditCyclopsDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = cyclopsTable.getSelectedRow();
				if (selectedRow >= 0) {
					CyclopsDetectionDevice cyclopsDeviceToEdit = (CyclopsDetectionDevice) cyclopsTable.getModel()
							.getValueAt(selectedRow, CYCLOPSTABLE_REFERENCE_COLUMN);
					if (showEditCyclopsDetectorDialog(getSelectedDirection(), cyclopsDeviceToEdit, true)) {
						populateCyclopsTable();
					}
				}
			}
		});
		btnEditCyclopsDevice.setEnabled(false);

		btnRemoveCyclopsDevice = new JButton("Remove");
		panel.add(btnRemoveCyclopsDevice);
		btnRemoveCyclopsDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int selectedRow = cyclopsTable.getSelectedRow();
				if (selectedRow >= 0) {
					CyclopsDetectionDevice cyclopsDeviceToRemove = (CyclopsDetectionDevice) cyclopsTable.getModel()
							.getValueAt(selectedRow, CYCLOPSTABLE_REFERENCE_COLUMN);
					getSelectedDirection().removeDevice(cyclopsDeviceToRemove);
					populateCyclopsTable();
				}
			}
		});
		btnRemoveCyclopsDevice.setEnabled(false);

		btnAddCyclopsDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DirectionConfiguration selectedDirection = getSelectedDirection();
						createNewCyclopsDeviceForDirection(selectedDirection);
						populateCyclopsTable();
					}
				});
			}
		});

		return cyclopsRightPanel;
	}

	// asks for a new cyclops device until its name is unique in the direction or the dialog is cancelled.
	private CyclopsDetectionDevice createNewCyclopsDeviceForDirection(DirectionConfiguration selectedDirection) {
		if (selectedDirection == null) {
			return null;
		}
		// Same flow as a new loop: default values, repeated until the name is unused or the user
		// cancels.
		CyclopsDetectorDialog addCyclopsDialog = new CyclopsDetectorDialog(SwingUtilities.windowForComponent(this));
		CyclopsDetectionDevice defaultCyclopsDevice = new CyclopsDetectionDevice();
		addCyclopsDialog.setCyclopsDeviceName(defaultCyclopsDevice.getFriendlyName());
		addCyclopsDialog.setDistance(defaultCyclopsDevice.getDistance());
		addCyclopsDialog.setLength(defaultCyclopsDevice.getLength());
		addCyclopsDialog.setPresenceId(defaultCyclopsDevice.getPresenceId());
		addCyclopsDialog.setAdvanceId(defaultCyclopsDevice.getAdvanceId());
		addCyclopsDialog.setDisabled(defaultCyclopsDevice.getDisabled());

		for (Boolean addConfirmed = addCyclopsDialog.showDialog(); addConfirmed; addConfirmed = addCyclopsDialog
				.showDialog()) {
			if (!selectedDirection.deviceExists(addCyclopsDialog.getCyclopsDeviceName())) {
				CyclopsDetectionDevice newCyclopsDevice = convertCyclopsDialogToObject(addCyclopsDialog);
				selectedDirection.addDetectionDevice(newCyclopsDevice);
				addCyclopsDialog.dispose();
				return newCyclopsDevice;
			}
			JOptionPane.showMessageDialog(this, "There is already a device named '"
					+ addCyclopsDialog.getCyclopsDeviceName() + "'.  Please select another name.");
		}
		addCyclopsDialog.setVisible(false);
		addCyclopsDialog.dispose();
		return null;
	}

	// true if any direction of the intersection already has a device with this name.
	private boolean detectorConflictsWithOtherName(String detectorName) {
		// Returns at the first direction that holds a device with that name.
		for (DirectionConfiguration direction : intersection.getDirectionInfos()) {
			AbstractDetectionDevice device = direction.getDeviceByName(detectorName);
			if (device != null) {
				return true;
			}
		}
		return false;
	}

	// edits a loop, replacing it in the direction and updating references when it was renamed.
	private Boolean showEditLoopDetectorDialog(DirectionConfiguration direction, LoopDetectionDevice loop,
			Boolean rename) {
		Boolean editCompleted = false;
		// The name at entry decides whether the name changed, and an unchanged name skips the
		// conflict check.
		String originalName = loop.getFriendlyName();

		LoopDetectorDialog editLoopDialog = new LoopDetectorDialog(SwingUtilities.windowForComponent(this));
		editLoopDialog.setLoopName(loop.getFriendlyName());
		editLoopDialog.setDistance(loop.getDistance());
		editLoopDialog.setLength(loop.getLength());
		editLoopDialog.setLockOn(loop.getLockOn());
		editLoopDialog.setDisabled(loop.getDisabled());
		// Only the two known modes are copied; any other mode leaves the dialog's default.
		switch (loop.getDetectorMode()) {
		case ContinuousPresence:
			editLoopDialog.setDeviceMode(LoopDetectorDialog.DeviceMode.ContinuousPresence);
			break;
		case PulseMode:
			editLoopDialog.setDeviceMode(LoopDetectorDialog.DeviceMode.PulseMode);
			break;
		default:
			break;
		}
		editLoopDialog.setDelay(loop.getDelay());
		// Passes on whether the dialog lets the name change. The tree path passes false, the
		// table's Edit button true.
		editLoopDialog.setAllowRename(rename);

		Boolean editConfirmed = editLoopDialog.showDialog();
		// Repeats until the user cancels or a changed name passes the check across all directions.
		while (editConfirmed && !editCompleted) {
			if (!originalName.equals(editLoopDialog.getLoopName())
					&& detectorConflictsWithOtherName(editLoopDialog.getLoopName())) {
				JOptionPane.showMessageDialog(this, "There is already a device named '"
						+ editLoopDialog.getLoopName() + "'.  Please select another name.");
				editConfirmed = editLoopDialog.showDialog();
				continue;
			}
			// The edited loop is a new object that replaces the old one in the list, so table rows
			// holding the old object are out of date until the table is refreshed.
			LoopDetectionDevice newLoop = convertLoopDialogToObject(editLoopDialog);
			direction.DetectionDevices.remove(loop);
			direction.DetectionDevices.add(newLoop);
			// A rename updates every detector reference in the direction, so subphases keep
			// pointing at the device.
			if (!loop.getFriendlyName().equals(newLoop.getFriendlyName())) {
				direction.updateDetectorReferences(loop.getFriendlyName(), newLoop.getFriendlyName());
			}
			editCompleted = true;
		}
		editLoopDialog.setVisible(false);
		editLoopDialog.dispose();
		return editCompleted;
	}

	protected void handleLoopSelectionEvent(ListSelectionEvent e) {
		enableDisableLoopEditButtons();
	}

	// edit and remove are only available while a loop is selected.
	private void enableDisableLoopEditButtons() {
		// Add is always available, while edit and remove need a selected row.
		int selectedLoop = loopTable.getSelectedRow();
		btnAddLoop.setEnabled(true);
		if (selectedLoop == -1) {
			btnEditLoop.setEnabled(false);
			btnRemoveLoop.setEnabled(false);
		} else {
			btnEditLoop.setEnabled(true);
			btnRemoveLoop.setEnabled(true);
		}
	}

	protected void handleCyclopsDeviceSelectionEvent(ListSelectionEvent e) {
		enableDisableCyclopsDeviceEditButtons();
	}

	// edit and remove are only available while a cyclops device is selected.
	private void enableDisableCyclopsDeviceEditButtons() {
		int selectedCyclopsDevice = cyclopsTable.getSelectedRow();
		btnAddCyclopsDevice.setEnabled(true);
		if (selectedCyclopsDevice == -1) {
			btnEditCyclopsDevice.setEnabled(false);
			btnRemoveCyclopsDevice.setEnabled(false);
		} else {
			btnEditCyclopsDevice.setEnabled(true);
			btnRemoveCyclopsDevice.setEnabled(true);
		}
	}

    private Boolean  showEditCyclopsDetectorDialog(DirectionConfiguration direction, CyclopsDetectionDevice cyclopsDevice, Boolean rename) {
        Boolean editCompleted = false;
        // Same flow as the loop edit: a new object replaces the old one, and references follow a
        // rename.
        String originalName = cyclopsDevice.getFriendlyName();
        CyclopsDetectorDialog editCyclopsDialog = new CyclopsDetectorDialog(SwingUtilities.windowForComponent(this));

        editCyclopsDialog.setCyclopsDeviceName(cyclopsDevice.getFriendlyName());
        editCyclopsDialog.setDistance(cyclopsDevice.getDistance());
        editCyclopsDialog.setLength(cyclopsDevice.getLength());
		editCyclopsDialog.setPresenceId(cyclopsDevice.getPresenceId());
        editCyclopsDialog.setAdvanceId(cyclopsDevice.getAdvanceId());
        editCyclopsDialog.setDisabled(cyclopsDevice.getDisabled());
        editCyclopsDialog.setAllowRename(rename);

        Boolean editConfirmed = editCyclopsDialog.showDialog();

        // Repeats until cancel or a name without conflicts.
        while (editConfirmed == true && editCompleted == false) {
            //Validation
            if (!originalName.equals(editCyclopsDialog.getCyclopsDeviceName()) && detectorConflictsWithOtherName(editCyclopsDialog.getCyclopsDeviceName())) {
                JOptionPane.showMessageDialog(this, "There is already a device named '" + editCyclopsDialog.getCyclopsDeviceName() + "'.  Please select another name.");
                editConfirmed = editCyclopsDialog.showDialog();
            } else {
                CyclopsDetectionDevice newCyclopsDevice = convertCyclopsDialogToObject(editCyclopsDialog);

                direction.DetectionDevices.remove(cyclopsDevice);
                direction.DetectionDevices.add(newCyclopsDevice);

                if (!cyclopsDevice.getFriendlyName().equals(newCyclopsDevice.getFriendlyName())) {
                    direction.updateDetectorReferences(cyclopsDevice.getFriendlyName(), newCyclopsDevice.getFriendlyName());
                }

                editCompleted = true;
            }
        }
        editCyclopsDialog.setVisible(false);
        editCyclopsDialog.dispose();
        return editCompleted;
    }
    private JPanel getCameraRightPanel() {
		JPanel mainBox = new JPanel();
		GridBagLayout gbl_mainBox = new GridBagLayout();
		gbl_mainBox.columnWidths = new int[]{0};
		gbl_mainBox.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_mainBox.columnWeights = new double[]{1.0};
		// Row 2, the zone table, takes nearly all extra height.
		gbl_mainBox.rowWeights = new double[]{0.0, 0.0, 20.0, 0.0, 0.0};
		mainBox.setLayout(gbl_mainBox);
		mainBox.setBackground(SystemColor.control);

		JPanel panel = new JPanel();
		panel.setBackground(SystemColor.control);
		panel.setBorder(null);
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		mainBox.add(panel, gbc_panel);

		JLabel lblCamera = new JLabel("Camera:");
		lblCamera.setBackground(SystemColor.control);
	
		// Selection changes reach cameraComboBoxChangeHandler through the property listener named
		// "camera".
		cameraComboBox = new WideVetoableComboBox();

		cameraComboBox.setMaximumSize(new Dimension(80,25));
		cameraComboBox.setName("camera");
		cameraComboBox.addPropertyChangeListener("camera", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				cameraComboBoxChangeHandler();
			}
		});
	
		// Shows friendly names, and the null entry as blank.
		cameraComboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
	        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
	            return super.getListCellRendererComponent(list,
	                    (value == null) ? null : ((VideoStreamInfo)value).getFriendlyName(),
	                            index, isSelected, cellHasFocus);
	        }
	    });
		

		WrapLayout wl_panel = new WrapLayout();
		wl_panel.setAlignment(FlowLayout.RIGHT);
		panel.setLayout(wl_panel);

		lblCamera.setLabelFor(cameraComboBox);

		panel.add(lblCamera);
		panel.add(cameraComboBox);
		
		// Add Camera button
		btnAddCamera = new JButton(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/camera--add.png")));
		btnAddCamera.setPreferredSize(new Dimension(25,25));
		btnAddCamera.setMinimumSize(new Dimension(25,25));
		btnAddCamera.setMaximumSize(new Dimension(25,25));
		btnAddCamera.addActionListener(new ActionListener(){
			@Override
            public void actionPerformed(ActionEvent e) {
				addCamera();
			}
		});
		panel.add(btnAddCamera);
		
        // Remove Camera button
		btnRemoveCamera = new JButton(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/camera--delete.png")));
		btnRemoveCamera.setPreferredSize(new Dimension(25,25));
		btnRemoveCamera.setMinimumSize(new Dimension(25,25));
		btnRemoveCamera.setMaximumSize(new Dimension(25,25));
		btnRemoveCamera.addActionListener(new ActionListener(){
			@Override
            public void actionPerformed(ActionEvent e) {
				// Removal is confirmed first. The camera list is rebuilt and cached frames flushed
				// afterwards.
				if (JOptionPane.showConfirmDialog(Configure.this, "Deletion of a camera cannot be undone.  Do you really want to remove the camera?") == JOptionPane.YES_OPTION) {
					intersection.removeCameraInfo((VideoStreamInfo) cameraComboBox.getSelectedItem());
					populateCameraComboBoxForSelectedDirection();
					flushImageCache();
				}
			}
		});

		// Edit Camera button 
		btnEditCamera = new JButton(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/camera--edit.png")));
		btnEditCamera.setPreferredSize(new Dimension(25,25));
		btnEditCamera.setMinimumSize(new Dimension(25,25));
		btnEditCamera.setMaximumSize(new Dimension(25,25));
		btnEditCamera.addActionListener(new ActionListener(){
			@Override
            public void actionPerformed(ActionEvent e) {
				editCamera();
			}
		});

		panel.add(btnEditCamera);
		panel.add(btnRemoveCamera);

		GridBagConstraints gbc_paramterPane = new GridBagConstraints();
		gbc_paramterPane.fill = GridBagConstraints.BOTH;
		gbc_paramterPane.gridx = 0;
		gbc_paramterPane.gridy = 1;
        // Parameter pane in row 1, hidden until a camera with a device is selected.
        parameterPane = getParameterPane();
		mainBox.add(parameterPane, gbc_paramterPane);

		GridBagConstraints gbc_tablePane = new GridBagConstraints();
		gbc_tablePane.fill = GridBagConstraints.BOTH;
		gbc_tablePane.gridx = 0;
		gbc_tablePane.gridy = 2;
		mainBox.add(getTablePane(), gbc_tablePane);
		
		GridBagConstraints gbc_buttonsPanel = new GridBagConstraints();
		gbc_buttonsPanel.fill = GridBagConstraints.VERTICAL;
		gbc_buttonsPanel.gridx = 0;
		gbc_buttonsPanel.gridy = 3;
		mainBox.add(getButtonsPanel(), gbc_buttonsPanel);


		GridBagConstraints gbc_zonesPanel = new GridBagConstraints();
		gbc_zonesPanel.fill = GridBagConstraints.VERTICAL;
		gbc_zonesPanel.gridx = 0;
		gbc_zonesPanel.gridy = 4;
		mainBox.add(getZonesPanel(false), gbc_zonesPanel);

		return mainBox;
	}

	private void addCamera()
	{
		// The number of video devices already in the direction sets the new device's default
		// distance.
		int numCamerasForThisDirection = getSelectedDirection().GetVideoDetectionDevices().size();
		String movementName = getSelectedDirection().getMovementName();
		ArrayList<String> existingCameraNames = new ArrayList<String>();
		
		// Names are compared case-insensitively across every camera of the intersection.
		for (VideoStreamInfo stream : intersection.getCameraInfo())
		{
			existingCameraNames.add(stream.getFriendlyName().toLowerCase());
		}
		
		// Default ports offered in the dialog.
		int newCameraRTSPPort = 554;
		int newCameraHTTPPort = 80;
		// The dialog opens with the direction's movement name, empty IP and name, and a default
		// visible camera type.
		AddEditCameraNameIP addCameraDialog = new AddEditCameraNameIP(SwingUtilities.windowForComponent(this), movementName, "", "", "Samsung Visible", newCameraRTSPPort, newCameraHTTPPort, "Add Camera");
		
		addCameraDialog.setLocationRelativeTo(Configure.m_mainJFrame);
		// Values are read after setVisible returns.
		addCameraDialog.setVisible(true);

		boolean confirmed = addCameraDialog.Confirmed();
		String newIP = addCameraDialog.IPAddress();
		String newCameraName = addCameraDialog.CameraName();
		String newCameraType = addCameraDialog.CameraType();
		newCameraRTSPPort = addCameraDialog.CameraRTSPPort();
		newCameraHTTPPort = addCameraDialog.CameraHTTPPort();

		boolean nameAlreadyExists = existingCameraNames.contains(newCameraName.toLowerCase());
		// "newIP != null == true" parses as "(newIP != null) == true", that is, a non-null check.
		boolean ipValid = (newIP != null == true) && IPValidation.validate(newIP);
		
		// Reopens the dialog with the entered values and an error message until the IP is valid
		// and the name unused, or the user cancels.
		while ((ipValid == false || nameAlreadyExists == true) && confirmed == true)
		{
			if (ipValid == false)
			{
				addCameraDialog.SetErrorMsg("Error: IP Address invalid.");
			}
			else if (nameAlreadyExists == true)
			{
				addCameraDialog.SetErrorMsg("Error: Camera name already exists.");
			}
		
			addCameraDialog.SetCameraName(newCameraName);
			addCameraDialog.SetIPAddress(newIP);
			addCameraDialog.SetCameraType(newCameraType);
		    addCameraDialog.SetCameraRTSPPort(newCameraRTSPPort);
		    addCameraDialog.SetCameraHTTPPort(newCameraHTTPPort);

			addCameraDialog.setVisible(true);
			confirmed = addCameraDialog.Confirmed();
			newIP = addCameraDialog.IPAddress();
			newCameraName = addCameraDialog.CameraName();
			newCameraType = addCameraDialog.CameraType();
            newCameraRTSPPort = addCameraDialog.CameraRTSPPort();
            newCameraHTTPPort = addCameraDialog.CameraHTTPPort();

			nameAlreadyExists = existingCameraNames.contains(newCameraName.toLowerCase());
			ipValid = (newIP != null == true ) && IPValidation.validate(newIP);
		}
		
		if (confirmed)
		{
			VideoStreamInfo newCamera = new VideoStreamInfo();
			newCamera.setFriendlyName(newCameraName);
			newCamera.setVideoServer(false);
			newCamera.setCameraType(newCameraType);

			newCamera.setCameraIP(newIP);
	        newCamera.setCameraRTSPPort(newCameraRTSPPort);
            newCamera.setCameraHTTPPort(newCameraHTTPPort);


	        // The stream URL depends on the camera type: the two thermal types and one visible
	        // type get RTSP URLs on the chosen RTSP port, and any other type a JPEG snapshot path
	        // over HTTP.
	        if (newCameraType.equals("FLIR Thermal"))
	        {
	            newCamera.setURL("rtsp://" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/ch0");
	        }
	        else if (newCameraType.equals("Axis Thermal"))
	        {
	            newCamera.setURL("rtsp://root:AXIS_PASSWORD_PLACEHOLDER@" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/axis-media/media.amp?videocodec=jpeg&resolution=320x240&compression=0&fps=10");
	        }
	        else if (newCameraType.equals("Bosch Visible"))
            {
                newCamera.setURL("rtsp://BOSCH_USER_PLACEHOLDER:BOSCH_PASSWORD_PLACEHOLDER@" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/?inst=2");
            }

	        else
	        {
                newCamera.setURL("http://" + newIP + "/jpg/image.jpg");
            }
		    
			// The camera joins the intersection-wide list. Directions find it by name prefix.
			intersection.getCameraInfo().add(newCamera);
			
			VideoDetectionDevice newDevice = new VideoDetectionDevice();
			newDevice.setFriendlyName(newCameraName);
			// Distance 0 for the first camera of the direction, 60 for the second, and so on. Only
			// distance 0 allows new zones to create lanes.
			newDevice.setDistance(numCamerasForThisDirection * 60);
			
			// The device is linked to the camera only by the shared friendly name.
			getSelectedDirection().DetectionDevices.add(newDevice);
			// The new camera shows up only if its name starts with the movement name.
			populateCameraComboBoxForSelectedDirection();
			
            // Selecting it loads its frame and resets the zone UI.
            cameraComboBox.setSelectedItem(newCamera);
		}
	}
    private void editCamera()
    {
        
        // Needs a selected camera. The edit button is disabled while the list holds only the null
        // entry.
        VideoStreamInfo videoStreamInfo = (VideoStreamInfo)(cameraComboBox.getSelectedItem());
        String friendlyName = videoStreamInfo.getFriendlyName();
		URI cameraUrl = null; 
        String cameraIP;
		try {
			// The host part of the stored URL becomes the IP shown. A URL that does not parse
			// shows an empty IP.
			cameraUrl = new URI(videoStreamInfo.getURL());
			cameraIP = cameraUrl.getHost();
		} catch (Exception e1) {
			cameraIP = "";
		}
       
        String movementName = getSelectedDirection().getMovementName();
        ArrayList<String> existingCameraNames = new ArrayList<String>();
        
        for (VideoStreamInfo stream : intersection.getCameraInfo())
        {
        	// The camera's own name is left out, so keeping it is not a conflict.
        	if (!stream.getFriendlyName().equals(friendlyName)) {
        		existingCameraNames.add(stream.getFriendlyName().toLowerCase());
        	}
        }
        

        String cameraType = videoStreamInfo.getCameraType();
        
        // A camera saved without a type gets one guessed from its URL: the RTSP scheme means the
        // first thermal type, anything else the default visible type.
        if (cameraType.isEmpty()) {
        	if (cameraUrl != null) {
        		String scheme = cameraUrl.getScheme().toLowerCase();
        	
        		if (scheme.equals("rtsp")) {
        			cameraType = "FLIR Thermal";
        		} else {
        			cameraType = "Samsung Visible";
        		}
        	} else {
        		cameraType = "Samsung Visible";
        	}
        	
        }
        int newCameraRTSPPort = videoStreamInfo.getCameraRTSPPort();
        int newCameraHTTPPort = videoStreamInfo.getCameraHTTPPort();

        AddEditCameraNameIP editCameraDialog = new AddEditCameraNameIP(SwingUtilities.windowForComponent(this), movementName, cameraIP, 
                                                                       friendlyName, cameraType, newCameraRTSPPort, newCameraHTTPPort, "Edit Camera");
        
        editCameraDialog.setLocationRelativeTo(Configure.m_mainJFrame);
        editCameraDialog.setVisible(true);

        boolean confirmed = editCameraDialog.Confirmed();
        String newIP = editCameraDialog.IPAddress();
        String newCameraName = editCameraDialog.CameraName();
        String newCameraType = editCameraDialog.CameraType();
        newCameraRTSPPort = editCameraDialog.CameraRTSPPort();
        newCameraHTTPPort = editCameraDialog.CameraHTTPPort();

        boolean nameAlreadyExists = existingCameraNames.contains(newCameraName.toLowerCase());
        boolean ipValid = (newIP != null == true) && IPValidation.validate(newIP);
        
        while ((ipValid == false || nameAlreadyExists == true) && confirmed == true)
        {
            if (ipValid == false)
            {
                editCameraDialog.SetErrorMsg("Error: IP Address invalid.");
            }
            else if (nameAlreadyExists == true)
            {
                editCameraDialog.SetErrorMsg("Error: Camera name already exists.");
            }
            editCameraDialog.SetCameraName(newCameraName);
            editCameraDialog.SetIPAddress(newIP);
            editCameraDialog.SetCameraType(newCameraType);
            editCameraDialog.SetCameraRTSPPort(newCameraRTSPPort);
            editCameraDialog.SetCameraHTTPPort(newCameraHTTPPort);

            editCameraDialog.setVisible(true);
            confirmed = editCameraDialog.Confirmed();
            newIP = editCameraDialog.IPAddress();
            newCameraName = editCameraDialog.CameraName();
            newCameraType = editCameraDialog.CameraType();
            newCameraRTSPPort = editCameraDialog.CameraRTSPPort();
            newCameraHTTPPort = editCameraDialog.CameraHTTPPort();

            nameAlreadyExists = existingCameraNames.contains(newCameraName.toLowerCase());
            ipValid = (newIP != null == true ) && IPValidation.validate(newIP);
        }

        if (confirmed) {
            // The existing stream entry is changed in place, not replaced.
            videoStreamInfo.setCameraType(newCameraType);
            videoStreamInfo.setCameraIP(newIP);
            videoStreamInfo.setCameraRTSPPort(newCameraRTSPPort);
            videoStreamInfo.setCameraHTTPPort(newCameraHTTPPort);
                    

            // The URL is rebuilt from the type exactly as in addCamera.
            if (newCameraType.equals("FLIR Thermal"))
            {
                videoStreamInfo.setURL("rtsp://" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/ch0");
            }
            else if (newCameraType.equals("Axis Thermal"))
            {
                videoStreamInfo.setURL("rtsp://root:AXIS_PASSWORD_PLACEHOLDER@" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/axis-media/media.amp?videocodec=jpeg&resolution=320x240&compression=0&fps=10");
            }
            else if (newCameraType.equals("Bosch Visible"))
            {
                videoStreamInfo.setURL("rtsp://BOSCH_USER_PLACEHOLDER:BOSCH_PASSWORD_PLACEHOLDER@" + newIP + ":" + Integer.toString(newCameraRTSPPort) + "/?inst=2");
            }

            else
            {
                videoStreamInfo.setURL("http://" + newIP + "/jpg/image.jpg");
            }
                
            // A rename changes the device, the stream and every reference in the direction
            // together, since all three are joined by name.
            if (!friendlyName.equals(newCameraName)) {
                (getSelectedVideoDetectionDevice()).setFriendlyName(newCameraName);
                videoStreamInfo.setFriendlyName(newCameraName);

                getSelectedDirection().updateDetectorReferences(friendlyName, newCameraName);

            }
            
            // Rebuilt because a rename can move the camera out of this direction's prefix.
            populateCameraComboBoxForSelectedDirection();
            cameraComboBox.setSelectedItem(videoStreamInfo);
            flushImageCache();

        }
    }

	private void addToSegmentLines() {

		// Stores the two clicked points in original-image coordinates.
		Point p1 = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(0));
		Point p2 = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(1));
		Point[] pp = {p1,p2};
		getSelectedVideoDetectionDevice().SegLines.add(pp);
	}

	private void addToZoneCoords()
	{
		
		PhaseInfo newPhase = null;
		boolean havePhase = false;
		int existingPhaseIndex = -1;
		
		// Looks for an existing phase with the number chosen in the dialog.
		for (int iPhaseIndex=0; iPhaseIndex<this.getSelectedDirection().PhaseInfos.size(); iPhaseIndex++) {

			if (userEnteredPhaseNumber == this.getSelectedDirection().PhaseInfos.get(iPhaseIndex).getPhaseNumber()) {
				havePhase = true;
				existingPhaseIndex = iPhaseIndex;
				break;
			}
		}

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();

        // Assign the lowest zone number not yet in use
		
        int newZoneNumber = 0;
		// Finds the lowest free zone number. For n zones the slots run 0..n+1; with zones 1, 2 and
		// 4, slots 1, 2 and 4 are marked and 3 is chosen. The n+1 candidates from 1 leave at least
		// one free.
		int nSlots = selectedVideoDetectionDevice.getDetectionZones().size() + 2;
		boolean[] haveSlot = new boolean[nSlots];   //  booleans initialized false
		for (int iDetZone=0; iDetZone < selectedVideoDetectionDevice.getDetectionZones().size(); iDetZone++) {
            
			DetectionZone dZone = selectedVideoDetectionDevice.getDetectionZones().get(iDetZone);
			int zoneNumber = dZone.ZoneNumber;
			if (zoneNumber < nSlots) {
				haveSlot[zoneNumber] = true;
			}
		}
		
		// Slot 0 is never a zone number; the search starts at 1.
		for (int i=1; i<nSlots; i++) {
			if (!haveSlot[i]) {
				newZoneNumber = i;
				break;
			}
		}
		if (newZoneNumber <= 0) {
			System.out.println("** new zone number code failed");
		}
		

		
		
		
		// Uses the existing phase, or appends a new vehicle phase with that number.
		if (havePhase) {
			newPhase = getSelectedDirection().PhaseInfos.get(existingPhaseIndex);
		}
		else {
			newPhase = new PhaseInfo();
			newPhase.setPhaseNumber(userEnteredPhaseNumber);
			newPhase.Type = "Vehicle";
			getSelectedDirection().PhaseInfos.add(newPhase);
			existingPhaseIndex = getSelectedDirection().PhaseInfos.size() - 1;
		}

		// Decides both whether the zone gets a new lane and whether renumbering rebuilds lane
		// orders.
		boolean canAssignDetectionZones = CanAssignAndCreateNewLanesPhasesForNewDetectionZone();
		
		DirectionConfiguration direction = getSelectedDirection();
		// A lane is added only while the direction is below 99 lanes.
		boolean approachHasAvailableLanes = direction.getMaxLaneNumber() < MAX_NUM_LANES_PER_APPROACH;
		boolean addSubphaseAndAssignZone = canAssignDetectionZones && approachHasAvailableLanes;
		
		if(addSubphaseAndAssignZone) {
			addSubPhaseInfoFromZone(newPhase, selectedVideoDetectionDevice, Integer.toString(newZoneNumber));
		}
		
		// The zone's points are stored in original-image coordinates.
		DetectionZone newZone = new DetectionZone();
		newZone.ZoneNumber = newZoneNumber;
		newZone.SetXYPoints(ConvertPolyImageControlToOriginalImage(this.coordPointBeingDrawn));
		selectedVideoDetectionDevice.getDetectionZones().add(newZone);
		
		// The number chosen above is temporary; renumbering orders all zones by position.
		renumberZones(canAssignDetectionZones);
		
	}
	
    private boolean CanAssignAndCreateNewLanesPhasesForNewDetectionZone()
    {
        // Needs a selected camera.
        String friendlyName = getSelectedVideoStream().getFriendlyName();
        VideoDetectionDevice selectedVidDev = getSelectedVideoDetectionDevice();
        // Only a stop-bar camera (distance 0) creates lanes, and only when no other camera, loop
        // or cyclops device is already referenced by a lane of the direction.
        boolean stopBarDetector = selectedVidDev != null && selectedVidDev.getDistance() == 0; 
        
        boolean hasOtherVideoDetectionZoneAssigned = DirectionHasOtherVideoDetectionZoneAssigned(friendlyName);
        boolean hasLoopsAssigned = DirectionHasAssignedLoop();
        boolean hasCyclopsDetectorsAssigned = DirectionHasAssignedCyclopsDetectors();
       
        return stopBarDetector && !hasOtherVideoDetectionZoneAssigned && !hasLoopsAssigned && !hasCyclopsDetectorsAssigned;

 }

	private boolean DirectionHasOtherVideoDetectionZoneAssigned(String sFriendlyCameraName)
	{
		boolean bAnyOtherAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
					// References are resolved by name within the direction. A name with no
					// matching device counts as nothing.
					AbstractDetectionDevice device = this.getSelectedDirection().getDeviceByName(dr.getName());
					if (device instanceof VideoDetectionDevice)
					{
						if(!device.getFriendlyName().equals(sFriendlyCameraName))
						{
							bAnyOtherAssigned = true;
						}
					}
				}
			}
		}
		return bAnyOtherAssigned;
	}
	
	private boolean DirectionHasAssignedLoop()
	{
		boolean bAnyLoopAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
					// Any referenced loop in any subphase of the direction counts.
					AbstractDetectionDevice device = this.getSelectedDirection().getDeviceByName(dr.getName());
					if (device instanceof LoopDetectionDevice)
					{
						bAnyLoopAssigned = true;
					}
				}
			}
		}
		return bAnyLoopAssigned;
	}

	private boolean DirectionHasAssignedCyclopsDetectors()
	{
		boolean bAnyCyclopsAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
					// Any referenced cyclops device in any subphase of the direction counts.
					AbstractDetectionDevice device = this.getSelectedDirection().getDeviceByName(dr.getName());
					if (device instanceof CyclopsDetectionDevice)
					{
						bAnyCyclopsAssigned = true;
					}
				}
			}
		}
		return bAnyCyclopsAssigned;
	}
	
	private void renumberZones(boolean canAssignDetectionZones)
	{
		// sort zones, build Map listing old to new numbers
		TreeMap<Double, DetectionZone> detectorList = new TreeMap<Double, DetectionZone>();
		// Only the selected camera's zones are renumbered.
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
				
		for(DetectionZone dz : dev.getDetectionZones())
		{
			// Zones are keyed by average X, so iterating the TreeMap numbers them left to right
			// starting at 1; for example, average X values 300, 120 and 210 become zones 3, 1 and
			// 2. A zone whose average X is taken goes just after the zones already there.
			double averageX = dz.getAverageX();
			while (detectorList.containsKey(averageX)) averageX = Math.nextUp(averageX);
			// Math.nextUp moves an equal key to the next larger double, so both zones keep an
			// entry and the later one sorts right after.
			detectorList.put(averageX, dz);
		}
		
		// Maps each old zone number to its new position number.
		Map<Integer, Integer> conversionMap = new HashMap<Integer, Integer>();		
    	int i = 0;
		for (DetectionZone d : detectorList.values())
		{
    		i++;
			conversionMap.put(d.ZoneNumber, i);
			d.ZoneNumber = i;
		}

		// update detectors with new numbers
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
					if(dr.getName().equals(dev.getFriendlyName())) // this only works if device friendly names are unique across directions
					{
						// Every reference to this device must carry a current zone number as its
						// subdetector, since the number is parsed and looked up in the map.
						dr.setSubdetector(conversionMap.get(Integer.valueOf(dr.getSubdetector())).toString());
					}						
				}
			}
		}
				
		// set each lane's order from its first detector's subdetector number, drop lanes without detectors
		if(canAssignDetectionZones)
		{
			for(PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
			{
				Iterator<PhaseInfo.SubPhaseInfo> subphaseIter = pi.SubPhases.iterator();			
				while(subphaseIter.hasNext())
				{
					PhaseInfo.SubPhaseInfo spi = subphaseIter.next();
					if(spi.detectors.size()>0)
					{
						// The lane order becomes the first detector's new zone number, so lane 1
						// is the leftmost zone. Subphases without detectors are removed through
						// the iterator, which is the removal a for-each loop could not do.
						spi.setOrder(Integer.valueOf(spi.detectors.get(0).getSubdetector()));				
					}
					else
					{
						subphaseIter.remove();
					}
				}			
			}
		}
	}
	
	
    public void addSubPhaseInfoFromZone(PhaseInfo pi, VideoDetectionDevice videoDevice, String subdetector)
    {    	
    	// The new subphase has detection zone enabled and goes after the highest lane number in
    	// the direction.
    	DetectorReference dr = new DetectorReference(videoDevice, subdetector);
    	PhaseInfo.SubPhaseInfo spi = pi.new SubPhaseInfo();
    	spi.setDetectionZoneEnabled(true);
    	spi.detectors.add(dr);
    	// With lanes up to 3, the new subphase gets order 4.
    	spi.setOrder(this.getSelectedDirection().getMaxLaneNumber()+1);
    	pi.SubPhases.add(spi);
	}
    
    
    
    private void populateTableAfterOk()
	{
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		
        // Refreshes only the table for the active zone type. Fog and ignore rows are numbered 1..n
        // by position.
        if (currentZoneType == ZoneType.DETECTION)
        {
        	populateTable(ConstructSelectedZoneNumberArray(), dev.GetPhaseNumbers(intersection));
        }
        if (currentZoneType == ZoneType.FOG)
        {
        	populateTableFogZones(getIncrementingArray(dev.FogZonePolys.size()));
        }
        if (currentZoneType == ZoneType.IGNORE)
        {
        	populateTableIgnoreZones(getIncrementingArray(dev.IgnoreZonePolys.size()));					
        }
	}
    
	private int[] ConstructSelectedZoneNumberArray()
	{
    	int[] selectedZoneNumbers;
    	VideoDetectionDevice dev = getSelectedVideoDetectionDevice();

    	// An empty array when no device matches, so populateTable writes no rows.
    	if(dev == null)
    	{
    		selectedZoneNumbers = new int[0];
    	}
    	else
    	{
    		selectedZoneNumbers = dev.GetZoneNumbers();
    	}
        return selectedZoneNumbers;
	}
    
    private Box getImageControlsPanel()
    {
    	// setup the top panel
    	Insets newMargin = new Insets(2, 4, 2, 4);
		// A separate OK button, hidden in most modes; its text is its command.
		okButton = getOKButton();
		okButton.setMargin(newMargin);
		
    	doneButton = new JButton();
        // Shows "OK" but carries the command "Done". The command decides what a click does, and
        // handlers change both.
        doneButton.setText("OK");
        doneButton.setActionCommand("Done");
        doneButton.addActionListener(this);
        doneButton.setMargin(newMargin);

        clearButton = new JButton();
        clearButton.setText("Clear");
        // With no explicit command, actionPerformed receives the button text, "Clear" or "Cancel".
        clearButton.setActionCommand(null);
        clearButton.addActionListener(this);
        clearButton.setMargin(newMargin);

        cancelButton = new JButton();
        cancelButton.setText("Cancel");
        cancelButton.setActionCommand(null);
        cancelButton.addActionListener(this);
        cancelButton.setMargin(newMargin);

        addsegmentButton = new JButton();
        addsegmentButton.setText("Add");
        addsegmentButton.setActionCommand("AddSegment");
        addsegmentButton.addActionListener(this);
        addsegmentButton.setMargin(newMargin);
        
        editsegmentButton = new JButton();
        editsegmentButton.setText("Edit");
        editsegmentButton.setActionCommand("EditSegment");
        editsegmentButton.addActionListener(this);
        editsegmentButton.setMargin(newMargin);
        
        // Shows "Refresh" but its command is "Grab Image".
        grabImage = new JButton();
        grabImage.setText("Refresh");
        grabImage.setActionCommand("Grab Image");
        grabImage.addActionListener(this);
        // The edge check box sits beside the refresh button and is created here.
        isEdgeCheckBox = getEdgeCheckBox();
        grabImage.setMargin(newMargin);

		addPointButton = new JToggleButton("Add Point", false);
		addPointButton.setMargin(newMargin);
		// Toggle changes reach stateChanged, which runs the add or delete handler.
		addPointButton.addChangeListener(this);

		deletePointButton = new JToggleButton("Delete Point", false);
		deletePointButton.setMargin(newMargin);
		deletePointButton.addChangeListener(this);
        
    	isEdgeCheckBox.setBackground(SystemColor.control);
        labelStatusBar = new JLabel();
		Dimension hspacer = new Dimension(6, 0);
		Dimension h1spacer = new Dimension(1, 0);
		Dimension vspacer = new Dimension(0, 5);
        Box leftBox = Box.createVerticalBox();
        Box mainBox = Box.createHorizontalBox();
        mainBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setAlignmentX(Component.RIGHT_ALIGNMENT);
        Box statusBox = Box.createHorizontalBox();
        statusBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        
        leftBox.add(mainBox);
        leftBox.add(Box.createRigidArea(vspacer));
        leftBox.add(statusBox);
        mainBox.add(Box.createRigidArea(h1spacer));
        mainBox.add(grabImage);
        mainBox.add(isEdgeCheckBox);
        mainBox.add(Box.createRigidArea(hspacer));
        mainBox.add(Box.createHorizontalGlue());
        mainBox.add(buttonBox);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(addsegmentButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(editsegmentButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(okButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(clearButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(addPointButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(deletePointButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(doneButton);
        buttonBox.add(Box.createRigidArea(hspacer));
        buttonBox.add(cancelButton);
        labelStatusBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        statusBox.add(labelStatusBar);
        statusBox.add(Box.createHorizontalGlue());
        return leftBox;
    }
    
    private JButton getOKButton()
	{
		JButton okButton = new JButton("OK");
		okButton.addActionListener(this);
		return okButton;
	}

	private JButton getUpdateButton()
	{
		// Its text "Update Intersection" is the command that starts UpdateButtonHandler.
		JButton updateButton = JGradientButton.newInstance("Update Intersection");
		Font fontOld = updateButton.getFont();
		updateButton.setFont(new Font(fontOld.getName(), Font.BOLD, fontOld.getSize()+1));
		updateButton.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		updateButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		updateButton.setPreferredSize(new Dimension(200, 40));
		updateButton.addActionListener(this);
		return updateButton;
	}

    public void GrabButtonHandler(ActionEvent e, String action)
	{
        String imageUrl = "";
        try {
            // A URL is built only if the intersection has any cameras.
            if (intersection.getCameraInfo().size() != 0)
            {
            	VideoStreamInfo selectedStream = getSelectedVideoStream();
            	
            	String cameraName = selectedStream.getFriendlyName();
                // Spaces in the name become '+'; other characters go into the query unchanged.
                cameraName = cameraName.replace(' ', '+');
            	int cameraHTTPPort = selectedStream.getCameraHTTPPort();
            	
            	// Operation 253 by default and 1 when edge view is checked.
            	String operation = "253";
            	if(isEdge)
            	{
            		operation = "1";
            	}
            	
            	imageUrl = m_hostUrl + "imageframe.php?o=" + operation + "&cn=" + cameraName;
            	// Both sides are the same literal, which Java interns, so this reference
            	// comparison holds exactly when operation was not changed to "1". Only operation
            	// 253 sends the camera host and HTTP port.
            	if(operation == "253")
            	{
            		imageUrl += "&ip=" + new URI(selectedStream.getURL()).getHost();
            		imageUrl += "&httpPort="+cameraHTTPPort;
            	}
                
            	System.out.println(imageUrl);
        		// Marks that a URL exists; the fetch below depends on this prefix.
        		serverOutput = "File Found (" + imageUrl + ")";
            }

            if (serverOutput.startsWith("File Found"))
            {
            	// Camera index, stream and name are captured now, so the callbacks act on the
            	// camera that was fetched even if the user switches cameras meanwhile.
            	final int cameraNumber = cameraComboBox.getSelectedIndex();
            	final VideoStreamInfo fetchedStream = getSelectedVideoStream();
            	final String friendlyName = fetchedStream.getFriendlyName();
            	final String finalImageUrl = imageUrl;
            	// An all-black or unreadable frame shows the fallback for the fetched camera. The
            	// caches and the view belong to the event thread.
            	final Runnable showFallback = new Runnable() {
            		@Override
            		public void run() {
            			FallbackImageCache.remove(friendlyName);
            			showCachedOrFallbackImage(fetchedStream, finalImageUrl);
            		}
            	};
                SwingWorker<Image, Void> worker = new SwingWorker<Image, Void>() {

                    @Override
                    protected Image doInBackground() throws Exception {
                        Image directionImage = null;
                        URL url = new URL(finalImageUrl);
                        try
                        {
                			BufferedImage bufferedImage = ImageIO.read(url);
                			boolean isAllBlack = true;
                			
                			// Checks whether all pixels are black
                			if(bufferedImage != null)
                			{
                				// Scans every pixel, ignoring alpha. Any non-zero RGB value makes
                				// the frame usable. A 320x240 frame means 76,800 reads on the
                				// worker thread.
                				for(int y=0;y<bufferedImage.getHeight();y++)
                				{
                					for(int x=0;x<bufferedImage.getWidth();x++)
                					{
                						if((bufferedImage.getRGB(x, y) & 0x00FFFFFF) != 0)
                						{
                							isAllBlack = false;
                						}
                					}
                				}
                			}
                			
                			if(!isAllBlack)
                			{
                				directionImage = bufferedImage;
                			}
                			else
                			{
                				directionImage = null;
                				// showFallback is posted to the event thread, since the caches and
                				// the view are not touched from the worker.
                				SwingUtilities.invokeLater(showFallback);
                			}
                        }
                        catch(IOException e)
                        {
                        	directionImage = null;
                        	SwingUtilities.invokeLater(showFallback);
                        }
                        return directionImage;
                    }

                    @Override
                    protected void done()
                    {
                        super.done();
                        Image directionImage;
                        try
                        {
                        	// get() wraps worker failures in ExecutionException. Both failure
                        	// kinds become a null frame.
                        	directionImage = get();
                        }
                        catch (InterruptedException e)
                        {
                        	directionImage = null;
                        }
                        catch (ExecutionException e)
                        {
                        	directionImage = null;
                        }

                    	// Only grab actions cache the frame, and cameraNumber -1 means nothing was
                    	// selected when the grab started.
                    	if(("Grab Image".equals(action)) && (cameraNumber >= 0))
                    	{
                            if (directionImage != null && directionImage.getWidth(null) > 0)
                            {
                    			// Cached under the fetched camera's name, even if the selection
                    			// has moved on.
                    			ImageCache.put(friendlyName, directionImage);
                    			
                    			if (getSelectedVideoStream() != null)
                    			{
                    				// Edge view turns on only if the fetched camera is still the
                    				// selected one.
                    				if (friendlyName.equals(getSelectedVideoStream().getFriendlyName()))
                    				{
                    					isEdgeCheckBox.setEnabled(true);
                    				}
                    			}

                    			System.out.println("Cached grabbed image " + friendlyName);
                            }
                    	}

                    	
                        // show the grabbed image
                    	if (directionImage != null)
                    	{
                    		// A non-null frame is shown whichever camera is selected now.
                    		cameraView.setImage(directionImage);
                    		cameraView.setImageStatus("");
                    		cameraView.repaint();
                    	}
                    }
                };

                // Returns at once; the frame arrives through done().
                worker.execute();
            }
            else
            {
				// Reached only when no URL has been built yet.
				String msg = serverOutput;

				System.out.println("Error in GrabImage (2) " + msg);
				JOptionPane.showMessageDialog(this, msg, "Error in GrabImage (2)", JOptionPane.ERROR_MESSAGE);
            }
            repaint();
        } catch (Exception exp) {
            exp.printStackTrace();
            logger.WriteToLog(exp.getMessage());
            logger.WriteToLog(exp.getStackTrace());
            JOptionPane.showMessageDialog(this, exp.getMessage(), "Error in GrabImage (3)", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private JCheckBox getEdgeCheckBox() {
        JCheckBox edgeButton = new JCheckBox("Edge View");
        edgeButton.addActionListener(this);
        return edgeButton;
    }
    
	public void ClearButtonHandler(ActionEvent e) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		// Segment mode asks first, then drops every line and every presence point, since presence
		// points are looked up by segment, and enters segment mode again.
		if (currentZoneType == ZoneType.SEGMENT) {
			int n = JOptionPane.showConfirmDialog(
					this,
					"Are you sure you want to remove all segment lines?", 
					"", 
					JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) {
				return;
			}
			// A new list replaces the old one.
			dev.SegLines = new ArrayList<>();
			dev.PresencePoints.clear();
			segmentLineEvents();
			addsegmentButton.setEnabled(false);
			editsegmentButton.setEnabled(true);
		}
		// Presence mode asks first, then removes every presence point.
		if (currentZoneType == ZoneType.PRESENCE) {
			int n = JOptionPane.showConfirmDialog(
					this,
					"Are you sure you want to remove all presence points?", 
					"", 
					JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) {
				return;
			}
			dev.PresencePoints.clear();
		}
		// Drawn points are always discarded.
		resetBeingDrawnVariables();
		okButton.setEnabled(false);
		doneButton.setEnabled(false);
		// In presence and segment modes Done stays usable after a clear. In zone modes Clear
		// disables itself until the next point is drawn.
		if ((currentZoneType == ZoneType.PRESENCE)||(currentZoneType == ZoneType.SEGMENT))
		{
			doneButton.setEnabled(true);
		} else {
			clearButton.setEnabled(false);
		}
		// Derived data is recomputed after the removal.
		dev.ComputeInfo();
		repaint();
	}
	
	
	
	private void OkButtonClickHandler(ActionEvent e) {
		// Clearing the toggles fires their change listeners, which reset the flags.
		if (isAddPoint) {
			addPointButton.setSelected(false);
		}
		if (isDeletePoint) {
			deletePointButton.setSelected(false);
		}
		// For segment lines OK ends the mode: lines are already in the device, so it resets the
		// buttons and finishes through completeAllEditOperations.
		if (currentZoneType == ZoneType.SEGMENT) {
			SetEditMode(EditMode.SELECT);
			doneButton.setActionCommand("Done");
			doneButton.setText("Done");
			initialButtonStates();
			completeAllEditOperations();
		} else {
			// A new fog or ignore zone is stored at once, while detection zones first need a
			// phase.
			if (currentEditMode == EditMode.ADD && currentZoneType != ZoneType.DETECTION) {
				addEditedZoneCoords();
				doneButton.setActionCommand("Done");
				addButton.setVisible(true);
				addButton.setEnabled(true);
				doneButton.setText("Done");
			} else {
				// Resets the dialog's phase so a previous choice is not reused.
				EditedZoneInfo.setPhaseNumber(-1);

				if (currentZoneType == ZoneType.DETECTION) {
					// Repeats the phase dialog until the phase passes the compatibility check.
					// Cancel returns at once and keeps the drawn points.
					do {
						DetectionZoneInfoDialog dlg = new DetectionZoneInfoDialog(SwingUtilities.windowForComponent(this),
								intersection.getAvailablePhasesForDirectionLane(getSelectedDirection(), true), EditedZoneInfo);
				        dlg.setLocationRelativeTo(m_mainJFrame);
				        dlg.setVisible(true);
						if (dlg.isCancelled()) {
							return;
						}
						userEnteredPhaseNumber = EditedZoneInfo.getPhaseNumber();

						// Checks the phase against phases used by other directions and against
						// different phases for the same movement in this direction.
						IntersectionConfiguration.CompatibilityProblem problem = 
							intersection.CheckDirectionExternalPhaseCompatibilityProblem(getSelectedDirection(), userEnteredPhaseNumber);
						if (problem != IntersectionConfiguration.CompatibilityProblem.None) {
							switch (problem) {
							case ExternalUsedElsewhere:
								JOptionPane.showMessageDialog(this,
										"That phase has already been assigned to another direction.  Select another phase.",
										"Input Error", 
										JOptionPane.ERROR_MESSAGE);
								break;
							case InternalDifferentlyAssigned: {
									String phaseType;
									// The message calls even phase numbers through phases and odd
									// ones left turns.
									if (userEnteredPhaseNumber%2 == 0) {
										phaseType = "through";
									} else {
										phaseType = "left turn";
									}
									JOptionPane.showMessageDialog(this,
											"There is already a different phase assigned for " + phaseType + " zones in this direction.",
											"Input Error", 
											JOptionPane.ERROR_MESSAGE);
								}
								break;
							default:
								JOptionPane.showMessageDialog(this,
										"Internal Error: Undefined phase number problem.  Please report this to product support.",
										"Input Error", 
										JOptionPane.ERROR_MESSAGE);
								break;							
							}
							// Setting 0 keeps the dialog loop going.
							userEnteredPhaseNumber = 0;
						}
					} while (userEnteredPhaseNumber == 0);
				}

				// Creates the zone whenever points are drawn and the type is detection; in ADD
				// mode this follows the phase dialog above.
				if (coordPointBeingDrawn.size()> 0 && currentZoneType == ZoneType.DETECTION) {
					addToZoneCoords();
					if (currentZoneType == ZoneType.DETECTION) {
						doneButton.setActionCommand("Done");
						addButton.setVisible(true);
						addButton.setEnabled(true);
						doneButton.setText("Done");
					}
				}
			}
		}
		// Every path ends in select mode with the drawn points discarded, the table refreshed and
		// the device's derived data recomputed.
		SetEditMode(EditMode.SELECT);
		populateTableAfterOk();
		SetSelectedDCZoneIndex(-1);
		okButton.setEnabled(false);
		clearButton.setEnabled(false);
		clearButton.setVisible(false);
		addPointButton.setEnabled(false);
		deletePointButton.setEnabled(false);
		cancelButton.setVisible(false);
		resetBeingDrawnVariables();
		// Fails if no device matches the camera, so every mode that reaches OK has a selected
		// device.
		getSelectedVideoDetectionDevice().ComputeInfo();
		repaint();
	}

	/**
	 * Lets the GUI know what type of points we are working with
	 */
	protected enum PointType {
		/**
		 * Chooses which layers drawPoint paints: the white point, its shadow, or both.
		 * drawSegmentLine draws shadows and points in separate passes so the line lies between
		 * them.
		 */
		PointOnly, ShadowOnly, Both
	}

	private void addEditedZoneCoords() {
		VideoDetectionDevice vdd = getSelectedVideoDetectionDevice();
		// A new fog or ignore zone is appended in original-image coordinates.
		if (currentZoneType == ZoneType.FOG) {
			ArrayList<Point> newPoly = ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn);
			vdd.FogZonePolys.add(newPoly);
			return;
		} 
		if (currentZoneType == ZoneType.IGNORE) {
			ArrayList<Point> newPoly = ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn);
			vdd.IgnoreZonePolys.add(newPoly);
			return;
		}

		// For detection zones, the position of the selected zone number in the device's number
		// list decides which zone's points are replaced.
		int[] zoneNumbers = vdd.GetZoneNumbers();
		int indexOfSelectedZoneNumber = 0;
		for (int i = 0; i < zoneNumbers.length; i++) {
			if (selectedZoneNumber == zoneNumbers[i])
				indexOfSelectedZoneNumber = i;
		}
		vdd.getDetectionZones().get(indexOfSelectedZoneNumber).ZonePoints = ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn);
	}

	private JPanel getTablePane() {
		JPanel tablePane = new JPanel();
		tablePane.setLayout(new GridLayout(1, 1));
		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.setViewportView(getTable());
		tablePane.add(tableScrollPane);
		return tablePane;
	}

	/**
	 * Paint the fog zones
	 */
	private void fogZonePaint(Graphics2D g) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		ArrayList<List<Point>> polys = dev.GetFogZonePolys();
		int selectedIndex = -1;
		ArrayList<Point> fogZoneEditReplacement = null;
		boolean showPointBoxes = false;
		boolean drawOutline = false;
		// In fog mode the selected row's zone is highlighted. In ADD the drawn points show as an
		// extra outline with no stored zone selected; in EDIT they replace the selected zone and
		// vertex boxes appear.
		if (currentZoneType == ZoneType.FOG) {
			selectedIndex = selectedZoneIndex;
		}
		// getZoneEditing is true only in fog mode outside SELECT.
		if (getZoneEditing(ZoneType.FOG)) {
			selectedIndex = selectedZoneIndex;
			drawOutline = true;
			if (currentEditMode == EditMode.ADD) {
				fogZoneEditReplacement = coordPointBeingDrawn;
				selectedIndex = -1;
			} else if (currentEditMode == EditMode.EDIT) {
				fogZoneEditReplacement = coordPointBeingDrawn;
				showPointBoxes = true;
			}
		}
		drawPolygonList(g, polys, showPointBoxes, drawOutline, selectedIndex,
				fogZoneEditReplacement);
	}

	/**
	 * Paint the ignore zones
	 */
	private void ignoreZonePaint(Graphics2D g) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		ArrayList<List<Point>> polys = dev.GetIgnoreZonePolys();
		int selectedIndex = -1;
		ArrayList<Point> ignoreZoneEditReplacement = null;
		boolean showPointBoxes = false;
		boolean drawOutline = false;
		// Same rules as fogZonePaint, applied to ignore zones.
		if (currentZoneType == ZoneType.IGNORE) {
			selectedIndex = selectedZoneIndex;
		}
		if (getZoneEditing(ZoneType.IGNORE)) {
			selectedIndex = selectedZoneIndex;
			drawOutline = true;
			if (currentEditMode == EditMode.ADD) {
				ignoreZoneEditReplacement = coordPointBeingDrawn;
				selectedIndex = -1;
			} else if (currentEditMode == EditMode.EDIT) {
				ignoreZoneEditReplacement = coordPointBeingDrawn;
				showPointBoxes = true;
			}
		}
		drawPolygonList(g, polys, showPointBoxes, drawOutline, selectedIndex,
				ignoreZoneEditReplacement);
	}

	private void drawOutline(Graphics2D baseGraphics, ArrayList<Point> poly) {
		/*
		 * Draws the closed outline of the polygon in XOR mode and marks each
		 * of its points.
		 */
		Graphics2D g=(Graphics2D) baseGraphics.create();
		try{
		// XOR with white paint over a black alternate inverts each pixel the line crosses, so the
		// outline shows over light and dark frames.
		g.setXORMode(shadowColor);
		g.setColor(lineColor);
		if (poly.size() > 0) {
			for (int i = 0; i < poly.size(); i++) {
				Point startPoint = poly.get(i);
				// Points go on the base Graphics, not the XOR copy, so they draw as plain white
				// dots with a shadow.
				drawPoint(startPoint.x, startPoint.y, baseGraphics);
				Point endPoint;
				// The last point joins back to the first.
				if (i == poly.size() - 1)
					endPoint = poly.get(0);
				else
					endPoint = poly.get(i + 1);
				g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
			}
		}
		}
		finally{
			g.dispose();
		}
	}



	/**
	 * Paint the zones
	 */
	private void detectionZonePaint(Graphics2D g) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		boolean drawCountZones = true;
		boolean drawEditBoxes = false;
		boolean drawHighlight = false;
		boolean drawDimCountZones=true;
		int selectedIndex = -1;
		ArrayList<Point> editReplacement = null;
		// In detection mode the selected row is highlighted and count zones are bright. In other
		// modes they are drawn darker.
		if (currentZoneType == ZoneType.DETECTION) {
			selectedIndex = selectedZoneIndex;
			drawDimCountZones=false;
		}
		// ADD shows the drawn points as an outline with no zone selected. EDIT hides the count
		// zones, shows vertex boxes and draws the edited copy in place of the selected zone.
		if (getZoneEditing(ZoneType.DETECTION)) {
			if (currentEditMode == EditMode.ADD) {
				drawHighlight = true;
				selectedIndex = -1;
				editReplacement = coordPointBeingDrawn;
			} else if (currentEditMode == EditMode.EDIT) {
				drawCountZones = false;
				drawEditBoxes = true;
				drawHighlight = true;
				editReplacement = coordPointBeingDrawn;
			}
		}
		drawPolygonList(g, dev.GetDetectionZonePolys(), drawEditBoxes,
				drawHighlight, selectedIndex, editReplacement);
		// Count zones are drawn over the detection polygons unless a zone is being edited.
		if (drawCountZones)
			drawAutoCountZones(g, selectedIndex, drawDimCountZones);
	}

	/**
	 * Fill the computed auto count zones of the selected device
	 * 
	 * @param selectedZone
	 *            Index of the selected zone (drawn more opaque)
	 * @param dimZones
	 *            Whether the zones should be drawn in a darker green
	 */
	private void drawAutoCountZones(Graphics2D baseGraphics, int selectedZone, boolean dimZones) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		if (dev == null)
			return;
		// Works on a copy so color and composite changes stay local.
		Graphics2D g=(Graphics2D) baseGraphics.create();
				int index = -1;
		float defaultAlpha=.5f;
		float selectedAlpha=.9f;
		try{
		Composite defaultComposite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, defaultAlpha);
		Composite selectedComposite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, selectedAlpha);
		if (!dimZones)
			g.setColor(Color.green);
		else
			g.setColor(new Color(0f,.5f,0f));
		// index follows the zone's position in the list, so the selected zone is matched by index.
		for (DetectionZone dZone : dev.getDetectionZones()) {
			index++;
			// Zones whose count areas have not been computed are skipped.
			if (!dZone.AutoCountZoneComputed)
				continue;
			if(index==selectedZone)
				g.setComposite(selectedComposite);
			else
				g.setComposite(defaultComposite);
			// A zone can have several count polygons, each filled separately.
			for (ArrayList<Point> pts : dZone.AutoCountZonePoints) {
				ArrayList<Point> scrPts = ConvertPolyOriginalImageToScreen(pts);
				Polygon polyToDraw = new Polygon();
				for (Point pt : scrPts) {
					polyToDraw.addPoint(pt.x, pt.y);
				}
				g.fillPolygon(polyToDraw);
			}
		}
		}
		finally{
			g.dispose();
		}
	}

	public void drawPolygon(Graphics2D g, ArrayList<List<Point>> polys) {
		// Fills every polygon with no selection and no edit state.
		drawPolygonList(g, polys, false, false, -1, null);
	}

	/**
	 * Determine whether specified zone is showing on the image
	 * 
	 * @param zoneType
	 *            The zone structure of interest
	 * @return true if the zone is showing on the image
	 * 
	 *         Paint fog, detection zones, etc only if that zone type would show
	 *         anyway for the currently displayed zone structure. detection zone
	 *         can overlay presence and segment zones as well as display on
	 *         it's own
	 */
	private boolean getZonePainting(ZoneType zoneType) {
		// start with disable if no selected device
		if ((currentZoneType == ZoneType.NONE)
				&& (getSelectedVideoDetectionDevice() == null))
			return false;
		// Every type paints when no mode is active or when its own mode is active.
		if ((currentZoneType == zoneType) || (currentZoneType == ZoneType.NONE))
			return true;
		// Detection zones also show under segment and presence modes, and segment lines under
		// presence, since those are drawn over the zones.
		if ((zoneType == ZoneType.DETECTION)
				&& ((currentZoneType == ZoneType.SEGMENT) || (currentZoneType == ZoneType.PRESENCE)))
			return true;
		if ((zoneType == ZoneType.SEGMENT)
				&& (currentZoneType == ZoneType.PRESENCE))
			return true;
		return false;
	}

	/**
	 * Determine if specified zone is in some editing mode (other than view)
	 * 
	 * @param zone
	 *            The zone structure of interest
	 * @return true if the specified zone is being edited
	 */
	private boolean getZoneEditing(ZoneType zone) {
		// True only for the active type and only outside SELECT.
		if ((currentZoneType == zone)
				&& (currentEditMode != EditMode.SELECT))
			return true;
		return false;
	}

	private void paintImageOverlay(Graphics g) {
		// Works on a copy so hints and colors do not carry over to the panel's own painting.
		// Layers go detection, fog, ignore, segment lines, then presence points on top.
		Graphics2D g2=(Graphics2D)g.create();
		try{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
		// now paint overlays of vector graphics
		if (getZonePainting(ZoneType.DETECTION)) {
			// selectedColor is set just before each paint method, because drawPolygonList reads
			// the field rather than the Graphics color.
			selectedColor = Color.blue;
			g2.setColor(selectedColor);
			detectionZonePaint(g2);
		}

		// draw fog zones if they show for the current zone type
		if (getZonePainting(ZoneType.FOG)) {
			selectedColor = Color.red;
			g2.setColor(selectedColor);
			fogZonePaint(g2);
		}

		// draw ignore zones if they show for the current zone type
		if (getZonePainting(ZoneType.IGNORE)) {
			selectedColor = Color.cyan;
			g2.setColor(selectedColor);
			ignoreZonePaint(g2);
		}

		// draw segment lines if they show for the current zone type
		if (getZonePainting(ZoneType.SEGMENT)) {
			selectedColor = Color.black;
			g2.setColor(selectedColor);
			segmentLinePaint(g2);
		}

		// draw presence points if they show for the current zone type
		if (getZonePainting(ZoneType.PRESENCE)) {
			selectedColor = Color.black;
			g2.setColor(selectedColor);
			presencePointPaint(g2);
		}
		}
		finally{
			g2.dispose();
		}
	}

	/**
	 * Open a message box to receive input of presence delay value
	 * 
	 * @param def
	 *            Initial value to display for the dialog to edit
	 * @param zone
	 *            Zone number that the value if for
	 * @param sgmnt
	 *            Segment number that the value is for
	 * @return The value entered by the user. Special return values: -1 = user
	 *         clicked cancel -2 = user clicked Delete or entered nothing
	 */
	private int showDelayValueDialog(int def, int zone, int sgmnt) {
		String message = "Enter presence delay for zone " + zone
				+ ",segment " + sgmnt;

		JOptionPane jp = new JOptionPane();
		// The pane shows a text input that starts at the stored delay.
		jp.setInitialSelectionValue(def);
		jp.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		jp.setMessage(message);

		String CANCEL_OP = "Cancel";
		String OK_OP = "OK";
		String DELETE_OP = "Delete";
		// Custom options make getValue return the chosen string. Closing the window returns
		// CLOSED_OPTION as an Integer, which is turned into Cancel below.
		jp.setOptions(new String[] { DELETE_OP, OK_OP, CANCEL_OP });
		jp.setOptionType(JOptionPane.DEFAULT_OPTION);
		jp.setWantsInput(true);

		// createDialog makes a dialog around the pane, and setVisible waits for its answer.
		JDialog dialog = jp.createDialog(this, "Presence Delay");

		// Enter triggers OK.
		JButton defaultButton = findButtonByName(dialog, OK_OP);
		dialog.getRootPane().setDefaultButton(defaultButton);
		dialog.setVisible(true);
		dialog.dispose();

		Object optionPaneReturned = jp.getValue();
		// Only the Integer case needs mapping; the option strings are compared below.
		if ((optionPaneReturned != null)
				&& (optionPaneReturned instanceof Integer)) {
			Integer controlOperation = (Integer) optionPaneReturned;
			if (controlOperation.intValue() == JOptionPane.CLOSED_OPTION)
				optionPaneReturned = CANCEL_OP;
		}

		// A null value also means cancel.
		if (optionPaneReturned == null)
			return -1;
		else {
			Object object = jp.getInputValue();
			// A null input or Cancel gives -1. Empty input counts as Delete, so clearing the field
			// and pressing OK removes the point.
			if ((object == null) || (CANCEL_OP.equals(optionPaneReturned)))
				return -1;
			else if (object.toString().isEmpty()
					|| (DELETE_OP.equals(optionPaneReturned))) {
				return -2;
			} else
				return Integer.parseInt(object.toString());
		}

	}

	/**
	 * Finds a button by its text in a component tree
	 * 
	 * @param container
	 *            Any window/panel/component to look for button in
	 * @param text
	 *            The text of the button of interest
	 * @return A reference to the button or null if none found
	 */
	private JButton findButtonByName(Container container, String text) {
		// Depth first; the first match in component order wins.
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			if (comp instanceof JButton) {
				JButton button = (JButton) comp;
				if (text.equals(button.getText()))
					return button;
			}

			// Searches inside containers when the component itself is not the button.
			if (comp instanceof Container) {
				JButton button = findButtonByName((Container) comp, text);
				if (button != null)
					return button;
			}

		}
		return null; // found nothing
	}

	/**
	 * draw presence points for currently selected video device
	 */
	private void presencePointPaint(Graphics2D g) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		for (int i = 0; i < dev.PresencePoints.size(); i++) {
			VideoDetectionDevice.PresencePoint pres = dev.PresencePoints.get(i);
			Point oiPt = new Point(pres.getX(), pres.getY());
			// Stored points are in original-image coordinates and are converted for drawing.
			Point scPt = ConvertPointOriginalImageToScreen(oiPt);
			int x0 = scPt.x;
			int y0 = scPt.y;
			int delay = pres.getDelay();
			drawPoint(x0, y0, g);
			// The delay is drawn as shadowed text 5 pixels right of the point.
			drawShadowedText(g, "" + delay, x0 + 5, y0);
		}
	}

	private void drawShadowedText(Graphics2D g, String string, float x, float y) {
		// Each character's advance moves x, so characters are laid out one after another.
		for (int i = 0; i < string.length(); i++)
			x += drawShadowedCharacter(g, string.charAt(i), x, y);

	}

	private float drawShadowedCharacter(Graphics2D g, Character character,
			float x, float y) {
		// Saves composite, color, font and transform, and restores them at the end, since all four
		// change on the caller's Graphics.
		Composite oldComp = g.getComposite();
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		AffineTransform oldTrans = g.getTransform();

		Font baseFont = g.getFont();

		// set up the object outline for the normal font
		TextLayout characterTextLayout = new TextLayout(character.toString(),
				baseFont, g.getFontRenderContext());
		Shape theUnderlyingShape = characterTextLayout
				.getOutline(null);
		// Bounds of the glyph outline at its normal size.
		Rectangle bounds = theUnderlyingShape.getBounds();

		// set up the outline for the shadow font
		// and find its offset with respect to the main font
		g.setFont(baseFont.deriveFont(baseFont.getSize2D() * shadowSizeFactor));
		// The shadow is the same outline scaled by 1.4.
		AffineTransform shadowTransform = new AffineTransform();
		shadowTransform.scale(shadowSizeFactor, shadowSizeFactor);
		Shape shadowShape = shadowTransform
				.createTransformedShape(theUnderlyingShape);
		Rectangle shadowBounds = shadowShape.getBounds();

		// The main glyph is shifted by half the size difference so it sits centred on its shadow.
		// With a 10-wide glyph and a 14-wide shadow it moves 2 pixels right, and it moves up by
		// half the height difference.
		float mainOffsetX = x + (shadowBounds.width - bounds.width) / 2.0f;
		float mainOffsetY = y - (shadowBounds.height - bounds.height) / 2.0f;
		float shadowOffsetX = x;
		float shadowOffsetY = y;

		// first draw the bottom part (shadow)
		AffineTransform newTrans = new AffineTransform(oldTrans);
		newTrans.translate(shadowOffsetX, shadowOffsetY);
		g.setTransform(newTrans);
		// get them 30% opaque
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_ATOP,  shadowOpacity));
		// The shadow is filled black at the 0.3 shadow opacity under the text.
		g.setColor(shadowColor);
		g.fill(shadowShape);

		// now the top (main line)
		newTrans = new AffineTransform(oldTrans);
		newTrans.translate(mainOffsetX, mainOffsetY);
		g.setTransform(newTrans);
		// The Src composite paints the white glyph fully opaque over the shadow.
		g.setComposite(AlphaComposite.Src);
		g.setColor(lineColor);
		g.fill(theUnderlyingShape);

		g.setTransform(oldTrans);
		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setComposite(oldComp);

		// Advance of the glyph at its normal size, so spacing follows the normal font.
		return characterTextLayout.getAdvance();
	}

	/**
	 * Draw the segment line on the current device
	 */
	private void segmentLinePaint(Graphics2D g) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		if (dev != null) {
			selectedColor = Color.black;
			drawSegmentLine( g);
			// In ADD with one click placed, the pending first end shows as a dot.
			if ((coordPointBeingDrawn != null && coordPointBeingDrawn.size() == 1)
					&& currentEditMode == EditMode.ADD)
				drawPoint(coordPointBeingDrawn.get(0).x,
						coordPointBeingDrawn.get(0).y, g);
		}
	}

	private void drawSegmentLine(Graphics2D g2) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		// Lines are drawn at 0.9 alpha.
		Composite defaultComposite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .9f);
		g2.setComposite(defaultComposite);
		int i = 0;
		for (Point pp[] : dev.SegLines) {
			int x0;
			int y0;
			int x1;
			int y1;
			// The line being edited is drawn from coordPointBeingDrawn, already in image-control
			// coordinates. Other lines are converted from their stored original-image points.
			if (i == selectedZoneIndex && currentEditMode != EditMode.SELECT) {
				Point p = coordPointBeingDrawn.get(0);
				x0 = p.x;
				y0 = p.y;
				p = coordPointBeingDrawn.get(1);
				x1 = p.x;
				y1 = p.y;
			}
			else {
				// Stored ends are flipped and scaled to the panel.
				Point p = ConvertPointOriginalImageToScreen(pp[0]);
				x0 = p.x;
				y0 = p.y;
				p = ConvertPointOriginalImageToScreen(pp[1]);
				x1 = p.x;
				y1 = p.y;
			}
			// selectedZoneNumber is one-based here: line i is yellow when it equals i+1, and 0 or
			// -1 leaves every line white.
			if(selectedZoneNumber==0 || selectedZoneNumber-1!=i)
				g2.setColor(lineColor);
			else
				g2.setColor(Color.yellow);
			boolean drawShadow=true;
			// While adding or editing segment lines they are drawn in XOR mode without a shadow.
			if (( currentEditMode == EditMode.EDIT||currentEditMode == EditMode.ADD)
					&& currentZoneType == ZoneType.SEGMENT) {
				g2.setXORMode(shadowColor);
				drawShadow=false;
			}
			Stroke previousStroke = g2.getStroke();
			// The shadow is a 2.45-wide black stroke at 30% under the main 1.75 line, with shadow
			// dots at both ends.
			if(drawShadow){
				g2.setStroke(new BasicStroke(2.45f));
				Color drawColor=g2.getColor();
				Composite oldComp=g2.getComposite();
				g2.setComposite( AlphaComposite.getInstance( AlphaComposite.DST_ATOP, shadowOpacity ) );
				g2.setColor(shadowColor);
				g2.drawLine(x0+shadowXoffset, y0+shadowYoffset, x1+shadowXoffset, y1+shadowYoffset);
				drawPoint(x0,y0,g2,PointType.ShadowOnly);
				drawPoint(x1,y1,g2,PointType.ShadowOnly);
				g2.setComposite(oldComp);
				g2.setColor(drawColor);
			}
			g2.setStroke(new BasicStroke(strokeWidth));
			g2.drawLine(x0, y0, x1, y1);
			g2.setStroke(previousStroke);
			// Back to paint mode, so points and boxes draw normally.
			g2.setPaintMode();
			drawPoint(x0,y0,g2,PointType.PointOnly);
			drawPoint(x1,y1,g2,PointType.PointOnly);
			g2.setColor(selectedColor);
			// In edit mode every line's ends get a green 11x11 box, about the 5-pixel grab radius.
			if (currentEditMode == EditMode.EDIT) {
				Color holdColor = g2.getColor();
				Color highlightColor = Color.green;
				g2.setColor(highlightColor);
				g2.drawRect(x0 - 5, y0 - 5, 10 + 1, 10 + 1);
				g2.drawRect(x1-5, y1 - 5, 10 + 1, 10 + 1);
				g2.setColor(holdColor);
			}
			i++;
		}
	}

	private JTable getTable() {
		table = new JTable() {
			private static final long serialVersionUID = 4120144795268996914L;

			// No cell is editable; a double click opens Edit instead.
			public boolean isCellEditable(int rowIndex, int vColIndex) {
				return false;
			}

			// The column class comes from row 0, so integer zone numbers get number rendering. An
			// empty table falls back to String.
			public Class<?> getColumnClass(int c) {
				try {
					return getValueAt(0, c).getClass();
				} catch (Exception e) {
					return String.class;
				}
			}
		};
		// Selection changes go to valueChanged in this class.
		table.getSelectionModel().addListSelectionListener(this);
		DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
		tableModel.setColumnCount(2);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setHeaderValue("Zone");
		table.getColumnModel().getColumn(1).setHeaderValue("Phase");
		DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
		rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);
		table.getColumnModel().getColumn(1).setCellRenderer(centerRenderer);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setSelectionForeground(Color.white);
		table.setSelectionBackground(Color.gray);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editButton.doClick();
				} else
					super.mouseClicked(e);
			}
		});

		return table;

	}

    private void drawPolygonList(Graphics2D g, ArrayList<List<Point>> polys, boolean showPointBoxes, boolean showOutline, int selectedIndex, ArrayList<Point> selectedReplacement) {
        Graphics2D g2d = (Graphics2D) g.create();
        // Unselected polygons are filled at 0.30 alpha.
        float defaultAlpha = 0.30f;
        float selectedAlpha = 0.65f;

        try {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, defaultAlpha));
            g2d.setColor(this.selectedColor);
            for (int i = 0; i < polys.size(); i++) {
                // Set color and opacity for this polygon
                if (i == selectedIndex) {
                    // The selected polygon uses 0.65 alpha.
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, selectedAlpha));
                } else {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, defaultAlpha));
                }

                // Get List of polygon points to use.
                // If this is the currently selected polygon and there is a selection replacement, use it, else use the polygon in polys(i)
                List<Point> poly;
                // The replacement for the selected index is converted to original-image
                // coordinates and closed by repeating its first point, so it draws like a stored
                // polygon.
                if ((i == selectedIndex) && selectedReplacement != null) {
                    poly = ConvertPolyImageControlToOriginalImage(selectedReplacement);
                    if (poly.size() > 0) {
                        poly.add((Point) poly.get(0).clone()); // duplicate first point to end of poly to close it.
                    }
                } else {
                    poly = polys.get(i);
                }

                // Convert points to display coordinates
                Polygon p = new Polygon();

                // Converted back to screen coordinates for painting.
                for (Point pt : poly) {
                    Point polyPt = ConvertPointOriginalImageToScreen(pt);
                    p.addPoint(polyPt.x, polyPt.y);
                }

                if (p.npoints > 0) {
                    g2d.fillPolygon(p);

                    // The XOR outline of the edited copy is drawn over the selected polygon.
                    if (showOutline) {
                        if (selectedReplacement != null) {
                            if (selectedIndex == i) {
                                drawOutline(g2d, selectedReplacement);
                            }
                        }
                    }

                    // Every vertex gets a white dot.
                    for (int j = 0; j < p.npoints; j++) {
                        drawPoint(p.xpoints[j], p.ypoints[j], g2d);
                    }

                    // Green 10x10 boxes mark grab areas: on every polygon when none is selected,
                    // otherwise only on the selected one.
                    if (showPointBoxes) {
                        if (selectedIndex == -1 || selectedIndex == i) {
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

            // In ADD no index is selected, so the drawn points get their outline here, after all
            // stored polygons.
            if (showOutline) {
                if (selectedReplacement != null) {
                    if (selectedIndex < 0) {
                        drawOutline(g2d, selectedReplacement);
                    }
                }

            }
        } catch (Exception e) {
            // Painting errors are logged and printed rather than thrown, so a bad polygon does not
            // stop the panel from painting.
            logger.WriteToLog(e.getMessage());
            logger.WriteToLog(e.getStackTrace());
            e.printStackTrace();
        } finally {
            g2d.dispose();
        }
    }

    private JPanel getZonesPanel(boolean thermalCamera) {
        // Create the panel and layout
        JPanel zonesPanel = new JPanel();
        zonesPanel.setBackground(SystemColor.control);
        zonesPanel.setPreferredSize(new Dimension(280 - 50, 200));

        // Grid settings prepared here; the panel itself holds a vertical box.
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
        // Each toggle's text is its action command.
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
            // The label decides the command; both labels run fogZoneEvents.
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

        // Finish building up the panel
        zonesPanel.add(mainBox);

        return zonesPanel;
    }

    private void initialButtonStates() {
        // Resets to the no-mode state: zone buttons hidden, every mode toggle enabled and
        // unselected, edge view disabled.
        addButton.setVisible(false);
        editButton.setVisible(false);
        removeButton.setVisible(false);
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
        removeOldRows.setNumRows(0);
    }

    private void detectionZoneEvents() {
        VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
        // Needs a camera with a matching device; otherwise nothing changes.
        if (selectedVideoDetectionDevice == null) {
            return;
        }

        labelStatusBar.setText("Select a zone from the list for editing, or click Add.");
        zoneTypeSelectedCommonActions();
        SetZoneType(ZoneType.DETECTION);
        setModeToggleButtons(ZoneType.DETECTION, true);

        // Zone numbers come from the device and fill the table's first column.
        ZoneNumber = ConstructSelectedZoneNumberArray();

        addButton.setVisible(true);
        editButton.setVisible(true);
        removeButton.setVisible(true);
        addButton.setEnabled(true);
        table.setEnabled(true);

        // Mode toggles stay disabled so the user must finish with Done or Cancel before switching.
        // The ignore toggle is already disabled by setModeToggleButtons.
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

        // Phase numbers come from the intersection's phase assignments for this device.
        populateTable(ZoneNumber, selectedVideoDetectionDevice.GetPhaseNumbers(this.intersection));
        repaint();
    }

    // Draws an individual point as white circle with black outline onto a Graphics2D object
    private void drawPoint(int x, int y, Graphics2D g) {
        // Draws both the shadow and the point.
        drawPoint(x, y, g, PointType.Both);
    }

    private void drawPoint(int x, int y, Graphics2D baseGraphics, PointType type) {
        // Shadow radius 2.8 against a point radius of 2, at 30% opacity, leaves a faint dark ring
        // around the white dot.
        int shadowOffset = 0;
        float shadowRadius = 2.8f;
        float pointRadius = 2f;

        // The border and fill colors are set at the beginning of the program.
        Graphics2D g = (Graphics2D) baseGraphics.create();

        try {
            Ellipse2D.Double ellipse = new Ellipse2D.Double();

            // Semi-transparent shadow behind the point
            if (type != PointType.PointOnly) {
                // setFrameFromCenter with a corner r away on each axis makes a circle 2r across.
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, shadowOpacity));

                g.setColor(shadowColor);
                ellipse.setFrameFromCenter(x + shadowOffset, y + shadowOffset, x + shadowOffset + shadowRadius, y + shadowOffset + shadowRadius);
                g.fill(ellipse);
            }

            if (type != PointType.ShadowOnly) {
                g.setComposite(AlphaComposite.Src);
                g.setColor(lineColor);
                ellipse.setFrameFromCenter(x, y, x + pointRadius, y + pointRadius);
                g.fill(ellipse);
            }
        } finally {
            g.dispose();
        }
    }

    private int[] getIncrementingArray(int number) {
        // Returns 1..number, so fog and ignore rows are numbered by position. A number of 0 gives
        // an empty array.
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
        ZoneNumber = getIncrementingArray(selectedVideoDetectionDevice.FogZonePolys.size());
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
        // Ignore zones are allowed only for the two thermal camera types. Others get a message,
        // and the mode is not entered.
        if (!selectedVideoStream.getCameraType().equals("FLIR Thermal") && !selectedVideoStream.getCameraType().equals("Axis Thermal")) {
            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this), "Ignore zones are only valid on thermal cameras.");
            return;
        }

        labelStatusBar.setText("Select an ignore zone from the list for editing, or click Add.");
        zoneTypeSelectedCommonActions();
        ZoneNumber = getIncrementingArray(selectedVideoDetectionDevice.IgnoreZonePolys.size());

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

    private void setModeToggleButtons(ZoneType currentType, boolean disableOthers) {
        // Selects only the given type's toggle.
        detectionZoneButton.setSelected(currentType == ZoneType.DETECTION);
        segmentLineButton.setSelected(currentType == ZoneType.SEGMENT);
        setPresenceButton.setSelected(currentType == ZoneType.PRESENCE);
        fogZoneButton.setSelected(currentType == ZoneType.FOG);
        ignoreZoneButton.setSelected(currentType == ZoneType.IGNORE);

        // With disableOthers only that toggle stays enabled, otherwise all are enabled. NONE with
        // disableOthers would disable every toggle.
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

    private void zoneTypeSelectedCommonActions(){
        // Common reset for entering a mode: select mode, empty table, no selection, no drawn
        // points.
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
        // Segment mode starts in ADD, so clicks draw lines without pressing Add.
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
        // Delete is available from the start, to remove lines by clicking them.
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
        doneButton.setToolTipText("Click to exit 'Presence Points Mode'");
        repaint();
    }

    private void setInitialParameterValues() {
        // A default-constructed device supplies the starting values. The fields show that
        // class's defaults, and the selected device takes them through the update methods.
        VideoDetectionDevice defaultDevice = new VideoDetectionDevice();

        IgnoreEarlyFogModeTextField.setText(Integer.toString(defaultDevice.IgnoreEarlyFogMode));
        machineTextField.setText(defaultDevice.Machine);
        minutesAfterSunsetTextField.setText(Integer.toString(defaultDevice.MinutesAfterSunset));
        minutesBeforeSunriseTextField.setText(Integer.toString(defaultDevice.MinutesBeforeSunrise));
        nmrcfldDistance.setText(Integer.toString(defaultDevice.getDistance()));
        nmrcfldLength.setText(Integer.toString(defaultDevice.getLength()));
        // Updates the model only when a device is selected; otherwise only the fields change.
        if (getSelectedVideoDetectionDevice() != null) {
            updateIgnoreEarlyFogMode(IgnoreEarlyFogModeTextField.getText());
            updateMachine(machineTextField.getText());
            updateMinutesAfterSunset(minutesAfterSunsetTextField.getText());
            updateMinutesBeforeSunrise(minutesBeforeSunriseTextField.getText());
            updateDistance(nmrcfldDistance.getText());
            updateLength(nmrcfldLength.getText());
        }
    }

    private void populateTableIgnoreZones(int[] zoneNumber) {
        // Leaves the table as it is unless ignore mode is active.
        if (this.currentZoneType != ZoneType.IGNORE){
            return;
        }

        int i;

        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        removeOldRows.setRowCount(0);

        for (i = 0; i < zoneNumber.length; i++) {
            // Zero entries are skipped.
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

    private void populateTable(int[] zoneNumber, int[] phaseNumbers) {
        int i;

        int[] tempPhaseNumbers;

        // Without phase numbers every row shows phase 0 from a new array.
        if (!(phaseNumbers == null)) {
            tempPhaseNumbers = phaseNumbers;
        } else {
            tempPhaseNumbers = new int[zoneNumber.length];
        }

        // Remove old rows
        DefaultTableModel removeOldRows = (DefaultTableModel) table.getModel();
        removeOldRows.setRowCount(0);

        for (i = 0; i < zoneNumber.length; i++) {
            if (zoneNumber[i] != 0) {
                Object[] rowData = new Object[2];
                rowData[0] = zoneNumber[i];
                rowData[1] = tempPhaseNumbers[i];
                // A negative phase shows as "unassigned".
                if (tempPhaseNumbers[i] < 0) {
                    rowData[1] = "unassigned";
                }//end if

                //Table is redrawn everytime we add a new zone
                DefaultTableModel tableModel = (DefaultTableModel) table.getModel();
                tableModel.addRow(rowData);
            }//end if
        }//end for i
    }

    public static void disableCertificateValidation() {
        // Use the platform's default certificate chain and host name validation
        try {
            // Installs the default SSLContext's socket factory for HttpsURLConnection. A failure
            // is swallowed and leaves the factory as it was.
            SSLContext sc = SSLContext.getDefault();
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    public void loadIntersectionXML(){
        // An empty body or one starting with "Error:" leaves the model as constructed.
        String intersectionXML = this.getFile("Intersection.xml");
        if(!intersectionXML.isEmpty() && !intersectionXML.startsWith("Error:")){
            InputSource isIntersXML = new InputSource(new StringReader(intersectionXML));
            // ReadFromXml returns an empty string on success, otherwise the error text, which init
            // logs and shows again.
            String err = intersection.ReadFromXml(isIntersXML);
            if (!err.isEmpty()){
                HeldErrorMessage = err;
                JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            }
            else{
                // The hash is taken only after a clean parse; a failed parse leaves it empty.
                m_intersectionXMLHash = this.getFileHash("Intersection.xml");
            }
        
        }
    }
    
    private void safeClose(Closeable input) {
        // Null is allowed. A close failure is logged, not thrown.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                logger.WriteToLog("Failed to close resource.");
                logger.WriteToLog(e.getStackTrace());
            }
        }
    }
    
    private void logException(Exception ex) {
        logger.WriteToLog(ex.getMessage());
        logger.WriteToLog(ex.getStackTrace());
    }
    
    private String getFileHash(String filename) {
        // Server-side hash through the "gethash" action, or an empty string on failure.
        return getFromWebServer(filename, "gethash");
    }
    
    private String getMD5OfLocalFile(String filename) {
        // A missing file gives an empty string.
        File f = new File(filename);
    	if (!f.exists()) return "";
        String fileContents = getFileFromCurrentDirectory(filename);
        // The hash covers the text as read line by line with the platform separator, not the raw
        // bytes.
        return Encoder.MD5(fileContents);
    }
    
    /**
     * Gets a file from the web server over http.
     * @param filename the name of the file to return.
     * @return the server's response.
     */
    private String getFile(String filename) {
        return getFromWebServer(filename, "getfile");
    }
    
    private String getFileFromCurrentDirectory(String filename){
        // A missing file gives an empty string.
        File f = new File(filename);
        if (!f.exists()) return "";
    	StringBuilder stringBuilder = new StringBuilder();
    	BufferedReader reader = null;
    	try {
			reader= new BufferedReader( new FileReader (filename));
	    	String         line = null;
	    	// Each line is followed by the platform line separator, including the last.
	    	String         ls = System.getProperty("line.separator");

	    	while( ( line = reader.readLine() ) != null ) {
	    	    stringBuilder.append( line );
	    	    stringBuilder.append( ls );
	    	}
    	} catch (IOException ex) {
			ex.printStackTrace();

	    } finally {
	    	safeClose(reader);
	    }
    	return stringBuilder.toString();
    }
    
    /**
     * Gets files from the web server by sending the action and filename values.
     * @param filename The name of the file to retrieve.
     * @param action The action to perform on the server side: "gethash" asks for an MD5 hash of the file, "getfile" for its contents.
     * @return the server's response, or an empty string on failure.
     */
    private String getFromWebServer(String filename, String action) {    	
        BufferedReader bufReader = null;
        InputStream inputStr = null;
    	String strResponse = "";
    	
    	try {
	    	String url = m_hostUrl + "helpers/databaseInterface.php";
	        String charset = "UTF-8";
	        String paramAction = action;
	        String paramFilename = filename;

	        // Every parameter is URL-encoded into a GET query, with the Base64 credentials and
	        // session=false.
	        String query = String.format("action=%s&name=%s&u=%s&p=%s&session=false",
	        	URLEncoder.encode(paramAction, charset),
	        	URLEncoder.encode(paramFilename, charset),
	        	URLEncoder.encode(m_username_b64, charset),
	        	URLEncoder.encode(m_password_b64, charset));
	    	
	    	URL finalUrl = new URL(url + "?" + query);
	        inputStr = finalUrl.openStream();
	        bufReader = new BufferedReader(new InputStreamReader(inputStr));
	        
	        // read the response data
	    	StringBuilder sb = new StringBuilder();
	        String line;
	
	        // Lines are joined with no separator, so a multi-line answer arrives as one string.
	        while ((line = bufReader.readLine()) != null) {
	           sb.append(line);
	        }
	        strResponse = sb.toString();
    	} catch (MalformedURLException ex) {
    		logException(ex);
    	} catch (IOException ex) {
    		logException(ex);
    	} finally {
            safeClose(bufReader);
    		safeClose(inputStr);
        }
    	
    	return strResponse;
    }
    
    private void saveFile(){
        // Update the config files stored in the InSync database
        String hashResponse = this.sendConfigFilesToDatabaseInterface(m_hostUrl, m_username_b64, m_password_b64); // Try sending to the host server through HTTP.
        if (hashResponse.isEmpty() || hashResponse.equals("Timeout")){ // If unable to send, try the alternate server through HTTPS
            hashResponse = this.sendConfigFilesToDatabaseInterface(m_altHostUrl, m_username_b64, m_password_b64); 
            if (hashResponse.isEmpty() || hashResponse.equals("Timeout")){ // If unable to send to either server, tell the user
                m_updatingFrame.setVisible(false);
                JOptionPane.showMessageDialog(this, "Unable to update configuration.", "Error", JOptionPane.WARNING_MESSAGE); // Warn via gui dialog
                m_updatingFrame.setVisible(true);
                return;
            }
        }
        // Inform the client that the file was saved successfully.
        m_updatingFrame.setVisible(false);
        JOptionPane.showMessageDialog(this, "Updated configuration file.", "Update Results", JOptionPane.INFORMATION_MESSAGE); // Inform via gui dialog
        m_updatingFrame.setVisible(true);
        // The returned hash becomes the baseline for the next conflict check.
        m_intersectionXMLHash = hashResponse;
    }
    
    private String saveConfigFilesToCurrentDirectory() {
        BufferedWriter output = null;

        // Save IntersectionXML to current directory.
        try {
            // Writes the XML, the diagram XML and the background PNG to the working directory,
            // then returns the server's hash of its own copy, not of these files.
            OutputStream out = new FileOutputStream("Intersection.xml");
            output= new BufferedWriter( new OutputStreamWriter(out));
            this.intersection.WriteToXml(output);
            OutputStream dataStream = new FileOutputStream("intersection_diagram.xml");
            IntersectionDiagram.writeIntersectionDiagramXML(dataStream, intersection, false);
            OutputStream imageStream = new FileOutputStream("intersection_background.png");
            IntersectionDiagram.writeIntersectionBackgroundPNG(imageStream, intersection, false);
        } catch (   IOException ex) {
            ex.printStackTrace();
        } finally {
            safeClose(output);
        }
        // The result is the server's hash, not a hash of the files written here.
        return getFileHash("Intersection.xml");
    }
    
    /**
     * Updates the files stored as database blobs on the InSync server.
     * @return a MD5 hash of the "Intersection.xml" file stored as a database blob on the InSync server,
     *         "Timeout" if the server did not answer in time, or an empty string on failure
     */
    private String sendConfigFilesToDatabaseInterface(String hostUrl, String username_b64, String password_b64){
    	OutputStream output = null;
        PrintWriter postWriter = null;
        String returnedHash = "";
        
        // The XML is rendered once to a string for the MD5 that the server must echo back. The
        // upload renders it again, so both renderings must agree.
        StringWriter xmlData = new StringWriter();
        intersection.WriteToXml(xmlData);
        // Local hash of the configuration being sent.
        String md5Hash = Encoder.MD5(xmlData.toString());
       
        try {
            // Build a file that can be posted.
        	String boundary = Long.toHexString(System.currentTimeMillis());
            String strURL = hostUrl + "helpers/databaseInterface.php";

            String charset = "UTF-8";

            // Open a connection to the InSync database interface page.
            URL url = new URL(strURL);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(10000); // Wait a maximum of 10 seconds for a connection to be made.
            urlConn.setReadTimeout(10000); // Wait a maximum of 10 seconds for a response.
            // Use a multipart message.
            urlConn.setRequestMethod("POST");
            urlConn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);
            urlConn.setDoInput(true); // Read from the connection
            urlConn.setDoOutput(true); // Write to the connection
            urlConn.setUseCaches(false); // No cache
            // Get the output stream that writes to PHP
            output = urlConn.getOutputStream();
            postWriter = new PrintWriter(new OutputStreamWriter(output, charset), true);
            // Each form field is its own part: boundary line, headers, blank line, value.
            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"u\"").append("\r\n");
            postWriter.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
            postWriter.append("\r\n"); // Empty line before binary data.
            postWriter.append(username_b64).append("\r\n").flush();
            
            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"p\"").append("\r\n");
            postWriter.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
            postWriter.append("\r\n"); // Empty line before binary data.
            postWriter.append(password_b64).append("\r\n").flush();
            
            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"session\"").append("\r\n");
            postWriter.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
            postWriter.append("\r\n"); // Empty line before binary data.
            postWriter.append("false").append("\r\n").flush();

            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"action\"").append("\r\n");
            postWriter.append("Content-Type: text/plain; charset=" + charset).append("\r\n");
            postWriter.append("\r\n"); // Empty line before binary data.
            postWriter.append("putfile").append("\r\n").flush();

            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"contents[]\"; filename=\"Intersection.xml\"").append("\r\n");
            postWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName("Intersection.xml")).append("\r\n");
            postWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
            postWriter.append("\r\n").flush(); // Empty line before binary data.
            // The file body goes straight to the raw stream, bypassing postWriter, so the writer
            // is flushed before it and the stream after it to keep the bytes in order.
            intersection.WriteToXml(new BufferedWriter(new OutputStreamWriter(output)));
            output.flush(); // Important before continuing with writer!
            postWriter.append("\r\n").flush(); // CRLF is important! It indicates end of file contents.

            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"contents[]\"; filename=\"intersection_diagram.xml\"").append("\r\n");
            postWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName("intersection_diagram.xml")).append("\r\n");
            postWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
            postWriter.append("\r\n").flush(); // Empty line before binary data.
            IntersectionDiagram.writeIntersectionDiagramXML(output, intersection, true);
            output.flush(); // Important before continuing with writer!
            postWriter.append("\r\n").flush(); // CRLF is important! It indicates end of file contents.

            postWriter.append("--" + boundary).append("\r\n");
            postWriter.append("Content-Disposition: form-data; name=\"contents[]\"; filename=\"intersection_background.png\"").append("\r\n");
            postWriter.append("Content-Type: " + URLConnection.guessContentTypeFromName("intersection_background.png")).append("\r\n");
            postWriter.append("Content-Transfer-Encoding: binary").append("\r\n");
            postWriter.append("\r\n").flush(); // Empty line before binary data.
           IntersectionDiagram.writeIntersectionBackgroundPNG(output, intersection, true);
            output.flush(); // Important before continuing with writer!
            postWriter.append("\r\n").flush(); // CRLF is important! It indicates end of file contents.

            // The closing boundary ends with two dashes.
            postWriter.append("--" + boundary + "--").append("\r\n");
            postWriter.flush(); // End of multipart/form-data.

            // Get the response from the InSync database interface page.
            InputStream instr = urlConn.getInputStream();
            String contentType = urlConn.getHeaderField("Content-Type");

            String charsetResp = null;

            for (String param : contentType.replace(" ", "").split(";")) {
                if (param.startsWith("charset=")) {
                    charsetResp = param.split("=", 2)[1];
                    break;
                }
            }
            
            String hashResp = "";
            BufferedReader reader = null;
            
            try {
                reader = new BufferedReader(new InputStreamReader(instr, charset));
                // Only the last response line is kept.
                for (String line; (line = reader.readLine()) != null;) {
                    hashResp = line;
                    System.out.println(line);
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException logOrIgnore) {
                    }
                }
            }
            instr.close();
            // The first comma-separated field of that line is taken as the hash.
            String[] hashesReturned = hashResp.split(",");
            if (hashesReturned.length > 0){
            	returnedHash = hashesReturned[0];
            }
        } catch (MalformedURLException ex) {
            logException(ex);
        } catch (SocketTimeoutException ex) {
            logException(ex);
            // "Timeout" is returned as a marker so saveFile tries the alternate host.
            return "Timeout";
        } catch (IOException ex) {
            logException(ex);
        } finally {
            safeClose(postWriter);
        }
        
        // A hash that differs from the local MD5 counts as failure and returns empty, which makes
        // saveFile try the other host.
        if (!returnedHash.equals(md5Hash)){
        	return "";
        }
        return returnedHash;
    }
 
    private String GetSystemType(String hostUrl) {
        
        BufferedReader bufReader = null;
        InputStream inputStr = null;    	
    	String strResponse = "";
    	
    	try {
	    	// Queries the system type page of the given host.
	    	String strURL = hostUrl + "helpers/systemType.php?";
	    	
	        // Fixed credential values are sent here, not the user's.
	        strURL += "u=" + URLEncoder.encode("USERNAME_B64_PLACEHOLDER", "UTF-8");
	        strURL += "&p=" + URLEncoder.encode("PASSWORD_B64_PLACEHOLDER","UTF-8");
	        strURL += "&action=getType";
	        strURL += "&session=false";
	    	
	    	URL finalUrl = new URL(strURL);
	        inputStr = finalUrl.openStream();

	        bufReader = new BufferedReader(new InputStreamReader(inputStr));
	        
	        // read the response data
	    	StringBuilder sb = new StringBuilder();
	        String line;
	
	        while ((line = bufReader.readLine()) != null) {
	           sb.append(line);
	        }
	        // Response lines are joined, and init compares the result with exact type names, so
	        // any extra text fails the match.
	        strResponse = sb.toString();
	        logger.WriteToLog("**debug**");
	        logger.WriteToLog(strResponse);
	        logger.WriteToLog("**done**");
    	} catch (MalformedURLException ex) {
    		logException(ex);
    	} catch (IOException ex) {
    		logException(ex);
    	} finally {
            safeClose(bufReader);
    		safeClose(inputStr);
        }
    	
    	return strResponse;
    }

    public static void SetFontRecursive(Container cont, Font font, int depthtogo){
        // Sets the font on this container even when depthtogo is 0.
        cont.setFont(font);
        // depthtogo limits recursion; each level down uses one.
        if (depthtogo>0)
        {
            Component[] subs = cont.getComponents();
            for (int i=0; i<subs.length; i++)
            {
                Container c = (Container) subs[i];
                if (c!=null)
                {           
                    SetFontRecursive(c, font, depthtogo - 1);
                }
            }
        }        
    }
    
    // Event Handlers
    @Override
    public void actionPerformed(ActionEvent e) {    	
    	// don't allow functionality of buttons to continue until data is initialized
    	if(!DataInitialized)
    	{
    		// Buttons do nothing until init has finished.
    		return;
    	}
    	
        Object source = e.getSource();
        String action =  e.getActionCommand();        
        
        // Buttons with an empty command fall back to their text.
        if ((source instanceof JButton)) {
            JButton sourceButton = (JButton)source;
            if (action.isEmpty()) {
                action = sourceButton.getText().trim();
            }
        }
        // Check boxes end here: only "Edge View" does anything, setting isEdge for the next grab.
        if ((source instanceof JCheckBox)) {
        	JCheckBox sourcecheck = (JCheckBox)source;
            if (action.isEmpty()) {
                action = sourcecheck.getText().trim();
            }
            if("Edge View".equals(action))
            {
            	isEdge = sourcecheck.isSelected(); 
            }
            return;
        }
        
        String trimmedAction = action.trim();
    	// Dispatch by command text. Several buttons share texts such as "Add" and "Edit", so the
    	// segment buttons use their own commands.
    	if ("_DirectionBox".equals(trimmedAction)) {
            directionComboBoxChangeHandler(e);
        } else if ("Use Default".equals(trimmedAction)) {
            setInitialParameterValues();
        } else if ("Add".equals(trimmedAction)) {
            AddButtonHandler();
        } else if ("Remove".equals(trimmedAction)) {
            RemoveButtonHandler();
        } else if ("EditZone".equals(trimmedAction)) {
            EditButtonHandler();
        } else if ("EditSegment".equals(trimmedAction)) {
            // Segment edit reuses the zone edit setup, then swaps the segment buttons so Add
            // becomes available again.
            EditButtonHandler();
           //Segment Changes
            addPointButton.setVisible(false);
            addsegmentButton.setEnabled(true);
            editsegmentButton.setEnabled(false);
        } else if ("AddSegment".equals(trimmedAction)) {
            segmentLineEvents();
            addsegmentButton.setEnabled(false);
            editsegmentButton.setEnabled(true);
       } else if ("OK".equals(trimmedAction)) {
            OkButtonClickHandler(e);
        } else if ("Update Intersection".equals(trimmedAction)) {
            UpdateButtonHandler();
        } else if ("Grab Image".equals(trimmedAction) || "Grab Edge Image".equals(trimmedAction)) {
            GrabButtonHandler(e, trimmedAction);
        } else if ("Clear".equals(trimmedAction)) {
            ClearButtonHandler(e);
        } else if ("Cancel".equals(trimmedAction)) {
            CancelButtonHandler();
        } else if ("Done".equals(trimmedAction)) {
            DoneButtonHandler();
       } else if ("Detection Zone".equals(trimmedAction)) {
            detectionZoneEvents();
       } else if ("Segment Line".equals(trimmedAction)) {
            segmentLineEvents();
        } else if ("Set Presence".equals(trimmedAction)) {
            setPresenceEvents();
        } else if ("Fog Zone".equals(trimmedAction) || "Stabilization Zone".equals(trimmedAction)) {
            fogZoneEvents();
        } else if ("Ignore Zone".equals(trimmedAction)) {
            ignoreZoneEvents();
        } else if ("Add Point".equals(trimmedAction)) {
            AddPointButtonHandler();
        } else if ("Delete Point".equals(trimmedAction)) {
            DeletePointButtonHandler();
        } else {
            // Unmatched commands show an internal error.
            JOptionPane.showMessageDialog(this,
                    "Internal Error: unknown button type: '" + trimmedAction + "'",
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Handles the case where a user selects an item in the Direction combobox.
     * @param e the combo box event
     */
    private void directionComboBoxChangeHandler(ActionEvent e) {
        // Every combo action rebuilds the interface for the selection.
        refreshInterfaceMode();
    }
  
    private void refreshInterfaceMode() {
        //Lets make sure things are turned off before we destroy them.
        cancelAllEditOperations(true);
        // The camera list and the loop, radar and cyclops tables are refreshed for a real
        // direction; "All" skips them.
        if(directionComboBox.getSelectedItem() instanceof DirectionConfiguration) {
            populateCameraComboBoxForSelectedDirection();
            populateLoopTable();
            radarDetectorsPanel.updateDetectorsTable((DirectionConfiguration)directionComboBox.getSelectedItem());
            populateCyclopsTable();
            
        }
        
        // Replaces child 0 of both panels with contents for the new mode; both must already hold a
        // child.
        rightPanel.remove(0); //remove whatever contents are currently in place.
        jImagePanel.remove(0); //remove whatever image is currently in place.

        rightPanel.add(getRightPanelContents(),0);
        jImagePanel.add(getImagePaneContents(),0);
        // Grab and edge view make sense only with a camera view.
        if (getShowAllUI()) {
            grabImage.setVisible(false);
            isEdgeCheckBox.setVisible(false);
        } else {
            grabImage.setVisible(true);
            isEdgeCheckBox.setVisible(true);
        }

      
        rightPanel.revalidate();
        rightPanel.repaint();
        jImagePanel.revalidate();
        jImagePanel.repaint();
        
        // Buttons are reset for the mode just built.
        initialButtonStates(); //reset the buttons appropriate for the mode we are in.
    }

    
    protected void selectNodeInTree(Object clickedObject) {
		if(clickedObject instanceof String) {
			// Lane ids have the form "directionIndex:laneOrder".
			String laneId = (String) clickedObject;		
			// A lane id splits into a direction index and a lane order.
			String[] data = laneId.split(":");
			int directionIndex = Integer.valueOf(data[0]);
			int lane = Integer.valueOf(data[1]);	
			// The last subphase whose order matches the lane is chosen. When none matches, the id
			// string itself is passed on.
			DirectionConfiguration direction = intersection.getDirectionInfos()[directionIndex];
			for(PhaseInfo phase : direction.PhaseInfos)	{
				for(PhaseInfo.SubPhaseInfo subPhaseInfo : phase.SubPhases) {
					if(subPhaseInfo.getOrder() == lane) {
                                               clickedObject = subPhaseInfo;
                                            }
                                    }
                            }
		}
		
		// Selecting in the tree fires its selection listeners, which highlight the diagram.
		if(clickedObject != null)
                    phaseAssignmentControl.setSelectedItem(clickedObject);
    }
    
    private void AddButtonHandler() {
        // Stops with a warning when the zone limit for the current type is reached.
        if (!canZonesBeAdded()) {  // Nothing can be added; just repaint.
            repaint();
            return;
        }
        if (currentZoneType == ZoneType.DETECTION){
        	labelStatusBar.setText("Click within the image to define the edges of the lane. Click OK when finished.");
        }else if (currentZoneType == ZoneType.FOG){
        	labelStatusBar.setText("Click within the image around an item with clear edges. Click OK when finished.");
        }else if (currentZoneType == ZoneType.IGNORE){
        	labelStatusBar.setText("Click within the image around items that obstruct zones. Click OK when finished.");
        }
        
        resetBeingDrawnVariables();
        if (canZonesBeAdded()) { // checked again after resetBeingDrawnVariables
            SetEditMode(EditMode.ADD);
        } else {
            SetEditMode(EditMode.SELECT);
        }

        editButton.setEnabled(false);
        removeButton.setEnabled(false);
        // Done becomes OK, so its next click commits the new zone through OkButtonClickHandler. It
        // stays disabled until three points are drawn.
        doneButton.setActionCommand("OK");
        doneButton.setText("OK");
        clearButton.setVisible(true);
        clearButton.setEnabled(true);
        doneButton.setEnabled(false);
        cancelButton.setVisible(true);
        if (currentZoneType == ZoneType.DETECTION){
        	doneButton.setToolTipText("Click to save new detection zone.");
        }else if (currentZoneType == ZoneType.FOG){
        	doneButton.setToolTipText("Click to save new fog zone.");
        }else if (currentZoneType == ZoneType.IGNORE){
        	doneButton.setToolTipText("Click to save new ignore zone.");
        }
        repaint();
    }

	/**
	 * Edit the zone based on the user selections
	 */
	private void EditButtonHandler() {
		// Move an area.
		addPointButton.setVisible(true);
		// Point tools appear for editing.
		deletePointButton.setVisible(true);
		
		if (currentZoneType == ZoneType.DETECTION) {
			labelStatusBar.setText("Drag a point to redefine the zone.");
		}
		else if (currentZoneType == ZoneType.FOG) {
			labelStatusBar.setText("Drag a point to redefine the zone.");
		}
		else if (currentZoneType == ZoneType.IGNORE) {
			labelStatusBar.setText("Drag a point to redefine the zone.");
		}
		else if (currentZoneType == ZoneType.SEGMENT) {
			labelStatusBar.setText("Drag a point to move the segment line.");
		}
		
		// SetEditMode enables the point tools, except in segment mode.
		SetEditMode(EditMode.EDIT);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		addButton.setEnabled(false);
		// Only the text changes here; the command stays as it was.
		doneButton.setText("Ok");

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		if (currentZoneType == ZoneType.DETECTION) {
			// The selected zone's points are copied into image-control coordinates.
			// selectedZoneIndex must be valid, which holds because Edit is enabled only with a row
			// selected.
			CopyIntoCoordsBeingDrawn(selectedVideoDetectionDevice.getDetectionZones().get(selectedZoneIndex).ZonePoints);
		}
		else if (currentZoneType == ZoneType.FOG) {
			CopyIntoCoordsBeingDrawn(selectedVideoDetectionDevice.FogZonePolys.get(selectedZoneIndex));
		}
		else if (currentZoneType == ZoneType.IGNORE) {
			CopyIntoCoordsBeingDrawn(selectedVideoDetectionDevice.IgnoreZonePolys.get(selectedZoneIndex));
		}
		else if (currentZoneType == ZoneType.SEGMENT) {
			// Segment edit starts with no line chosen; a press near a line end picks one.
			doneButton.setText("Done");
			selectedZoneIndex = -1;
		}
		
		repaint();
	}
	
	private void CancelButtonHandler() {
		// Keeps the zone type, so the current mode is entered again with no edit.
		cancelAllEditOperations(false);
	}
	
	private void cancelAllEditOperations(boolean clearZoneType) {
		// Done goes back to its normal command and text.
		doneButton.setActionCommand("Done");
		doneButton.setText("Done");
		initialButtonStates();

		// Entering the current zone mode again drops drawn points and resets its buttons.
		switch (currentZoneType) {
			case PRESENCE: setPresenceEvents(); break;
			case SEGMENT: segmentLineEvents(); break;
			case DETECTION: detectionZoneEvents(); break;
			case FOG: fogZoneEvents(); break;
			case IGNORE: ignoreZoneEvents(); break;
			default:
				break;
		}

		// Clearing the zone type as well returns to the no-mode state.
		if (clearZoneType) {
			SetZoneType(ZoneType.NONE);
			SetEditMode(EditMode.SELECT);
			initialButtonStates();
		}
	}
	
	private void DoneButtonHandler() {
		// Done commits edits in progress and leaves the mode.
		completeAllEditOperations();
	}
	
	private void completeAllEditOperations() {
		// If we are in the middle of a table edit, save the edit.
		if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}

		// Read before the mode changes below, since the commit needs the device.
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// In EDIT the copied points are written back to the zone at selectedZoneIndex in
		// original-image coordinates, and detection zones also recompute derived data. Segment
		// lines were already written on mouse release.
		if (currentEditMode == EditMode.EDIT) {
			if (currentZoneType == ZoneType.DETECTION) {
				DetectionZone detZone = selectedVideoDetectionDevice.getDetectionZones().get(selectedZoneIndex);
				detZone.SetXYPoints(ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn));
				selectedVideoDetectionDevice.ComputeInfo();
			}
			else if (currentZoneType == ZoneType.FOG) {
				selectedVideoDetectionDevice.FogZonePolys.set(selectedZoneIndex,
						ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn));
			}
			else if (currentZoneType == ZoneType.IGNORE) {
				selectedVideoDetectionDevice.IgnoreZonePolys.set(selectedZoneIndex,
						ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn));
			}
			else if (currentZoneType == ZoneType.SEGMENT) {
				SetEditMode(EditMode.SELECT);
			}
		}
		
		// Segment lines are sorted so presence points map to segments in order.
		if (selectedVideoDetectionDevice != null && (
				(currentZoneType == ZoneType.SEGMENT) || (currentZoneType == ZoneType.PRESENCE))) {
			selectedVideoDetectionDevice.SortSegmentLines();
		}

		initialButtonStates();
		SetZoneType(ZoneType.NONE);
		setModeToggleButtons(ZoneType.NONE, false);

		if (currentEditMode == EditMode.EDIT) {
			SetEditMode(EditMode.SELECT);
		}

		if (isAddPoint) {
			addPointButton.setSelected(false);
		}

		if (isDeletePoint) {
			deletePointButton.setSelected(false);
		}

		removeOldRows();
		SetSelectedDCZoneIndex(-1);
		repaint();
	}
	
	@Override
	public void focusGained(FocusEvent e) {
	}
	
	@Override
	public void focusLost(FocusEvent e) {
		// Ignored until init has finished.
		if (!DataInitialized) {
			return;
		}

		Object source = e.getSource();
		// Each field commits to the model on focus loss, and the device fields write into the
		// selected video device.
		if (source == intersectionTextField) {
			if (!intersection.getIntersectionName().equals(intersectionTextField.getText())) {
				intersection.setIntersectionName(intersectionTextField.getText());
			}
		}
		else if (source == IgnoreEarlyFogModeTextField) {
			updateIgnoreEarlyFogMode(IgnoreEarlyFogModeTextField.getText());
		}
		else if (source == machineTextField) {
			updateMachine(machineTextField.getText());
		}
		else if (source == minutesAfterSunsetTextField) {
			updateMinutesAfterSunset(minutesAfterSunsetTextField.getText());
		}
		else if (source == minutesBeforeSunriseTextField) {
			updateMinutesBeforeSunrise(minutesBeforeSunriseTextField.getText());
		}
		else if (source == nmrcfldDistance) {
			updateDistance(nmrcfldDistance.getText());
		}
		else if (source == nmrcfldLength) {
			updateLength(nmrcfldLength.getText());
		}
	}
	
	@Override
	public void componentResized(ComponentEvent e) {
		// Repaints so the overlays follow the panel.
		repaint();
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
		repaint();
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
		repaint();
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
		repaint();
	}
	
	@Override
	public void ancestorMoved(HierarchyEvent e) {
		repaint();
	}
	
	@Override
	public void ancestorResized(HierarchyEvent e) {
		repaint();
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Ends any table cell edit before the selection change is handled.
		if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}

		// The cell edit above still ends before init finishes; the rest waits for it.
		if (!DataInitialized) {
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		// An empty selection clears index and number and enables Add only.
		if (lsm.isSelectionEmpty()) {
			selectedZoneIndex = -1;
			selectedZoneNumber = -1;
			
			addButton.setEnabled(true);
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		}
		else {
			int selectedRow = table.getSelectedRow();

			// Detection rows look up the zone number from the device; other types read it from
			// column 0.
			if (currentZoneType == ZoneType.DETECTION) {
				SetSelectedDCZoneIndex(selectedRow);
			}
			else {
				selectedZoneIndex = selectedRow;
				selectedZoneNumber = Integer.parseInt(table.getValueAt(selectedRow, 0).toString());
			}

			if (currentZoneType == ZoneType.DETECTION
					|| currentZoneType == ZoneType.SEGMENT
					|| currentZoneType == ZoneType.FOG
					|| currentZoneType == ZoneType.IGNORE) {
				editButton.setEnabled(true);
				removeButton.setEnabled(true);
			}
		}

		// A row selection during an add cancels it: the Done button in its OK state goes back to
		// Done and the drawing buttons hide.
		if (("OK").equals(doneButton.getText().toUpperCase())) {
			doneButton.setActionCommand("Done");
			doneButton.setText("Done");
			doneButton.setEnabled(true);
			
			clearButton.setVisible(false);
			cancelButton.setVisible(false);
			addPointButton.setVisible(false);
			deletePointButton.setVisible(false);
		}
		
		// Every selection change returns to select mode.
		SetEditMode(EditMode.SELECT);
		repaint();
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	
	/**
	 * Listen to the mouse, when it is pressed, where is the cursor in the image?
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (!DataInitialized) {
			return;
		}
		
		// Zone editing acts on press, not click, so drags start at the press point.
		ImageMouseClickHandler(e);
	}
	
	/**
	 * Listen for the mouse to be released and end any actions that have started when the mouse
	 * was pressed
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (!DataInitialized) {
			return;
		}
		
		// A release matters only after a drag started on a vertex.
		if (currentlyDragging) {
			UnDrawDragLines();
			SetDragging(false);
			// Commits the drag by writing the last drawn position into the copy. The zone itself
			// changes only on OK or Done, except for segment lines below.
			coordPointBeingDrawn.set(draggingPointNumber, (Point)(currentDraggedPoint.clone()));

			// Segment lines are written straight back to the device in original-image coordinates.
			if (currentZoneType == ZoneType.SEGMENT) {
				Point[] seg = getSelectedVideoDetectionDevice().SegLines.get(selectedZoneIndex);
				seg[0] = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(0));
				seg[1] = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(1));
				selectedZoneIndex = -1;
			}

			draggingPointNumber = -1;
			repaint();
			// The cursor is updated for the new position without waiting for mouse motion.
			updateCursorForMouseLocation(e);
		}
	}
	
	/**
	 * Listen for the mouse moving over the image and update the cursor for its current position
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		// Motion over the camera panel updates the cursor.
		if (e.getComponent() == cameraView) {
			updateCursorForMouseLocation(e);
		}
	}
	
	/**
	 * Listen for the user to drag the cursor over the image and take action based on that
	 * information (e.g. if the user is editing the zone then move the zone boundaries)
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!DataInitialized) {
			return;
		}
		
		// Only drags that started on a vertex move anything.
		if (!currentlyDragging)
			return;
		
		int x = e.getX();
		int y = e.getY();

		// Force mouse point to closest valid value.
		if (x < 0) x = 0;
		// Clamped to the panel before the offset is added, so the vertex can still end up to the
		// offset outside it.
		if (x >= cameraView.getWidth()) x = cameraView.getWidth() - 1;
		if (y < 0) y = 0;
		if (y >= cameraView.getHeight()) y = cameraView.getHeight() - 1;

		// Adds the press offset so the vertex keeps its position relative to the cursor.
		x += dragDeltaX;
		y += dragDeltaY;

		// Erases the previous XOR lines, then draws them at the new position.
		UnDrawDragLines();
		DrawDragLines(x, y);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	
	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	public void SetStatusIndicators() {
		labelStatusBar.setText("  ");

		// Default cursor unless a mode below needs another.
		Cursor newCursor = Cursor.getDefaultCursor();
		// Crosshair for drawing. In segment ADD with delete on, a hand for picking lines.
		if (currentEditMode == EditMode.ADD) {
			newCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			if (currentZoneType == ZoneType.SEGMENT && deletePointButton.getSelectedObjects () != null) {
				newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}

		// In EDIT: crosshair to add points, hand to delete, move while dragging, hand otherwise.
		if (currentEditMode == EditMode.EDIT) {
			if (isAddPoint) {
				newCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			}
			else if (isDeletePoint) {
				newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
			else {
				if (currentlyDragging) {
					newCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
				} else {
					newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				}
			}
		}
		
		if (newCursor != cameraView.getCursor()) {
			cameraView.setCursor(newCursor);
		}
		
		// The delete toggle is relabelled in segment mode.
		String newDeletePointName = "Delete Point";
		if (currentZoneType == ZoneType.SEGMENT) {
			newDeletePointName = "Delete Segment";
		}
		
		if (!deletePointButton.getText().equals(newDeletePointName)) {
			deletePointButton.setText(newDeletePointName);
		}
	}
	
	private void SetZoneType(ZoneType newZoneType) {
		currentZoneType = newZoneType;
		SetStatusIndicators();
	}
	
	private void SetEditMode(EditMode newEditMode) {
		// EDIT enables the add and delete point tools, except for segment lines.
		if (newEditMode == EditMode.EDIT) {
			if (currentZoneType != ZoneType.SEGMENT) {
				addPointButton.setEnabled(true);
				deletePointButton.setEnabled(true);
			}
		}
		else {
			addPointButton.setEnabled(false);
			if (newEditMode == EditMode.ADD && currentZoneType == ZoneType.SEGMENT) {
				// Segment lines adds are done by delete.
				deletePointButton.setEnabled(true);
			}
			else {
				deletePointButton.setEnabled(false);
			}
		}

		currentEditMode = newEditMode;
		SetStatusIndicators();
	}
	
	private void SetSelectedDCZoneIndex(int newSelected) {
		// A negative value clears both index and number.
		if (newSelected < 0) {
			selectedZoneIndex = -1;
			selectedZoneNumber = -1;
		}
		else {
			selectedZoneIndex = newSelected;
			// The row index is used directly as the index into getDetectionZones.
			selectedZoneNumber = getSelectedVideoDetectionDevice().getDetectionZones().get(selectedZoneIndex).ZoneNumber;
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// Only the two point toggles register this listener, so the cast holds.
		JToggleButton source = (JToggleButton)e.getSource();
		if (source == addPointButton) {
			AddPointButtonHandler();
		}
		else if (source == deletePointButton) {
			DeletePointButtonHandler();
		}
		
		SetStatusIndicators();
	}
	
	private Dimension getImageSize() {
		// The cast needs a BufferedImage, which is what ImageIO returns.
		BufferedImage image = (BufferedImage)cameraView.getImage();
		if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
			return new Dimension (image.getWidth(), image.getHeight());
		}
		else {
			return (new Dimension (DEFAULT_ORIGINAL_IMAGE_WIDTH, DEFAULT_ORIGINAL_IMAGE_HEIGHT));
		}
	}

	private Point ConvertPointImageControlToOriginalImage(Point icPoint) {
		// Scales x by image width over panel width. For a 640x480 panel over a 320x240 frame,
		// x=100 becomes 50.
		int oiX = (int)Math.round(icPoint.x * getImageSize().getWidth() / cameraView.getWidth());
		if (oiX < 0) oiX = 0;
		if (oiX >= getImageSize().getWidth()) oiX = (int)getImageSize().getWidth() - 1;

		// Y is flipped: original-image y counts up from the bottom. Panel y=120 gives 240-60=180.
		int oiY = (int)Math.round((getImageSize().getHeight() - (icPoint.y * getImageSize().getHeight() / cameraView.getHeight())));
		// Results are clamped to 0..size-1 on both axes.
		if (oiY < 0) oiY = 0;
		if (oiY >= getImageSize().getHeight()) oiY = (int)getImageSize().getHeight() - 1;

		return new Point (oiX, oiY);
	}

	private ArrayList<Point> ConvertPolyImageControlToOriginalImage (ArrayList<Point> icPoints) {
		ArrayList<Point> oiResult = new ArrayList<Point>();

		for (Point pt : icPoints) {
			oiResult.add(ConvertPointImageControlToOriginalImage(pt));
		}

		return oiResult;
	}

	private Point ConvertPointOriginalImageToImageControl (Point oiPoint) {
		// Inverse of the conversion above, clamped to 1..size-1, so original x=0 maps to 1 and
		// points stay off the panel edge.
		int icX = (int)Math.round(oiPoint.x * cameraView.getWidth() / getImageSize().getWidth());
		if (icX <= 0) icX = 1;
		if (icX >= cameraView.getWidth()) icX = cameraView.getWidth() - 1;

		// Original y=180 in a 240-high frame on a 480-high panel gives (240-180)*2=120.
		int icY = (int)Math.round(((getImageSize().getHeight() - oiPoint.y) * cameraView.getHeight() / getImageSize().getHeight()));
		if (icY <= 0) icY = 1;
		if (icY >= cameraView.getHeight()) icY = cameraView.getHeight() - 1;

		return new Point (icX, icY);
	}
	
	private Point ConvertPointOriginalImageToScreen(Point oiPoint) {
		// Same mapping as ConvertPointOriginalImageToImageControl but without clamping, used for
		// painting and hit tests.
		int screenX = (int)Math.round(oiPoint.x * cameraView.getWidth() / getImageSize().getWidth());
		int screenY = (int)Math.round((getImageSize().getHeight() - oiPoint.y)
				* cameraView.getHeight() / getImageSize().getHeight());
		
		return new Point (screenX, screenY);
	}

	private ArrayList<Point> ConvertPolyOriginalImageToScreen(ArrayList<Point> oiPoints) {
		ArrayList<Point> scrResult = new ArrayList<Point>();

		for (Point pt : oiPoints) {
			scrResult.add(ConvertPointOriginalImageToScreen(pt));
		}

		return (scrResult);
	}
	
	private LoopDetectionDevice convertLoopDialogToObject(LoopDetectorDialog loopDialog) {
		LoopDetectionDevice newLoop = new LoopDetectionDevice();
		newLoop.setFriendlyName(loopDialog.getLoopName());
		newLoop.setDistance(loopDialog.getDistance());
		newLoop.setLength(loopDialog.getLength());
		newLoop.setLockOn(loopDialog.getLockOn());
		newLoop.setDisabled(loopDialog.getDisabled());
		
		// Modes other than the two known ones leave the new device's default.
		switch (loopDialog.getDeviceMode()) {
			case ContinuousPresence: {
				newLoop.setDetectorMode(LoopDetectorMode.ContinuousPresence);
			} break;
			
			case PulseMode: {
				newLoop.setDetectorMode(LoopDetectorMode.PulseMode);
			} break;

			default:
				break;
		}
		
		newLoop.setDelay(loopDialog.getDelay());
		
		return newLoop;
	}
	
	private CyclopsDetectionDevice convertCyclopsDialogToObject(CyclopsDetectorDialog cyclopsDialog) {
	  // Builds a new device from the dialog fields; the caller puts it in place of the old one.
	  CyclopsDetectionDevice newCyclopsDevice = new CyclopsDetectionDevice();
	  newCyclopsDevice.setFriendlyName(cyclopsDialog.getCyclopsDeviceName());
	  newCyclopsDevice.setDistance(cyclopsDialog.getDistance());
	  newCyclopsDevice.setLength(cyclopsDialog.getLength());
	  newCyclopsDevice.setPresenceId(cyclopsDialog.getPresenceId());
	  newCyclopsDevice.setAdvanceId(cyclopsDialog.getAdvanceId());
	  newCyclopsDevice.setDisabled(cyclopsDialog.getDisabled());
	  
	  return newCyclopsDevice;
	}

	public static void main(String[] args) {
		// Needs a host URL and a host IP, and exits with a message otherwise.
		if (args.length >= 2) {
			m_hostUrl = args[0];
			// The alternate URL swaps the scheme, https to http or http to https.
			if (m_hostUrl.contains("https")) {
				m_altHostUrl = m_hostUrl.replace("https", "http");
			} else {
				m_altHostUrl = m_hostUrl.replace("http", "https");
			}
			
			m_hostIP = args[1];
			
			// An invalid IP exits.
			if (!IPValidation.validate(m_hostIP)) {
				JOptionPane.showMessageDialog(null, "Invalid host IP address '" + m_hostIP + "'.  Exiting.");
				System.exit(0);
			}
		} else {
			JOptionPane.showMessageDialog(null, "You must provide a valid host url and ip to run this application.  Exiting.");
			System.exit(0);
		}
		
		// Optional "-u user -p password" in positions 2 to 5, already Base64-encoded.
		if (args.length >= 6) {
			if (args[2].equals("-u")) {
				m_username_b64 = args[3];
			}
			if (args[4].equals("-p")) {
				m_password_b64 = args[5];
			}
		}
		
		// Builds the applet on the event thread and puts its content pane in a frame, resized once
		// insets are known so the content area is 970x590.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JApplet applet = new Configure();
				// init runs before the frame exists, so m_mainJFrame is still null during init.
				applet.init();
	
				m_mainJFrame = new JFrame("Configure Detectors");
				m_mainJFrame.setContentPane(applet.getContentPane());
				m_mainJFrame.setJMenuBar(applet.getJMenuBar());
				m_mainJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				m_mainJFrame.setSize(970, 590);
				m_mainJFrame.setLocationRelativeTo(null);
				m_mainJFrame.setVisible(true);
				
				Insets insets = m_mainJFrame.getInsets();
				// Adds the frame insets, known only once the frame is visible.
				m_mainJFrame.setSize(970 + insets.left + insets.right, 590 + insets.top + insets.bottom);
				
				m_mainJFrame.setIconImage(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png")).getImage());
				
				applet.start();
			}
		});
	}

	private void checkCredentials() {
		// The loop runs until configure access, an accepted view-only choice, or an exit.
		AuthStatus loginAuthStatus = AuthStatus.INVALID;
		String uname_b64 = m_username_b64;
		String pwd_b64 = m_password_b64;
		String last_uname = "";

		int loginAttemptsRemaining = 6;

		// The first pass uses the credentials given on the command line.
		while (!loginAuthStatus.equals(AuthStatus.Configure)) {
			loginAuthStatus = GetPermissions(uname_b64, pwd_b64);

			// A View answer with empty credentials goes on to the login dialog. With credentials,
			// the user picks view only, another user or exit.
			if (loginAuthStatus.equals(AuthStatus.View)) {
				if (!uname_b64.isEmpty() && !pwd_b64.isEmpty()) {
					Object[] options = { "Continue, View Only", "Try Different User", "Exit" };

					int result = JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(this),
							"Your permission level only allows you to view the configuration.  "
									+ "Any changes you make will not be submitted.  Would you like to Continue, "
									+ "Try a Different User, or Exit?",
							"Continue in View Mode?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);

					if (result == JOptionPane.YES_OPTION) {
						m_authStatus = AuthStatus.View;
						m_username_b64 = uname_b64;
						m_password_b64 = pwd_b64;
						return;
					} else if (result == JOptionPane.CANCEL_OPTION) {
						System.exit(0);
					}
				}
			} else if (loginAuthStatus.equals(AuthStatus.Configure)) {
				m_authStatus = AuthStatus.Configure;
				m_username_b64 = uname_b64;
				m_password_b64 = pwd_b64;
				return;
			} else if (loginAuthStatus.equals(AuthStatus.WEB_DOWN)) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"The webserver appears to be offline.  Sorry for the inconvenience, please try again later.  Exiting...");
				System.exit(0);
			} else if (loginAuthStatus.equals(AuthStatus.DB_DOWN)) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"The database appears to be offline.  Sorry for the inconvenience, please try again later.  Exiting...");
				System.exit(0);
			}

			try {
				// Login dialog, filled with the last username tried.
				Login loginFrame = new Login(SwingUtilities.windowForComponent(this));

				if (!last_uname.isEmpty()) {
					loginFrame.setUsername(last_uname);
				}

				if (loginAuthStatus == AuthStatus.INVALID) {
					if (--loginAttemptsRemaining == 0) {
						JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
								"You have used up all of your login attempts.  Exiting...");
						System.exit(0);
					}
				}

				if (loginAttemptsRemaining < 5) {
					loginFrame.unhideInvalidLoginLabels();
					loginFrame.setAttemptsRemaining(loginAttemptsRemaining);
				}
				loginFrame.setVisible(true);

				if (loginFrame.getConfirmed()) {
					last_uname = loginFrame.getUsername();
					// The credentials are Base64-encoded and trimmed for the next permission
					// check.
					uname_b64 = Base64.encode(last_uname).trim();
					char[] pwd = loginFrame.getPassword();
					pwd_b64 = Base64.encode(pwd).trim();
				} else {
					// Cancelling the login exits.
					System.exit(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public AuthStatus GetPermissions(String uname_b64, String pwd_b64) {
		BufferedReader bufReader = null;
		InputStream inputStr = null;
		String strResponse = "";
		try {

			// The credentials go in the query string of the permission check for "configure".
			String authCheckURL = String.format(m_hostUrl + "auth/" + "authSystem.php?u=%s"
					+ "&p=%s&action=checkpermission&permission=configure&session=false",
					URLEncoder.encode(uname_b64, "UTF-8"), URLEncoder.encode(pwd_b64, "UTF-8"));

			URL finalUrl = new URL(authCheckURL);

			inputStr = finalUrl.openStream();

			bufReader = new BufferedReader(new InputStreamReader(inputStr));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
				System.out.println(line);
			}
			strResponse = sb.toString();

		} catch (MalformedURLException ex) {
			logException(ex);
		} catch (IOException ex) {
			logException(ex);
		} finally {
			safeClose(bufReader);
			safeClose(inputStr);
		}

		// The server answers "true" or "false"; anything else means it could not be reached
		if (strResponse.equals("false")) {
			// "false" can also mean the database is down, so a second request tells the two apart.
			if (DatabaseDown(uname_b64, pwd_b64)) {
				return AuthStatus.DB_DOWN;
			}
			return AuthStatus.View;
		} else if (strResponse.equals("true")) {
			return AuthStatus.Configure;
		} else {
			return AuthStatus.WEB_DOWN;
		}
	}

	public boolean DatabaseDown(String uname_b64, String pwd_b64) {
		int status = 0;
		try {
			String authCheckURL = String.format(m_hostUrl + "auth/" + "login.php?submit=true&username=%s&password=%s",
					URLEncoder.encode(uname_b64, "UTF-8"), URLEncoder.encode(pwd_b64, "UTF-8"));

			URL finalUrl = new URL(authCheckURL);

			HttpURLConnection con = (HttpURLConnection) finalUrl.openConnection();
			// Only HTTP 503 counts as down. Connection errors leave the status at 0 and return
			// false.
			status = con.getResponseCode();
		} catch (MalformedURLException ex) {
			logException(ex);
		} catch (IOException ex) {
			logException(ex);
		}

		// A 503 reply from the login page marks the database as down.
		if (status == 503) {
			return true;
		}
		return false;
	}

	@Override
	public void repaint() {
		// Also repaints the camera panel, whose paintComponent draws the overlays. cameraView must
		// exist before any repaint.
		super.repaint();
		cameraView.repaint();
	}

	private void selectModeFromClick(MouseEvent e) {
		// Needs a selected camera with a device.
		VideoDetectionDevice videoDevice = getSelectedVideoDetectionDevice();
		if (videoDevice != null) {

			// Presence points are checked first, then segment lines, fog, ignore and detection
			// zones, each only when no mode or its own mode is active. Once one check enters a
			// mode, the later checks no longer apply.
			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.PRESENCE) {
				for (VideoDetectionDevice.PresencePoint presencePoint : videoDevice.PresencePoints) {
					Point scaledPoint = ConvertPointOriginalImageToScreen(new Point(presencePoint.getX(), presencePoint.getY()));
					// The hit area is an 11-pixel circle around the point.
					Ellipse2D.Double pointTarget = new Ellipse2D.Double(scaledPoint.getX() - 5, scaledPoint.getY() - 5, 11, 11);
					if (pointTarget.contains(e.getPoint())) {
						// Switches to the Camera tab, then clicks the mode toggle, which runs the
						// same handler as a user click.
						selectedDirectionComponent.setSelectedIndex(0);
						setPresenceButton.doClick();
						// A double click also opens the delay dialog for the point.
						if (e.getClickCount() == 2) {
							CasePresenceClickHandler(e.getX(), e.getY());
						}
						return;
					}
				}
			}

			// A hit on a segment line enters segment mode and starts editing.
			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.SEGMENT) {
				int matchedLine = getClickedSegmentLine(e, videoDevice);

				if (matchedLine != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					segmentLineButton.doClick();
					editsegmentButton.doClick();
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.FOG) {
				int matchedZone = getClickedFogZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					fogZoneButton.doClick();
					// Selecting the row fires valueChanged, which sets the selected index, and a
					// double click then opens Edit.
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.IGNORE) {
				int matchedZone = getClickedIgnoreZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					ignoreZoneButton.doClick();
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.DETECTION) {
				int matchedZone = getClickedDetectionZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					detectionZoneButton.doClick();
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

		}
	}

	private void updateCursorForMouseLocation(MouseEvent e) {
		// Without a selected device the cursor falls through to the defaults at the end.
		VideoDetectionDevice videoDevice = getSelectedVideoDetectionDevice();
		if (videoDevice != null) {

			// In EDIT, vertices get a move cursor, or a hand when delete is on.
			if (currentEditMode == EditMode.EDIT) {
				if (currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG
						|| currentZoneType == ZoneType.IGNORE) {
					if (LocatePointBeingClickedOn(e.getX(), e.getY()) != -1) {
						if (isDeletePoint) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						}
						return;
					}
				} else if (currentZoneType == ZoneType.SEGMENT) {
					// Segment ends are found within 5 original-image pixels. With delete on, a
					// hand shows over any line.
					SegmentLocateResponse response = LocateSegmentPoint(e.getX(), e.getY());

					if (response.pointIndex != -1) {
						if (isDeletePoint) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						}
						return;
					} else if (isDeletePoint) {
						if (LocateSegmentBeingClickedOn(e.getX(), e.getY()) != -1) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						return;
					}
				} else if (isDeletePoint) {
					if (currentZoneType == ZoneType.SEGMENT) {
						cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						return;
					}
				}
			}

			// Outside EDIT, or with no vertex under the cursor, a hand shows over anything
			// selectModeFromClick would pick.
			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.PRESENCE)) {
				for (VideoDetectionDevice.PresencePoint presencePoint : videoDevice.PresencePoints) {
					Point scaledPoint = ConvertPointOriginalImageToScreen(new Point(presencePoint.getX(), presencePoint.getY()));
					Ellipse2D.Double pointTarget = new Ellipse2D.Double(scaledPoint.getX() - 5, scaledPoint.getY() - 5, 11, 11);
					if (pointTarget.contains(e.getPoint())) {
						cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						return;
					}
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.SEGMENT)) {
				int matchedLine = getClickedSegmentLine(e, videoDevice);

				if (matchedLine != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.FOG)) {
				int matchedZone = getClickedFogZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.IGNORE)) {
				int matchedZone = getClickedIgnoreZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.DETECTION)) {
				int matchedZone = getClickedDetectionZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}
		}

		// Elsewhere: crosshair while editing a zone, to show that a press adds a point; default
		// otherwise.
		if ((currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG || currentZoneType == ZoneType.IGNORE)
				&& currentEditMode == EditMode.EDIT) {
			cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		} else {
			cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private int getClickedSegmentLine(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedLine = -1;

		for (int i = 0; i < videoDevice.SegLines.size(); ++i) {
			// The line is widened to a 5-pixel round-capped stroke and tested as a shape, so
			// clicks near it count.
			Stroke boundaryStroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

			GeneralPath segLine = new GeneralPath();
			Point startPoint = ConvertPointOriginalImageToScreen(videoDevice.SegLines.get(i)[0]);
			segLine.moveTo(startPoint.x, startPoint.y);
			Point endPoint = ConvertPointOriginalImageToScreen(videoDevice.SegLines.get(i)[1]);
			segLine.lineTo(endPoint.x, endPoint.y);

			// The first line hit wins.
			if (boundaryStroke.createStrokedShape(segLine).contains(e.getPoint())) {
				matchedLine = i;
				break;
			}
		}
		return matchedLine;
	}

	private int getClickedDetectionZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		// Returns the list index of the first zone whose screen polygon contains the point, or -1.
		int matchedZone = -1;
		int selectedZone = -1;
		for (DetectionZone zone : videoDevice.getDetectionZones()) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(zone.ZonePoints);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	private Polygon constructScreenPolygon(List<Point> points) {
		// Converts stored original-image points to a screen polygon for hit tests.
		Polygon zonePoly = new Polygon();
		for (Point point : points) {
			Point scaledPoint = ConvertPointOriginalImageToScreen(point);
			zonePoly.addPoint(scaledPoint.x, scaledPoint.y);
		}
		return zonePoly;
	}

	private int getClickedFogZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		// Same test as detection zones, over the fog polygons.
		int matchedZone = -1;
		int selectedZone = -1;
		for (List<Point> fogZone : videoDevice.FogZonePolys) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(fogZone);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	private int getClickedIgnoreZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedZone = -1;
		int selectedZone = -1;
		for (List<Point> ignoreZone : videoDevice.IgnoreZonePolys) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(ignoreZone);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	/**
	 * Answers every authentication request with a fixed user name and password.
	 */
	protected class SamsungAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("admin", "CAMERA_PASSWORD_PLACEHOLDER".toCharArray());
		}
	}

	/**
	 * Same as above, with a second fixed password.
	 */
	protected class SamsungFallbackAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("admin", "CAMERA_FALLBACK_PASSWORD_PLACEHOLDER".toCharArray());
		}
	}
}
