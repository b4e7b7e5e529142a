/*
 * Shows the license text of the current branding as HTML in a fixed-size, scrollable window that
 * its OK button, Escape or Enter closes. The constructor reads the resource, builds the window and
 * displays it, so creating an instance opens it.
 */
package de.alvetec.pedigree;

import de.alvetec.common.gui.ScreenUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

/** License Dialog. */
@SuppressWarnings("serial")
public class LicenseDialog extends JFrame {

	public LicenseDialog() {
		super(Strings.get("license_window_title"));
		setLayout(new BorderLayout());
		// Each branding supplies its own PedigreeLicense file in its resource folder.
		InputStream is = getClass().getClassLoader().getResourceAsStream(Branding.getBrandedPath() + "/PedigreeLicense");
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer text = new StringBuffer();
		try (br) {
			String line;	
			// readLine drops line ends, so each is appended back and rendered as a space, keeping
			// words at a break apart.
			while ((line = br.readLine()) != null)
				text.append(line).append('\n');
		} catch (IOException e) {
			// On a read error, the text read so far is still shown.
			e.printStackTrace();
		}
		setLayout(new BorderLayout());
		
		// htmlPane for text
		JTextPane jep = new JTextPane();
		// The content type is set before setText so the markup renders instead of showing as plain
		// text.
		jep.setContentType("text/html");
		jep.setText(text.toString());
		jep.setEditable(false);
		jep.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		add(new JScrollPane(jep), BorderLayout.CENTER);

		// ok button
    	JButton okbutton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});

		// and buttons
		Box bbox = Box.createHorizontalBox();
		bbox.add(Box.createHorizontalGlue());
		bbox.add(okbutton);
		add(bbox, BorderLayout.SOUTH);
		
		/* Registering escape/Enter Key strokes */
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
		this.getRootPane().getActionMap().put("CANCEL", okbutton.getAction());
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OK");
		this.getRootPane().getActionMap().put("OK", okbutton.getAction());
		
		pack();
		setMaximumSize(new Dimension(800,800));
		// The window is fixed at 800 by 800 whatever pack computed, and longer text scrolls.
		setSize(getMaximumSize());
		setResizable(false);
		setVisible(true);
		// The caret returns to the start so the scroll pane opens at the top.
		jep.setCaretPosition(0);  
		
		// Centering uses the final 800 by 800 size.
		ScreenUtilities.centerWindowOnScreen(this);
	}
}
