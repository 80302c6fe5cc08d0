package com.belletro.configapplet.dialogs;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.VideoDetectionDevice;
import java.awt.BorderLayout;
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
import java.util.ArrayList;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {

	private IntersectionConfiguration intersection = new IntersectionConfiguration();

	private ZoneType currentZoneType = ZoneType.NONE;

	private JButton addButton;
	private JButton editButton;
	private JButton removeButton;

	private int selectedZoneIndex = -1;
	private int selectedZoneNumber = -1;

	private JTable loopTable;

	private JButton btnAddCyclopsDevice;
	private JButton btnEditCyclopsDevice;
	private JButton btnRemoveCyclopsDevice;

	private JTable cyclopsTable;

	private JButton btnAddLoop;
	private JButton btnEditLoop;
	private JButton btnRemoveLoop;

	enum ZoneType {
		NONE, PRESENCE, SEGMENT, DETECTION, IGNORE, FOG
	}

	// removes the selected zone of the current zone type, then closes the gap left in the subphase order.
	private void RemoveButtonHandler() {
		VideoDetectionDevice selectedVideoDetectionDevice = getSelectedVideoDetectionDevice();
		// For SEGMENT or NONE no zone list changes, but the table refresh, button reset and
		// renumbering below still run.
		if (currentZoneType != ZoneType.SEGMENT) {
			if (currentZoneType == ZoneType.DETECTION) {
				// Detection zones are removed from the direction by zone number as a string, while
				// fog and ignore zones are removed by list position.
				getSelectedDirection().removeSubdevice(selectedVideoDetectionDevice,
						Integer.toString(selectedZoneNumber));
				SetSelectedDCZoneIndex(-1);
				// Zone renumbering follows the removal at once, before ComputeInfo and the
				// subphase order pass below.
				renumberZones(CanAssignAndCreateNewLanesPhasesForNewDetectionZone());
			} else if (currentZoneType == ZoneType.FOG) {
				selectedVideoDetectionDevice.FogZonePolys.remove(selectedZoneIndex);
			} else if (currentZoneType == ZoneType.IGNORE) {
				selectedVideoDetectionDevice.IgnoreZonePolys.remove(selectedZoneIndex);
			}
		}

		populateTableAfterOk();
		// Cleared again after the table is rebuilt, so edit and remove stay disabled until a new
		// row is picked.
		SetSelectedDCZoneIndex(-1);
		editButton.setEnabled(false);
		removeButton.setEnabled(false);
		if (currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG
				|| currentZoneType == ZoneType.IGNORE) {
			// Add is re-enabled only for the zone types this handler can remove.
			addButton.setEnabled(true);
		}
		// Runs after the zone lists change, so the device's computed info reflects the removal.
		selectedVideoDetectionDevice.ComputeInfo();

		// Counted after the removal, across every phase of the selected direction.
		int numSubphases = 0;
		for (PhaseInfo phase : getSelectedDirection().PhaseInfos) {
			numSubphases += phase.SubPhases.size();
		}

		// collect the order numbers that no subphase uses any more.
		ArrayList<Integer> subphaseOrdersRemoved = new ArrayList<Integer>();
		// The range runs to numSubphases + 1 so at least one candidate always survives: n
		// subphases cannot cover n + 1 values. With orders {1,2,3} only 4 is left, and it is above
		// numSubphases, so nothing shifts.
		for (int i = 1; i <= numSubphases + 1; i++) {
			subphaseOrdersRemoved.add(Integer.valueOf(i));
		}
		for (PhaseInfo phase : getSelectedDirection().PhaseInfos) {
			for (PhaseInfo.SubPhaseInfo subphase : phase.SubPhases) {
				// Integer.valueOf makes this List.remove(Object), dropping the value; a plain int
				// would remove by position. An order that is already gone, or a duplicate, is
				// simply not found.
				subphaseOrdersRemoved.remove(Integer.valueOf(subphase.getOrder()));
			}
		}

		// shift the orders above the first gap down by one.
		int subphaseOrderRemoved = 0;
		if (subphaseOrdersRemoved.size() >= 1) {
			subphaseOrderRemoved = subphaseOrdersRemoved.get(0).intValue();
			// Only the first gap is closed. Example: with 3 subphases at orders {1,2,4}, the
			// candidates 1..4 leave [3]; 3 <= 3, so order 4 becomes 3.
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
		// The model starts with one placeholder row whose device column is null; the populate
		// methods fill it in.
		loopTable.setModel(new DefaultTableModel(new Object[][] { { "", null, null, null } },
				new String[] { "Name", "Distance", "Length", "Reference" }) {
			// Indexed by column, so it must keep one entry per column name; only the hidden device
			// column reports as editable.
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
		loopTable.getColumnModel().getColumn(3).setPreferredWidth(0);
		loopTable.getColumnModel().getColumn(3).setMinWidth(0);
		loopTable.getColumnModel().getColumn(3).setMaxWidth(0);

		TableCellRenderer headerRenderer = loopTable.getTableHeader().getDefaultRenderer();
		// The instanceof check guards against a look and feel whose header renderer is of another
		// type.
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

		// Single selection lets edit and remove act on getSelectedRow alone.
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
				// doClick sends the double click through the Edit button's own handler; a disabled
				// Edit button ignores it.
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
				// getSelectedRow is -1 when nothing is selected.
				if (selectedRow >= 0) {
					// Column 3 of the model must hold the row's LoopDetectionDevice for this cast
					// to hold.
					LoopDetectionDevice loopToEdit = (LoopDetectionDevice) loopTable.getModel().getValueAt(selectedRow,
							3);
					// The table is rebuilt only when the edit was confirmed.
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
							.getValueAt(selectedRow, 3);
					// The device is removed from the direction by object, then the table is
					// rebuilt from the direction.
					getSelectedDirection().removeDevice(loopToRemove);
					populateLoopTable();
				}
			}
		});
		btnRemoveLoop.setEnabled(false);

		btnAddLoop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog opens only after the current click event has been fully dispatched.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						DirectionConfiguration selectedDirection = getSelectedDirection();
						createNewLoopForDirection(selectedDirection);
						// The table is rebuilt whether or not a loop was added.
						populateLoopTable();
					}
				});
			}
		});

		return loopsRightPanel;
	}

	// asks for a new loop until its name is unique in the direction or the dialog is cancelled.
	private LoopDetectionDevice createNewLoopForDirection(DirectionConfiguration selectedDirection) {
		// With no direction selected, no dialog is shown and nothing is added.
		if (selectedDirection == null) {
			return null;
		}
		LoopDetectorDialog addLoopDialog = new LoopDetectorDialog(SwingUtilities.windowForComponent(this));
		// A fresh device supplies the dialog's starting values.
		LoopDetectionDevice defaultLoop = new LoopDetectionDevice();
		addLoopDialog.setLoopName(defaultLoop.getFriendlyName());
		addLoopDialog.setDistance(defaultLoop.getDistance());
		addLoopDialog.setLength(defaultLoop.getLength());
		addLoopDialog.setLockOn(defaultLoop.getLockOn());
		addLoopDialog.setDisabled(defaultLoop.getDisabled());

		// Each confirmation re-runs the check; cancelling ends the loop and falls through to
		// return null.
		for (Boolean addConfirmed = addLoopDialog.showDialog(); addConfirmed; addConfirmed = addLoopDialog
				.showDialog()) {
			// Uniqueness here is checked only within the selected direction.
			if (!selectedDirection.deviceExists(addLoopDialog.getLoopName())) {
				LoopDetectionDevice newLoop = convertLoopDialogToObject(addLoopDialog);
				selectedDirection.addDetectionDevice(newLoop);
				return newLoop;
			}
			JOptionPane.showMessageDialog(this, "There is already a device named '" + addLoopDialog.getLoopName()
					+ "'.  Please select another name.");
		}
		// Reached only when the dialog is cancelled.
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
		cyclopsTable.getColumnModel().getColumn(3).setPreferredWidth(0);
		cyclopsTable.getColumnModel().getColumn(3).setMinWidth(0);
		cyclopsTable.getColumnModel().getColumn(3).setMaxWidth(0);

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
							.getValueAt(selectedRow, 3);
					// As for loops, the table is rebuilt only after a confirmed edit.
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
							.getValueAt(selectedRow, 3);
					// Removed by object, then the table is rebuilt from the direction.
					getSelectedDirection().removeDevice(cyclopsDeviceToRemove);
					populateCyclopsTable();
				}
			}
		});
		btnRemoveCyclopsDevice.setEnabled(false);

		btnAddCyclopsDevice.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog opens only after the current click event has been dispatched.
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
		// With no direction selected, no dialog is shown and nothing is added.
		if (selectedDirection == null) {
			return null;
		}
		CyclopsDetectorDialog addCyclopsDialog = new CyclopsDetectorDialog(SwingUtilities.windowForComponent(this));
		CyclopsDetectionDevice defaultCyclopsDevice = new CyclopsDetectionDevice();
		addCyclopsDialog.setCyclopsDeviceName(defaultCyclopsDevice.getFriendlyName());
		addCyclopsDialog.setDistance(defaultCyclopsDevice.getDistance());
		addCyclopsDialog.setLength(defaultCyclopsDevice.getLength());
		addCyclopsDialog.setPresenceId(defaultCyclopsDevice.getPresenceId());
		addCyclopsDialog.setAdvanceId(defaultCyclopsDevice.getAdvanceId());
		addCyclopsDialog.setDisabled(defaultCyclopsDevice.getDisabled());

		// Re-prompts on a duplicate name; cancelling returns null.
		for (Boolean addConfirmed = addCyclopsDialog.showDialog(); addConfirmed; addConfirmed = addCyclopsDialog
				.showDialog()) {
			// Uniqueness here is checked only within the selected direction.
			if (!selectedDirection.deviceExists(addCyclopsDialog.getCyclopsDeviceName())) {
				CyclopsDetectionDevice newCyclopsDevice = convertCyclopsDialogToObject(addCyclopsDialog);
				selectedDirection.addDetectionDevice(newCyclopsDevice);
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
		// Stops at the first direction holding the name; with no directions the result is false.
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
		// Captured so that keeping the same name is not reported as a clash with the device
		// itself.
		String originalName = loop.getFriendlyName();

		LoopDetectorDialog editLoopDialog = new LoopDetectorDialog(SwingUtilities.windowForComponent(this));
		editLoopDialog.setLoopName(loop.getFriendlyName());
		editLoopDialog.setDistance(loop.getDistance());
		editLoopDialog.setLength(loop.getLength());
		editLoopDialog.setLockOn(loop.getLockOn());
		editLoopDialog.setDisabled(loop.getDisabled());
		// Modes not listed here leave the dialog's own default mode.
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
		// Passes the caller's choice of whether the name may be changed.
		editLoopDialog.setAllowRename(rename);

		Boolean editConfirmed = editLoopDialog.showDialog();
		// A name clash re-opens the dialog; cancelling at any point leaves editCompleted false and
		// the direction unchanged.
		while (editConfirmed && !editCompleted) {
			// Unlike adding, a new name is checked against every direction of the intersection.
			if (!originalName.equals(editLoopDialog.getLoopName())
					&& detectorConflictsWithOtherName(editLoopDialog.getLoopName())) {
				JOptionPane.showMessageDialog(this, "There is already a device named '"
						+ editLoopDialog.getLoopName() + "'.  Please select another name.");
				editConfirmed = editLoopDialog.showDialog();
				continue;
			}
			LoopDetectionDevice newLoop = convertLoopDialogToObject(editLoopDialog);
			// The device is replaced by a new object instead of being changed in place, so the
			// edited device ends up last in the list.
			direction.DetectionDevices.remove(loop);
			direction.DetectionDevices.add(newLoop);
			// References are rewritten only within this direction, and only when the name actually
			// changed.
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
		// -1 means no row is selected.
		int selectedLoop = loopTable.getSelectedRow();
		// Add never depends on the selection.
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
		// -1 means no row is selected.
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
}
