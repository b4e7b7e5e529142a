package de.alvetec.common.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Sizes and places windows relative to the screen they are on.
 */
public class ScreenUtilities {

	/** The screen that shows the component, or the default screen. */
	public static GraphicsDevice getGraphicsDevice(Component c) {
		if (c != null && c.getGraphicsConfiguration() != null) {
			return c.getGraphicsConfiguration().getDevice();
		}
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
	}

	private static Rectangle screenBounds(Component c) {
		return getGraphicsDevice(c).getDefaultConfiguration().getBounds();
	}

	/** The given shares of the default screen's width and height. */
	public static Dimension getRelativeDimension(double width, double height) {
		Rectangle screen = screenBounds(null);
		return new Dimension((int) (screen.width * width), (int) (screen.height * height));
	}

	public static void setSizeRelative(Window w, double width, double height) {
		Rectangle screen = screenBounds(w);
		w.setSize((int) (screen.width * width), (int) (screen.height * height));
	}

	public static void centerWindowOnScreen(Window w) {
		Rectangle screen = screenBounds(w);
		w.setLocation(screen.x + (screen.width - w.getWidth()) / 2, screen.y + (screen.height - w.getHeight()) / 2);
	}

	/** Centres w over parent; without a visible parent, on the screen. */
	public static void centerWindowRelativeTo(Window w, Component parent) {
		if (parent == null || !parent.isShowing()) {
			centerWindowOnScreen(w);
		} else {
			w.setLocationRelativeTo(parent);
		}
	}
}
