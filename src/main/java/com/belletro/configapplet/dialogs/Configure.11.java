package com.belletro.configapplet.dialogs;
import com.belletro.configapplet.LoopDetectorMode;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.util.IPValidation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog runs as an applet or standalone through main. It handles its own events and
 * dispatches on the event source.
 */
@SuppressWarnings("serial")
public class Configure extends JApplet implements 
		ActionListener, FocusListener,
		ComponentListener, HierarchyBoundsListener,
		ListSelectionListener,
		MouseListener, MouseMotionListener,
		ChangeListener {
	
	private static String m_hostUrl = "http://localhost/";
	private static String m_altHostUrl = "https://localhost/";
	private static String m_hostIP = "127.0.0.1";
	private static String m_username_b64 = "";
	private static String m_password_b64 = "";
	private static JFrame m_mainJFrame;

	private IntersectionConfiguration intersection = new IntersectionConfiguration();
	
	enum ZoneType { NONE, PRESENCE, SEGMENT, DETECTION, IGNORE, FOG };
	private ZoneType currentZoneType = ZoneType.NONE;

	enum EditMode { SELECT, ADD, EDIT };
	private EditMode currentEditMode = EditMode.SELECT;
	private boolean currentlyDragging = false;
	private int draggingPointNumber = -1;
	private Point currentDraggedPoint = new Point(0, 0);
	private int dragDeltaX;
	private int dragDeltaY;
	
	private boolean isAddPoint=false;
	private boolean isDeletePoint=false;

	private AutoScaleBackgroundPanel cameraView;
	private JTextField intersectionTextField;
	
	private JNumericField IgnoreEarlyFogModeTextField;
	private JTextField machineTextField;
	private JNumericField minutesAfterSunsetTextField;
	private JNumericField minutesBeforeSunriseTextField;
	private JButton addButton;
	private JButton editButton;
	private JButton removeButton;
	private JTable table;
	private JLabel labelStatusBar;
	private JButton doneButton;
	private JButton clearButton;
	private JButton cancelButton;
	private JToggleButton addPointButton;
	private JToggleButton deletePointButton;
	private int selectedZoneIndex = -1;
	private int selectedZoneNumber = -1;
	private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();
	private boolean DataInitialized = false;
	private JNumericField nmrcfldDistance;
	private JNumericField nmrcfldLength;
	
	/**
	 * Edit the zone based on the user selections
	 */
	private void EditButtonHandler() {
		// Move an area.
		addPointButton.setVisible(true);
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
		
		SetEditMode(EditMode.EDIT);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		addButton.setEnabled(false);
		doneButton.setText("Ok");

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		if (currentZoneType == ZoneType.DETECTION) {
			// The zone's points are copied into the working list that drags and point edits
			// change. The model is written back only in completeAllEditOperations, so Cancel
			// discards the edit. This requires selectedZoneIndex to point at a row of the current
			// zone type.
			CopyIntoCoordsBeingDrawn(((DetectionZone)selectedVideoDetectionDevice.getDetectionZones().get(selectedZoneIndex)).ZonePoints);
		}
		else if (currentZoneType == ZoneType.FOG) {
			CopyIntoCoordsBeingDrawn(selectedVideoDetectionDevice.FogZonePolys.get(selectedZoneIndex));
		}
		else if (currentZoneType == ZoneType.IGNORE) {
			CopyIntoCoordsBeingDrawn(selectedVideoDetectionDevice.IgnoreZonePolys.get(selectedZoneIndex));
		}
		else if (currentZoneType == ZoneType.SEGMENT) {
			// Segments are not copied here. They are picked and saved on mouse release, so no Ok
			// step is needed.
			doneButton.setText("Done");
			selectedZoneIndex = -1;
		}
		
		repaint();
	}
	
	private void CancelButtonHandler() {
		cancelAllEditOperations(false);
	}
	
	private void cancelAllEditOperations(boolean clearZoneType) {
		doneButton.setActionCommand("Done");
		doneButton.setText("Done");
		initialButtonStates();

		// This re-runs the current zone type's setup to restore its buttons. When clearZoneType is
		// set, initialButtonStates is applied again after the zone and mode are reset.
		switch (currentZoneType) {
			case PRESENCE: setPresenceEvents(); break;
			case SEGMENT: segmentLineEvents(); break;
			case DETECTION: detectionZoneEvents(); break;
			case FOG: fogZoneEvents(); break;
			case IGNORE: ignoreZoneEvents(); break;
			default:
				break;
		}

		if (clearZoneType) {
			SetZoneType(ZoneType.NONE);
			SetEditMode(EditMode.SELECT);
			initialButtonStates();
		}
	}
	
	private void DoneButtonHandler() {
		completeAllEditOperations();
	}
	
	private void completeAllEditOperations() {
		// If we are in the middle of a table edit, save the edit.
		if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// The write-back must run before SetZoneType(NONE), because it branches on the current
		// zone type.
		if (currentEditMode == EditMode.EDIT) {
			if (currentZoneType == ZoneType.DETECTION) {
				DetectionZone detZone = (DetectionZone)selectedVideoDetectionDevice.getDetectionZones().get(selectedZoneIndex);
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
		
		// Segment and presence lines are re-sorted after every completed edit.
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
		// Focus events that arrive while data is still being loaded are ignored.
		if (!DataInitialized) {
			return;
		}

		Object source = e.getSource();
		if (source == intersectionTextField) {
			// The name is written only when it differs from the stored one.
			if (!intersection.getIntersectionName().equals(intersectionTextField.getText())) {
				intersection.setIntersectionName(intersectionTextField.getText());
			}
		}
		else if (source == IgnoreEarlyFogModeTextField) {
			updateDetThreshold(IgnoreEarlyFogModeTextField.getText());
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
		// The cell editor is stopped before the DataInitialized check, so pending edits are
		// committed even during loading.
		if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}

		if (!DataInitialized) {
			return;
		}

		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		if (lsm.isSelectionEmpty()) {
			selectedZoneIndex = -1;
			selectedZoneNumber = -1;
			
			addButton.setEnabled(true);
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
		}
		else {
			int selectedRow = table.getSelectedRow();

			// Detection rows get their zone number from the model. Other rows parse column 0,
			// which must hold an integer.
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

		// Picking a row while the Ok button is showing drops the edit in progress and hides its
		// controls.
		if (("OK").equals(doneButton.getText().toUpperCase())) {
			doneButton.setActionCommand("Done");
			doneButton.setText("Done");
			doneButton.setEnabled(true);
			
			clearButton.setVisible(false);
			cancelButton.setVisible(false);
			addPointButton.setVisible(false);
			deletePointButton.setVisible(false);
		}
		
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
		
		if (currentlyDragging) {
			UnDrawDragLines();
			SetDragging(false);
			// The drag is always stored in the working list first. Segments also write both
			// endpoints straight into the device's line here, so a segment edit takes effect on
			// release and not on Ok. The list must hold at least two points.
			coordPointBeingDrawn.set(draggingPointNumber, (Point)(currentDraggedPoint.clone()));

			if (currentZoneType == ZoneType.SEGMENT) {
				Point[] seg = getSelectedVideoDetectionDevice().SegLines.get(selectedZoneIndex);
				seg[0] = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(0));
				seg[1] = ConvertPointImageControlToOriginalImage(coordPointBeingDrawn.get(1));
				selectedZoneIndex = -1;
			}

			draggingPointNumber = -1;
			repaint();
			updateCursorForMouseLocation(e);
		}
	}
	
	/**
	 * Listen for the mouse moving over the image and update the cursor for its current position
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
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
		
		if (!currentlyDragging)
			return;
		
		int x = e.getX();
		int y = e.getY();

		// Force mouse point to closest valid value.
		if (x < 0) x = 0;
		if (x >= cameraView.getWidth()) x = cameraView.getWidth();
		if (y < 0) y = 0;
		if (y >= cameraView.getHeight()) y = cameraView.getHeight();

		// The offset is applied after clamping, so the final point can lie outside the view.
		x += dragDeltaX;
		y += dragDeltaY;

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

		Cursor newCursor = Cursor.getDefaultCursor();
		if (currentEditMode == EditMode.ADD) {
			newCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			// getSelectedObjects returns null when the toggle is not selected.
			if (currentZoneType == ZoneType.SEGMENT && deletePointButton.getSelectedObjects () != null) {
				newCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		}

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
		
		// The cursor is replaced only when it changes.
		if (newCursor != cameraView.getCursor()) {
			cameraView.setCursor(newCursor);
		}
		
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
		if (newEditMode == EditMode.EDIT) {
			// Add and delete point are enabled only when editing non-segment zones. This reads
			// currentZoneType, so SetZoneType must be called before this.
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
		// Any negative index clears both the index and the number. Otherwise the index must be
		// within the selected device's detection zones.
		if (newSelected < 0) {
			selectedZoneIndex = -1;
			selectedZoneNumber = -1;
		}
		else {
			selectedZoneIndex = newSelected;
			selectedZoneNumber = ((DetectionZone)getSelectedVideoDetectionDevice().getDetectionZones().get(selectedZoneIndex)).ZoneNumber;
		}
	}
	
	@Override
	public void stateChanged(ChangeEvent e) {
		// The cast assumes this listener is registered only on toggle buttons. Button change
		// events also fire on rollover and press, so the handlers can run many times for one
		// click.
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
		BufferedImage image = (BufferedImage)cameraView.getImage();
		if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
			return new Dimension (image.getWidth(), image.getHeight());
		}
		else {
			// This fallback size applies when no image is loaded or its size is zero. It keeps the
			// coordinate conversions from dividing by zero.
			return (new Dimension (320, 240));
		}
	}

	private Point ConvertPointImageControlToOriginalImage(Point icPoint) {
		int oiX = (int)Math.round(icPoint.x * getImageSize().getWidth() / cameraView.getWidth());
		if (oiX < 0) oiX = 0;
		// The result is clamped to the image's pixel range, 0 to width-1.
		if (oiX >= getImageSize().getWidth()) oiX = (int)getImageSize().getWidth() - 1;

		// The original image's Y axis runs upward from the bottom edge, while the view's runs
		// downward from the top, so Y is flipped. For a 320x240 image in a 640x480 view, view
		// point (100, 80) maps to x = 100*320/640 = 50 and y = 240 - 80*240/480 = 200.
		int oiY = (int)Math.round((getImageSize().getHeight() - (icPoint.y * getImageSize().getHeight() / cameraView.getHeight())));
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
		int icX = (int)Math.round(oiPoint.x * cameraView.getWidth() / getImageSize().getWidth());
		// This clamps to 1..size-1 rather than 0, so converted points never sit on the view's
		// outer edge.
		if (icX <= 0) icX = 1;
		if (icX >= cameraView.getWidth()) icX = cameraView.getWidth() - 1;

		// This is the inverse of ConvertPointImageControlToOriginalImage. For a 320x240 image in a
		// 640x480 view, image point (50, 200) maps to view point (100, 80).
		int icY = (int)Math.round(((getImageSize().getHeight() - oiPoint.y) * cameraView.getHeight() / getImageSize().getHeight()));
		if (icY <= 0) icY = 1;
		if (icY >= cameraView.getHeight()) icY = cameraView.getHeight() - 1;

		return new Point (icX, icY);
	}
	
	/**
	 * This uses the same mapping as ConvertPointOriginalImageToImageControl but without clamping,
	 * so image points can map outside the view.
	 */
	private Point ConvertPointOriginalImageToScreen(Point oiPoint) {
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
		
		// For any other mode, the new loop keeps its default detector mode.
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
		if (args.length >= 2) {
			m_hostUrl = args[0];
			if (m_hostUrl.contains("https")) {
				// String.replace changes every occurrence of the text, not just the scheme.
				m_altHostUrl = m_hostUrl.replace("https", "http");
			} else {
				m_altHostUrl = m_hostUrl.replace("http", "https");
			}
			
			m_hostIP = args[1];
			
			// An invalid IP, or fewer than two arguments, ends the program.
			if (!IPValidation.validate(m_hostIP)) {
				JOptionPane.showMessageDialog(null, "Invalid host IP address '" + m_hostIP + "'.  Exiting.");
				System.exit(0);
			}
		} else {
			JOptionPane.showMessageDialog(null, "You must provide a valid host url and ip to run this application.  Exiting.");
			System.exit(0);
		}
		
		// Credentials are read only when the flags sit at positions 2 and 4. Otherwise the fields
		// keep their initial values.
		if (args.length >= 6) {
			if (args[2].equals("-u")) {
				m_username_b64 = args[3];
			}
			if (args[4].equals("-p")) {
				m_password_b64 = args[5];
			}
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JApplet applet = new Configure();
				// init builds the content before it is moved into the frame, and start runs last.
				applet.init();
	
				m_mainJFrame = new JFrame("Configure Detectors");
				m_mainJFrame.setContentPane(applet.getContentPane());
				m_mainJFrame.setJMenuBar(applet.getJMenuBar());
				m_mainJFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				m_mainJFrame.setSize(970, 590);
				m_mainJFrame.setLocationRelativeTo(null);
				m_mainJFrame.setVisible(true);
				
				// Insets are known only once the frame is shown, so the size is set again to make
				// the content area itself 970x590.
				Insets insets = m_mainJFrame.getInsets();
				m_mainJFrame.setSize(970 + insets.left + insets.right, 590 + insets.top + insets.bottom);
				
				m_mainJFrame.setIconImage(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png")).getImage());
				
				applet.start();
			}
		});
	}
}
