/*
 * Edits one cyclops detector's name, presence detector id, advance detector id list and disabled
 * flag in a document-modal, undecorated dialog. Callers set values through the setters, then call
 * showDialog. showDialog copies the values into the controls and blocks while the dialog is
 * visible. It copies the controls back only if OK passed validation. OK and Cancel just hide the
 * dialog and record the choice in confirmed, and Enter and Escape click those same buttons.
 * Results are read afterwards through the getters, so the value fields are the state shared
 * between the setters, the controls and the getters.
 */
package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.components.JNonEmptyTextField;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.configapplet.components.JTextListField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class CyclopsDetectorDialog extends JDialog {
	
	private static final long serialVersionUID = -6908333342935541262L;
	private JNumericField lengthField;
	private JNumericField distanceField;
	private JNumericField presenceIdField;
	private JTextListField advanceIdField;
	private JTextField nameField;
	private JCheckBox m_chkDisabled;
	
	private String name = "";
	private Integer length = 0;
	private Integer distance = 0;
	private Integer presenceId = 0;
	private String advanceId = "";
	private boolean m_disabled = false;
	
	/**
	 * Set true only by OK after formIsValid succeeds and false by Cancel; showDialog reads it once
	 * the modal wait ends.
	 */
	private boolean confirmed = false;

	/**
	 * With the DOCUMENT_MODAL type set by the constructor, setVisible(true) does not return until
	 * a button handler hides the dialog, so the result is TRUE for OK and FALSE for Cancel. If the
	 * modality were MODELESS, setVisible would return at once with no choice made yet, so null is
	 * returned and the controls are not read.
	 */
	public Boolean showDialog() {

		populateControls();
		
		setVisible(true);

		if (getModalityType() != Dialog.ModalityType.MODELESS) {
			if (confirmed) {
				retrieveControls();
			}
			return confirmed;
		}
		else {
			return null;
		}
	}
	
	/**
	 * presenceId and advanceId must be non-null here, since toString is called on them; name is
	 * kept non-null by setCyclopsDeviceName.
	 */
	private void populateControls() {
		presenceIdField.setText(presenceId.toString());
		advanceIdField.setText(advanceId.toString());
		nameField.setText(name.toString());
		m_chkDisabled.setSelected(m_disabled);
	}

	/**
	 * Runs only after OK, whose handler first required formIsValid, so the presence field text is
	 * expected to parse; Integer.valueOf throws NumberFormatException otherwise. The advance ids
	 * are kept as the field's comma-delimited text.
	 */
	private void retrieveControls() {
		presenceId = Integer.valueOf(presenceIdField.getText());
		advanceId = (advanceIdField.getText());
		name = nameField.getText();
		m_disabled = m_chkDisabled.isSelected();
	}



	final private JPanel m_panelTitle = new JPanel();
	final private JLabel m_lblTitle = new JLabel("Cyclops Detector Details");
	
	
	/**
	 * Builds a fixed-pixel layout with null layout managers: an orange title strip at y 0 to 43
	 * and a white panel from y 42 to 345 holding the labelled fields and buttons. This matches the
	 * 356 by 345 size set in the constructor.
	 */
	private void initDialog() {
		Border line = new LineBorder(Color.BLACK);
		Border margin = new EmptyBorder(5, 15, 5, 15);
		Border compound = new CompoundBorder(line, margin);
		
		setResizable(false);
		getContentPane().setLayout(null);

		JPanel panel = new JPanel();
		panel.setBounds(0, 42, 356, 303);
		panel.setBackground(Color.WHITE);
		panel.setName("");
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		getContentPane().add(panel);
		panel.setLayout(null);

		JLabel lblName = new JLabel("Name:");
		lblName.setBounds(87, 8, 51, 22);
		lblName.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblName);

		nameField = new JNonEmptyTextField();
		lblName.setLabelFor(nameField);
		nameField.setBounds(143, 5, 182, 28);
		nameField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(nameField);
		nameField.setColumns(10);

		JLabel lblPresence = new JLabel("Presence DetId:");
		lblPresence.setBounds(15, 41, 125, 22);
		lblPresence.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblPresence);

		presenceIdField = new JNumericField();
		lblPresence.setLabelFor(presenceIdField);
		presenceIdField.setBounds(143, 38, 182, 28);
		presenceIdField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The presence id is limited to 1..64, while the advance ids below also accept 0.
		presenceIdField.setMinValue(1);
		presenceIdField.setMaxValue(64);
		presenceIdField.setToolTipText("Enter values between 1 and 64");
		panel.add(presenceIdField);
		presenceIdField.setColumns(5);

		JLabel lblAdvance = new JLabel("Advance DetIds:");
		lblAdvance.setBounds(8, 74, 130, 22);
		lblAdvance.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		panel.add(lblAdvance);
		
		advanceIdField = new JTextListField();
		lblAdvance.setLabelFor(advanceIdField);
		advanceIdField.setBounds(143, 71, 182, 28);
		advanceIdField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		advanceIdField.setMinValue(0);
		advanceIdField.setMaxValue(64);
		advanceIdField.setToolTipText("Enter comma delimited values between 1 and 64. 0 is valid but will be bypassed. ");
		panel.add(advanceIdField);
		
		advanceIdField.setColumns(5);
		
		m_chkDisabled = new JCheckBox("Disabled");
		m_chkDisabled.setBounds(143, 107, 125, 22);
		m_chkDisabled.setBackground(Color.WHITE);
		m_chkDisabled.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(m_chkDisabled);
		
		JButton btnOk = new JButton("OK");
		btnOk.setBounds(196, 260, 57, 31);
		panel.add(btnOk);
		btnOk.setHorizontalAlignment(SwingConstants.RIGHT);
		btnOk.setBackground(Color.WHITE);
		btnOk.setForeground(Color.BLACK);
		btnOk.setBorder(compound);
		btnOk.setContentAreaFilled(false);
		btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// If any input verifier rejects its value, OK leaves the dialog open, confirmed stays
		// false and showDialog keeps waiting.
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (formIsValid(CyclopsDetectorDialog.this)) {
					confirmed = true;
					CyclopsDetectorDialog.this.setVisible(false);
				}
			}
		});
		btnOk.setAlignmentX(Component.RIGHT_ALIGNMENT);
		
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setBounds(263, 260, 83, 31);
		panel.add(btnCancel);
		btnCancel.setForeground(Color.BLACK);
		btnCancel.setBackground(Color.WHITE);
		btnCancel.setBorder(compound);
		btnCancel.setContentAreaFilled(false);
		btnCancel.setHorizontalAlignment(SwingConstants.RIGHT);
		btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				confirmed = false;
				CyclopsDetectorDialog.this.setVisible(false);
			}
		});

		panel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{nameField, distanceField, lengthField,presenceIdField, advanceIdField, m_chkDisabled}));
		// Escape and Enter are routed through doClick, so keyboard use takes the same validation
		// and hide path as the mouse; the bindings fire while focus is anywhere inside panel.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "OK");
		panel.getActionMap().put("Cancel", new AbstractAction(){
		    public void actionPerformed(ActionEvent e)
		    {
		    	btnCancel.doClick();
		    }
		});
		panel.getActionMap().put("OK", new AbstractAction(){
		    public void actionPerformed(ActionEvent e)
		    {
		    	btnOk.doClick();
		    }
		});

		setIconImage((new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png"))).getImage());
		getRootPane().setBackground(new Color(255, 255, 255));
		getContentPane().setBackground(Color.WHITE);
		m_panelTitle.setBorder(new LineBorder(new Color(0, 0, 0)));
		m_panelTitle.setBackground(Color.ORANGE);
		m_panelTitle.setBounds(0, 0, 356, 43);
		getContentPane().add(m_panelTitle);
		m_panelTitle.setLayout(null);
		m_lblTitle.setBounds(10, 11, 193, 22);
		m_lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_panelTitle.add(m_lblTitle);
		// setUndecorated is legal only while the dialog is not yet displayable, which holds
		// because initDialog runs from the constructor.
		setUndecorated(true);
		setFont(new Font("Dialog", Font.PLAIN, 18));
	}
	
	// Recursively runs the input verifiers of all components below root.
	protected boolean formIsValid(Container root) {
		// Depth-first and short-circuiting: the first verifier whose shouldYieldFocus returns
		// false stops the walk. Every JComponent is also a Container, so a field is both checked
		// and descended into. Called with the dialog itself, the walk passes through the root pane
		// and content pane to reach panel and its fields.
		for(Component component: root.getComponents()) {
    		if (component instanceof JComponent) {
    			JComponent swingComponent = (JComponent)component;
    			InputVerifier inputVerifier = swingComponent.getInputVerifier();
    			if (inputVerifier != null)
    			    if (!inputVerifier.shouldYieldFocus(swingComponent))
    			    	return false;	    			
    		}
    		if (component instanceof Container) {
    			boolean valid = formIsValid((Container)component);
    			if (!valid) {
    				return false;
    			}
    		}
    	}
		return true;
	}

	/**
	 * Trimmed on read, so surrounding spaces typed in the name field never reach the caller,
	 * though the stored value keeps them.
	 */
	public String getCyclopsDeviceName() {
		return name.trim();
	}
	/**
	 * Null becomes an empty string so populateControls and the getter can call methods on it.
	 */
	public void setCyclopsDeviceName(String name) {
		if (name == null)
			this.name = "";
		else
			this.name = name;
	}

	// Returns a fixed value; the stored length is not used.
	public Integer getLength() {
		return 5;
	}
	public void setLength(Integer length){
		this.length = length;
	}
	
	// Returns a fixed value; the stored distance is not used.
	public Integer getDistance() {
		return 0;
	}
	public void setDistance(Integer distance){
		this.distance = distance;
	}

	/**
	 * Sizes the dialog and centres it over owner before initDialog places components; while shown,
	 * DOCUMENT_MODAL blocks input only to windows in the owner's document.
	 */
	public CyclopsDetectorDialog(Window owner) {
		super(owner, "Cyclops Detector Details", ModalityType.DOCUMENT_MODAL);
		setSize(new Dimension(356, 345));
		setLocationRelativeTo(owner);
		
		initDialog();
	}
	/**
	 * Must be non-null before showDialog, which calls toString on it.
	 */
	public void setPresenceId(Integer presenceId) {
		this.presenceId = presenceId;
	}
	public Integer getPresenceId() {
		return this.presenceId ;
	}
	public void setAdvanceId(String advanceId) {
		this.advanceId = advanceId;
	}
	public String getAdvanceId() {
		return this.advanceId ;
	}
	public void setDisabled(boolean disabled) {
		this.m_disabled = disabled;
	}
	public boolean getDisabled() {
		return this.m_disabled ;
	}
	
	/**
	 * allow_rename is unboxed, so null throws. The editable and enabled state persists across
	 * showDialog calls because populateControls does not touch it.
	 */
	public void setAllowRename(Boolean allow_rename)
	{
		if(allow_rename == false)
		{
			this.nameField.setEditable(false);
			this.nameField.setEnabled(false);
		}
		else 
		{
			this.nameField.setEditable(true);
			this.nameField.setEnabled(true);
		}
	
	}
}
