package de.alvetec.pedigree;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/** Nice icon. */
public class DefaultIcon {
	
	/** Default icon. */
	public static ImageIcon DEFAULTICON = null;

	/** Load Icon. */
	public static boolean loadIcon(String path) {
		// The path is resolved by the class loader, so it is relative to the classpath root and
		// has no leading slash.
		ClassLoader cl = DefaultIcon.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(path);
		if (is == null)
			return false;
		BufferedImage bi = null;
		// ImageIO.read leaves the stream open, so it is closed here.
		try (is) {
			bi = ImageIO.read(is);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// ImageIO.read returns null when no reader recognises the data. That case is treated like
		// a missing file, and DEFAULTICON keeps its previous value.
		if (bi == null)
			return false;
		DEFAULTICON = new ImageIcon(bi);
		return true;
	}
}
