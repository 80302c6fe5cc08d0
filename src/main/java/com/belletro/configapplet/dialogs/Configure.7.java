package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.NewDetectionZoneInfo;
import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.configapplet.components.JGradientButton;
import com.belletro.insync.model.AbstractDetectionDevice;
import com.belletro.insync.model.CyclopsDetectionDevice;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.DetectorReference;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.LoopDetectionDevice;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.insync.model.VideoStreamInfo;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class Configure
    extends JApplet
    implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener,
               MouseListener, MouseMotionListener, ChangeListener
{
	
	/**
	 * Scans every detector of the selected direction and reports whether any of them refers to a
	 * video device with a different friendly name. A reference whose name resolves to no device
	 * fails the instanceof test and is ignored.
	 */
	private boolean DirectionHasOtherVideoDetectionZoneAssigned(String sFriendlyCameraName)
	{
		boolean bAnyOtherAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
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
	
	/**
	 * True if any detector reference in the selected direction resolves to a loop device.
	 */
	private boolean DirectionHasAssignedLoop()
	{
		boolean bAnyLoopAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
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

	/**
	 * True if any detector reference in the selected direction resolves to a Cyclops device.
	 */
	private boolean DirectionHasAssignedCyclopsDetectors()
	{
		boolean bAnyCyclopsAssigned = false;
		for (PhaseInfo pi : this.getSelectedDirection().PhaseInfos)
		{
			for (PhaseInfo.SubPhaseInfo spi : pi.SubPhases)
			{
				for (DetectorReference dr : spi.detectors)
				{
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
	
	/**
	 * Renumbers the selected video device's zones in order of average X and rewrites the matching
	 * detector references. When lanes can be assigned, it also reorders lanes and drops any that
	 * have no detectors.
	 */
	private void renumberZones(boolean canAssignDetectionZones)
	{
		// sort zones, build Map listing old to new numbers
		TreeMap<Double, DetectionZone> detectorList = new TreeMap<Double, DetectionZone>();
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
				
		for(DetectionZone dz : dev.getDetectionZones())
		{
			// Zones are keyed by average X, so iterating the TreeMap numbers them left to right
			// starting at 1; for example, average X values 300, 120 and 210 become zones 3, 1 and
			// 2.
			detectorList.put(dz.getAverageX(), dz);
		}
		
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
						// Each subdetector string holds the old zone number as text and is
						// rewritten to the new one, so conversionMap must be complete before this
						// loop runs.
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
						// Runs after subdetectors are rewritten, so the lane order follows the new
						// left-to-right zone numbers.
						spi.setOrder(Integer.valueOf(spi.detectors.get(0).getSubdetector()));				
					}
					else
					{
						// Removing through the iterator lets lanes be dropped while the SubPhases
						// list is being walked without a ConcurrentModificationException.
						subphaseIter.remove();
					}
				}			
			}
		}
	}
	
	
    /**
     * The new lane is appended with an order one past the direction's highest lane number.
     */
    public void addSubPhaseInfoFromZone(PhaseInfo pi, VideoDetectionDevice videoDevice, String subdetector)
    {    	
    	DetectorReference dr = new DetectorReference(videoDevice, subdetector);
    	PhaseInfo.SubPhaseInfo spi = pi.new SubPhaseInfo();
    	spi.AddExtraDetails(true);
    	spi.detectors.add(dr);
    	spi.setOrder(this.getSelectedDirection().getMaxLaneNumber()+1);
    	pi.SubPhases.add(spi);
	}
    
    
    
    /**
     * Fog and ignore zones are listed as consecutive numbers, one per polygon.
     */
    private void populateTableAfterOk()
	{
		VideoDetectionDevice dev = getSelectedVideoDetectionDevice();
		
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

    	// With no selected device, the table gets an empty zone list.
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
		okButton = getOKButton();
		okButton.setMargin(newMargin);
		
    	doneButton = new JButton();
        doneButton.setText("OK");
        // This button is labelled "OK" but sends "Done", which keeps it distinct from okButton,
        // whose command is its "OK" label.
        doneButton.setActionCommand("Done");
        doneButton.addActionListener(this);
        doneButton.setMargin(newMargin);

        clearButton = new JButton();
        clearButton.setText("Clear");
        // With a null action command, the button reports its label text, so the handler receives
        // "Clear" here and "Cancel" for the cancel button.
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
        
        grabImage = new JButton();
        grabImage.setText("Refresh");
        grabImage.setActionCommand("Grab Image");
        grabImage.addActionListener(this);
        // The checkbox must exist before its background is set further down.
        isEdgeCheckBox = getEdgeCheckBox();
        grabImage.setMargin(newMargin);

		addPointButton = new JToggleButton("Add Point", false);
		addPointButton.setMargin(newMargin);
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
		JButton updateButton = JGradientButton.newInstance("Update Intersection");
		Font fontOld = updateButton.getFont();
		// The label uses the current font, bold and one point larger.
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
            // When there are no cameras, serverOutput keeps the value left by the previous call.
            if (intersection.getCameraInfo().size() != 0)
            {
            	VideoStreamInfo eachUrlAndDirection = getSelectedVideoStream();
            	
            	String cameraName = eachUrlAndDirection.getFriendlyName();
                // Spaces in the camera name are encoded as '+' for the query string.
                cameraName = cameraName.replace(' ', '+');
            	int cameraHTTPPort = eachUrlAndDirection.getCameraHTTPPort();
            	
            	String operation = "253";
            	if(isEdge)
            	{
            		operation = "1";
            	}
            	
            	imageUrl = m_hostUrl + "imageframe.php?o=" + operation + "&cn=" + cameraName;
            	// The camera host and HTTP port are added only for the non-edge request.
            	if(operation == "253")
            	{
            		imageUrl += "&ip=" + new URI(eachUrlAndDirection.getURL()).getHost();
            		imageUrl += "&httpPort="+cameraHTTPPort;
            	}
                
            	System.out.println(imageUrl);
        		serverOutput = "File Found (" + imageUrl + ")";
            }

            if (serverOutput.startsWith("File Found"))
            {
            	// These values are captured before the worker starts, because the selected camera
            	// can change before done() runs.
            	final int cameraNumber = cameraComboBox.getSelectedIndex();
            	final String friendlyName = getSelectedVideoStream().getFriendlyName();
            	final String finalImageUrl = imageUrl;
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
                				for(int y=0;y<bufferedImage.getHeight();y++)
                				{
                					for(int x=0;x<bufferedImage.getWidth();x++)
                					{
                						// The mask drops the alpha byte, so a frame counts as
                						// black when every pixel's RGB is zero, whatever its
                						// transparency. The scan covers every pixel with no early
                						// exit.
                						if((bufferedImage.getRGB(x, y) & 0x00FFFFFF) != 0)
                						{
                							isAllBlack = false;
                						}
                					}
                				}
                			}
                			
                			// A null result from ImageIO.read leaves isAllBlack true, so an
                			// unreadable response is handled the same way as an all-black frame.
                			if(!isAllBlack)
                			{
                				directionImage = bufferedImage;
                			}
                			else
                			{
                				directionImage = null;
                				FallbackImageCache.remove(friendlyName);
                				showCachedOrFallbackImage(getSelectedVideoStream(), finalImageUrl);
                			}
                        }
                        catch(IOException e)
                        {
                        	directionImage = null;
            				FallbackImageCache.remove(friendlyName);
                        	showCachedOrFallbackImage(getSelectedVideoStream(), finalImageUrl);
                        }
                        return directionImage;
                    }

                    @Override
                    protected void done()
                    {
                        super.done();
                        Image directionImage;
                        // If the background task is interrupted or throws, the image is null and
                        // the current view is left unchanged.
                        try
                        {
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

                    	// Only images from the Refresh button with a valid camera index and a
                    	// nonzero width are cached. Any non-null image is still shown below,
                    	// whatever the action.
                    	if(("Grab Image".equals(action)) && (cameraNumber >= 0))
                    	{
                            if (directionImage != null && directionImage.getWidth(null) > 0)
                            {
                    			ImageCache.put(friendlyName, directionImage);
                    			
                    			if (getSelectedVideoStream() != null)
                    			{
                    				// The edge checkbox is enabled only if the camera that was
                    				// fetched is still the one selected when loading finishes.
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
                    		cameraView.setImage(directionImage);
                    		cameraView.setImageStatus("");
                    		cameraView.repaint();
                    	}
                    }
                };

                worker.execute();
            }
            else
            {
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
		if (currentZoneType == ZoneType.SEGMENT) {
			int n = JOptionPane.showConfirmDialog(
					this,
					"Are you sure you want to remove all segment lines?", 
					"", 
					JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) {
				return;
			}
			// Clearing segment lines also removes all presence points. Afterwards only editing
			// stays possible, because Add is disabled.
			dev.SegLines = new ArrayList<>();
			dev.PresencePoints.clear();
			segmentLineEvents();
			addsegmentButton.setEnabled(false);
			editsegmentButton.setEnabled(true);
		}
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
		resetBeingDrawnVariables();
		okButton.setEnabled(false);
		doneButton.setEnabled(false);
		// Clear stays enabled only for presence and segment zones, where Done also remains
		// available.
		if ((currentZoneType == ZoneType.PRESENCE)||(currentZoneType == ZoneType.SEGMENT))
		{
			doneButton.setEnabled(true);
		} else {
			clearButton.setEnabled(false);
		}
		dev.ComputeInfo();
		repaint();
	}
	
	
	
	private void OkButtonClickHandler(ActionEvent e) {
		if (isAddPoint) {
			addPointButton.setSelected(false);
		}
		if (isDeletePoint) {
			deletePointButton.setSelected(false);
		}
		if (currentZoneType == ZoneType.SEGMENT) {
			SetEditMode(EditMode.SELECT);
			doneButton.setActionCommand("Done");
			doneButton.setText("Done");
			initialButtonStates();
			completeAllEditOperations();
		} else {
			if (currentEditMode == EditMode.ADD && currentZoneType != ZoneType.DETECTION) {
				addEditedZoneCoords();
				doneButton.setActionCommand("Done");
				addButton.setVisible(true);
				addButton.setEnabled(true);
				doneButton.setText("Done");
			} else {
				// The phase is reset before the dialog opens, so the dialog does not start with
				// the previous zone's phase.
				EditedZoneInfo.setPhaseNumber(-1);

				if (currentZoneType == ZoneType.DETECTION) {
					do {
						DetectionZoneInfoDialog dlg = new DetectionZoneInfoDialog(SwingUtilities.windowForComponent(this),
								intersection.getAvailablePhasesForDirectionLane(getSelectedDirection(), true), EditedZoneInfo);
				        dlg.setLocationRelativeTo(m_mainJFrame);
				        dlg.setVisible(true);
						if (dlg.isCancelled()) {
							// Cancelling returns before the common reset below, so the drawn
							// points and button states are left as they were.
							return;
						}
						userEnteredPhaseNumber = EditedZoneInfo.getPhaseNumber();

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
									// Even phase numbers are treated as through phases and odd
									// ones as left-turn phases; for example, phase 4 is reported
									// as through and phase 3 as left turn.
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
							// Resetting to zero makes the dialog reopen. The loop ends only on a
							// nonzero phase without a compatibility problem, or on cancel.
							userEnteredPhaseNumber = 0;
						}
					} while (userEnteredPhaseNumber == 0);
				}

				// A detection zone is stored only when at least one point has been drawn.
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
		// Every path that does not cancel ends here, returning to select mode, refreshing the
		// table, hiding the edit controls and recomputing device info.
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
		getSelectedVideoDetectionDevice().ComputeInfo();
		repaint();
	}
	
	static enum ZoneType {
		NONE,
		PRESENCE,
		SEGMENT,
		DETECTION,	
		IGNORE,
		FOG,
	}

	static enum EditMode {
		SELECT,
		ADD,
		EDIT,
	}

	/**
	 * Image URLs are built by appending the script name directly, so this base must end with a
	 * slash.
	 */
	private static String m_hostUrl = "http://localhost/";
	private static JFrame m_mainJFrame;

	private IntersectionConfiguration intersection = new IntersectionConfiguration();
	private NewDetectionZoneInfo EditedZoneInfo = new NewDetectionZoneInfo();

	private ZoneType currentZoneType = ZoneType.NONE;//determines type of zone being added or edited

	private EditMode currentEditMode = EditMode.SELECT;//determines type of operation when a draw occurs on mouse released 
	private boolean isAddPoint = false;
	private boolean isDeletePoint = false;
	private String serverOutput = "";

	
    private AutoScaleBackgroundPanel cameraView;
    private JButton addButton;
    private JLabel labelStatusBar;
    private JButton doneButton;
    private JButton clearButton;
    private JButton cancelButton;
    private JButton addsegmentButton;
    private JButton editsegmentButton;
    private JButton okButton;
	private JToggleButton addPointButton;
	private JToggleButton deletePointButton;
    private JButton grabImage;
    JCheckBox isEdgeCheckBox;

	private ArrayList<Point> coordPointBeingDrawn = new ArrayList<Point>();//the points the user is currently adding
	
	private int userEnteredPhaseNumber;

	/**
	 * Grabbed images keyed by camera friendly name. Only images with a positive width are stored.
	 */
	private final Map<String,Image> ImageCache = new HashMap<String,Image>();
	private final Map<String,Image> FallbackImageCache = new HashMap<String,Image>();

	
	private boolean isEdge = false;
	private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");
	private JComboBox cameraComboBox;
}
