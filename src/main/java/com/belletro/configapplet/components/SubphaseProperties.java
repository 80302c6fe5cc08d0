/*
 * Form panel editing an incoming subphase: a lane-number spinner, a capacity spinner, a
 * status-phase numeric field and an enabled check box in four GridBagLayout rows. The spinners and
 * the check box fire vetoable and property changes under their component names, which are set to
 * the *_PROP constants, and the panel re-fires them so listeners here can block or observe edits.
 * The lane spinner's upper bound starts at 1 and follows setMaximumLaneNumber. Getters and setters
 * convert between the widgets and plain values, and a null or non-numeric status phase maps to 0.
 */
package com.belletro.configapplet.components;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class SubphaseProperties extends JComponent
{

    /**
     * Re-fires a child's vetoable change on this panel; a veto thrown by a panel listener travels
     * back to the child, which then abandons the change.
     */
    private final class PassthroughVetoableChangeListener implements
            VetoableChangeListener
    {
        @Override
        public void vetoableChange(PropertyChangeEvent evt)
                throws PropertyVetoException
        {
            SubphaseProperties.this.fireVetoableChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Re-fires a child's property change on this panel with the same name and values.
     */
    private final class PassthroughPropertyChangeListener implements
            PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            SubphaseProperties.this.firePropertyChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * These names are given to the child widgets by setName, and the vetoable widgets name their
     * events by getName, so listeners can tell edits apart by property name.
     */
    public static final String ENABLED_PROP = "lane_enabled";
    public static final String LANE_NUMBER_PROP = "laneNumber";
    public static final String STATUS_PHASE_NUMBER_PROP = "statusPhaseNumber";
    public static final String CAPACITY_PROP = "capacity";

    private JSpinner laneNumberSpinner;

    private JCheckBox enabledCheckBox;

    private Object userData = null;

    /**
     * Mirrors the lane spinner's maximum; setMaximumLaneNumber updates both.
     */
    private int maximumLaneNumber = 1;

    /**
     * Names of the properties this panel forwards; getPropertyList exposes them read-only.
     */
    private static final List<String> DEFINED_PROPERTIES = Arrays.asList(
            LANE_NUMBER_PROP, CAPACITY_PROP, STATUS_PHASE_NUMBER_PROP, ENABLED_PROP);
    private JLabel lblCapacity;
    private VetoableJSpinner capacitySpinner;
    private JNumericField statusPhaseField;

    /**
     * Create the JComponent for incoming subphases properties.
     */
    public SubphaseProperties()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 1.0,
                Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                0.0, Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JLabel lblLaneNumber = new JLabel("Lane number:");
        lblLaneNumber.setAlignmentX(Component.RIGHT_ALIGNMENT);
        GridBagConstraints gbc_lblLaneNumber = new GridBagConstraints();
        gbc_lblLaneNumber.anchor = GridBagConstraints.EAST;
        gbc_lblLaneNumber.insets = new Insets(0, 0, 5, 5);
        gbc_lblLaneNumber.gridx = 0;
        gbc_lblLaneNumber.gridy = 0;
        add(lblLaneNumber, gbc_lblLaneNumber);

        laneNumberSpinner = new VetoableJSpinner();
        laneNumberSpinner.setName(LANE_NUMBER_PROP);
        laneNumberSpinner.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        // The filter matches because setName ran first and VetoableJSpinner fires under getName().
        laneNumberSpinner.addPropertyChangeListener(SubphaseProperties.LANE_NUMBER_PROP,
                new PassthroughPropertyChangeListener());
        // The maximum is read from maximumLaneNumber, which is 1 at this point, so the range is 1
        // to 1 until setMaximumLaneNumber widens it; for example, after setMaximumLaneNumber(4)
        // the spinner steps from 1 to 4.
        laneNumberSpinner.setModel(new SpinnerNumberModel(1, 1,
                getMaximumLaneNumber(), 1));
        GridBagConstraints gbc_laneNumberSpinner = new GridBagConstraints();
        gbc_laneNumberSpinner.insets = new Insets(0, 0, 5, 0);
        gbc_laneNumberSpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_laneNumberSpinner.gridx = 1;
        gbc_laneNumberSpinner.gridy = 0;
        // Once the spinner is added, its editor's text field is made read-only, so lanes change
        // through the spinner arrows or setLaneNumber rather than by typing.
        add(laneNumberSpinner, gbc_laneNumberSpinner);
        ((JSpinner.DefaultEditor) laneNumberSpinner.getEditor()).getTextField()
                .setEditable(false);

        capacitySpinner = new VetoableJSpinner();
        capacitySpinner.setName(CAPACITY_PROP);
        capacitySpinner.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        capacitySpinner.addPropertyChangeListener(SubphaseProperties.CAPACITY_PROP,
                new PassthroughPropertyChangeListener());

        lblCapacity = new JLabel("Capacity:");
        GridBagConstraints gbc_lblCapacity = new GridBagConstraints();
        gbc_lblCapacity.anchor = GridBagConstraints.EAST;
        gbc_lblCapacity.insets = new Insets(0, 0, 5, 5);
        gbc_lblCapacity.gridx = 0;
        gbc_lblCapacity.gridy = 1;
        add(lblCapacity, gbc_lblCapacity);
        // Capacity starts at 0, with a minimum of 0, no maximum (null bound) and a step of 1.
        capacitySpinner.setModel(new SpinnerNumberModel(new Integer(0),
                new Integer(0), null, new Integer(1)));

        GridBagConstraints gbc_capacitySpinner = new GridBagConstraints();
        gbc_capacitySpinner.fill = GridBagConstraints.HORIZONTAL;
        gbc_capacitySpinner.insets = new Insets(0, 0, 5, 0);
        gbc_capacitySpinner.gridx = 1;
        gbc_capacitySpinner.gridy = 1;
        add(capacitySpinner, gbc_capacitySpinner);

        statusPhaseField = new JNumericField();
        statusPhaseField.setHorizontalAlignment(SwingConstants.RIGHT);
        statusPhaseField.setText("0");
        statusPhaseField.setAlignmentX(1.0f);
        statusPhaseField.setName(STATUS_PHASE_NUMBER_PROP);
        // Registered without a property name, so every property change of the field is forwarded;
        // the field gets no vetoable listener.
        statusPhaseField.addPropertyChangeListener(new PassthroughPropertyChangeListener());

        JLabel lblLightStatusPhase = new JLabel("Light Status Phase:");
        GridBagConstraints gbc_lblLightStatusPhase = new GridBagConstraints();
        gbc_lblLightStatusPhase.anchor = GridBagConstraints.EAST;
        // This label alone has a left inset of 10 pixels.
        gbc_lblLightStatusPhase.insets = new Insets(0, 10, 5, 5);
        gbc_lblLightStatusPhase.gridx = 0;
        gbc_lblLightStatusPhase.gridy = 2;
        add(lblLightStatusPhase, gbc_lblLightStatusPhase);

        GridBagConstraints gbc_statusPhaseField = new GridBagConstraints();
        gbc_statusPhaseField.insets = new Insets(0, 0, 5, 0);
        gbc_statusPhaseField.fill = GridBagConstraints.HORIZONTAL;
        gbc_statusPhaseField.gridx = 1;
        gbc_statusPhaseField.gridy = 2;
        add(statusPhaseField, gbc_statusPhaseField);

        JLabel lblEnabled = new JLabel("Enabled:");
        GridBagConstraints gbc_lblEnabled = new GridBagConstraints();
        gbc_lblEnabled.anchor = GridBagConstraints.EAST;
        gbc_lblEnabled.insets = new Insets(0, 0, 5, 5);
        gbc_lblEnabled.gridx = 0;
        gbc_lblEnabled.gridy = 3;
        add(lblEnabled, gbc_lblEnabled);

        // Vetoable box with no text; the "Enabled:" label beside it serves as its caption.
        enabledCheckBox = new JVetoableCheckBox("");
        enabledCheckBox.setName(ENABLED_PROP);
        enabledCheckBox.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        // The filter matches because JVetoableCheckBox fires under getName(), which is set to
        // ENABLED_PROP just above.
        enabledCheckBox.addPropertyChangeListener(ENABLED_PROP,
                new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_enabledCheckBox = new GridBagConstraints();
        gbc_enabledCheckBox.insets = new Insets(0, 0, 5, 0);
        gbc_enabledCheckBox.anchor = GridBagConstraints.WEST;
        gbc_enabledCheckBox.gridx = 1;
        gbc_enabledCheckBox.gridy = 3;
        add(enabledCheckBox, gbc_enabledCheckBox);
    }

    /**
     * Set incoming lane number spinner.
     * 
     * @param lane
     *            the lane number.
     */
    public void setLaneNumber(int lane)
    {
        // Goes through VetoableJSpinner.setValue, so a panel listener can veto it and leave the
        // old lane in place.
        laneNumberSpinner.setValue(lane);
    }

    /**
     * Get incoming lane number spinner.
     * 
     * @return the lane number.
     */
    public int getLaneNumber()
    {
        // The cast unboxes the spinner's Integer value; the lane model is built from ints, so it
        // holds Integers.
        return (int) laneNumberSpinner.getValue();
    }

    /**
     * Set incoming subphases capacity spinner.
     *
     * @param capacity
     *            the capacity.
     */
    public void setCapacity(int capacity)
    {
        // Also vetoable; for example, a veto of setCapacity(5) leaves getCapacity at its old
        // value.
        capacitySpinner.setValue(capacity);
    }

    /**
     * Get incoming subphases capacity spinner.
     * 
     * @return the capacity.
     */
    public int getCapacity()
    {
        return (int) capacitySpinner.getValue();
    }

    /**
     * Set whether incoming subphase is enabled.
     * 
     * @param enabled
     *            whether the subphase is enabled.
     */
    public void setSubphaseEnabled(boolean enabled)
    {
        // The check box model fires a vetoable change and then a property change on every call,
        // even when the state already equals enabled.
        enabledCheckBox.setSelected(enabled);
    }

    /**
     * Get whether incoming subphase is enabled.
     * 
     * @return whether the subphase is enabled.
     */
    public boolean isSubphaseEnabled()
    {
        return enabledCheckBox.isSelected();
    }

    public List<String> getPropertyList()
    {
        return Collections.unmodifiableList(DEFINED_PROPERTIES);
    }

    /**
     * Set UserData for subPhaseProperties
     * 
     * @param userData
     *            the user data.
     */
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    /**
     * Get UserData for subPhaseProperties
     * 
     * @return the user data.
     */
    public Object getUserData()
    {
        return this.userData;
    }

    /**
     * Sets the maximum permitted value of lane numbers.
     * 
     * @param maximumLaneNumber
     *            the maximum permitted value of lane numbers.
     */
    public void setMaximumLaneNumber(int maximumLaneNumber)
    {
        // Both the field and the spinner model change; the spinner's current value is left as it
        // is, even if it lies above the new maximum.
        this.maximumLaneNumber = maximumLaneNumber;

        ((SpinnerNumberModel) laneNumberSpinner.getModel()).setMaximum(maximumLaneNumber);
    }

    /**
     * Gets the maximum permitted value of lane numbers.
     * 
     * @return the maximum permitted value of lane numbers.
     */
    public int getMaximumLaneNumber()
    {
        return maximumLaneNumber;
    }

    /**
     * Set incoming status.
     * 
     * @param number
     *            the status phase number, or null for 0.
     */
    public void setStatusPhase(Integer number)
    {
        if (number == null)
        {
            // Null is shown as 0, the same text the field gets at construction.
            statusPhaseField.setText(String.valueOf(0));
        }
        else
        {
            statusPhaseField.setText(number.toString());
        }
    }

    /**
     * Get incoming status.
     * 
     * @return the status phase number.
     */
    public Integer getStatusPhase()
    {
        try
        {
            // Whatever JNumericField.getValue returns is passed through; only a
            // NumberFormatException is turned into 0.
            return statusPhaseField.getValue();
        }
        catch (java.lang.NumberFormatException e)
        {
            // Fall back to 0 if the field has no numeric value.
            return 0;
        }
    }
}
