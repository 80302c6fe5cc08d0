package com.belletro.configapplet.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel that stretches its image to fill its full size and can overlay a status line.
 */
public class AutoScaleBackgroundPanel extends JPanel{
	private static final long serialVersionUID = -3689263255228118995L;
	private Image backgroundImage = null;
	private String imageStatus;
	/**
	 * Draws the background image scaled to the panel, and the status text if set.
	 * @param g a Graphics instance from the parent jpanel
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundImage != null) {
			// The whole image is stretched to the panel and the aspect ratio is not kept. With a
			// null observer, an image still loading does not trigger a repaint when it arrives.
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), 0, 0, backgroundImage.getWidth(null), backgroundImage.getHeight(null), null);
		}
		if (imageStatus!= null){
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Color oldColor = g2d.getColor();
			// store original font
			Font oldFont = g2d.getFont();

			// create new font that has style BOLD and increase its point size by 50%
			Font newFont = new Font(oldFont.getFontName(), oldFont.getStyle() | Font.BOLD, (int)(oldFont.getSize()*1.5));
			// set new font as the Graphics2D object's font
			g2d.setFont(newFont);
			// Black on an empty panel, yellow to stand out over the image.
			if (backgroundImage == null){
				g2d.setColor(Color.black);
			} else {
				g2d.setColor(Color.yellow);
			}
			// Centered horizontally; y is the baseline, so the text sits just above mid-height.
			g2d.drawString(imageStatus, (this.getWidth()-(g2d.getFontMetrics().stringWidth(imageStatus)))/2,  this.getHeight()/2);
			// restore original font
			g2d.setFont(oldFont);
			g2d.setColor(oldColor);
		}
	}	
	
	/**
	 * Sets the background image.
	 * @param image
	 */
	public void setImage(Image image) {
		// Does not repaint; callers trigger it.
		backgroundImage = image;
	}
	/**
	 * Gets the background image. 
	 * @return the background image
	 */
	public Image getImage() {
		return backgroundImage;
	}
	/**
	 * @param imageStatus the imageStatus to set
	 */
	public void setImageStatus(String imageStatus) {
		this.imageStatus = imageStatus;
	}
	/**
	 * @return the imageStatus
	 */
	public String getImageStatus() {
		return imageStatus;
	}
	
}
