/*
 * Builds the form shown inside the add and edit device dialogs, with a name text field and a
 * disabled checkbox laid out as a two-row grid of labels and controls. The owning panel reads and
 * writes the two package-visible controls directly.
 */
package com.belletro.configapplet.components.radar;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class RadarDetectorsEditPanel extends JPanel {
    JTextField nameInput;
    JCheckBox disabledCheckbox;
    private JLabel nameLabel;
    private JLabel disabledLabel;

    RadarDetectorsEditPanel() {
        nameInput = new JTextField(20);
        disabledCheckbox = new JCheckBox();
        nameLabel = new JLabel("Name:");
        disabledLabel = new JLabel("Disabled:");
        setLayout(new GridBagLayout());
        // Gray text shows while the owner has disabled the field, so that the name cannot be
        // changed.
        nameInput.setDisabledTextColor(Color.GRAY);

        // One constraints object is reused and only gridx/gridy change, so every cell keeps the
        // WEST anchor.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(nameLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        nameInput.setBackground(Color.WHITE);
        add(nameInput, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(disabledLabel, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        add(disabledCheckbox, gbc);
    }
}
