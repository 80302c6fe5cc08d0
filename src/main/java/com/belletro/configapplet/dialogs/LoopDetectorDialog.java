/*
 * Edits one detector's settings (name, distance, length, detection mode, lock-on type, delay and
 * disabled flag) in an undecorated, document-modal dialog. The values live in plain fields, not in
 * the controls. A caller fills them with the setters and calls showDialog, which copies them into
 * the controls and blocks while the dialog is shown. It copies the controls back only if OK passed
 * validation. OK runs formIsValid, which walks the whole component tree and asks each
 * InputVerifier; Cancel or Escape leaves the stored values untouched. The nested DeviceMode enum
 * converts the two detection modes to and from their display strings.
 */
package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.LockOnType;
import com.belletro.configapplet.components.JNonEmptyTextField;
import com.belletro.configapplet.components.JNumericField;
import com.belletro.configapplet.components.WideVetoableComboBox;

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
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class LoopDetectorDialog extends JDialog {

	private static final long serialVersionUID = -6908333342935541262L;

	private JNumericField lengthField;
	private JNumericField distanceField;
	private JTextField nameField;
	private JComboBox deviceModeComboBox;
	private JCheckBox m_chkDisabled;
	
	
	/**
	 * These stored values are the dialog's result. showDialog copies them into the controls and
	 * copies them back out only on a confirmed OK; callers read them through the getters.
	 */
	private String name = "";
	private DeviceMode deviceMode = DeviceMode.ContinuousPresence;
	private Integer length = 0;
	private Integer distance = 0;
	private LockOnType lockOn = LockOnType.None;
	private Integer delay = 0;
	private boolean m_disabled = false;
	
	
	/**
	 * Set only by the Cancel handler and by the OK handler after validation. showDialog reads it
	 * once the modal setVisible returns.
	 */
	private boolean confirmed = false;

	private JComboBox lockOnComboBox;
	private JNumericField txtDelay;
	private final JPanel m_panelTitle = new JPanel();
	private final JLabel m_lblTitle = new JLabel("External Detector Details");
	
	/**
	 * The detection-type combo box holds these constants, so the strings returned by toString are
	 * what the user sees.
	 */
	public static enum DeviceMode {
		PulseMode, ContinuousPresence;
		private static final String PULSE_MODE = "Pulse";
		private static final String CONTINUOUS_PRESENCE = "Continuous";

		@Override
		public String toString() {
			switch (this) {
			case ContinuousPresence:
				return CONTINUOUS_PRESENCE;
			case PulseMode:
				return PULSE_MODE;

			default:
				return null;
			}
		}
		
		/**
		 * Inverse of toString with exact matching. valueof("Pulse") gives PulseMode, null or ""
		 * gives null, and the constant name "PulseMode" throws RuntimeException because only
		 * display strings are recognized.
		 */
		public static DeviceMode valueof(String value) {
			if (value == null || value.isEmpty()) {
				return null;
			}
			if (CONTINUOUS_PRESENCE.equals(value)) {
				return ContinuousPresence;
			}
			
			if (PULSE_MODE.equals(value)) {
				return PulseMode;
			}
			
			throw new RuntimeException("Unknown value cannot be converted to DeviceMode.");
		}
	}
	
	/**
	 * Returns TRUE or FALSE for a modal dialog, and null when modeless, since setVisible then
	 * returns at once and no answer exists yet.
	 */
	public Boolean showDialog() {
		
		populateControls();
		
		setVisible(true);
		
		// Only a modal setVisible blocks until OK or Cancel hides the dialog, so only then does
		// confirmed hold the user's answer here.
		if (getModalityType() != Dialog.ModalityType.MODELESS) {
			if (confirmed) {
				// The controls are read back only on OK, so Cancel discards every edit made in the
				// dialog.
				retrieveControls();
			}
			return confirmed;
		} else {
			return null;
		}
	}
	
	/**
	 * length, distance and delay must be non-null here, because each is converted with toString or
	 * Integer.toString. setLoopName keeps name non-null.
	 */
	private void populateControls() {
		distanceField.setText(distance.toString());
		lengthField.setText(length.toString());
		deviceModeComboBox.setSelectedItem(deviceMode);
		nameField.setText(name.toString());
		lockOnComboBox.setSelectedItem(lockOn);
		txtDelay.setText(Integer.toString(delay));
		m_chkDisabled.setSelected(m_disabled);
	}
	
	private void retrieveControls() {
		//Collect Fields Now that the User has submitted.
		distance = Integer.valueOf(distanceField.getText());
		length = Integer.valueOf(lengthField.getText());
		deviceMode = (DeviceMode) deviceModeComboBox.getSelectedItem();
		name = nameField.getText();
		lockOn = (LockOnType) lockOnComboBox.getSelectedItem();
		delay = Integer.valueOf(txtDelay.getText());
		m_disabled = m_chkDisabled.isSelected();
	}
	
	/**
	 * Builds a null-layout form in which each right-aligned label ends before its control at x
	 * 143, with unit labels at x 330. The title panel spans y 0 to 43, and the form panel starts
	 * at y 42, so their borders overlap by one pixel.
	 */
	private void initDialog() {
		Border line = new LineBorder(Color.BLACK);
		Border margin = new EmptyBorder(5,15,5,15);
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
		
		JLabel lblDistance = new JLabel("Distance:");
		lblDistance.setBounds(66, 41, 72, 22);
		lblDistance.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblDistance);
		
		distanceField = new JNumericField();
		lblDistance.setLabelFor(distanceField);
		distanceField.setBounds(143, 38, 182, 28);
		distanceField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		distanceField.setMinValue(0);
		panel.add(distanceField);
		distanceField.setColumns(10);
		
		JLabel lblFt = new JLabel("ft");
		lblFt.setBounds(330, 41, 12, 22);
		lblFt.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblFt);
		
		JLabel lblLength = new JLabel("Length:");
		lblLength.setBounds(78, 74, 60, 22);
		lblLength.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblLength);
		
		lengthField = new JNumericField();
		lblLength.setLabelFor(lengthField);
		lengthField.setBounds(143, 71, 182, 28);
		lengthField.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lengthField.setMinValue(0);
		panel.add(lengthField);
		lengthField.setColumns(10);
		
		JLabel lblFt_1 = new JLabel("ft");
		lblFt_1.setBounds(330, 74, 12, 22);
		lblFt_1.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblFt_1);
		
		JLabel lblDetectionType = new JLabel("Detection Type:");
		lblDetectionType.setBounds(13, 107, 125, 22);
		lblDetectionType.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblDetectionType);
		
		deviceModeComboBox = new JComboBox();
		lblDetectionType.setLabelFor(deviceModeComboBox);
		deviceModeComboBox.setBounds(143, 104, 182, 28);
		deviceModeComboBox.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(deviceModeComboBox);
		// Because the model holds DeviceMode constants, setSelectedItem and getSelectedItem work
		// with the enum directly.
		deviceModeComboBox.setModel(new DefaultComboBoxModel(DeviceMode.values()));
		
		JLabel lblLockOn = new JLabel("Lock On:");
		lblLockOn.setBounds(67, 140, 71, 22);
		lblLockOn.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblLockOn);
		
		lockOnComboBox = new WideVetoableComboBox();
		lockOnComboBox.setBounds(143, 137, 182, 28);
		lockOnComboBox.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lockOnComboBox.setModel(new DefaultComboBoxModel(LockOnType.values()));
		lockOnComboBox.setRenderer(new DefaultListCellRenderer(){
			private static final long serialVersionUID = 3781781557039373919L;
			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Only the displayed text changes here: Either appears as "Red or Amber", and
				// other LockOnType values use toString. The model still holds the enum, so
				// retrieveControls can cast the selection.
				return super.getListCellRendererComponent(list, (LockOnType)value == LockOnType.Either ? "Red or Amber" : value.toString(), index, isSelected, cellHasFocus);
			}
			
		});
		panel.add(lockOnComboBox);
		
		JLabel lblDelay = new JLabel("Delay:");
		lblDelay.setBounds(89, 173, 49, 22);
		lblDelay.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblDelay);
		
		txtDelay = new JNumericField();
		txtDelay.setBounds(143, 170, 182, 28);
		txtDelay.setFont(new Font("Tahoma", Font.PLAIN, 18));
		txtDelay.setMinValue(0);
		panel.add(txtDelay);
		txtDelay.setColumns(10);
		
		JLabel lblSec = new JLabel("sec");
		lblSec.setBounds(330, 173, 25, 22);
		lblSec.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel.add(lblSec);
		
		m_chkDisabled = new JCheckBox("Disabled");
		m_chkDisabled.setBounds(143, 203, 91, 31);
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
		
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Validation gates confirmation. If any verifier rejects its field, neither
				// confirmed nor visibility changes, and the dialog stays open for correction.
				if (formIsValid(LoopDetectorDialog.this)) {
					confirmed = true;
					setVisible(false);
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
				// Clears any earlier confirmation so showDialog skips retrieveControls.
				confirmed = false;
				setVisible(false);
			}
		});
		
		// The list sets the Tab order through the form fields; the OK and Cancel buttons are not
		// in it.
		panel.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
                nameField, distanceField, lengthField, deviceModeComboBox, lockOnComboBox, txtDelay, m_chkDisabled}));
		
		// Enter and Escape are bound on the form panel for any focused descendant and call
		// doClick. Enter therefore goes through the same validation as clicking OK.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "OK");

        panel.getActionMap().put("Cancel", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	btnCancel.doClick();
            }
        });

        panel.getActionMap().put("OK", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	btnOk.doClick();
            }
        });
        
        // The absolute path is resolved from the classpath root; Configure only supplies the class
        // loader.
        setIconImage(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png")).getImage());
		
		m_panelTitle.setBorder(new LineBorder(new Color(0, 0, 0)));
		m_panelTitle.setBackground(Color.ORANGE);
		m_panelTitle.setBounds(0, 0, 356, 43);
		
		getContentPane().add(m_panelTitle);
		m_panelTitle.setLayout(null);
		m_lblTitle.setBounds(10, 11, 193, 22);
		m_lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		m_panelTitle.add(m_lblTitle);
		getRootPane().setBackground(new Color(255, 255, 255));
		getContentPane().setBackground(Color.WHITE);
		
		// setUndecorated must happen before the dialog is first shown. Here it runs from the
		// constructor, before any setVisible.
		setUndecorated(true);
		setFont(new Font("Dialog", Font.PLAIN, 18));
	}
	
	/**
	 * Walks the tree from root depth-first. Every JComponent with an InputVerifier gets
	 * shouldYieldFocus, and the first refusal returns false without checking the rest. Each
	 * JComponent is also a Container, so a component is checked first and then its children. For
	 * example, if the distance field's verifier rejects its text, the walk stops there and the
	 * length field is never asked. Components without a verifier never cause false.
	 */
	protected boolean formIsValid(Container root) {
        for (Component component : root.getComponents()) {
        	if(component instanceof JComponent) {
        		JComponent swingComponent = (JComponent) component;
        		InputVerifier inputVerifier = swingComponent.getInputVerifier();
        		if (inputVerifier != null && !inputVerifier.shouldYieldFocus(swingComponent)) {
        			return false;
        		}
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
	
	public String getLoopName() {
		// Trims only on the way out, so the stored name keeps any surrounding spaces; " Loop 1 "
		// is returned as "Loop 1".
		return name.trim();
	}
	
	public void setLoopName(String name) {
		// null is stored as the empty string, which keeps populateControls from failing on name.
		if (name == null) {
			this.name = "";
		} else {
			this.name = name;
		}
	}
	
	public DeviceMode getDeviceMode() {
		return deviceMode;
	}
	
	public void setDeviceMode(DeviceMode deviceMode) {
		this.deviceMode = deviceMode;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public LoopDetectorDialog(Window owner) {
		super(owner, "External Detector Details", Dialog.ModalityType.DOCUMENT_MODAL);
		// The size is set before centering, so setLocationRelativeTo uses the final 356 by 345
		// dimensions; initDialog then builds the controls.
		setSize(new Dimension(356, 345));
		setLocationRelativeTo(owner);
		initDialog();
	}
	
	public void setLockOn(LockOnType lockOn) {
		this.lockOn = lockOn;
	}
	
	public LockOnType getLockOn() {
		return lockOn;
	}
	
	public void setDelay(Integer delay) {
		this.delay = delay;
	}
	
	public Integer getDelay() {
		return delay;
	}
	
	public void setDisabled(boolean disabled) {
		this.m_disabled = disabled;
	}
	
	public boolean getDisabled() {
		return this.m_disabled;
	}

	public void setAllowRename(Boolean allow_rename) {
		// Toggles editable and enabled together, so a locked name is both read-only and greyed
		// out. The constructor creates nameField, so this works any time after construction.
		if (!allow_rename) {
			this.nameField.setEditable(false);
			this.nameField.setEnabled(false);
		} else {
			this.nameField.setEditable(true);
			this.nameField.setEnabled(true);
		}
	}

}
