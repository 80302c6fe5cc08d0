/*
 * Check box whose selection changes can be vetoed: its model asks vetoable-change listeners before
 * applying a new state, and reports the outcome through property-change events named after the
 * component's name. Every constructor runs the JCheckBox constructor and then swaps in that model
 * through init.
 */
package com.belletro.configapplet.components;

import java.beans.PropertyVetoException;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

public class JVetoableCheckBox extends JCheckBox
{

    private static final long serialVersionUID = -3586894231618831818L;

    class VetoableButtonModel extends JToggleButton.ToggleButtonModel implements ButtonModel
    {

        private static final long serialVersionUID = 8230852805511311370L;

        @Override
        public void setSelected(boolean selected)
        {
            try
            {
                // The old value is always taken as the opposite of the requested state, so the
                // events report a toggle even when the state already matches the request.
                JVetoableCheckBox.this.fireVetoableChange(JVetoableCheckBox.this.getName(), !selected, selected);
            }
            catch (PropertyVetoException e)
            {
                // On a veto the model stays unchanged, and listeners get a change from the
                // requested state back to its opposite; for example, a vetoed tick reports true to
                // false.
                JVetoableCheckBox.this.firePropertyChange(JVetoableCheckBox.this.getName(), selected, !selected);
                return;
            }

            // The new state is applied before notifying, so property listeners that read
            // isSelected see the new state.
            super.setSelected(selected);
            JVetoableCheckBox.this.firePropertyChange(JVetoableCheckBox.this.getName(), !selected, selected);
        }
    }

    public JVetoableCheckBox()
    {
        super();
        init();
    }

    public JVetoableCheckBox(Action a)
    {
        super(a);
        init();
    }

    public JVetoableCheckBox(Icon icon, boolean selected)
    {
        super(icon, selected);
        init();
    }

    public JVetoableCheckBox(Icon icon)
    {
        super(icon);
        init();
    }

    public JVetoableCheckBox(String text, boolean selected)
    {
        super(text, selected);
        init();
    }

    public JVetoableCheckBox(String text, Icon icon, boolean selected)
    {
        super(text, icon, selected);
        init();
    }

    public JVetoableCheckBox(String text, Icon icon)
    {
        super(text, icon);
        init();
    }

    public JVetoableCheckBox(String text)
    {
        super(text);
        init();
    }

    private void init()
    {
        // Each constructor installs a fresh model after the JCheckBox constructor has run, and
        // keeps the selected state that constructor set.
        boolean selected = isSelected();
        setModel(new VetoableButtonModel());
        setSelected(selected);
    }
}
