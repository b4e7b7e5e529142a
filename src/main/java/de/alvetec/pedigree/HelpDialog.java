/*
 * Loads an HTML help document from the branded resource path and shows it read-only in a scrolling
 * text pane, in a fixed 800 by 800 window centered on screen. The whole document is read line by
 * line into one string before display; an IOException is printed and whatever was read so far is
 * shown. OK, Escape and Enter all dispose the window.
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

/** Help Dialog. */
@SuppressWarnings("serial")
public class HelpDialog extends JFrame {

	public HelpDialog() {
		super(Strings.get("help_window_title"));
		setLayout(new BorderLayout());
		
		// The resource is looked up through the class loader under the current branding folder, so
		// the branding in effect when the dialog is built decides which document appears.
		InputStream is = getClass().getClassLoader().getResourceAsStream(Branding.getBrandedPath() + "/PedigreeDocumentation");
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuffer text = new StringBuffer();
		try (br) {
			String line;	
			// readLine strips line ends, so each is put back; the HTML shows it as a space, and
			// the words at a line break stay apart.
			while ((line = br.readLine()) != null)
				text.append(line).append('\n');
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// htmlPane for text
		JTextPane jep = new JTextPane();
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
		// pack computes a preferred size, but the window is then forced to the 800 by 800 maximum.
		setSize(getMaximumSize());
		setResizable(false);
		setVisible(true);
		// Moving the caret to the start makes the scroll pane show the beginning of the document.
		jep.setCaretPosition(0);  
		
		ScreenUtilities.centerWindowOnScreen(this);
	}
}
