package com.belletro.configapplet.dialogs;

import com.belletro.configapplet.components.AutoScaleBackgroundPanel;
import com.belletro.insync.model.DetectionZone;
import com.belletro.insync.model.DirectionConfiguration;
import com.belletro.insync.model.VideoDetectionDevice;
import com.belletro.util.Base64;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;

public class Configure extends JApplet
		implements ActionListener, FocusListener, ComponentListener, HierarchyBoundsListener, ListSelectionListener,
		MouseListener, MouseMotionListener, ChangeListener {

	private static String m_hostUrl = "http://localhost/";
	private static String m_username_b64 = "";
	private static String m_password_b64 = "";
	private static AuthStatus m_authStatus = AuthStatus.INVALID;

	private ZoneType currentZoneType = ZoneType.NONE;
	private EditMode currentEditMode = EditMode.SELECT;
	private boolean isDeletePoint = false;

	private void checkCredentials() {
		AuthStatus loginAuthStatus = AuthStatus.INVALID;
		String uname_b64 = m_username_b64;
		String pwd_b64 = m_password_b64;
		String last_uname = "";

		int loginAttemptsRemaining = 6;

		while (!loginAuthStatus.equals(AuthStatus.Configure)) {
			loginAuthStatus = GetPermissions(uname_b64, pwd_b64);

			if (loginAuthStatus.equals(AuthStatus.View)) {
				if (!uname_b64.isEmpty() && !pwd_b64.isEmpty()) {
					Object[] options = { "Continue, View Only", "Try Different User", "Exit" };

					int result = JOptionPane.showOptionDialog(SwingUtilities.windowForComponent(this),
							"Your permission level only allows you to view the configuration.  "
									+ "Any changes you make will not be submitted.  Would you like to Continue, "
									+ "Try a Different User, or Exit?",
							"Continue in View Mode?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
							null, options, options[0]);

					if (result == JOptionPane.YES_OPTION) {
						m_authStatus = AuthStatus.View;
						m_username_b64 = uname_b64;
						m_password_b64 = pwd_b64;
						return;
					} else if (result == JOptionPane.CANCEL_OPTION) {
						System.exit(0);
					}
				}
			} else if (loginAuthStatus.equals(AuthStatus.Configure)) {
				m_authStatus = AuthStatus.Configure;
				m_username_b64 = uname_b64;
				m_password_b64 = pwd_b64;
				return;
			} else if (loginAuthStatus.equals(AuthStatus.WEB_DOWN)) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"The webserver appears to be offline.  Sorry for the inconvenience, please try again later.  Exiting...");
				System.exit(0);
			} else if (loginAuthStatus.equals(AuthStatus.DB_DOWN)) {
				JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
						"The database appears to be offline.  Sorry for the inconvenience, please try again later.  Exiting...");
				System.exit(0);
			}

			try {
				Login loginFrame = new Login(SwingUtilities.windowForComponent(this));

				if (!last_uname.isEmpty()) {
					loginFrame.setUsername(last_uname);
				}

				if (loginAuthStatus == AuthStatus.INVALID) {
					if (--loginAttemptsRemaining == 0) {
						JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(this),
								"You have used up all of your login attempts.  Exiting...");
						System.exit(0);
					}
				}

				if (loginAttemptsRemaining < 5) {
					loginFrame.unhideInvalidLoginLabels();
					loginFrame.setAttemptsRemaining(loginAttemptsRemaining);
				}
				loginFrame.setVisible(true);

				if (loginFrame.getConfirmed()) {
					last_uname = loginFrame.getUsername();
					uname_b64 = Base64.encode(last_uname).trim();
					char[] pwd = loginFrame.getPassword();
					pwd_b64 = Base64.encode(pwd).trim();
				} else {
					System.exit(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public enum AuthStatus {
		Configure, View, INVALID, WEB_DOWN, DB_DOWN
	}

	public AuthStatus GetPermissions(String uname_b64, String pwd_b64) {
		BufferedReader bufReader = null;
		InputStream inputStr = null;
		String strResponse = "";
		try {

			String authCheckURL = String.format(m_hostUrl + "auth/" + "authSystem.php?u=%s"
					+ "&p=%s&action=checkpermission&permission=configure&session=false",
					URLEncoder.encode(uname_b64, "UTF-8"), URLEncoder.encode(pwd_b64, "UTF-8"));

			URL finalUrl = new URL(authCheckURL);

			inputStr = finalUrl.openStream();

			bufReader = new BufferedReader(new InputStreamReader(inputStr));

			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
				System.out.println(line);
			}
			strResponse = sb.toString();

		} catch (MalformedURLException ex) {
			logException(ex);
		} catch (IOException ex) {
			logException(ex);
		} finally {
			safeClose(bufReader);
			safeClose(inputStr);
		}

		// The server answers "true" or "false"; anything else means it could not be reached
		if (strResponse.equals("false")) {
			if (DatabaseDown(uname_b64, pwd_b64)) {
				return AuthStatus.DB_DOWN;
			}
			return AuthStatus.View;
		} else if (strResponse.equals("true")) {
			return AuthStatus.Configure;
		} else {
			return AuthStatus.WEB_DOWN;
		}
	}

	public boolean DatabaseDown(String uname_b64, String pwd_b64) {
		int status = 0;
		try {
			String authCheckURL = String.format(m_hostUrl + "auth/" + "login.php?submit=true&username=%s&password=%s",
					URLEncoder.encode(uname_b64, "UTF-8"), URLEncoder.encode(pwd_b64, "UTF-8"));

			URL finalUrl = new URL(authCheckURL);

			HttpURLConnection con = (HttpURLConnection) finalUrl.openConnection();
			status = con.getResponseCode();
		} catch (MalformedURLException ex) {
			logException(ex);
		} catch (IOException ex) {
			logException(ex);
		}

		if (status == 503) {
			return true;
		}
		return false;
	}

	@Override
	public void repaint() {
		super.repaint();
		cameraView.repaint();
	}

	private AutoScaleBackgroundPanel cameraView;
	private JButton editButton;
	private JToggleButton detectionZoneButton;
	private JToggleButton segmentLineButton;
	private JToggleButton setPresenceButton;
	private JToggleButton fogZoneButton;
	private JToggleButton ignoreZoneButton;
	private JTable table;
	private JButton editsegmentButton;
	private JTabbedPane selectedDirectionComponent;

	private void selectModeFromClick(MouseEvent e) {
		VideoDetectionDevice videoDevice = getSelectedVideoDetectionDevice();
		if (videoDevice != null) {

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.PRESENCE) {
				for (VideoDetectionDevice.PresencePoint presencePoint : videoDevice.PresencePoints) {
					Point scaledPoint = ConvertPointOriginalImageToScreen(new Point(presencePoint.getX(), presencePoint.getY()));
					Ellipse2D.Double pointTarget = new Ellipse2D.Double(scaledPoint.getX() - 5, scaledPoint.getY() - 5, 11, 11);
					if (pointTarget.contains(e.getPoint())) {
						selectedDirectionComponent.setSelectedIndex(0);
						setPresenceButton.doClick();
						if (e.getClickCount() == 2) {
							CasePresenceClickHandler(e.getX(), e.getY());
						}
						return;
					}
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.SEGMENT) {
				int matchedLine = getClickedSegmentLine(e, videoDevice);

				if (matchedLine != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					segmentLineButton.doClick();
					editsegmentButton.doClick();
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.FOG) {
				int matchedZone = getClickedFogZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					fogZoneButton.doClick();
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.IGNORE) {
				int matchedZone = getClickedIgnoreZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					ignoreZoneButton.doClick();
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

			if (currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.DETECTION) {
				int matchedZone = getClickedDetectionZone(e, videoDevice);

				if (matchedZone != -1) {
					selectedDirectionComponent.setSelectedIndex(0);
					detectionZoneButton.doClick();
					table.getSelectionModel().setSelectionInterval(matchedZone, matchedZone);
					if (e.getClickCount() == 2) {
						editButton.doClick();
					}
				}
			}

		}
	}

	private void updateCursorForMouseLocation(MouseEvent e) {
		VideoDetectionDevice videoDevice = getSelectedVideoDetectionDevice();
		if (videoDevice != null) {

			if (currentEditMode == EditMode.EDIT) {
				if (currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG
						|| currentZoneType == ZoneType.IGNORE) {
					if (LocatePointBeingClickedOn(e.getX(), e.getY()) != -1) {
						if (isDeletePoint) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						}
						return;
					}
				} else if (currentZoneType == ZoneType.SEGMENT) {
					SegmentLocateResponse response = LocateSegmentPoint(e.getX(), e.getY());

					if (response.pointIndex != -1) {
						if (isDeletePoint) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						}
						return;
					} else if (isDeletePoint) {
						if (LocateSegmentBeingClickedOn(e.getX(), e.getY()) != -1) {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						} else {
							cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
						return;
					}
				} else if (isDeletePoint) {
					if (currentZoneType == ZoneType.SEGMENT) {
						cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						return;
					}
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.PRESENCE)) {
				for (VideoDetectionDevice.PresencePoint presencePoint : videoDevice.PresencePoints) {
					Point scaledPoint = ConvertPointOriginalImageToScreen(new Point(presencePoint.getX(), presencePoint.getY()));
					Ellipse2D.Double pointTarget = new Ellipse2D.Double(scaledPoint.getX() - 5, scaledPoint.getY() - 5, 11, 11);
					if (pointTarget.contains(e.getPoint())) {
						cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
						return;
					}
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.SEGMENT)) {
				int matchedLine = getClickedSegmentLine(e, videoDevice);

				if (matchedLine != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.FOG)) {
				int matchedZone = getClickedFogZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.IGNORE)) {
				int matchedZone = getClickedIgnoreZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}

			if ((currentZoneType == ZoneType.NONE || currentZoneType == ZoneType.DETECTION)) {
				int matchedZone = getClickedDetectionZone(e, videoDevice);

				if (matchedZone != -1) {
					cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					return;
				}
			}
		}

		if ((currentZoneType == ZoneType.DETECTION || currentZoneType == ZoneType.FOG || currentZoneType == ZoneType.IGNORE)
				&& currentEditMode == EditMode.EDIT) {
			cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		} else {
			cameraView.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private int getClickedSegmentLine(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedLine = -1;

		for (int i = 0; i < videoDevice.SegLines.size(); ++i) {
			Stroke boundaryStroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

			GeneralPath segLine = new GeneralPath();
			Point startPoint = ConvertPointOriginalImageToScreen(videoDevice.SegLines.get(i)[0]);
			segLine.moveTo(startPoint.x, startPoint.y);
			Point endPoint = ConvertPointOriginalImageToScreen(videoDevice.SegLines.get(i)[1]);
			segLine.lineTo(endPoint.x, endPoint.y);

			if (boundaryStroke.createStrokedShape(segLine).contains(e.getPoint())) {
				matchedLine = i;
				break;
			}
		}
		return matchedLine;
	}

	private int getClickedDetectionZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedZone = -1;
		int selectedZone = -1;
		for (DetectionZone zone : videoDevice.getDetectionZones()) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(zone.ZonePoints);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	private Polygon constructScreenPolygon(List<Point> points) {
		Polygon zonePoly = new Polygon();
		for (Point point : points) {
			Point scaledPoint = ConvertPointOriginalImageToScreen(point);
			zonePoly.addPoint(scaledPoint.x, scaledPoint.y);
		}
		return zonePoly;
	}

	private int getClickedFogZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedZone = -1;
		int selectedZone = -1;
		for (List<Point> fogZone : videoDevice.FogZonePolys) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(fogZone);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	private int getClickedIgnoreZone(MouseEvent e, VideoDetectionDevice videoDevice) {
		int matchedZone = -1;
		int selectedZone = -1;
		for (List<Point> ignoreZone : videoDevice.IgnoreZonePolys) {
			++selectedZone;

			Polygon zonePoly = constructScreenPolygon(ignoreZone);

			if (zonePoly.contains(e.getPoint())) {
				matchedZone = selectedZone;
				break;
			}
		}
		return matchedZone;
	}

	protected class SamsungAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("admin", "CAMERA_PASSWORD_PLACEHOLDER".toCharArray());
		}
	}

	protected class SamsungFallbackAuthenticator extends Authenticator {
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication("admin", "CAMERA_FALLBACK_PASSWORD_PLACEHOLDER".toCharArray());
		}
	}

	public class SegmentLocateResponse {
		int pointIndex = -1;
		int segmentNumber = -1;
	}

	private final class DirectionListCellRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			JLabel itemLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value == null) {
				itemLabel.setText("");
			} else {

				String movementName = null;
				if (value instanceof DirectionConfiguration) {
					DirectionConfiguration direction = (DirectionConfiguration) value;
					movementName = direction.getMovementName();
				} else {
					movementName = value.toString();
				}

				itemLabel.setText(movementName);
			}

			return itemLabel;
		}
	}

	enum ZoneType {
		NONE, PRESENCE, SEGMENT, DETECTION, IGNORE, FOG
	}

	enum EditMode {
		SELECT, ADD, EDIT
	}

	/**
	 * Lets the GUI know what type of points we are working with
	 */
	protected enum PointType {
		PointOnly, ShadowOnly, Both
	}
}
