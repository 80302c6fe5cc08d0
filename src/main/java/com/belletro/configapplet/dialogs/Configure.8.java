package com.belletro.configapplet.dialogs;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.VideoDetectionDevice;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class Configure extends JApplet implements ActionListener,
		FocusListener, ComponentListener, HierarchyBoundsListener,
		ListSelectionListener, MouseListener, MouseMotionListener,
		ChangeListener {

	private final Color lineColor = Color.white;
	private final Color shadowColor = Color.black;
	private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();
	private Color selectedColor = Color.black;
	private JButton editButton;
	private JTable table;
	private ZoneType currentZoneType = ZoneType.NONE;
	private EditMode currentEditMode = EditMode.SELECT;

	enum ZoneType {
		NONE, PRESENCE, SEGMENT, DETECTION, IGNORE, FOG
	}

	enum EditMode {
		SELECT, ADD, EDIT
	}

	protected enum PointType {
		PointOnly, ShadowOnly, Both
	}

	/**
	 * Fog and ignore edits always append a new polygon, while any other type overwrites the points
	 * of an existing detection zone. Either way the drawn points are converted to original-image
	 * coordinates first.
	 */
	private void addEditedZoneCoords() {
		VideoDetectionDevice vdd = getSelectedVideoDetectionDevice();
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

		// The list position of selectedZoneNumber among the device's zone numbers picks which
		// detection zone to overwrite. This assumes GetZoneNumbers and getDetectionZones share one
		// order.
		int[] zoneNumbers = null;
		zoneNumbers = vdd.GetZoneNumbers();
		int indexOfSelectedZoneNumber = 0;
		for (int i = 0; i < zoneNumbers.length; i++) {
			if (selectedZoneNumber == zoneNumbers[i])
				indexOfSelectedZoneNumber = i;
		}
		vdd.getDetectionZones().get(indexOfSelectedZoneNumber).ZonePoints = ConvertPolyImageControlToOriginalImage(coordPointBeingDrawn);
	}

	private JPanel getTablePane() {
		JPanel tablePane = new JPanel();
		// A 1x1 grid makes the scroll pane fill the panel.
		tablePane.setLayout(new GridLayout(1, 1));
		JScrollPane tableScrollPane = new JScrollPane();
		tableScrollPane.setViewportView(getTable());
		tablePane.add(tableScrollPane);
		return tablePane;
	}

	private int selectedZoneIndex = -1;
	private int selectedZoneNumber = -1;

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
		if (currentZoneType == ZoneType.FOG) {
			selectedIndex = selectedZoneIndex;
		}
		// In ADD mode the outline being drawn is new, so no existing polygon is marked selected.
		// In EDIT mode the points being drawn are passed in place of the selected polygon, with
		// point boxes.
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
		if (currentZoneType == ZoneType.IGNORE) {
			selectedIndex = selectedZoneIndex;
		}
		// Same rules as for fog zones: ADD clears the selection, and EDIT passes the working
		// points with point boxes.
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
		g.setXORMode(shadowColor);
		g.setColor(lineColor);
		if (poly.size() > 0) {
			for (int i = 0; i < poly.size(); i++) {
				Point startPoint = poly.get(i);
				// Points go to baseGraphics in normal paint mode, while only the lines are XORed.
				drawPoint(startPoint.x, startPoint.y, baseGraphics);
				Point endPoint;
				// The last point joins back to the first so the outline is closed. A single point
				// draws a zero-length line to itself.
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
		// Count zones are drawn dimmed unless detection is the current type, i.e. when they
		// overlay segment or presence views.
		if (currentZoneType == ZoneType.DETECTION) {
			selectedIndex = selectedZoneIndex;
			drawDimCountZones=false;
		}
		if (getZoneEditing(ZoneType.DETECTION)) {
			if (currentEditMode == EditMode.ADD) {
				drawHighlight = true;
				selectedIndex = -1;
				editReplacement = coordPointBeingDrawn;
			} else if (currentEditMode == EditMode.EDIT) {
				// While editing, the count zones are hidden, since they were computed from the
				// points being changed.
				drawCountZones = false;
				drawEditBoxes = true;
				drawHighlight = true;
				editReplacement = coordPointBeingDrawn;
			}
		}
		drawPolygonList(g, dev.GetDetectionZonePolys(), drawEditBoxes,
				drawHighlight, selectedIndex, editReplacement);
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
		for (DetectionZone dZone : dev.getDetectionZones()) {
			// The index is advanced before the skip so it stays equal to the zone's list position
			// and matches selectedZone.
			index++;
			if (!dZone.AutoCountZoneComputed)
				continue;
			// The selected zone is filled at 0.9 alpha and the others at 0.5.
			if(index==selectedZone)
				g.setComposite(selectedComposite);
			else
				g.setComposite(defaultComposite);
			for (ArrayList<Point> pts : dZone.AutoCountZonePoints) {
				// Count zone points are stored in original-image coordinates and converted on
				// every paint.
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
		if ((currentZoneType == zoneType) || (currentZoneType == ZoneType.NONE))
			return true;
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
		if ((currentZoneType == zone)
				&& (currentEditMode != EditMode.SELECT))
			return true;
		return false;
	}

	/**
	 * Later overlays paint over earlier ones, so presence points end up on top. selectedColor is
	 * set here because drawSegmentLine reads it back.
	 */
	private void paintImageOverlay(Graphics g) {
		Graphics2D g2=(Graphics2D)g.create();
		try{
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
		// now paint overlays of vector graphics
		if (getZonePainting(ZoneType.DETECTION)) {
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
		jp.setInitialSelectionValue(def);
		jp.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		jp.setMessage(message);

		String CANCEL_OP = "Cancel";
		String OK_OP = "OK";
		String DELETE_OP = "Delete";
		jp.setOptions(new String[] { DELETE_OP, OK_OP, CANCEL_OP });
		jp.setOptionType(JOptionPane.DEFAULT_OPTION);
		jp.setWantsInput(true);

		// The first option is Delete, so OK is made the root pane default and Enter picks it.
		JDialog dialog = jp.createDialog(this, "Presence Delay");

		JButton defaultButton = findButtonByName(dialog, OK_OP);
		dialog.getRootPane().setDefaultButton(defaultButton);
		dialog.setVisible(true);
		dialog.dispose();

		Object optionPaneReturned = jp.getValue();
		// A closed window is treated as Cancel, whether getValue reports CLOSED_OPTION or null;
		// both yield -1.
		if ((optionPaneReturned != null)
				&& (optionPaneReturned instanceof Integer)) {
			Integer controlOperation = (Integer) optionPaneReturned;
			if (controlOperation.intValue() == JOptionPane.CLOSED_OPTION)
				optionPaneReturned = CANCEL_OP;
		}

		if (optionPaneReturned == null)
			return -1;
		else {
			Object object = jp.getInputValue();
			// Cancel is checked before Delete. An empty input with OK also yields -2. Non-numeric
			// text makes Integer.parseInt throw NumberFormatException.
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
		// Depth-first search; the first button with matching text wins.
		for (int i = 0; i < container.getComponentCount(); i++) {
			Component comp = container.getComponent(i);
			if (comp instanceof JButton) {
				JButton button = (JButton) comp;
				if (text.equals(button.getText()))
					return button;
			}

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
			Point scPt = ConvertPointOriginalImageToScreen(oiPt);
			int x0 = scPt.x;
			int y0 = scPt.y;
			int delay = pres.getDelay();
			drawPoint(x0, y0, g);
			// The delay label starts 5 px right of the point.
			drawShadowedText(g, "" + delay, x0 + 5, y0);
		}
	}

	private void drawShadowedText(Graphics2D g, String string, float x, float y) {
		// Each character is drawn separately so each gets its own shadow, and x advances by that
		// character's unscaled advance.
		for (int i = 0; i < string.length(); i++)
			x += drawShadowedCharacter(g, string.charAt(i), x, y);

	}

	private float drawShadowedCharacter(Graphics2D g, Character character,
			float x, float y) {
		Composite oldComp = g.getComposite();
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		AffineTransform oldTrans = g.getTransform();

		Font baseFont = g.getFont();

		// set up the object outline for the normal font
		TextLayout characterTextLayout = new TextLayout(character.toString(),
				baseFont, g.getFontRenderContext());
		// The outline has its baseline at y=0, so scaling by 1.4 about the origin grows the shadow
		// up and to the right.
		Shape theUnderlyingShape = characterTextLayout
				.getOutline(null);
		Rectangle bounds = theUnderlyingShape.getBounds();

		// set up the outline for the shadow font
		// and find its offset with respect to the main font
		g.setFont(baseFont.deriveFont(baseFont.getSize2D() * 1.4f));
		AffineTransform shadowTransform = new AffineTransform();
		shadowTransform.scale(1.4f, 1.4f);
		Shape shadowShape = shadowTransform
				.createTransformedShape(theUnderlyingShape);
		Rectangle shadowBounds = shadowShape.getBounds();

		// This centres the glyph over its shadow. For example, a glyph 10 px wide with a 14 px
		// shadow shifts right by 2; the y offset moves it up by half the height difference.
		float mainOffsetX = x + (shadowBounds.width - bounds.width) / 2.0f;
		float mainOffsetY = y - (shadowBounds.height - bounds.height) / 2.0f;
		float shadowOffsetX = x;
		float shadowOffsetY = y;

		// first draw the bottom part (shadow)
		AffineTransform newTrans = new AffineTransform(oldTrans);
		newTrans.translate(shadowOffsetX, shadowOffsetY);
		g.setTransform(newTrans);
		// get them 30% opaque
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.DST_ATOP,  .3f));
		g.setColor(shadowColor);
		g.fill(shadowShape);

		// now the top (main line)
		newTrans = new AffineTransform(oldTrans);
		newTrans.translate(mainOffsetX, mainOffsetY);
		g.setTransform(newTrans);
		// Src replaces the shadow pixels under the glyph instead of blending with them.
		g.setComposite(AlphaComposite.Src);
		g.setColor(lineColor);
		g.fill(theUnderlyingShape);

		// Transform, font, color and composite are all restored, because the caller keeps drawing
		// with the same graphics.
		g.setTransform(oldTrans);
		g.setFont(oldFont);
		g.setColor(oldColor);
		g.setComposite(oldComp);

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
			// While adding, only one point exists after the first click, so just that point is
			// shown.
			if ((coordPointBeingDrawn != null && coordPointBeingDrawn.size() == 1)
					&& currentEditMode == EditMode.ADD)
				drawPoint(coordPointBeingDrawn.get(0).x,
						coordPointBeingDrawn.get(0).y, g);
		}
	}

	private void drawSegmentLine(Graphics2D g2) {
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		Composite defaultComposite=AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .9f);
		g2.setComposite(defaultComposite);
		int i = 0;
		for (Point pp[] : dev.SegLines) {
			int x0;
			int y0;
			int x1;
			int y1;
			// The line under edit is taken from coordPointBeingDrawn, which is already in screen
			// coordinates and must hold two points.
			if (i == selectedZoneIndex && currentEditMode != EditMode.SELECT) {
				Point p = coordPointBeingDrawn.get(0);
				x0 = p.x;
				y0 = p.y;
				p = coordPointBeingDrawn.get(1);
				x1 = p.x;
				y1 = p.y;
			}
			else {
				Point p = ConvertPointOriginalImageToScreen(pp[0]);
				x0 = p.x;
				y0 = p.y;
				p = ConvertPointOriginalImageToScreen(pp[1]);
				x1 = p.x;
				y1 = p.y;
			}
			// Zone numbers are 1-based here: zone n highlights line n-1, and 0 highlights none.
			if(selectedZoneNumber==0 || selectedZoneNumber-1!=i)
				g2.setColor(lineColor);
			else
				g2.setColor(Color.yellow);
			boolean drawShadow=true;
			// While segments are edited, lines are XORed so redrawing them erases them. The shadow
			// is skipped because it would not XOR cleanly.
			if (( currentEditMode == EditMode.EDIT||currentEditMode == EditMode.ADD)
					&& currentZoneType == ZoneType.SEGMENT) {
				g2.setXORMode(shadowColor);
				drawShadow=false;
			}
			Stroke previousStroke = g2.getStroke();
			if(drawShadow){
				// The shadow stroke is wider than the 1.75 main stroke so it shows as a border.
				g2.setStroke(new BasicStroke(2.45f));
				Color drawColor=g2.getColor();
				Composite oldComp=g2.getComposite();
				g2.setComposite( AlphaComposite.getInstance( AlphaComposite.DST_ATOP, 0.3f ) );
				g2.setColor(shadowColor);
				g2.drawLine(x0+0, y0+0, x1+0, y1+0);
				drawPoint(x0,y0,g2,PointType.ShadowOnly);
				drawPoint(x1,y1,g2,PointType.ShadowOnly);
				g2.setComposite(oldComp);
				g2.setColor(drawColor);
			}
			g2.setStroke(new BasicStroke(1.75f));
			g2.drawLine(x0, y0, x1, y1);
			g2.setStroke(previousStroke);
			// This ends XOR mode before the endpoints are drawn.
			g2.setPaintMode();
			drawPoint(x0,y0,g2,PointType.PointOnly);
			drawPoint(x1,y1,g2,PointType.PointOnly);
			g2.setColor(selectedColor);
			if (currentEditMode == EditMode.EDIT) {
				Color holdColor = g2.getColor();
				Color highlightColor = Color.green;
				g2.setColor(highlightColor);
				// Each box is 11x11, from 5 px before to 6 px after the endpoint.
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

			public boolean isCellEditable(int rowIndex, int vColIndex) {
				return false;
			}

			// The column class comes from row 0. An empty table or a null value falls back to
			// String.
			public Class<?> getColumnClass(int c) {
				try {
					return getValueAt(0, c).getClass();
				} catch (Exception e) {
					return String.class;
				}
			}
		};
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
					// A double click acts like the edit button, so editButton must be set before
					// the table gets clicks.
					editButton.doClick();
				} else
					super.mouseClicked(e);
			}
		});

		return table;

	}

}
