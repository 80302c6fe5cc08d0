package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LogUtil;
import com.belletro.configapplet.components.IntersectionDiagram;
import com.belletro.configapplet.components.PhaseAssignmentControl;
import com.belletro.configapplet.components.radar.RadarDetectorsPanel;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.IntersectionConfiguration;
import com.belletro.insync.model.PhaseInfo;
import com.belletro.util.Encoder;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

import org.xml.sax.InputSource;

public class Configure extends JApplet
                              implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener, MouseListener, MouseMotionListener, ChangeListener {

    // Address of the web server
    private static String m_hostUrl = "http://localhost/";
    private static String m_altHostUrl = "https://localhost/";
    private static String m_username_b64 = "";
    private static String m_password_b64 = "";
    private static Updating m_updatingFrame = new Updating();
    

    private IntersectionConfiguration intersection = new IntersectionConfiguration();
    private String m_intersectionXMLHash = "";

    private ZoneType currentZoneType = ZoneType.NONE;


    // UI Components
    // Control Panel
    private JButton editButton;
    private JButton removeButton;
    private JComboBox directionComboBox;
    private JLabel labelStatusBar;
    private JComponent jImagePanel;
    private JButton doneButton;
    private JButton clearButton;
    private JButton cancelButton;
    private JButton addsegmentButton;
    private JButton editsegmentButton;
    private JToggleButton addPointButton;
    private JButton grabImage;
    JCheckBox isEdgeCheckBox;

    private String HeldErrorMessage = "";
    
	private boolean DataInitialized  = false;
	private boolean isEdge = false;
	
	private final LogUtil logger = new LogUtil("C:\\InSync\\Logs\\IntersectionConfigUI\\", "IC");

    private JPanel rightPanel;
    private PhaseAssignmentControl phaseAssignmentControl;
    private RadarDetectorsPanel radarDetectorsPanel;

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
    
    public static void disableCertificateValidation() {
        // Use the platform's default certificate chain and host name validation
        try {
            SSLContext sc = SSLContext.getDefault();
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    public void loadIntersectionXML(){
        String intersectionXML = this.getFile("Intersection.xml");
        if(!intersectionXML.isEmpty() && !intersectionXML.startsWith("Error:")){
            InputSource isIntersXML = new InputSource(new StringReader(intersectionXML));
            String err = intersection.ReadFromXml(isIntersXML);
            if (!err.isEmpty()){
                HeldErrorMessage = err;
                JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
            }
            else{
                m_intersectionXMLHash = this.getFileHash("Intersection.xml");
            }
        
        }
    }
    
    private void safeClose(Closeable input) {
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
        return getFromWebServer(filename, "gethash");
    }
    
    private String getMD5OfLocalFile(String filename) {
        File f = new File(filename);
    	if (!f.exists()) return "";
        String fileContents = getFileFromCurrentDirectory(filename);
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
        File f = new File(filename);
        if (!f.exists()) return "";
    	StringBuilder stringBuilder = new StringBuilder();
    	BufferedReader reader = null;
    	try {
			reader= new BufferedReader( new FileReader (filename));
	    	String         line = null;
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
        String hashResponse = "";
        hashResponse = this.sendConfigFilesToDatabaseInterface(m_hostUrl, m_username_b64, m_password_b64); // Try sending to the host server through HTTP.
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
        m_intersectionXMLHash = hashResponse;
    }
    
    private String saveConfigFilesToCurrentDirectory() {
        BufferedWriter output = null;

        // Save IntersectionXML to current directory.
        try {
            OutputStream out = new FileOutputStream("Intersection.xml");
            output= new BufferedWriter( new OutputStreamWriter(out));
            this.intersection.WriteToXml(output);
            OutputStream dataStream = new FileOutputStream("intersection_diagram.xml");
            IntersectionDiagram.writeIntersectionDiagramXML(dataStream, intersection, false);
            OutputStream imageStream = new FileOutputStream("intersection_background.png");
            IntersectionDiagram.writeIntersectionBackgroundPNG(imageStream, intersection, false);
        } catch (   FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            safeClose(output);
        }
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
        
        StringWriter xmlData = new StringWriter();
        intersection.WriteToXml(xmlData);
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
            String[] hashesReturned = hashResp.split(",");
            if (hashesReturned.length > 0){
            	returnedHash = hashesReturned[0];
            }
        } catch (MalformedURLException ex) {
            logException(ex);
        } catch (SocketTimeoutException ex) {
            logException(ex);
            return "Timeout";
        } catch (IOException ex) {
            logException(ex);
        } finally {
            safeClose(postWriter);
        }
        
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
	    	String strURL = hostUrl + "helpers/systemType.php?";
	    	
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
        cont.setFont(font);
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
    		return;
    	}
    	
        Object source = e.getSource();
        String action =  e.getActionCommand();        
        
        if ((source instanceof JButton)) {
            JButton sourceButton = (JButton)source;
            if (action.isEmpty()) {
                action = sourceButton.getText().trim();
            }
        }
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
        refreshInterfaceMode();
    }
  
    private void refreshInterfaceMode() {
        //Lets make sure things are turned off before we destroy them.
        cancelAllEditOperations(true);
        if(directionComboBox.getSelectedItem() instanceof DirectionConfiguration) {
            populateCameraComboBoxForSelectedDirection();
            populateLoopTable();
            radarDetectorsPanel.updateDetectorsTable((DirectionConfiguration)directionComboBox.getSelectedItem());
            populateCyclopsTable();
            
        }
        
        rightPanel.remove(0); //remove whatever contents are currently in place.
        jImagePanel.remove(0); //remove whatever image is currently in place.

        rightPanel.add(getRightPanelContents(),0);
        jImagePanel.add(getImagePaneContents(),0);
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
        
        initialButtonStates(); //reset the buttons appropriate for the mode we are in.
    }

    
    protected void selectNodeInTree(Object clickedObject) {
		if(clickedObject instanceof String) {
			// Lane ids have the form "directionIndex:laneOrder".
			String laneId = (String) clickedObject;		
			String[] data = laneId.split(":");
			int directionIndex = Integer.valueOf(data[0]);
			int lane = Integer.valueOf(data[1]);	
			DirectionConfiguration direction = intersection.getDirectionInfos()[directionIndex];
			for(PhaseInfo phase : direction.PhaseInfos)	{
				for(PhaseInfo.SubPhaseInfo subPhaseInfo : phase.SubPhases) {
					if(subPhaseInfo.getOrder() == lane) {
                                               clickedObject = subPhaseInfo;
                                            }
                                    }
                            }
		}
		
		if(clickedObject != null)
                    phaseAssignmentControl.setSelectedItem(clickedObject);
    }
    
    private void AddButtonHandler() {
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
}
