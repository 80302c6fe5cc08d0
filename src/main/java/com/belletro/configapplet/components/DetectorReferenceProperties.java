/*
 * Builds a form panel for one detector reference: a name picked from a list the caller supplies, a
 * status picked from every DetectorStatusType value, an optional ATSPM id and an edit button. Each
 * editable child is named after one of the public property constants. Passthrough listeners
 * re-fire the child's vetoable and property change events from this panel, so outside code listens
 * on the panel by those names. Callers fill the name choices with setAllowedValues before
 * selecting a reference, and attach edit handling through addEditActionListener.
 */
package com.belletro.configapplet.components;

import com.belletro.configapplet.DetectorStatusType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class DetectorReferenceProperties extends JComponent{
	
    /**
     * Re-fires each vetoable change of a child from the panel; a PropertyVetoException thrown by
     * the panel's own listeners propagates back out of the child's call, so a veto on the panel
     * also vetoes the child change.
     */
    private final class PassthroughVetoableChangeListener implements VetoableChangeListener {
        @Override
        public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            DetectorReferenceProperties.this.fireVetoableChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }
    
    /**
     * Re-fires a child's property change under the same name and values, so panel listeners see
     * child edits.
     */
    private final class PassthroughPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            DetectorReferenceProperties.this.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }
    
    public static final String NAME_PROP = "name";
    public static final String SUBDEVICE_PROP = "subdevice";
    public static final String DETECTOR_LOCATION_PROP = "detectorLocation";
    public static final String STATUS_PROP = "status";
    public static final String DETECTOR_ID_PROP = "detectorId";
    
    /**
     * Fixed-size list of the five property names the panel fires; getPropertyList exposes it
     * read-only.
     */
    private final List<String> definedProperties = Arrays.asList(NAME_PROP, SUBDEVICE_PROP, DETECTOR_LOCATION_PROP, STATUS_PROP, DETECTOR_ID_PROP);
    private WideVetoableComboBox deviceNameComboBox;
    /**
     * Copy of the last list given to setAllowedValues; the name combo box items are built from it.
     */
    private List<String> valuesList;
    /**
     * Opaque value held for the caller; the panel itself never reads it.
     */
    private Object userData;
    private JButton btnEditButton;
    private JLabel lblStatus;
    private WideVetoableComboBox statusComboBox;
    private JTextField detectorIdInput;
    private JLabel lblId;

        
    /**
     * Grid: column 0 holds right-aligned labels and column 1 holds inputs that fill and take all
     * extra width (weight 1.0); rows are name 0, status 1, ATSPM id 2, and the edit button in row
     * 3.
     */
    public DetectorReferenceProperties() {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0, 0, 0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0, 0};
        gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
        setLayout(gridBagLayout);
        JLabel lblName = new JLabel("Name:");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.insets = new Insets(0, 10, 5, 5);
        gbc_lblName.anchor = GridBagConstraints.EAST;
        gbc_lblName.gridx = 0;
        gbc_lblName.gridy = 0;
        add(lblName, gbc_lblName);
        deviceNameComboBox = new WideVetoableComboBox();
        deviceNameComboBox.setName(NAME_PROP);
        deviceNameComboBox.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        // The listener filter uses the same constant as the component name, so only that property
        // is forwarded as a property change, while every vetoable change of the child is
        // forwarded.
        deviceNameComboBox.addPropertyChangeListener(NAME_PROP, new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_deviceNameComboBox = new GridBagConstraints();
        gbc_deviceNameComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_deviceNameComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_deviceNameComboBox.gridx = 1;
        gbc_deviceNameComboBox.gridy = 0;
        add(deviceNameComboBox, gbc_deviceNameComboBox);
        
        btnEditButton = new JButton("Edit Detector Details...");
        btnEditButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
        
        lblStatus = new JLabel("Status:");
        GridBagConstraints gbc_lblStatus = new GridBagConstraints();
        gbc_lblStatus.anchor = GridBagConstraints.EAST;
        gbc_lblStatus.insets = new Insets(0, 10 , 5, 5);
        gbc_lblStatus.gridx = 0;
        gbc_lblStatus.gridy = 1;
        add(lblStatus, gbc_lblStatus);
        // Items are DetectorStatusType values, so getStatus can cast the selection back to that
        // type.
        statusComboBox = new WideVetoableComboBox(DetectorStatusType.values());
        statusComboBox.setName(STATUS_PROP);
        statusComboBox.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        statusComboBox.addPropertyChangeListener(STATUS_PROP, new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_statusComboBox = new GridBagConstraints();
        gbc_statusComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_statusComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_statusComboBox.gridx = 1;
        gbc_statusComboBox.gridy = 1;
        add(statusComboBox, gbc_statusComboBox);
        GridBagConstraints gbc_btnEditButton = new GridBagConstraints();
        gbc_btnEditButton.gridwidth = 2;
        gbc_btnEditButton.gridx = 0;
        // The button is created above but placed last, in row 3 below the id row, spanning both
        // columns.
        gbc_btnEditButton.gridy = 3;
        add(btnEditButton, gbc_btnEditButton);
        
        lblId = new JLabel("ATSPM Id:");
        GridBagConstraints gbc_lblId = new GridBagConstraints();
        gbc_lblId.insets = new Insets(0, 0, 10, 0);
        gbc_lblId.anchor = GridBagConstraints.EAST;
        gbc_lblId.gridx = 0;
        gbc_lblId.gridy = 2;
        add(lblId, gbc_lblId);
        
        // JNumericFieldAtspm accepts empty text or whole numbers from 0 to 255, matching the
        // tooltip; its text is read and written as a String.
        detectorIdInput = new JNumericFieldAtspm();
        detectorIdInput.setName(DETECTOR_ID_PROP);
        detectorIdInput.setToolTipText("Valid values Empty or 0 to 255");
        detectorIdInput.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        detectorIdInput.addPropertyChangeListener(DETECTOR_ID_PROP, new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_detectorIdInput = new GridBagConstraints();
        gbc_detectorIdInput.insets = new Insets(0, 0, 5, 0);
        gbc_detectorIdInput.fill = GridBagConstraints.HORIZONTAL;
        gbc_detectorIdInput.gridx = 1;
        gbc_detectorIdInput.gridy = 2;
        add(detectorIdInput, gbc_detectorIdInput);
    }
    

    /**
     * Replaces all name choices with a copy of the list and selects the first, so ["D1","D2"]
     * leaves "D1" selected; an empty list leaves nothing selected and disables the combo box.
     */
    public void setAllowedValues(List<String> allowedValues) {
        valuesList = new ArrayList<String>(allowedValues);
        deviceNameComboBox.removeAllItems();

        for (String name : valuesList) {
            deviceNameComboBox.addItem(name);
        }

        if (deviceNameComboBox.getItemCount() > 0) {
            deviceNameComboBox.setSelectedIndex(0);
        }
        else {
            deviceNameComboBox.setEnabled(false);
        }
    }
    
    /**
     * Call after setAllowedValues so that the name can be found among the items.
     */
    public void setDetectorReference(String name) {
        deviceNameComboBox.setSelectedItem(name);
    }
    
    public String getDetectorReference() {
        return (String)deviceNameComboBox.getSelectedItem();
    }
    
 
    public List<String> getPropertyList() {
        return Collections.unmodifiableList(definedProperties);
    }

    public DetectorStatusType getStatus() {
		return (DetectorStatusType) statusComboBox.getSelectedItem();
	}

	public void setStatus(DetectorStatusType status) {
		statusComboBox.setSelectedItem(status);
	}
	
	public String getAtspmDetId() {
		return detectorIdInput.getText();
	}

	public void setAtspmDetId(String AtspmId) {
		detectorIdInput.setText(AtspmId);
	}
	
	/**
	 * Adds the handler alongside the one added in the constructor; a click notifies all of them.
	 */
	public void addEditActionListener(ActionListener l) {
		btnEditButton.addActionListener(l);
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public Object getUserData() {
		return userData;
	}
}
