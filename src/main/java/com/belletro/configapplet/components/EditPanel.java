/*
 * Shows a row of Add, Edit and Remove buttons, each wired to the listener passed to the
 * constructor in that order. Add starts enabled. Edit and Remove start disabled and change only
 * through editButtonEnabled and removeButtonEnabled.
 */
package com.belletro.configapplet.components;

import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class EditPanel extends JPanel {

	private JButton addButton;

	private JButton editButton;

	private JButton removeButton;

	/**
	 * The helper methods also store each button in its field, which is how the enable methods
	 * reach it later.
	 */
	public EditPanel(ActionListener addListener, ActionListener editListener,
			ActionListener removeListener) {
		setBackground(SystemColor.control);
		add(addButton(addListener));
		add(editButton(editListener));
		add(removeButton(removeListener));
	}

	private JButton addButton(ActionListener addListener) {
		addButton = new JButton("Add");
		addButton.addActionListener(addListener);
		return addButton;
	}

	private JButton editButton(ActionListener editListener) {
		editButton = new JButton("Edit");
		editButton.setEnabled(false);
		editButton.addActionListener(editListener);
		return editButton;
	}

	private JButton removeButton(ActionListener removeListener) {
		removeButton = new JButton("Remove");
		removeButton.setEnabled(false);
		removeButton.addActionListener(removeListener);
		return removeButton;
	}

	public void removeButtonEnabled(boolean b) {
		removeButton.setEnabled(b);
	}

	public void editButtonEnabled(boolean b) {
		editButton.setEnabled(b);
	}

}
