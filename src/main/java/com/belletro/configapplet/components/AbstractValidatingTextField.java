/*
 * Base for text fields whose content a subclass checks when focus tries to leave: an InputVerifier
 * calls validateField, and on failure the field turns pink, keeps focus and shows
 * validationMessage in a small undecorated dialog anchored under the field. The dialog is created
 * lazily on the field's window, follows that window's moves and resizes, and is hidden when the
 * field stops showing. Separately, every document edit fires a property change named after the
 * component's name carrying the full text, so listeners can track edits without waiting for
 * validation.
 */
package com.belletro.configapplet.components;

import com.belletro.configapplet.layout.WrapLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public abstract class AbstractValidatingTextField extends JTextField {
	private static final long serialVersionUID = -6279334807459764302L;
	private JDialog popup = null;
	private JLabel messageBox;

	/**
	 * Subclasses set this inside validateField; it is reset to "" before every check, and an empty
	 * message means no popup is shown even when the field is invalid.
	 */
	protected String validationMessage = ""; // should be updated by validateField. 
	/**
	 * Fires a property change named after the field whenever its text changes.
	 */
	private final class PropertyChangeDocumentEditListener implements DocumentListener {
		@Override
		public void changedUpdate(DocumentEvent e) {
			// The component name serves as the property name, so an unnamed field fires nothing;
			// the old value passed is null, so the event is never suppressed as an unchanged
			// value.
			if (AbstractValidatingTextField.this.getName() == null)
				return;
			try {
				// Sends the whole current text of the document, not just the inserted or removed
				// part.
				AbstractValidatingTextField.this.firePropertyChange(AbstractValidatingTextField.this.getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
			}
		}
		@Override
		public void insertUpdate(DocumentEvent e) {
			if (AbstractValidatingTextField.this.getName() == null)
				return;
			try {
				AbstractValidatingTextField.this.firePropertyChange(AbstractValidatingTextField.this.getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
			}
		}
		@Override
		public void removeUpdate(DocumentEvent e) {
			if (AbstractValidatingTextField.this.getName() == null)
				return;
			try {
				AbstractValidatingTextField.this.firePropertyChange(AbstractValidatingTextField.this.getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
			} catch (BadLocationException e1) {
			}
		}
	}
	
	public AbstractValidatingTextField() {
		initField();
		setVerifier();
		setPropertyWatcher();
	}
	public AbstractValidatingTextField(int columns) {
		super(columns);
		initField();
		setVerifier();
		setPropertyWatcher();
	}
	private void initField(){
		// Hides the popup when the field is removed or its container is hidden, since the dialog
		// is a separate window that would otherwise stay on screen.
		addHierarchyListener(new HierarchyListener() {

			@Override
			public void hierarchyChanged(HierarchyEvent e) {
				if (!isShowing())
					clearPopup();
			}

		});
	}
	private void setPropertyWatcher() {
		getDocument().addDocumentListener(new PropertyChangeDocumentEditListener());
	}

	private void setVerifier() {
		setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent input) {

				JTextField field = (JTextField) input;

				// Clearing the popup and message before validateField keeps a previous failure's
				// text from appearing for a new result.
				clearPopup();
				validationMessage = "";
				boolean valid = validateField(field);
				return valid;
			}

			@Override
			public boolean shouldYieldFocus(JComponent input) {

				// Returning false keeps focus in the field, so the user cannot leave it until
				// validateField passes.
				if (verify(input)) {
					setBackground(SystemColor.text);
					clearPopup();
					return true;
				}

				setBackground(Color.pink);
				showPopup(validationMessage);
				return false;
			}
		});
	}

	protected abstract boolean validateField(JTextField field); // this needs to return true or false

	protected void showPopup(String message) {

		clearPopup();

		// initPopup can leave popup null when the field has no window ancestor or is not showing,
		// in which case nothing is displayed.
		if (popup == null) {
			initPopup();
		}

		if (message == null || message.isEmpty() || popup == null || !isShowing()) {
			return;
		}

		// Centering the popup on the field and then shifting by half of each size puts its
		// top-left corner at the field's bottom-left, the popup's own size cancelling out; for a
		// field at (100,200) sized 120x20 and a popup 80x30, centering gives (120,195) and the
		// shift gives (100,220).
		popup.setLocationRelativeTo(AbstractValidatingTextField.this);

		Point popupLocation = popup.getLocation();
		Dimension componentSize = getSize();

		popup.setLocation((int) (popupLocation.x - componentSize.getWidth() / 2 + popup.getWidth() / 2), (int) (popupLocation.y + componentSize.getHeight() / 2 + popup.getHeight() / 2));

		messageBox.setText(message);
		popup.pack();
		popup.setVisible(true);
	}

	private void initPopup() {
		Window windowAncestor = SwingUtilities.getWindowAncestor(getParent());

		if (windowAncestor == null || !isShowing()) 
			return;
		
		// Owned by the field's window so the dialog belongs to that window rather than standing
		// alone.
		popup = new JDialog(windowAncestor);
		popup.getContentPane().setLayout(new WrapLayout());
		popup.setUndecorated(true);
		
		messageBox = new JLabel();
		messageBox.setIcon(new ImageIcon(JNumericField.class.getResource("/com/belletro/configapplet/resources/cross-octagon.png")));
		messageBox.setBackground(SystemColor.info);
		popup.setBackground(SystemColor.info);
		messageBox.setForeground(SystemColor.infoText);
		messageBox.setOpaque(true);
		messageBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		popup.getContentPane().add(messageBox);

		// Not focusable, so showing the popup does not take focus away from the field being
		// edited.
		popup.setFocusable(false);
		popup.setFocusableWindowState(false);

		// Registered once, because initPopup runs only while popup is null; each window move,
		// resize or show re-runs showPopup with the current message, which re-anchors the popup
		// or, with an empty message, only hides it.
		windowAncestor.addComponentListener(new ComponentListener() {
			@Override
			public void componentShown(ComponentEvent e) {
				showPopup(validationMessage);
			}
			@Override
			public void componentResized(ComponentEvent e) {
				showPopup(validationMessage);
			}
			@Override
			public void componentMoved(ComponentEvent e) {
				showPopup(validationMessage);
			}
			@Override
			public void componentHidden(ComponentEvent e) {
				clearPopup();
			}
		});
	}
	
	protected void clearPopup(){
		if (popup != null){
			// dispose keeps the reference, so later showPopup calls pack and show the same dialog
			// object instead of rebuilding it.
			popup.setVisible(false);
			popup.dispose();
		}
	}
	
}
