/*
 * Paints a button whose rounded green gradient background fades with the mouse. The hover listener
 * asks the animator for a target opacity and a fade time. The animator's Swing timer then steps
 * the opacity toward that target every 10 ms, and setOpacity stores each step and repaints.
 * paintComponent blends the gradient colours by the opacity, then lets the superclass draw the
 * label on top.
 */
package com.belletro.configapplet.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A JButton that paints a gradient on the backgound and animates the gradient
 * opacity when the mouse hovers over the button.
 */
@SuppressWarnings("serial")
public class JGradientButton extends JButton {

	private class MouseHoverListener extends MouseAdapter {
		@Override
		public void mouseExited(MouseEvent me) {
			// Exit fades out slowly (250 ms), entry fades in fast (100 ms), and a press drops to
			// half opacity in 50 ms.
			opacityAnimator.changeOpacity(0f, 250);
		}

		@Override
		public void mouseEntered(MouseEvent me) {
			opacityAnimator.changeOpacity(1f, 100);
		}
		
		@Override
		public void mousePressed(MouseEvent me) {
			opacityAnimator.changeOpacity(0.5f, 50);
		}
	}

	private class OpacityAnimator {
		private final int DELAY_MS = 10;

		private final Timer timer;
		private float targetOpacity;
		private float currentOpacity;
		private float opacityStep;

		OpacityAnimator() {
			timer = new Timer(DELAY_MS, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (currentOpacity > targetOpacity) {
						currentOpacity += opacityStep;
						// Careful with precision -
						// current opacity may need to snap to the target.
						currentOpacity = Math.max(currentOpacity,
								targetOpacity);
					} else if (currentOpacity < targetOpacity) {
						currentOpacity += opacityStep;
						// Careful with precision -
						// current opacity may need to snap to the target.
						currentOpacity = Math.min(currentOpacity,
								targetOpacity);
					}

					// The clamps above make exact equality reachable, so the timer does stop; a
					// zero change stops it on the first tick.
					if (currentOpacity == targetOpacity) {
						timer.stop();
					}
					setOpacity(currentOpacity);
				}
			});
		}

		/**
		 * Starts from the current opacity, so an interrupted fade carries on from where it
		 * stopped. For example 0 to 1 over 100 ms gives a step of 0.1 and ten ticks, and 1 to 0
		 * over 250 ms gives -0.04 and 25 ticks; a zero or negative duration jumps in one tick.
		 */
		void changeOpacity(float targetOpacity, int durationMs) {
			timer.stop();
			this.targetOpacity = targetOpacity;
			float delta = targetOpacity - currentOpacity;
			if (durationMs > 0) {
				opacityStep = delta / durationMs * DELAY_MS;
			} else {
				opacityStep = delta;
			}
			timer.start();
		}
	}
	
	private final OpacityAnimator opacityAnimator;

	private float opacity = 0f;

	JGradientButton(String text) {
		super(text);
		setContentAreaFilled(false);
		opacityAnimator = new OpacityAnimator();
		addMouseListener(new MouseHoverListener());	
		setOpaque(false);
        setBorderPainted(false);
        setRolloverEnabled(false);
        setCursor(new Cursor (Cursor.HAND_CURSOR));
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		// At opacity 0 the gradient runs from (206,246,206) at the top to (0,154,0) at the bottom;
		// at opacity 1 it runs from (193,221,193) to (0,204,0).
		g2.setPaint(new GradientPaint(
                new Point(0, 0), new Color(206-(int)(13*opacity), 246-(int)(25*opacity), 206-(int)(13*opacity)),
                new Point(0, getHeight()), new Color(0, 154+(int)(50*opacity), 0)));
		g2.fillRoundRect(3, 0, getWidth()-8, getHeight()-1, 6, 6);		
		g2.setColor(SystemColor.controlShadow);
		g2.drawRoundRect(3, 0, getWidth()-8, getHeight()-1, 6, 6);
		g2.dispose();
		super.paintComponent(g);
	}

	public static final JGradientButton newInstance(String label) {
		return new JGradientButton(label);
	}
}
