/*
 * Shows a small, orange, borderless status window saying that configurations are uploading. The
 * user cannot close it, and modal dialogs do not block it.
 */
package com.belletro.configapplet.dialogs;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class Updating extends JFrame {

	private static final long serialVersionUID = 4166880744351976668L;
	private JPanel contentPane;
	private final JLabel lblUploadingConfigurations = new JLabel("<html>\r\nUploading Configurations...<br>\r\nThis can take up to 60 sec. <br>\r\nif systems are offline.\r\n</html>");

	/**
	 * Create the frame.
	 */
	public Updating() {
		initDialog();
	}
	
	private void initDialog() {
		// Keeps this frame from being blocked by any application-modal dialog that is open.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setResizable(false);
		setTitle("Updating...");
		setUndecorated(true);
		// Together with setUndecorated, this leaves the user no way to close the window; the code
		// that showed it must hide it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(100, 100, 250, 100);
		contentPane = new JPanel();
		contentPane.setBorder(new LineBorder(new Color(0, 0, 0), 2));
		contentPane.setBackground(new Color(255, 165, 0));
		setContentPane(contentPane);
		contentPane.setLayout(null);		
		
		lblUploadingConfigurations.setHorizontalAlignment(SwingConstants.CENTER);
		lblUploadingConfigurations.setFont(new Font("Tahoma", Font.PLAIN, 18));
		lblUploadingConfigurations.setBounds(10, 11, 230, 78);
		contentPane.add(lblUploadingConfigurations);
	}
	
	/**
	 * Centers this window on a rectangle whose top-left corner is location and whose size comes
	 * from bounds (bounds.x and bounds.y are ignored), then raises it 200 pixels. For example,
	 * location (100,100) with bounds 800 by 600 gives center (500,400), so this 250 by 100 window
	 * goes to (375,150). If either argument is null, the window goes to (500,350).
	 */
	public void centerToRect(Point location, Rectangle bounds) {
		if (bounds != null && location != null) {
			int appULX = location.x;
			int appULY = location.y;

			int appCenterX = appULX + (bounds.width / 2);
			int appCenterY = appULY + (bounds.height / 2);

			int ulXOffset = this.getBounds().width / 2;
			int ulYOffset = this.getBounds().height / 2;

			this.setLocation(appCenterX - ulXOffset, (appCenterY - ulYOffset)-200);
		} else {
			this.setLocation(500, 350);
		}
	}

}
