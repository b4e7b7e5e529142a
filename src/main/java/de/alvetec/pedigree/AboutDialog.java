package de.alvetec.pedigree;

import de.alvetec.common.gui.ScreenUtilities;
import de.alvetec.pedigree.view.BrandedLogo;
import de.alvetec.pedigree.view.container.PedigreeFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

/** About dialog. */
@SuppressWarnings("serial")
public class AboutDialog extends JFrame {

	/** Main constructor. */
	public AboutDialog(PedigreeFrame parent) {

		// The title comes from the resource bundles, so a missing key shows as the id wrapped in
		// asterisks.
		super(Strings.get("about_window_title"));

		setLayout(new BorderLayout());

		JLabel image = new JLabel(new ImageIcon(BrandedLogo.getLogo(100)));
		image.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		getContentPane().setBackground(Color.white);
		add(image, BorderLayout.NORTH);

		// information
		String aboutText = "<html><font face='Arial'>" + "<center><h3>" + Strings.get("program_name") + "</h3><br>"
				+ Strings.get("program_description").replace("\n", "<br>") + "<br>" + Strings.get("program_authors").replace("\n", "<br>") + "<br><br>" + "<hr>"
				+ Strings.get("program_license").replace("\n", "<br>") + "<br><br><br><font size=-2>&copy; " + Strings.get("program_copyright").replace("\n", "<br>") + "<br>"
				+ Branding.getRevision() + "</font></font></html>";

		// htmlPane for text
		JEditorPane jep = new JEditorPane();
		// The resource texts use plain line breaks, which HTML collapses, so each one is turned
		// into a br tag before the text is set here.
		jep.setContentType("text/html");
		jep.setText(aboutText);
		jep.setEditable(false);
		jep.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		add(jep, BorderLayout.CENTER);

		// button to show license
		JButton lbutton = new JButton(new AbstractAction(Strings.get("show_licence_button")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				new LicenseDialog();
			}
		});

		// and an ok button
		JButton okbutton = new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent event) {
				dispose();
			}
		});

		// and buttons
		Box bbox = Box.createHorizontalBox();
		bbox.add(Box.createHorizontalGlue());
		bbox.add(lbutton);
		bbox.add(Box.createHorizontalStrut(15));
		bbox.add(okbutton);
		add(bbox, BorderLayout.SOUTH);

		// place and display the frame
		pack();
		setMaximumSize(new Dimension(800, 800));
		setResizable(false);

		// Centering runs after pack, once the window has its final size.
		ScreenUtilities.centerWindowRelativeTo(this, parent);

		/* Registering escape/Enter Key strokes */
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "CANCEL");
		// The bindings sit on the root pane for focused descendants, so Escape and Enter close the
		// window whichever button has focus; both reuse the OK button's action.
		this.getRootPane().getActionMap().put("CANCEL", okbutton.getAction());
		this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "OK");
		this.getRootPane().getActionMap().put("OK", okbutton.getAction());

		setVisible(true);
	}
}
