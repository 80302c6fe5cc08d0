/*
 * Password field that will not give up focus while it is empty. Its input verifier calls
 * validateField; on failure it turns the background pink and shows an undecorated, non-focusable
 * dialog with the message. The dialog is built the first time a check fails. It then follows the
 * owning window: it is shown again when that window moves, resizes or is shown, and it is hidden
 * when the window or the field stops showing. A document listener also reports every text edit as
 * a property change named after the component.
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
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * A text field that only validates if the field contains a value.
 *
 */
public class JNonEmptyPasswordField extends JPasswordField {
	
	private static final long serialVersionUID = -6279334807459764302L;
	
	private JDialog popup = null;
	
	private JLabel messageBox;
	
	protected String validationMessage = "";
	
    /**
     * Each edit fires with a null old value, which stops Component.firePropertyChange from
     * dropping the event; the new value is the whole text, and a field with no name fires nothing.
     */
    private final class PropertyChangeDocumentEditListener implements DocumentListener {
        PropertyChangeDocumentEditListener() {
        }
        
        @Override
        public void changedUpdate(DocumentEvent e) {
            if(getName() == null) {
                return;
            }
            
            try {
                firePropertyChange(getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ble) {
            }
        }
        
        @Override
        public void insertUpdate(DocumentEvent e) {
            if(getName() == null) {
                return;
            }
            
            try {
                firePropertyChange(getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ble) {
            }
        }
        
        @Override
        public void removeUpdate(DocumentEvent e) {
            if(getName() == null) {
                return;
            }
            
            try {
                firePropertyChange(getName(), null, e.getDocument().getText(0, e.getDocument().getLength()));
            } catch (BadLocationException ble) {
            }
        }
    }	


    public JNonEmptyPasswordField() {
        super();
        initField();
        setVerifier();
        setPropertyWatcher();
    }
    
    public JNonEmptyPasswordField(int columns) {
        super(columns);
        initField();
        setVerifier();
        setPropertyWatcher();
    }
    
    private void initField() {
        // Ensure that any popup is cleared when this component is hidden.
        addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                if (!JNonEmptyPasswordField.this.isShowing()) {
                    clearPopup();
                }
            }
        });
    }
    
    private void setPropertyWatcher() {
        this.getDocument().addDocumentListener(new PropertyChangeDocumentEditListener());
    }

    /**
     * Configures this field to only allow focus loss if this field has a value
     * assigned.
     */
    private void setVerifier() {
        // verify clears the message before checking, so no old message outlasts a passing check;
        // validateField sets it again on failure.
        setInputVerifier(new InputVerifier() {         
            @Override
            public boolean verify(JComponent input) {            	
                JTextField field = (JTextField) input;
                clearPopup();
                validationMessage = "";
                boolean valid = validateField(field);
                return valid;
            }

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                // Returning false keeps focus in the field until the text is no longer empty.
                if (verify(input)) {
                	setBackground(SystemColor.text);
                	clearPopup();
                    return true;
                } else {
                    setBackground(Color.pink);
                    showPopup(validationMessage);
                    return false;
                }
            }
        });
    }
    /**
     * Empty text fails and sets the message shown in the popup; any other text passes.
     */
    protected boolean validateField(JTextField field) {
        boolean valid = false;

        if(field.getText() != null && !field.getText().isEmpty()) {
            valid = true;
        } else {
            validationMessage = "Field cannot be empty.";
        }
        
        return valid;
    }

	/**
	 * The popup is first centred on the field, then shifted by half the field size and half the
	 * popup's current size. For a 200 by 20 field and a 100 by 30 popup, x moves by -100+50 and y
	 * by 10+15, so the popup's top-left corner lands at the field's bottom-left. An empty message
	 * or a hidden field shows nothing.
	 */
	protected void showPopup(String message) {
		clearPopup();
		if (popup == null)
			initPopup();
		if (message != null && !message.isEmpty() && popup != null
				&& this.isShowing()) {
			popup.setLocationRelativeTo(this);
			Point p = popup.getLocation();
			Dimension s = this.getSize();
			popup.setLocation((int) (p.x - s.getWidth() / 2 + (popup.getWidth() / 2)), (int) (p.y
					+ s.getHeight() / 2 + (popup.getHeight() / 2)));
			messageBox.setText(message);
			popup.pack();
			popup.setVisible(true);
		}
	}

	/**
	 * Builds nothing while the field has no window ancestor or is not showing; showPopup then
	 * shows nothing and tries to build again on the next failure.
	 */
	private void initPopup() {
		// We need focus to remain here and only here, so use the Window
		// ancestor.
		Window owner = SwingUtilities.getWindowAncestor(this.getParent());
		// If this object is not part of a window, no popup will be displayed.
		if (owner != null && isShowing()) {
			popup = new JDialog(owner);
			
			popup.getContentPane().setLayout(new WrapLayout());
			
			popup.setUndecorated(true);
			
			messageBox = new JLabel();
			messageBox.setIcon(new ImageIcon(
					JNumericField.class
							.getResource("/com/belletro/configapplet/resources/cross-octagon.png")));
			messageBox.setBackground(SystemColor.info);
			popup.setBackground(SystemColor.info);
			messageBox.setForeground(SystemColor.infoText);
			messageBox.setOpaque(true);
			messageBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			popup.getContentPane().add(messageBox);
			// Not focusable, so showing the popup does not take focus away from the field the
			// verifier is holding.
			popup.setFocusable(false);
			popup.setFocusableWindowState(false);
			// While the parental enclosing window is visible, keep the popup
			// message
			// on-screen.
			owner.addComponentListener(new ComponentListener() {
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
	}

	/**
	 * Hides and disposes the dialog but keeps the reference, so showPopup reuses the same dialog
	 * and owner listener instead of building new ones.
	 */
	protected void clearPopup() {
		if (popup != null) {
			popup.setVisible(false);
			popup.dispose();
		}
	}

}
