/*
 * Modal dialog that collects a camera's type, name, IP address, and RTSP and HTTP ports, and
 * reports whether the user confirmed. The constructor builds the fixed-position layout through
 * initDialog, hooks the type box so that visible camera types lock both ports, preselects the
 * given type, and builds a masked name field whose prefix is the approach direction. Pressing OK
 * (or Enter) copies every widget value into the m_ fields through GetFields and hides the dialog;
 * Cancel (or Escape) only hides it. Callers read the result through Confirmed and the getters once
 * setVisible returns.
 */
package com.belletro.configapplet.dialogs;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/* 
 * This dialog used to determine
 * add new approach dialog
 * both approach camera name and IP need to be specify
 */
@SuppressWarnings("serial")
public class AddEditCameraNameIP extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private final JLabel lblEnterTheCamera = new JLabel("Enter the Camera Name and IP Address");
	private final JLabel lblCameraName = new JLabel("Camera Name:");
	private final JLabel lblIPAddress = new JLabel("IP Address:");
	private final JLabel lblCameraType = new JLabel("Camera Type:");
	private JTextField m_txtIP = new JTextField();
	private JFormattedTextField m_formattedTextFieldCameraName;
	private JComboBox m_camType;
	
	/**
	 * These result fields hold the values captured at the last OK, or those passed to a setter,
	 * and are not live views of the widgets.
	 */
	private String m_ipaddress = "";
	private String m_fullCameraName = "";
	private String m_camTypeString = "Samsung Visible";
	private int m_cameraRTSPPort = 554;
	private int m_cameraHTTPPort = 80;
	/**
	 * Reset to false each time the dialog is shown, so a reused dialog reports only its latest
	 * close.
	 */
	private boolean m_confirmed = false;
	private final JLabel m_lblErrorMsg = new JLabel("Error: Camera name already exists.");
	private JButton m_btnOK;
	private JButton m_btnCancel;
	private final JPanel m_panelTitle = new JPanel();
	private final JLabel m_lblTitle = new JLabel("Add Camera");
	private JFormattedTextField m_txtRTSPPort;
	private JFormattedTextField m_txtHTTPPort;
		
	
	/**
	 * Create the dialog.
	 */
	public AddEditCameraNameIP(Window owner, String cameraApproachDir, String ipaddress, String cameraName, String cameraType, int cameraRTSPPort, int cameraHTTPPort, String dialogTitle) {
		// APPLICATION_MODAL makes setVisible(true) block the caller until OK or Cancel hides the
		// dialog, after which Confirmed and the getters can be read.
		super(owner, dialogTitle, ModalityType.APPLICATION_MODAL);
		m_cameraRTSPPort = cameraRTSPPort;
		m_cameraHTTPPort = cameraHTTPPort;
		
		setTitle(dialogTitle);
		initDialog();
		
		// Registered before the preselection below, so that selecting the given type runs this
		// listener and sets the port fields' state to match.
		m_camType.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String cameraType = m_camType.getSelectedItem().toString();
				// Both visible types force RTSP 554 and HTTP 80 and lock the fields; any other
				// type unlocks them but keeps whatever ports they already show.
				if (cameraType.equals("Samsung Visible") || cameraType.equals("Axis Visible")) {
					m_cameraRTSPPort = 554;
					m_cameraHTTPPort = 80;
					m_txtRTSPPort.setText(String.valueOf(m_cameraRTSPPort));
					m_txtHTTPPort.setText(String.valueOf(m_cameraHTTPPort));
					m_txtRTSPPort.setEnabled(false);		
					m_txtHTTPPort.setEnabled(false);
				} else {
					m_txtRTSPPort.setEnabled(true);		
					m_txtHTTPPort.setEnabled(true);
				}
			}
		});
		
		// A type matching none of these strings leaves the box on its first entry, and the port
		// fields stay enabled with the ports passed in.
		if (cameraType.equals("Samsung Visible")) {
			m_camType.setSelectedIndex(0);
		} else if (cameraType.equals("Axis Thermal")) {
			m_camType.setSelectedIndex(1);
		} else if (cameraType.equals("Axis Visible")) {
			m_camType.setSelectedIndex(2);
		} else if (cameraType.equals("FLIR Thermal")) {
			m_camType.setSelectedIndex(3);
		} else if (cameraType.equals("Bosch Visible")) {
			m_camType.setSelectedIndex(4);
		}
		
		m_lblTitle.setText(dialogTitle);
		if (!ipaddress.isEmpty())
			m_txtIP.setText(ipaddress);
		try {
			StringBuilder camAppDirMaskStr = new StringBuilder(cameraApproachDir);  //initiate stringbuilder with approachDir string
			// Walking backward means each insert shifts only characters already handled; for the
			// direction "NB" the mask prefix becomes "'N'B", so both letters are fixed literals
			// the user cannot edit.
			for (int i = camAppDirMaskStr.length()-1; i >= 0; --i) {  //start with the last char, put the quote character before each char so that it is a literal and never edited
			    camAppDirMaskStr.insert(i, '\'');
			}
				
			// After the fixed prefix comes a literal space and fifteen '*' slots, each of which
			// takes one character from the set given below.
			MaskFormatter camNameMask = new MaskFormatter(camAppDirMaskStr.toString() + "' ***************");		
			camNameMask.setValidCharacters("-_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890 .");
			
			m_formattedTextFieldCameraName = new JFormattedTextField( camNameMask );
			m_formattedTextFieldCameraName.setText("");
			m_formattedTextFieldCameraName.setColumns(27);
			m_formattedTextFieldCameraName.setFont(new Font("Tahoma", Font.PLAIN, 18));
			m_formattedTextFieldCameraName.setBounds(153, 84, 281, 27);
			// The value is expected to fit the whole mask, including the direction prefix.
			if (!cameraName.isEmpty())
				m_formattedTextFieldCameraName.setValue( cameraName );
			contentPanel.add( m_formattedTextFieldCameraName );
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Lays out every widget at absolute pixel positions, since both the content pane and the
	 * panels use a null layout.
	 */
	private void initDialog() {
		setUndecorated(true);
		getContentPane().setBackground(Color.WHITE);
		setBackground(Color.WHITE);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		setBounds(100, 100, 444, 297);
		getContentPane().setLayout(null);
		m_panelTitle.setBorder(new LineBorder(new Color(0, 0, 0)));
		m_panelTitle.setBackground(Color.ORANGE);
		m_panelTitle.setBounds(0, 0, 444, 43);
		
		getContentPane().add(m_panelTitle);
		m_panelTitle.setLayout(null);
		m_lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblTitle.setBounds(10, 11, 174, 21);
		
		m_panelTitle.add(m_lblTitle);
		contentPanel.setBounds(0, 42, 444, 292);
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		getContentPane().add(contentPanel);
		contentPanel.setLayout(null);
		lblEnterTheCamera.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblEnterTheCamera.setBounds(10, 11, 414, 25);
		contentPanel.add(lblEnterTheCamera);
		
		lblCameraName.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblCameraName.setBounds(20, 85, 123, 25);
		contentPanel.add(lblCameraName);
		
		lblIPAddress.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblIPAddress.setBounds(20, 116, 100, 25);
		contentPanel.add(lblIPAddress);
		
		lblCameraType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblCameraType.setBounds(20, 47, 123, 25);
		contentPanel.add(lblCameraType);
	
		// This replaces the instance created in the field initializer, and it is the one added to
		// the panel and read by GetFields.
		m_txtIP = new JTextField();
		m_txtIP.setColumns(15);
		m_txtIP.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_txtIP.setBounds(153, 115, 142, 27);
		contentPanel.add(m_txtIP);
		
		NumberFormat format = NumberFormat.getInstance();
		format.setGroupingUsed(false);
		// Each port field has its own formatter, as a formatter serves one field at a time. Both
		// limit the port to 1 through 65535 and refuse edits that break that rule. Grouping is
		// off so 8080 is not shown as "8,080", which Integer.parseInt in GetFields would reject.
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Integer.class);
		formatter.setMinimum(1);
		formatter.setMaximum(65535);   
		formatter.setAllowsInvalid(false);
		NumberFormatter httpFormatter = new NumberFormatter(format);
		httpFormatter.setValueClass(Integer.class);
		httpFormatter.setMinimum(1);
		httpFormatter.setMaximum(65535);
		httpFormatter.setAllowsInvalid(false);
		JLabel m_lblRTSPPort = new JLabel("RTSP Port:");
		m_lblRTSPPort.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblRTSPPort.setBounds(20, 147, 100, 25);
		contentPanel.add(m_lblRTSPPort);
		
		// The text is assigned after the formatter is attached, so the constructor's ports show up
		// here, 554 by default.
		m_txtRTSPPort = new JFormattedTextField(formatter);
		m_txtRTSPPort.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_txtRTSPPort.setColumns(15);
		m_txtRTSPPort.setBounds(153, 146, 142, 27);
		m_txtRTSPPort.setText(String.valueOf(m_cameraRTSPPort));
		contentPanel.add(m_txtRTSPPort);
		
		JLabel m_lblHTTPPort = new JLabel("HTTP Port:");
		m_lblHTTPPort.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblHTTPPort.setBounds(20, 178, 100, 25);
		contentPanel.add(m_lblHTTPPort);
		
		m_txtHTTPPort = new JFormattedTextField(httpFormatter);
		m_txtHTTPPort.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_txtHTTPPort.setColumns(15);
		m_txtHTTPPort.setBounds(153, 177, 142, 27);
		m_txtHTTPPort.setText(String.valueOf(m_cameraHTTPPort));
		contentPanel.add(m_txtHTTPPort);
		
		m_camType = new JComboBox();
		m_camType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_camType.setBounds(153, 47, 174, 27);
		contentPanel.add(m_camType);
		// The order of these entries must match the indexes the constructor picks from the type
		// string.
		m_camType.addItem("Samsung Visible");
		m_camType.addItem("Axis Thermal");
		m_camType.addItem("Axis Visible");
		m_camType.addItem("FLIR Thermal");
		m_camType.addItem("Bosch Visible");
		
		m_lblErrorMsg.setForeground(Color.RED);
		m_lblErrorMsg.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblErrorMsg.setBounds(5, 217, 285, 25);
		// Hidden until SetErrorMsg is called, and nothing in this class hides it again.
		m_lblErrorMsg.setVisible(false);
		contentPanel.add(m_lblErrorMsg);
		
		m_btnCancel = new JButton("Cancel");
		m_btnCancel.setBounds(351, 214, 83, 31);
		contentPanel.add(m_btnCancel);
		m_btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_btnCancel.setActionCommand("Cancel");
		
		m_btnOK = new JButton("OK");
		m_btnOK.setBounds(284, 214, 57, 31);
		contentPanel.add(m_btnOK);
		m_btnOK.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_btnOK.setActionCommand("OK");
		// The values are captured before the dialog is hidden, so they are ready when the caller's
		// blocked setVisible(true) returns.
		m_btnOK.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent arg0){	
			m_confirmed = true;
			GetFields();
			AddEditCameraNameIP.this.setVisible(false);
		}});
		// Enter also triggers OK through the root pane when focus is outside contentPanel's key
		// bindings.
		getRootPane().setDefaultButton(m_btnOK);
		m_btnCancel.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent arg0){	
			m_confirmed = false;
			AddEditCameraNameIP.this.setVisible(false);
		}});
		
		//Line border with an inner margin around the buttons.
		Border line = new LineBorder(Color.BLACK);
		Border margin = new EmptyBorder(5, 15, 5, 15);
		Border compound = new CompoundBorder(line, margin);
		m_btnOK.setBorder(compound);
		m_btnOK.setContentAreaFilled(false);
		m_btnCancel.setBorder(compound);
		m_btnCancel.setContentAreaFilled(false);
		
		///////////////////////////////////////////////////////////////////
		//Handle escape and enter keys
		///////////////////////////////////////////////////////////////////
		contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
		// These bindings fire while any child of contentPanel has focus, and doClick runs the
		// button's own listener, so keyboard and mouse take the same path.
		contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "OK");
		contentPanel.getActionMap().put("Cancel", new AbstractAction() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		    		m_btnCancel.doClick();
		    	}
		});
		contentPanel.getActionMap().put("OK", new AbstractAction() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
		    		m_btnOK.doClick();
		    	}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
			}

			@Override
			public void windowClosed(WindowEvent e) {
			}
		});
		
		addComponentListener( new ComponentAdapter() {
			// Runs on every show, so a value left over from an earlier OK cannot leak into a new
			// session.
			public void componentShown( ComponentEvent e ) {
				m_confirmed = false;
			}
		} );
		
		setIconImage(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png")).getImage());
	}
	
	/**
	 * Replaces the label text, which by default says the camera name already exists, and makes the
	 * label visible.
	 */
	public void SetErrorMsg(String errorMsg) {
		m_lblErrorMsg.setText(errorMsg);
		m_lblErrorMsg.setVisible(true);
	}
	
	public boolean Confirmed() {
		return m_confirmed;
	}

	private void GetFields() {
		// getText returns the whole masked text, including the direction prefix and blank
		// placeholders; trim removes the trailing blanks of unused slots, so "NB" plus "Cam1"
		// gives "NB Cam1".
		m_fullCameraName = m_formattedTextFieldCameraName.getText().trim();
		m_ipaddress = m_txtIP.getText().trim();
		m_camTypeString = m_camType.getSelectedItem().toString();
		// The formatters allow only integers from 1 to 65535 with grouping off, so the text holds
		// plain digits such as "8080".
		m_cameraRTSPPort = Integer.parseInt(m_txtRTSPPort.getText());
		m_cameraHTTPPort = Integer.parseInt(m_txtHTTPPort.getText());
	}
	
	/**
	 * Updates both the stored result and the widget, so CameraName returns this value even if the
	 * dialog is cancelled.
	 */
	public void SetCameraName(final String cameraName) {
		m_fullCameraName = cameraName;
		m_formattedTextFieldCameraName.setValue(cameraName);
	}

	public String CameraName() {
		return m_fullCameraName;
	}
	
	/**
	 * Only the combo box changes; CameraType keeps its earlier value until OK is pressed.
	 * Selecting an item runs the type listener, which may overwrite and lock the ports.
	 */
	public void SetCameraType(String cameraType) {
		m_camType.setSelectedItem(cameraType);
	}
	
	public String CameraType() {
		return m_camTypeString;
	}
	
	/**
	 * Like SetCameraName, this sets the stored result directly as well as the text field.
	 */
	public void SetIPAddress(final String ipaddress) {
		m_ipaddress = ipaddress;
		m_txtIP.setText(m_ipaddress);
	}
	
	public String IPAddress() {
		return m_ipaddress;
	}

	/**
	 * The stored port changes at once, but if the current type is a visible one the field stays
	 * disabled, and a later type change may reset it to 554.
	 */
	public void SetCameraRTSPPort(int rtspPort) {
		m_cameraRTSPPort = rtspPort;
		m_txtRTSPPort.setText(String.valueOf(m_cameraRTSPPort));
	}

	public int CameraRTSPPort() {
		return m_cameraRTSPPort;
	}
	
	/**
	 * Same as the RTSP setter; a visible type selected later forces the HTTP port back to 80.
	 */
	public void SetCameraHTTPPort(int httpPort) {
		m_cameraHTTPPort = httpPort;
		m_txtHTTPPort.setText(String.valueOf(m_cameraHTTPPort));
	}

	public int CameraHTTPPort() {
		return m_cameraHTTPPort;
	}

}
