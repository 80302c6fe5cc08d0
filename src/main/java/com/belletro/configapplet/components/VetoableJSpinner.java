/*
 * Spinner whose setValue first fires a vetoable change under the component's name and drops the
 * change if it is vetoed; otherwise it stores the value and fires a matching property change.
 */
package com.belletro.configapplet.components;

import java.beans.PropertyVetoException;

import javax.swing.JSpinner;

public class VetoableJSpinner extends JSpinner
{
    private static final long serialVersionUID = 3807593796469384104L;

    @Override
    public void setValue(Object item)
    {
        try
        {
            fireVetoableChange(getName(), getValue(), item);
        }
        catch (PropertyVetoException e)
        {
            return;
        }

        Object oldValue = getValue();
        super.setValue(item);
        firePropertyChange(getName(), oldValue, item);
    }
}
