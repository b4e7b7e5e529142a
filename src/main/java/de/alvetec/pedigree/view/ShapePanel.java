package de.alvetec.pedigree.view;

import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;
import de.alvetec.pedigree.model.Pedigree;
import de.alvetec.pedigree.model.Person;
import de.alvetec.pedigree.view.person.PersonRenderer;
import de.alvetec.pedigree.view.person.PersonShape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * A symbol of the palette. Dragging it hands the mouse events to the given listeners, which
 * create a person like it with createPerson.
 */
public class ShapePanel extends JPanel {
	private static final int border = 3;

	private final Gender gender;
	private final ComplexGenotype genotype;
	private final LifeState lifestate;
	private final boolean isIndex;

	public ShapePanel(Gender gender, ComplexGenotype genotype, LifeState lifestate, boolean isIndex,
			MouseListener ml, MouseMotionListener mml) {
		this.gender = gender;
		this.genotype = genotype;
		this.lifestate = lifestate;
		this.isIndex = isIndex;
		setBackground(Color.white);
		int size = PersonRenderer.symbolSize + 2 * border;
		setPreferredSize(new Dimension(size, size));
		addMouseListener(ml);
		addMouseMotionListener(mml);
	}

	/** A new person with this symbol's gender, genotype and life state. */
	public Person createPerson(Pedigree pedigree) {
		Person p = new Person(pedigree);
		p.setGender(gender);
		p.setGenotype(genotype.clone());
		p.setLifeState(lifestate);
		p.setIndexPatient(isIndex);
		return p;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setBackground(Color.white);
		g2.setColor(Color.black);
		PersonShape.drawShape(g2, new Rectangle(border, border, PersonRenderer.symbolSize, PersonRenderer.symbolSize),
				gender, genotype, lifestate, isIndex);
		if (lifestate == LifeState.MULTIPLE) {
			// the symbol for several persons carries their number, here the placeholder n
			int w = g2.getFontMetrics().stringWidth("n");
			g2.drawString("n", border + (PersonRenderer.symbolSize - w) / 2, border + PersonRenderer.symbolSize / 2 + 4);
		}
		g2.dispose();
	}
}
