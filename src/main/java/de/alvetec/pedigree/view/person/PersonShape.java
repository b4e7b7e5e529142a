/*
 * Picks and draws a person symbol. A birth-state shape is used for UNBORN, STILLBORN or NO_CHILD,
 * and a gender shape otherwise. ShapeUnknown is used when gender, genotype and life state are all
 * unknown. Last, deceased or index persons get a ShapeDecorated wrapper. Subclasses implement only
 * drawShapeTo.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.model.ComplexGenotype;
import de.alvetec.pedigree.model.Gender;
import de.alvetec.pedigree.model.LifeState;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public abstract class PersonShape {
	public abstract void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype genotype);

	public static void drawShape(Graphics2D g, Rectangle rect, Gender gender, ComplexGenotype genotype,
			LifeState lifestate, boolean isIndex) {
		PersonShape personShape = null;

		// Birth-state shapes take precedence over gender-based shapes
		switch (lifestate) {
		case UNBORN:
			personShape = new ShapeUnborn();
			break;
		case STILLBORN:
			personShape = new ShapeStillborn();
			break;
		case NO_CHILD:
			personShape = new ShapeNoChild();
			break;
		default:
			break;
		}

		if (personShape == null) {
			switch (gender) {
			case MALE:
				personShape = new ShapeMale();
				break;
			case FEMALE:
				personShape = new ShapeFemale();
				break;
			case UNKNOWN:
				personShape = new ShapeUnisex();
				break;
			default:
				break;
			}
		}

		// Nothing known about this person
		if ((gender == Gender.UNKNOWN) && genotype.isUnknown() && (lifestate == LifeState.UNKNOWN)) {
			// This replaces the gender shape chosen above; no birth-state shape can be set here,
			// since the life state is UNKNOWN.
			personShape = new ShapeUnknown();

		}

		// Modify shape for death and index-patient state
		boolean isDead = (lifestate == LifeState.DECEASED);
		if (isIndex || isDead) {
			// The negative padding selects ShapeDecorated's branch that draws the inner shape at
			// full size, with marks reaching outside the box.
			personShape = new ShapeDecorated(personShape, isDead, isIndex, -2);
		}

		personShape.drawShapeTo(g, rect, genotype);
	}

}
