/*
 * Parses key=value start arguments, sets the branding, loads style, font and icon resources,
 * builds the main frame and can import a file into its pedigree. The frame is then shown on the
 * Swing event thread; without a file to open, a new pedigree is started through the menu bar.
 */
package de.alvetec.pedigree;

import de.alvetec.pedigree.io.PedigreeImporter;
import de.alvetec.pedigree.io.formats.PNG;
import de.alvetec.pedigree.io.formats.Serializer;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.view.container.PedigreeFrame;
import de.alvetec.pedigree.view.container.PedigreeMenuBar;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/** Main method to start the application main frame. */
public class Main {
	public static RenderingStyle RENDERING_STYLE;

	public static void main(String[] args) throws IOException {
		File initialFile = null;
		PedigreeImporter importer = null;
		
		// Under webstart all settings arrive as one second argument, with the pairs joined by
		// double semicolons, e.g. webstart branding.path=x;;open.png=y.
		if (args.length == 2 && args[0].equals("webstart"))
			args = args[1].split(";;");
		
		// A later open argument replaces an earlier one, so only the last file and its matching
		// importer are used.
		for (String arg : args) {
			String[] split = arg.split("=");
			if ((split.length > 1) && "branding.path".equals(split[0])) {
				Branding.setBranding(split[1]);
			}
			if ((split.length > 1) && "open.text".equals(split[0])) {
				initialFile = new File(split[1]);
				importer = new Serializer();
			}
			if ((split.length > 1) && "open.png".equals(split[0])) {
				initialFile = new File(split[1]);
				importer = new PNG();
			}
		}

		// load resources
		RENDERING_STYLE = RenderingStyle.getDefaultStyle();
		setNiceFont();
		DefaultIcon.loadIcon(Branding.getBrandedPath() + "/pedigree.png");
		
		final PedigreeFrame pframe = new PedigreeFrame();
		final Pedigree p = pframe.getPedigree();
		
		if (initialFile != null) {
			p.setSilent(true);
			importer.importInto(initialFile.getCanonicalPath(), p, pframe.getPedigreePanel().getPedigreeLayout());
			// Only a PNG import records the file name here.
			if (importer instanceof PNG) 
				p.setFileName(initialFile.getCanonicalPath());
			p.setSilent(false);
			pframe.repaint();
		}
		final File _initialFile = initialFile;
		SwingUtilities.invokeLater(() -> {
			pframe.setVisible(true);
			if (_initialFile == null) {
				((PedigreeMenuBar) pframe.getJMenuBar()).newPedigree(p, pframe);
			}
		});
	}

	private static void setNiceFont() {
		Font f = new Font("Sans", Font.PLAIN, 10);

		Enumeration<Object> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource)
				UIManager.put(key, f);
		}
	}
}
