/*
 * Form panel with two labelled, non-empty text fields for a view's name and its phases, laid out
 * in a two-column GridBagLayout. Each field re-fires its property changes through this panel, so
 * callers listen on the panel rather than on the fields. The accessors read and write the field
 * text directly, and userData carries any object the caller attaches.
 */
package com.belletro.configapplet.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class MultiViewProperties extends JComponent
{
    /**
     * Forwards each property change a field fires as a change of this panel, with the same name
     * and values; it is registered without a property name, so every bound property of the field
     * passes through.
     */
    private final class PassthroughPropertyChangeListener implements
            PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            MultiViewProperties.this.firePropertyChange(evt.getPropertyName(),
                    evt.getOldValue(), evt.getNewValue());
        }
    }

    /**
     * These are also set as the fields' component names, and getPropertyList reports both.
     */
    public static final String NAME_PROP = "View Name";
    public static final String PHASES_PROP = "Phases";

    /**
     * Fixed-size list; getPropertyList wraps it again as unmodifiable, so callers can't alter it.
     */
    private static final List<String> DEFINED_PROPERTIES = Arrays.asList(
            NAME_PROP, PHASES_PROP);

    private JNonEmptyTextField nameField;
    private JNonEmptyTextField phasesField;

    /**
     * Opaque object owned by the caller; the panel itself never reads it.
     */
    private Object userData = null;

    public MultiViewProperties()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        // Only column 1 gets weight, so the text fields absorb all extra width while the labels
        // keep their preferred size.
        gridBagLayout.columnWeights = new double[] { 0.0, 1.0,
                Double.MIN_VALUE };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
                Double.MIN_VALUE };
        setLayout(gridBagLayout);

        JLabel lblName = new JLabel("View Name:");
        GridBagConstraints gbc_lblName = new GridBagConstraints();
        gbc_lblName.anchor = GridBagConstraints.EAST;
        gbc_lblName.insets = new Insets(0, 0, 5, 5);
        gbc_lblName.gridx = 0;
        gbc_lblName.gridy = 0;
        add(lblName, gbc_lblName);

        nameField = new JNonEmptyTextField();
        nameField.setName(MultiViewProperties.NAME_PROP);
        nameField.addPropertyChangeListener(new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_nameField = new GridBagConstraints();
        gbc_nameField.insets = new Insets(0, 0, 5, 0);
        gbc_nameField.fill = GridBagConstraints.HORIZONTAL;
        gbc_nameField.gridx = 1;
        gbc_nameField.gridy = 0;
        add(nameField, gbc_nameField);
        // Ten columns set the field's preferred width; the horizontal fill can still stretch it.
        nameField.setColumns(10);

        JLabel lblPhases = new JLabel("Phases:");
        GridBagConstraints gbc_lblPhases = new GridBagConstraints();
        gbc_lblPhases.anchor = GridBagConstraints.EAST;
        gbc_lblPhases.insets = new Insets(0, 0, 5, 5);
        gbc_lblPhases.gridx = 0;
        gbc_lblPhases.gridy = 1;
        add(lblPhases, gbc_lblPhases);

        phasesField = new JNonEmptyTextField();
        phasesField.setName(MultiViewProperties.PHASES_PROP);
        phasesField.addPropertyChangeListener(new PassthroughPropertyChangeListener());
        GridBagConstraints gbc_phasesField = new GridBagConstraints();
        gbc_phasesField.insets = new Insets(0, 0, 5, 0);
        gbc_phasesField.fill = GridBagConstraints.HORIZONTAL;
        gbc_phasesField.gridx = 1;
        gbc_phasesField.gridy = 1;
        add(phasesField, gbc_phasesField);
        phasesField.setColumns(10);
    }

    public void setDefaultEditFocus()
    {
        // requestFocusInWindow only succeeds once the panel is displayable inside a focused
        // window.
        nameField.requestFocusInWindow();
    }

    public String getViewName()
    {
        // Returns the raw text, including an empty string; this panel does no trimming or checking
        // of its own.
        return nameField.getText();
    }

    public void setViewName(String name)
    {
        nameField.setText(name);
    }

    public void setViewPhases(String phases)
    {
        phasesField.setText(phases);
    }

    public String getViewPhases()
    {
        return phasesField.getText();
    }

    public List<String> getPropertyList()
    {
        return Collections.unmodifiableList(DEFINED_PROPERTIES);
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
