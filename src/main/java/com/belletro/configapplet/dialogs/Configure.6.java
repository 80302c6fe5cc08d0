package com.belletro.configapplet.dialogs;
import com.belletro.configapplet.components.WideVetoableComboBox;
import com.belletro.configapplet.layout.WrapLayout;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;
import com.belletro.util.IPValidation;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class Configure extends JApplet implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener,
                                                  ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {


    private static JFrame m_mainJFrame;
    private IntersectionConfiguration intersection = new IntersectionConfiguration();
    
    private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();
    private int userEnteredPhaseNumber;
    private JComboBox cameraComboBox;
    private JButton btnAddCamera;
    private JButton btnRemoveCamera;
    private JButton btnEditCamera;
	private JPanel parameterPane;
	
    /**
     * Shows the detector dialog for one device and loops until the user saves a name no other
     * detector uses, or cancels. Returns true only when the edit was saved. The dialog is disposed
     * on every path.
     */
    private Boolean  showEditCyclopsDetectorDialog(DirectionConfiguration direction, CyclopsDetectionDevice cyclopsDevice, Boolean rename) {
        Boolean editCompleted = false;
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

        while (editConfirmed == true && editCompleted == false) {
            //Validation
            if (!originalName.equals(editCyclopsDialog.getCyclopsDeviceName()) && detectorConflictsWithOtherName(editCyclopsDialog.getCyclopsDeviceName())) {
                JOptionPane.showMessageDialog(this, "There is already a device named '" + editCyclopsDialog.getCyclopsDeviceName() + "'.  Please select another name.");
                editConfirmed = editCyclopsDialog.showDialog();
            } else {
                CyclopsDetectionDevice newCyclopsDevice = convertCyclopsDialogToObject(editCyclopsDialog);

                // The edited values go into a new object that replaces the old one, so the device
                // moves to the end of DetectionDevices.
                direction.DetectionDevices.remove(cyclopsDevice);
                direction.DetectionDevices.add(newCyclopsDevice);

                // Detector references in the direction are rewritten only when the name changed,
                // because other entries refer to devices by friendly name.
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
		// Row 2 (the table pane) carries all the vertical weight, so it takes up any extra height
		// while the other rows stay at their preferred size.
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
	
		cameraComboBox = new WideVetoableComboBox();

		cameraComboBox.setMaximumSize(new Dimension(80,25));
		cameraComboBox.setName("camera");
		// This listens only for the property named "camera", not for ordinary selection events.
		cameraComboBox.addPropertyChangeListener("camera", new PropertyChangeListener() {
			@Override
            public void propertyChange(PropertyChangeEvent evt) {
				cameraComboBoxChangeHandler();
			}
		});
	
		// Every combo item must be a VideoStreamInfo, since the renderer casts it to show its
		// friendly name. A null item renders as an empty cell.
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
				// Only an explicit Yes removes the camera; No, Cancel or closing the prompt leaves
				// it. The image cache is flushed after the list is rebuilt.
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

		// Edit is added before Remove, so Edit appears first in the row.
		panel.add(btnEditCamera);
		panel.add(btnRemoveCamera);

		GridBagConstraints gbc_paramterPane = new GridBagConstraints();
		gbc_paramterPane.fill = GridBagConstraints.BOTH;
		gbc_paramterPane.gridx = 0;
		gbc_paramterPane.gridy = 1;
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
		// The count is taken before the new device is added. The first camera on a direction gets
		// distance 0, and each later one is 60 further out: with 2 existing devices the new one
		// gets 120.
		int numCamerasForThisDirection = getSelectedDirection().GetVideoDetectionDevices().size();
		String movementName = getSelectedDirection().getMovementName();
		// The names are collected once before the dialog opens and stored in lower case, so the
		// duplicate check ignores case: "North" and "north" conflict.
		ArrayList<String> existingCameraNames = new ArrayList<String>();
		
		for (VideoStreamInfo stream : intersection.getCameraInfo())
		{
			existingCameraNames.add(stream.getFriendlyName().toLowerCase());
		}
		
		// These are the default ports shown in the dialog. The values the user enters replace
		// them.
		int newCameraRTSPPort = 554;
		int newCameraHTTPPort = 80;
		AddEditCameraNameIP addCameraDialog = new AddEditCameraNameIP(SwingUtilities.windowForComponent(this), movementName, "", "", "Samsung Visible", newCameraRTSPPort, newCameraHTTPPort, "Add Camera");
		
		addCameraDialog.setLocationRelativeTo(Configure.m_mainJFrame);
		addCameraDialog.setVisible(true);

		boolean confirmed = addCameraDialog.Confirmed();
		String newIP = addCameraDialog.IPAddress();
		String newCameraName = addCameraDialog.CameraName();
		String newCameraType = addCameraDialog.CameraType();
		newCameraRTSPPort = addCameraDialog.CameraRTSPPort();
		newCameraHTTPPort = addCameraDialog.CameraHTTPPort();

		boolean nameAlreadyExists = existingCameraNames.contains(newCameraName.toLowerCase());
		boolean ipValid = (newIP != null == true) && IPValidation.validate(newIP);
		
		// Reopens the dialog with the entered values restored until the IP is valid and the name
		// is unused. An invalid IP is reported ahead of a duplicate name. Cancelling leaves the
		// loop with nothing changed.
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


	        // The URL is built from the camera type and entered IP. RTSP types include the RTSP
	        // port, and any other type gets an HTTP URL with no explicit port.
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
		    
			// The stream and its detection device share the same friendly name, which is what
			// links them.
			intersection.getCameraInfo().add(newCamera);
			
			VideoDetectionDevice newDevice = new VideoDetectionDevice();
			newDevice.setFriendlyName(newCameraName);
			newDevice.setDistance(numCamerasForThisDirection * 60);
			
			getSelectedDirection().DetectionDevices.add(newDevice);
			populateCameraComboBoxForSelectedDirection();
			
            cameraComboBox.setSelectedItem(newCamera);
		}
	}
    private void editCamera()
    {
        
        VideoStreamInfo videoStreamInfo = (VideoStreamInfo)(cameraComboBox.getSelectedItem());
        String friendlyName = videoStreamInfo.getFriendlyName();
		URI cameraUrl = null; 
        String cameraIP;
		try {
			// The IP shown for editing is the host part of the stored URL. If the URL does not
			// parse, the field starts empty.
			cameraUrl = new URI(videoStreamInfo.getURL());
			cameraIP = cameraUrl.getHost();
		} catch (Exception e1) {
			cameraIP = "";
		}
       
        String movementName = getSelectedDirection().getMovementName();
        ArrayList<String> existingCameraNames = new ArrayList<String>();
        
        for (VideoStreamInfo stream : intersection.getCameraInfo())
        {
        	// The camera's own name is left out so that keeping it does not count as a duplicate.
        	// This exclusion matches exact case, while the check below is case-insensitive.
        	if (!stream.getFriendlyName().equals(friendlyName)) {
        		existingCameraNames.add(stream.getFriendlyName().toLowerCase());
        	}
        }
        

        String cameraType = videoStreamInfo.getCameraType();
        
        // A stored camera with no type gets one inferred from its URL: an rtsp scheme maps to the
        // first RTSP thermal type, and anything else or an unparsable URL maps to the default
        // visible type.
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
            videoStreamInfo.setCameraType(newCameraType);
            videoStreamInfo.setCameraIP(newIP);
            videoStreamInfo.setCameraRTSPPort(newCameraRTSPPort);
            videoStreamInfo.setCameraHTTPPort(newCameraHTTPPort);
                    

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
                
            // On a rename, the selected detection device, the stream and the direction's detector
            // references all change together, so that lookups by name still match.
            if (!friendlyName.equals(newCameraName)) {
                (getSelectedVideoDetectionDevice()).setFriendlyName(newCameraName);
                videoStreamInfo.setFriendlyName(newCameraName);

                getSelectedDirection().updateDetectorReferences(friendlyName, newCameraName);

            }
            
            populateCameraComboBoxForSelectedDirection();
            cameraComboBox.setSelectedItem(newCameraName);
            flushImageCache();

        }
    }

	/**
	 * Needs at least two points drawn and uses only the first two, converted from control
	 * coordinates to original-image coordinates.
	 */
	private void addToSegmentLines() {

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
		
		// Phases are matched by the number the user entered, not by list position.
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
		// With n zones, n+2 slots cover numbers 0 to n+1, and slot 0 is never chosen. The n zones
		// can fill at most n of the numbers 1 to n+1, so one of them is always free. Zones 1,2,4
		// give nSlots 5 and pick 3; zones 1,2,3 pick 4.
		int nSlots = selectedVideoDetectionDevice.getDetectionZones().size() + 2;
		boolean[] haveSlot = new boolean[nSlots];   //  booleans initialized false
		for (int iDetZone=0; iDetZone < selectedVideoDetectionDevice.getDetectionZones().size(); iDetZone++) {
            
			DetectionZone dZone = (DetectionZone) selectedVideoDetectionDevice.getDetectionZones().get(iDetZone);
			int zoneNumber = dZone.ZoneNumber;
			// Numbers at or above nSlots cannot be the lowest free number, so they are skipped.
			if (zoneNumber < nSlots) {
				haveSlot[zoneNumber] = true;
			}
		}
		
		for (int i=1; i<nSlots; i++) {
			if (!haveSlot[i]) {
				newZoneNumber = i;
				break;
			}
		}
		if (newZoneNumber <= 0) {
			System.out.println("** new zone number code failed");
		}
		

		
		
		
		if (havePhase) {
			newPhase = getSelectedDirection().PhaseInfos.get(existingPhaseIndex);
		}
		else {
			// A phase number not seen before creates a new Vehicle phase on the direction.
			newPhase = new PhaseInfo();
			newPhase.setPhaseNumber(userEnteredPhaseNumber);
			newPhase.Type = "Vehicle";
			getSelectedDirection().PhaseInfos.add(newPhase);
			existingPhaseIndex = getSelectedDirection().PhaseInfos.size() - 1;
		}

		boolean canAssignDetectionZones = CanAssignAndCreateNewLanesPhasesForNewDetectionZone();
		
		DirectionConfiguration direction = getSelectedDirection();
		// Lane numbers stop at 99, so no subphase is added once the approach has reached that
		// lane.
		boolean approachHasAvailableLanes = direction.getMaxLaneNumber() < 99;
		boolean addSubphaseAndAssignZone = canAssignDetectionZones && approachHasAvailableLanes;
		
		if(addSubphaseAndAssignZone) {
			// The subphase is created before the new zone is appended to the device's zones.
			// renumberZones runs only after the zone is in the list.
			addSubPhaseInfoFromZone(newPhase, selectedVideoDetectionDevice, Integer.toString(newZoneNumber));
		}
		
		DetectionZone newZone = new DetectionZone();
		newZone.ZoneNumber = newZoneNumber;
		newZone.SetXYPoints(ConvertPolyImageControlToOriginalImage(this.coordPointBeingDrawn));
		selectedVideoDetectionDevice.getDetectionZones().add(newZone);
		
		renumberZones(canAssignDetectionZones);
		
	}
	
    /**
     * A new zone may create lanes and phases only on a stop-bar device (distance 0, which
     * addCamera gives the first camera of a direction), and only when the direction has no other
     * video zone, loop or cyclops detector already assigned.
     */
    private boolean CanAssignAndCreateNewLanesPhasesForNewDetectionZone()
    {
        String friendlyName = getSelectedVideoStream().getFriendlyName();
        VideoDetectionDevice selectedVidDev = getSelectedVideoDetectionDevice();
        boolean stopBarDetector = selectedVidDev != null && selectedVidDev.getDistance() == 0; 
        
        boolean hasOtherVideoDetectionZoneAssigned = DirectionHasOtherVideoDetectionZoneAssigned(friendlyName);
        boolean hasLoopsAssigned = DirectionHasAssignedLoop();
        boolean hasCyclopsDetectorsAssigned = DirectionHasAssignedCyclopsDetectors();
       
        return stopBarDetector && !hasOtherVideoDetectionZoneAssigned && !hasLoopsAssigned && !hasCyclopsDetectorsAssigned;

 }

}
