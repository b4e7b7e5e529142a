package de.alvetec.pedigree.view.menu;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A pair of elements, the first is a Label (should be text), while the second 
 * can be any swing component.
 */
public class NamedElementPanel extends JPanel {
	/**
	 * Label and component sit left-aligned in one row, and FlowLayout wraps the component below
	 * the label when the row is too narrow.
	 */
	public NamedElementPanel(String title, JComponent content) {
		setLayout(new FlowLayout(FlowLayout.LEFT));
		JLabel l = new JLabel(title);
		l.setAlignmentY(0);
		add(l);
		add(content);
	}
}
