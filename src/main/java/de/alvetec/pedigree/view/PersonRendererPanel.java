package de.alvetec.pedigree.view;

import de.alvetec.pedigree.Strings;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.container.PedigreePanel;
import de.alvetec.pedigree.view.person.PersonRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * One legend entry: a person symbol with its text, sized to what the renderer draws. A double
 * click edits the text, the description of the genotype that the pedigree file carries.
 */
public class PersonRendererPanel extends JPanel {
	private final PersonRenderer renderer;
	private Rectangle bounds = new Rectangle();

	public PersonRendererPanel(PersonRenderer renderer, PedigreePanel pedPanel) {
		this.renderer = renderer;
		setBackground(Color.white);
		Graphics g = pedPanel.getGraphics();
		if (g != null) {
			computeSizeWith(g);
		}
		// a double click edits the description of the genotype this entry stands for
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				Person p = (Person) renderer.getRenderable();
				String text = e.getClickCount() == 2 ? JOptionPane.showInputDialog(pedPanel,
						Strings.get("legend_description"), p.getComment()) : null;
				if (text != null) {
					p.setComment(text);
					computeSizeWith(pedPanel.getGraphics());
					getParent().revalidate();
					getParent().repaint();
				}
			}
		});
	}

	/** Sizes the panel to the renderer's drawing, measured with g. */
	public void computeSizeWith(Graphics g) {
		bounds = renderer.getRenderingSize((Graphics2D) g);
		Dimension d = new Dimension(bounds.width - bounds.x, bounds.height - bounds.y);
		setPreferredSize(d);
		setSize(d);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setBackground(Color.white);
		g2.translate(-bounds.x, -bounds.y);
		renderer.renderTo(g2);
		g2.dispose();
	}
}
