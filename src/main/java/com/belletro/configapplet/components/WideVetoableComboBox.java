package com.belletro.configapplet.components;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JComboBox;

/**
 * A combo box whose selection changes are offered to vetoable listeners and then reported as a
 * property change, both named after the component's name. A veto puts the old selection back.
 * Its popup list is at least as wide as its widest item.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class WideVetoableComboBox extends JComboBox
{
    private static final long serialVersionUID = -2415398208419627044L;

    private boolean reverting = false;

    private boolean layingOut = false;

    public WideVetoableComboBox()
    {
        super();
    }

    public WideVetoableComboBox(Object[] items)
    {
        super(items);
    }

    @Override
    protected void selectedItemChanged()
    {
        Object oldValue = selectedItemReminder;
        Object newValue = dataModel.getSelectedItem();
        super.selectedItemChanged();
        if (reverting)
        {
            return;
        }
        try
        {
            fireVetoableChange(getName(), oldValue, newValue);
        }
        catch (PropertyVetoException e)
        {
            reverting = true;
            try
            {
                setSelectedItem(oldValue);
            }
            finally
            {
                reverting = false;
            }
            return;
        }
        firePropertyChange(getName(), oldValue, newValue);
    }

    @Override
    public void doLayout()
    {
        layingOut = true;
        try
        {
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    /**
     * The popup takes its width from this size, so outside of layout it is widened to the
     * preferred width, which fits the widest item.
     */
    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (!layingOut)
        {
            size.width = Math.max(size.width, getPreferredSize().width);
        }
        return size;
    }
}
