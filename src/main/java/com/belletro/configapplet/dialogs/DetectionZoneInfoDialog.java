/*
 * Asks the user to pick a phase number for a detection zone in an application-modal, undecorated
 * dialog. The constructor fills the combo box with the allowed phases and preselects the phase
 * already held in the supplied NewDetectionZoneInfo. OK writes the chosen phase back into that
 * same object and hides the dialog, while Cancel, Escape and closing the window only set
 * cancelled. Callers show the dialog and then check isCancelled before trusting the updated zone
 * info. Button events are ignored until the constructor's CopyData call has finished.
 */
package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.NewDetectionZoneInfo;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * This class provides a simple user dialog for choosing information about a
 * detection zone.
 * 
 */
public class DetectionZoneInfoDialog extends JDialog implements ActionListener, ItemListener {
	private static final String CANCEL_ACTION = "Cancel";

	private NewDetectionZoneInfo holdInfo = null;
	/**
	 * Set true by Cancel, Escape or a window close; OK resets it to false after a successful
	 * write-back.
	 */
	private boolean cancelled = false;

	public boolean isCancelled() {
		return cancelled;
	}

	private JLabel labelChoose = new JLabel("Choose a Phase:");
	/**
	 * Default phases 1 to 8, which the constructor replaces through setAllowedPhases.
	 */
	private JComboBox<Integer> comboPhase = new JComboBox<Integer>(new Integer[] { 1, 2, 3, 4, 5, 6, 7, 8 });
	private JButton OKButton = new JButton("OK");
	private JButton CancelButton = new JButton("Cancel");

	/**
	 * Gate for actionPerformed: CopyData sets it at its end, so button events received before the
	 * controls are initialised are ignored.
	 */
	private boolean DataInitialized = false;
	private boolean DataChanging = false;
	private final JPanel panel = new JPanel();
	final private JPanel m_panelTitle = new JPanel();
	final private JLabel m_lblTitle = new JLabel("Zone Information");
	
	/**
	 * Create the dialog.
	 */
	public DetectionZoneInfoDialog(Window owner, Collection<Integer> phaseNumbers, NewDetectionZoneInfo zoneInfo) {
		// Order matters: holdInfo must be set and the phase model installed before CopyData
		// selects the current phase in it.
		super(owner, "Zone Information", ModalityType.APPLICATION_MODAL);

		initDialog();
		holdInfo = zoneInfo;
		setAllowedPhases(phaseNumbers, null);
		CopyData();
	}
	
	private void initDialog() {
		
		// Disposing on close still reports a cancel, because the windowClosing listener below sets
		// cancelled first.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setUndecorated(true);
		setResizable(false);
		setBounds(100, 100, 271, 140);
		getContentPane().setLayout(null);
		
		Border line = new LineBorder(Color.BLACK);
		Border margin = new EmptyBorder(5, 15, 5, 15);
		Border compound = new CompoundBorder(line, margin);
		
		m_panelTitle.setBorder(new LineBorder(new Color(0, 0, 0)));
		m_panelTitle.setBackground(Color.ORANGE);
		m_panelTitle.setBounds(0, 0, 271, 43);
		getContentPane().add(m_panelTitle);
		m_panelTitle.setLayout(null);
		m_lblTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
		m_lblTitle.setBounds(10, 11, 145, 21);
		m_panelTitle.add(m_lblTitle);
		
		panel.setBorder(new LineBorder(new Color(0, 0, 0)));

		panel.setBackground(Color.WHITE);

		panel.setBounds(0, 42, 272, 98);
		getContentPane().add(panel);
		panel.setLayout(null);
		labelChoose.setBounds(10, 11, 136, 22);
		
		panel.add(labelChoose);
		labelChoose.setFont(new Font("Tahoma", Font.PLAIN, 18));
		comboPhase.setBounds(156, 8, 56, 28);
		panel.add(comboPhase);
		comboPhase.setFont(new Font("Tahoma", Font.PLAIN, 18));
		CancelButton.setBounds(178, 60, 83, 31);
		panel.add(CancelButton);
		CancelButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		CancelButton.setActionCommand("Cancel");
		OKButton.setBounds(115, 60, 57, 31);
		panel.add(OKButton);
		OKButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		OKButton.setActionCommand("OK");
		OKButton.addActionListener(this);
		// Enter presses OK through the default button, while Escape is bound separately below to
		// click Cancel.
		getRootPane().setDefaultButton(OKButton);

		CancelButton.addActionListener(this);
		OKButton.setBorder(compound);
		OKButton.setContentAreaFilled(false);
		CancelButton.setBorder(compound);
		CancelButton.setContentAreaFilled(false);

		comboPhase.requestFocus();

		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "Cancel");
		getRootPane().getActionMap().put("Cancel", new AbstractAction(){
		    public void actionPerformed(ActionEvent e)
		    {
		    	CancelButton.doClick();
		    }
		});
		
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				cancelled = true;
			}
		});
		
		setIconImage((new ImageIcon(Configure.class.getResource("/com/belletro/configapplet/resources/favicon.png"))).getImage());
	}
	
	/**
	 * Set the available phase numbers - must be called after instance is
	 * created, else defaults will be used
	 * 
	 * @param phaseNumbers
	 * @param selected
	 */
	public void setAllowedPhases(Integer[] phaseNumbers, Integer selected) {
		// A new DefaultComboBoxModel selects its first element when non-empty, so with a null
		// selected argument the first allowed phase is preselected; an empty array leaves nothing
		// selected. On a non-editable combo, setSelectedItem ignores a value that is not in the
		// list.
		comboPhase.setModel(new DefaultComboBoxModel<Integer>(phaseNumbers));
		if (selected != null)
			comboPhase.setSelectedItem(selected);
	}

	/**
	 * Set the available phase numbers - must be called after instance is
	 * created, else defaults will be used
	 * 
	 * @param phaseNumbers
	 * @param selected
	 */
	public void setAllowedPhases(Collection<Integer> phaseNumbers,
			Integer selected) {
		// The collection must be non-null; its iteration order becomes the order shown in the
		// combo box.
		setAllowedPhases(
				phaseNumbers.toArray(new Integer[phaseNumbers.size()]),
				selected);
	}

	/**
	 * This function copies the data from the holding info to the individual
	 * controls for the detectorInfo
	 */
	private void CopyData() {
		// A stored phase of zero or less clears the selection so the user must choose. A positive
		// phase that is not among the allowed ones leaves the model's first item selected: with
		// allowed {2, 4} and stored 3, the combo shows 2.
		int phaseNumber = holdInfo.getPhaseNumber();
		if (phaseNumber > 0) {
			comboPhase.setSelectedItem(phaseNumber);
		} else {
			comboPhase.setSelectedItem(null);
		}

		DataInitialized = true;
	}

	private boolean CopyDataBack() {
		// An empty selection shows an error, refocuses the combo and returns false so the dialog
		// stays open. Otherwise the phase is written into the caller's NewDetectionZoneInfo
		// object.
		Integer selectedPhase = (Integer) comboPhase.getSelectedItem();
		if (selectedPhase == null) {
			JOptionPane.showMessageDialog(null, "You must select a phase number for this zone.", "Input Error", JOptionPane.ERROR_MESSAGE);
			comboPhase.requestFocusInWindow();
			return false;
		}
		holdInfo.setPhaseNumber(selectedPhase);
		return true;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// EVENT CALLBACKS
	// /////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Implementation of ItemListener Interface
	 **/
	public void itemStateChanged(ItemEvent e) {
		if (DataInitialized && !DataChanging) {
			return;
		}
	}

	/**
	 * Implementation of ActionListener Interface
	 **/
	public void actionPerformed(ActionEvent e) {
		// OK hides the dialog only after CopyDataBack succeeds. Cancel hides it without touching
		// holdInfo, so the caller's object keeps its old phase. Any other command is reported as
		// an internal error.
		if (DataInitialized && !DataChanging) {
			String action = e.getActionCommand();

			if ("OK".equals(action)) {
				if (CopyDataBack()) {
					cancelled = false;
					setVisible(false);
				}
			} else if ("Cancel".equals(action)) {
				cancelled = true;
				setVisible(false);
			} else {
				JOptionPane.showMessageDialog(this, "Unknown action: " + action,
						"Internal Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

}
