/*
 * Checks that a JVetoableCheckBox starts selected both when built with a true selection flag and
 * when built from an Action whose SELECTED_KEY is already true.
 */
package com.belletro.configapplet.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.junit.jupiter.api.Test;

class JVetoableCheckBoxTest
{
    @Test
    void startsWithTheRequestedSelection()
    {
        assertTrue(new JVetoableCheckBox("Enabled", true).isSelected());

        Action action = new AbstractAction("Enabled")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
            }
        };
        // Set before the box is built, so the selection has to be taken from the action when it is
        // constructed.
        action.putValue(Action.SELECTED_KEY, true);
        assertTrue(new JVetoableCheckBox(action).isSelected());
    }
}
