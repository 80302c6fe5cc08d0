package com.belletro.configapplet.dialogs;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.graphics.Geometry;
import com.belletro.configapplet.layout.WrapLayout;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.VideoDetectionDevice;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

/**
 * Applet that edits the detection zones of one intersection's cameras on a scaled camera image.
 * Clicks arrive in image-control coordinates, while the model stores original-image coordinates,
 * so every hand-off converts between the two.
 */
public class Configure extends JApplet
		implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener,
		MouseListener, MouseMotionListener, ChangeListener {

	
	/**
	 * Result of an endpoint search over the selected device's segment lines. pointIndex is 0 or 1
	 * for the endpoint hit, or -1 for none. segmentNumber is only meaningful when pointIndex is
	 * not -1, because the search advances it for every line it scans.
	 */
	public class SegmentLocateResponse {
	
		int pointIndex = -1;
		int segmentNumber = -1;
	}
	
	enum ZoneType {
		NONE,
		PRESENCE,
		SEGMENT,
		DETECTION,
		IGNORE,
		FOG
	};
	
	enum EditMode {
		SELECT,
		ADD,
		EDIT
	}

	private IntersectionConfiguration intersection = new IntersectionConfiguration();	
	private ZoneType   currentZoneType = ZoneType.NONE;
	private EditMode   currentEditMode = EditMode.SELECT;

	private boolean currentlyDragging = false;
	private int     draggingPointNumber = -1;
	private Point[] neighborToDraggedPoint = new Point[2];
	private Point currentDraggedPoint = new Point(0, 0);
	private int   dragDeltaX;
	private int   dragDeltaY;
	private boolean isAddPoint = false;
	private boolean isDeletePoint = false;
	
	private AutoScaleBackgroundPanel cameraView;

	private JTextField intersectionTextField;
	private JLabel directionLabel;
	private JComboBox directionComboBox;
	private JLabel labelStatusBar;
	private JTextField intersectionIdField;
	private JLabel intersectionIdLabel;
	private JPanel jHeaderPanel;
	private JComponent jImagePanel;
	private JButton doneButton;
	private JButton clearButton;
	private JButton okButton;
	private JButton updateButton;
	private JToggleButton addPointButton;
	private JToggleButton deletePointButton;

	private int selectedZoneIndex = -1;
	private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();
	private JPanel rightPanel;
	
	/**
	 * Handles one click as a single-point action; the point list is reset on every call. This
	 * always returns false, so a full repaint follows.
	 */
	private boolean CasePresenceClickHandler(int x, int y) {

		// *****************************************************************************************
		// Presence Zone Code - Actions to be taken on mouse click
		// *****************************************************************************************
		// If the mouse is clicked inside of a zone then add a point to the presence list.
		// If the mouse is clicked outside of all the zones then show an error message.
		// *****************************************************************************************
		boolean suppressPaint = false;
		coordPointBeingDrawn.clear();
		Point icPt = new Point(x, y);
		coordPointBeingDrawn.add(icPt);
		
		// The model looks zones up by original-image coordinates, not by where the click landed on
		// the scaled control.
		Point selectedPt = this.ConvertPointImageControlToOriginalImage(icPt);
		int selectedX = selectedPt.x;
		int selectedY = selectedPt.y;
				
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		int zoneNum = selectedVideoDetectionDevice.GetZoneNumber(selectedX, selectedY);
		
		if(zoneNum == -1) {
			JOptionPane.showMessageDialog(this, "Please click inside a zone.", "Input Error", JOptionPane.WARNING_MESSAGE);
			coordPointBeingDrawn.clear();
		} else {
			if (coordPointBeingDrawn.size() == 1) {
				// call the DelayValue form to get the user input
				// cases : dialog values - Delay Value (user defined), -1, -2

				int segNum = selectedVideoDetectionDevice.GetSegmentNumber(selectedX, selectedY);
				// The segment is shown to the user 1-based, so segNum 0 appears as segment 1.
				int enteredDelay = showDelayValueDialog(
						selectedVideoDetectionDevice.getDelay(zoneNum, segNum),
						zoneNum,
						segNum+1);

				// -1 leaves the existing delay unchanged.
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
		if (currentEditMode == EditMode.ADD) {
			// *****************************************************************************************
			// Segment Code - Actions to be taken on mouse click
			// *****************************************************************************************
			if (isDeletePoint == false) {
				int i = checkNoOfLines();
				// A count of 19 or more blocks the 20th line.
				if (i >= 19) {
					JOptionPane.showMessageDialog(this, "You cannot add any more segment lines. You have reached the maximum of 19 segment lines.",
										"Input Error", JOptionPane.WARNING_MESSAGE);
				} else if (this.coordPointBeingDrawn.size() < 2) {
					// Clicks at 0 or less are clamped to 1, so (0, -3) is stored as (1, 1).
					if (x < 1) {
						x = 1;
					}
					if (y < 1) {
						y = 1;
					}
					this.coordPointBeingDrawn.add(new Point(x,y));
					clearButton.setEnabled(true);
					// The second click completes a line. It is stored, and the buffer is emptied
					// so the next click starts a new line.
					if (this.coordPointBeingDrawn.size() == 2) {
						addToSegmentLines();
						coordPointBeingDrawn.clear();
						okButton.setEnabled(true);
					}
				}
			} else {
				// Delete is one-shot: after one click the toggle is cleared, and the handler below
				// re-reads it and turns isDeletePoint off.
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
				DeleteSegmentClickHandler(x, y);
				deletePointButton.setSelected(false);
				this.DeletePointButtonHandler();				
			} else {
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
					
					// A segment has two points, so the fixed end is the other index (0→1, 1→0).
					// Only slot 0 is filled, which matches the single neighbour drawn in SEGMENT
					// mode.
					int nIndex = 1-pointIndex;
					neighborToDraggedPoint[0] = (Point)coordPointBeingDrawn.get(nIndex).clone();
					
					// Draw the lines
					DrawDragLines(p.x, p.y);
					
					// Don't redraw everything
					suppressPaint = true;
				} else {
					// The click missed every endpoint, so any leftover XOR line is erased before
					// leaving drag state.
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

		// A toggle button reports null selected objects when it is not selected.
		boolean newStatus = (
				deletePointButton.getSelectedObjects() == null
				) ? false : true;
		
		// This does nothing if the state is unchanged, so callers may invoke it after setting the
		// button themselves.
		if (newStatus == isDeletePoint) {
			return;
		}

		isDeletePoint = newStatus;
		if(currentZoneType == ZoneType.SEGMENT){
			this.labelStatusBar.setText("Click on segment line to remove.");
			if(isDeletePoint) {
				// In segment mode, delete and add-point are exclusive, and any half-drawn line is
				// discarded.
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
		// The returned index is the start of the nearest edge, and the new point goes right after
		// it. With 4 points, a click near the closing edge 3→0 returns 3 and inserts at 4, between
		// the last and first points.
		int pointIndex = findClosestLineSegment(newPoint);

		if (pointIndex < 0)
			return;
		
		coordPointBeingDrawn.add(pointIndex+1, newPoint);
		// A polygon needs at least 3 points before Done is offered.
		boolean enoughToSave = (coordPointBeingDrawn.size() >= 3); 
		this.doneButton.setEnabled(enoughToSave);

		this.repaint();
	}
	
	private void DeletePointClickHandler(int x, int y) {

		// The first point in list order within the 5-pixel box (control coordinates) wins.
		int     pointIndex = LocatePointBeingClickedOn(x, y);

		if (pointIndex < 0)
			return;
		
		coordPointBeingDrawn.remove(pointIndex);
		boolean enoughToSave = (coordPointBeingDrawn.size() >= 3); 
		this.doneButton.setEnabled(enoughToSave);

		this.repaint();
	}
	
	private void CopyIntoCoordsBeingDrawn(List<Point> points) {
		// A new list replaces the old one rather than clearing it, so earlier references keep the
		// old points.
		coordPointBeingDrawn = new ArrayList<Point>();
		for(Point p : points) {
			Point cpt = ConvertPointOriginalImageToImageControl(p);
			coordPointBeingDrawn.add(cpt);			
		}
	}

	private void DeleteSegmentClickHandler(int x, int y) {
		int segmentIndex = LocateSegmentBeingClickedOn(x, y);
					
		if(segmentIndex < 0)
			return;
		
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// Removing shifts later lines down one index, so the selection is reset.
		selectedVideoDetectionDevice.SegLines.remove(segmentIndex);
		
		this.selectedZoneIndex = -1;
		this.resetBeingDrawnVariables();
		repaint();
	}

	private void DrawDragLines(int x, int y) {
		// Draws straight onto the panel outside paint, so the next repaint removes it.
		Graphics2D g = (Graphics2D)cameraView.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		DrawDragLines(x,y,g);
	}
	
	private int findClosestLineSegment(Point p) {
		
		Point endPoint;
		Point startPoint;
		int segmentNum=-1;

		// Edges only exist as a closed polygon from 3 points up; with fewer, -1 is returned and no
		// point is added.
		if(coordPointBeingDrawn.size() > 2) {

			endPoint = coordPointBeingDrawn.get(0);
			startPoint = endPoint;
			
			double lineSegmentPointDistance;
			double closestDistance = Double.MAX_VALUE;
			for (int i=1; i < coordPointBeingDrawn.size(); i++) {
				
				startPoint = endPoint;
				endPoint = coordPointBeingDrawn.get(i);
				lineSegmentPointDistance = Geometry.lineSegmentPointDistance(startPoint, endPoint, p);
				if (lineSegmentPointDistance < closestDistance) {
					closestDistance = lineSegmentPointDistance;
					segmentNum = i-1;
				}
			}
			// Closing edge from the last point back to the first.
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
		// Segment lines are stored in original-image coordinates, so the 5-pixel tolerance applies
		// in those pixels.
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
		SegmentLocateResponse response = new SegmentLocateResponse();
		Point oiPt = this.ConvertPointImageControlToOriginalImage(new Point(x,y));

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		
		for(Point[] pp : selectedVideoDetectionDevice.SegLines) {
			// Incremented before the test so it equals the index of the line being tested, and
			// names the matched line after the break.
			response.segmentNumber++;
			int x0 = pp[0].x;
			int y0 = pp[0].y;
			int x1 = pp[1].x;
			int y1 = pp[1].y;
			// The 5-pixel box is measured in original-image pixels here, unlike
			// LocatePointBeingClickedOn, which measures in control pixels.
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
		SegmentLocateResponse response = LocateSegmentPoint(x, y);

		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		if (response.pointIndex == -1) {
			return -1;
		}
		// pointIndex refers to this two-element list of endpoints in control coordinates.
		coordPointBeingDrawn.clear();
		Point[] pp = selectedVideoDetectionDevice.SegLines.get(response.segmentNumber);
		for(Point p : pp) {
			coordPointBeingDrawn.add(ConvertPointOriginalImageToImageControl(p));
		}		
		
		selectedZoneIndex = response.segmentNumber;
		return response.pointIndex;

	}

	private boolean PointCloseToLine(int x, int y, Point pt, Point npt) {
		final int fuzz = 5;
		
		double distance = Geometry.lineSegmentPointDistance(pt,  npt,  new Point(x,y));
		
		// The test is strictly less than 5: a distance of exactly 5 misses, whereas the endpoint
		// searches accept exactly 5.
		boolean status = distance < fuzz;
		
		return status;
	}
	
	private void SetDragging(boolean bState) {
		currentlyDragging = bState;
		SetStatusIndicators();
	}

	private void UnDrawDragLines() {
		Graphics2D g = (Graphics2D)cameraView.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		UnDrawDragLines(g);
	}

	private void DrawDragLines(int x, int y, Graphics2D g1) {
		Graphics2D g = SetUpDrawForDragLines(g1);
		try {
			// A segment line has one fixed end; a polygon point has two neighbours.
			int numberNeighbors = currentZoneType == ZoneType.SEGMENT ? 1 : 2;
			for(int i=0; i<numberNeighbors; i++) {
				g.drawLine(neighborToDraggedPoint[i].x, neighborToDraggedPoint[i].y, x, y);
			}
			// Remembered so UnDrawDragLines can redraw the identical lines; XOR only erases when
			// the coordinates match exactly.
			currentDraggedPoint = new Point(x, y);
		} finally {
			// Only the copy is disposed; the caller's Graphics stays usable.
			g.dispose();
		}
	}
	

	private void UnDrawDragLines(Graphics2D g1) {
		Graphics2D g = SetUpDrawForDragLines(g1);

		try {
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
		// XOR mode is set on a copy so it does not leak into the caller's Graphics.
		Graphics2D g = (Graphics2D)g1.create();
		g.setColor(Color.BLACK);
		g.setXORMode(Color.white);
		return g;
	}
	
	private int LocatePointBeingClickedOn(int x, int y) {
		int index = 0;
		for (Point p : coordPointBeingDrawn) {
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
		JPanel leftBox = new JPanel();
		GridBagLayout gbl_leftBox = new GridBagLayout();
		gbl_leftBox.columnWidths = new int[] {0};
		gbl_leftBox.rowHeights = new int[] {0, 0, 0};
		gbl_leftBox.columnWeights = new double[]{1.0};
		// Only the third row, the image controls, takes extra vertical space.
		gbl_leftBox.rowWeights = new double[]{0.0, 0.0, 1.0};
		leftBox.setLayout(gbl_leftBox);
		
		rightPanel = new JPanel();
		rightPanel.setBackground(SystemColor.control);
		BorderLayout rightPanelLayout = new BorderLayout();
		rightPanelLayout.setVgap(5);
		rightPanelLayout.setHgap(5);
		rightPanel.setLayout(rightPanelLayout);
		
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
		// The second column width is taken from the applet width once, when the pane is built.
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
		intersectionTextField = new JTextField();
		intersectionTextField.setName("IntersectionName");
		intersectionTextField.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}
			@Override
			public void focusLost(FocusEvent e) {
				// The name reaches the model only when the field loses focus.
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
		// Runs before directionComboBox is dereferenced below.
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
				// The id reaches the model only when the field loses focus.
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
		
		getSelectedDirectionComponent();
		if(getShowAllUI() == true) {
			return this.getPhaseAssignmentControl();
		} else {
			return getSelectedDirectionComponent();
		}
	}
}
