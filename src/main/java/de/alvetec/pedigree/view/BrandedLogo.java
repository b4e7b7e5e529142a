package de.alvetec.pedigree.view;

import de.alvetec.pedigree.Branding;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Shows the logo of the branding, as placed on saved, exported and printed pedigrees.
 */
public class BrandedLogo extends JLabel {
	private static final int HEIGHT = 40;

	public BrandedLogo() {
		super(new ImageIcon(getLogo(HEIGHT)));
	}

	/** The branding's logo scaled to the given height, keeping its aspect ratio. */
	public static Image getLogo(int height) {
		try (InputStream is = BrandedLogo.class.getClassLoader()
				.getResourceAsStream(Branding.getBrandedPath() + "/logo.png")) {
			BufferedImage bi = ImageIO.read(is);
			return bi.getScaledInstance(bi.getWidth() * height / bi.getHeight(), height, Image.SCALE_SMOOTH);
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("Missing logo in " + Branding.getBrandedPath(), e);
		}
	}
}
