/*
 * Draws the no-child mark: a vertical stem down the middle to two thirds of the height, ending on
 * a short bar. A 30 px box gives a stem at x 15 reaching y 20 and a bar from x 10 to 20.
 */
package de.alvetec.pedigree.view.person;

import de.alvetec.pedigree.model.ComplexGenotype;

import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ShapeNoChild extends PersonShape {

	@Override
	public void drawShapeTo(Graphics2D g2, Rectangle rect, ComplexGenotype genotype) {
		int x = rect.width / 2;
		int topY = 0;
		int botY = rect.height * 2 / 3;
		int radius = rect.height / 3;

		g2.drawLine(x, topY, x, botY);
		g2.drawLine(x - radius / 2, botY, x + radius / 2, botY);
	}

}
