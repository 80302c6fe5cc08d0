/*
 * Form panel for a phase: a combo box choosing the phase number and a hidden combo box for a
 * special internal phase. Both boxes forward their vetoable changes and their named property
 * changes through this panel, so a listener here can approve, block and observe edits without
 * touching the boxes. setAllowedPhases swaps the phase-number model, while setPhaseNumber selects
 * within it and clamps numbers outside 1 to 8.
 */
package com.belletro.configapplet.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class PhaseProperties extends JComponent
{

    /**
     * Re-fires a box's vetoable change on this panel; a PropertyVetoException thrown by a panel
     * listener propagates out of vetoableChange back to the box that fired it.
     */
    private final class PassthroughVetoableChangeListener implements
            VetoableChangeListener
    {
        @Override
        public void vetoableChange(PropertyChangeEvent evt)
                throws PropertyVetoException
        {
            PhaseProperties.this.fireVetoableChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * Re-fires a box's property change on this panel with the same name and values.
     */
    private final class PassthroughPropertyChangeListener implements
            PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            PhaseProperties.this.firePropertyChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * These are also the boxes' component names, set with setName.
     */
    public static final String SPECIAL_INTERNAL_PHASE_PROP = "specialInternalPhase";
    public static final String PHASE_NUMBER_PROP = "phaseNumber";

    private WideVetoableComboBox phaseNumberComboBox;

    private static final List<String> DEFINED_PROPERTIES = Arrays.asList(
            PHASE_NUMBER_PROP, SPECIAL_INTERNAL_PHASE_PROP);

    /**
     * Typed as JComboBox, though it is built as a WideVetoableComboBox.
     */
    private JComboBox specialInternalComboBox;

    private Object userData = null;

    public PhaseProperties()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        gridBagLayout.columnWeights = new double[] { 0.0, 1.0,
                Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
                Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JLabel lblNumber = new JLabel("Number:");
        GridBagConstraints gbc_lblNumber = new GridBagConstraints();
        gbc_lblNumber.anchor = GridBagConstraints.EAST;
        gbc_lblNumber.insets = new Insets(0, 0, 5, 5);
        gbc_lblNumber.gridx = 0;
        gbc_lblNumber.gridy = 0;
        add(lblNumber, gbc_lblNumber);

        phaseNumberComboBox = new WideVetoableComboBox();
        phaseNumberComboBox.setName(PHASE_NUMBER_PROP);
        // The property listener is filtered to PHASE_NUMBER_PROP, so only changes under that name
        // reach the panel, while the vetoable listener below takes every name.
        phaseNumberComboBox.addPropertyChangeListener(PHASE_NUMBER_PROP,
                new PassthroughPropertyChangeListener());
        phaseNumberComboBox.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        // The default choices are phases 1 to 8; setAllowedPhases may replace them.
        phaseNumberComboBox.setModel(new DefaultComboBoxModel<Integer>(
                new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
        GridBagConstraints gbc_phaseNumberComboBox = new GridBagConstraints();
        gbc_phaseNumberComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_phaseNumberComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_phaseNumberComboBox.gridx = 1;
        gbc_phaseNumberComboBox.gridy = 0;
        add(phaseNumberComboBox, gbc_phaseNumberComboBox);

        JLabel lblSpecialInternalPhase = new JLabel("Special Internal Phase:");
        GridBagConstraints gbc_lblSpecialInternalPhaseLabel = new GridBagConstraints();
        gbc_lblSpecialInternalPhaseLabel.anchor = GridBagConstraints.EAST;
        gbc_lblSpecialInternalPhaseLabel.insets = new Insets(0, 0, 5, 5);
        gbc_lblSpecialInternalPhaseLabel.gridx = 0;
        gbc_lblSpecialInternalPhaseLabel.gridy = 1;
        add(lblSpecialInternalPhase, gbc_lblSpecialInternalPhaseLabel);

        specialInternalComboBox = new WideVetoableComboBox();
        specialInternalComboBox.setName(SPECIAL_INTERNAL_PHASE_PROP);
        // The choices are values 0 to 8, one more than the phase-number list because 0 is
        // included.
        specialInternalComboBox.setModel(new DefaultComboBoxModel<Integer>(
                new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }));
        specialInternalComboBox.addVetoableChangeListener(new PassthroughVetoableChangeListener());
        specialInternalComboBox.addPropertyChangeListener(
                SPECIAL_INTERNAL_PHASE_PROP,
                new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_specialInternalPhaseComboBox = new GridBagConstraints();
        gbc_specialInternalPhaseComboBox.insets = new Insets(0, 0, 5, 0);
        gbc_specialInternalPhaseComboBox.fill = GridBagConstraints.HORIZONTAL;
        gbc_specialInternalPhaseComboBox.gridx = 1;
        gbc_specialInternalPhaseComboBox.gridy = 1;
        add(specialInternalComboBox, gbc_specialInternalPhaseComboBox);

        // The special internal phase property is built but kept hidden.
        lblSpecialInternalPhase.setVisible(false);
        specialInternalComboBox.setVisible(false);
    }

    public void setAllowedPhases(Object[] phaseNumbers)
    {
        // A new DefaultComboBoxModel selects its first item when the array is non-empty, so the
        // previous selection is dropped; for example, allowing {3, 5} leaves 3 selected.
        phaseNumberComboBox.setModel(new DefaultComboBoxModel<Object>(
                phaseNumbers));
    }

    public void setAllowedPhases(Collection<Integer> phaseNumbers)
    {
        // The collection's iteration order becomes the order of the choices.
        setAllowedPhases(phaseNumbers.toArray());
    }

    public void setPhaseNumber(Integer number)
    {
        if (null == number)
        {
            // Selects whatever is first in the current model, not necessarily phase 1, or nothing
            // when the model is empty.
            phaseNumberComboBox.setSelectedIndex(phaseNumberComboBox.getItemCount() > 0 ? 0 : -1);
        }
        else
        {
            // The range 1 to 8 matches the default model, not one set by setAllowedPhases; for
            // example, 0 or 9 becomes 1.
            if (number < 1 || number > 8)
            {
                number = 1;
            }
            phaseNumberComboBox.setSelectedItem(number);
        }
    }

    public Integer getPhaseNumber()
    {
        // Returns null when nothing is selected; the cast fails if setAllowedPhases(Object[])
        // supplied items that are not Integers.
        return (Integer) phaseNumberComboBox.getSelectedItem();
    }

    public List<String> getPropertyList()
    {
        return Collections.unmodifiableList(DEFINED_PROPERTIES);
    }

    public void setSpecialInternalPhase(Integer nonStandardInternalPhaseNumber)
    {
        // Unlike setPhaseNumber, there is no range check or null handling here.
        specialInternalComboBox.setSelectedItem(nonStandardInternalPhaseNumber);
    }

    public Integer getSpecialInternalPhase()
    {
        return (Integer) specialInternalComboBox.getSelectedItem();
    }

    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    public Object getUserData()
    {
        return this.userData;
    }
}
