/*
 * Shows an undecorated, document-modal login window that collects a username and password and
 * records whether the user accepted or cancelled. The constructor builds every control through
 * initDialog and then hides the invalid-login message and the attempts counter. A caller sets up
 * the fields and shows the dialog, which blocks until a button hides it, then reads getConfirmed,
 * getUsername and getPassword. After a failed attempt it can call setAttemptsRemaining and
 * unhideInvalidLoginLabels before showing the dialog again. Enter and Escape are routed through
 * the OK and Cancel buttons, so keyboard and mouse share one path.
 */
package com.belletro.configapplet.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.eclipse.wb.swing.FocusTraversalOnArray;

public class Login extends JDialog {

	private static final long serialVersionUID = -7168804638597035727L;
	private JPanel contentPane;
	private JTextField m_textUsername;
	private JPasswordField m_passwordFieldPassword;
	private JLabel m_lblPassword;
	private JLabel m_lblUsername;
	private JButton m_btnCancel;
	private JButton m_btnOk;
	private JLabel m_lblPleaseEnterYour;
	private JLabel m_lblInvalid;
	private JLabel m_labelAttemptsRemaining;
	/**
	 * Starts false and changes only in the OK and Cancel handlers, so closing the window any other
	 * way leaves the last value in place.
	 */
	private boolean m_confirmed = false;

	/**
	 * Create the dialog.
	 */
	public Login(Window owner) {
		// The title passed here is replaced by setTitle("Login") in initDialog. DOCUMENT_MODAL
		// blocks input to the owner's document while the dialog is shown.
		super(owner, "External Detector Details", Dialog.ModalityType.DOCUMENT_MODAL);
		// Removes the native title bar, so the orange title panel built in initDialog is the only
		// heading. It must run before the dialog becomes displayable.
		setUndecorated(true);
		
		initDialog();
		// Runs after initDialog has set the 355 by 240 bounds, so the centering uses the final
		// size.
		setLocationRelativeTo(owner);
		
		// Failure feedback starts hidden; unhideInvalidLoginLabels shows both labels together.
		m_lblInvalid.setVisible(false);
		m_labelAttemptsRemaining.setVisible(false);
		
	}
	
	private JPanel panel;
	private JPanel m_panelTitle;
	private JLabel m_lblTitle;
	/**
	 * Uses a null layout, so each setBounds value is the final pixel position and size, and
	 * nothing reflows if text or fonts change.
	 */
	private void initDialog() {
		
		Border line = new LineBorder(Color.BLACK);
		Border margin = new EmptyBorder(5,15,5,15);
		// A black line outside a 5 by 15 pixel margin. Both buttons use it as a flat border with
		// their content area left unfilled.
		Border compound2 = new CompoundBorder(line, margin);
		
		setResizable(false);
		setTitle("Login");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 355, 240);
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		m_panelTitle = new JPanel();
		m_panelTitle.setBorder(new LineBorder(new Color(0, 0, 0)));
		m_panelTitle.setBackground(Color.ORANGE);
		m_panelTitle.setBounds(0, 0, 355, 43);
		contentPane.add(m_panelTitle);
		m_panelTitle.setLayout(null);
		
		m_lblTitle = new JLabel("Login");
		m_lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblTitle.setBounds(10, 11, 57, 21);
		m_panelTitle.add(m_lblTitle);
		
		panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));
		panel.setBackground(Color.WHITE);
		// Starts at y 42, one pixel above the bottom of the 43-pixel title panel, so the two line
		// borders overlap into a single row.
		panel.setBounds(0, 42, 355, 198);
		contentPane.add(panel);
		panel.setLayout(null);
		
		m_lblUsername = new JLabel("Username:");
		m_lblUsername.setBounds(21, 93, 84, 22);
		panel.add(m_lblUsername);
		m_lblUsername.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		m_lblPassword = new JLabel("Password:");
		m_lblPassword.setBounds(21, 126, 80, 22);
		panel.add(m_lblPassword);
		m_lblPassword.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		m_textUsername = new JTextField();
		m_textUsername.setBounds(128, 90, 156, 28);
		panel.add(m_textUsername);
		m_textUsername.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_textUsername.setColumns(10);
		
		m_passwordFieldPassword = new JPasswordField();
		m_passwordFieldPassword.setBounds(128, 123, 156, 28);
		panel.add(m_passwordFieldPassword);
		m_passwordFieldPassword.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		m_btnCancel = new JButton("Cancel");
		m_btnCancel.setBounds(266, 162, 83, 31);
		panel.add(m_btnCancel);
		m_btnCancel.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_btnCancel.setBorder(compound2);
		m_btnCancel.setContentAreaFilled(false);
		
		m_lblPleaseEnterYour = new JLabel("Please enter your username and password.");
		m_lblPleaseEnterYour.setBounds(7, 11, 338, 22);
		panel.add(m_lblPleaseEnterYour);
		m_lblPleaseEnterYour.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		// The second line ends in a colon, and the count label placed at x 268, y 62 sits beside
		// it to complete the sentence.
		m_lblInvalid = new JLabel("<html>Invalid Username or Passsword.<br>\r\nFailed login attempts remaining:</html>");
		m_lblInvalid.setBounds(11, 38, 253, 44);
		panel.add(m_lblInvalid);
		m_lblInvalid.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblInvalid.setForeground(Color.RED);
		
		m_btnOk = new JButton("OK");
		m_btnOk.setBounds(199, 162, 57, 31);
		panel.add(m_btnOk);
		m_btnOk.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_btnOk.setBorder(compound2);
		m_btnOk.setContentAreaFilled(false);
		m_btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Hiding the modal dialog releases the caller's blocking setVisible call, and the
				// flag tells the caller the user accepted.
				setVisible(false);
				m_confirmed = true;
			}
		});
		
		// Holds the placeholder count 5 until setAttemptsRemaining overwrites it.
		m_labelAttemptsRemaining = new JLabel("5");
		m_labelAttemptsRemaining.setBounds(268, 62, 10, 22);
		panel.add(m_labelAttemptsRemaining);
		m_labelAttemptsRemaining.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_labelAttemptsRemaining.setForeground(Color.RED);
		m_btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setVisible(false);
				// Cancel clears the flag, even if an earlier OK had set it.
				m_confirmed = false;
			}
		});
		
		/***************************** KEYBOARD HOOKS *****************************/
		contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape and Enter work while focus is in any
		// child control. The action names link each key to an action-map entry below.
		contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke("ENTER"), "OK");

		contentPane.getActionMap().put("Cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// doClick fires the button's listeners, so a key press sets m_confirmed exactly as
				// a mouse click would.
				m_btnCancel.doClick();
			}
		});

		contentPane.getActionMap().put("OK", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				m_btnOk.doClick();
			}
		});
		
		// The leading slash makes the path absolute on the classpath, so Configure serves only as
		// the class whose loader resolves it.
		setIconImage(new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png")).getImage());
		
		// Sets the Tab order to username, password, OK, then Cancel.
		this.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {m_textUsername, m_passwordFieldPassword, m_btnOk, m_btnCancel}));
	}
	
	// Field Retrieval and Formatting
	
	
	public String getUsername() {
		return m_textUsername.getText();
	}
	public void setUsername(String uname) {
		m_textUsername.setText(uname);
	}
	public char[] getPassword() {
		// JPasswordField hands back a char array rather than a String, so the caller can zero it
		// after use.
		return m_passwordFieldPassword.getPassword();
	}
	public void setAttemptsRemaining(int atRem) {
		// For example, setAttemptsRemaining(3) puts "3" beside the second line of the invalid
		// message, but it stays hidden until unhideInvalidLoginLabels runs.
		m_labelAttemptsRemaining.setText(String.valueOf(atRem));
	}
	public void unhideInvalidLoginLabels() {
		m_lblInvalid.setVisible(true);
		m_labelAttemptsRemaining.setVisible(true);
	}
	
	public void hideInvalidLoginLabels() {
		m_lblInvalid.setVisible(false);
		m_labelAttemptsRemaining.setVisible(false);
	}
	/**
	 * True only if the last button triggered, by mouse or key, was OK. Read it after the modal
	 * setVisible returns.
	 */
	public boolean getConfirmed() {
		return m_confirmed;
	}
	
	
	
}
